/*
 * Lets the user zoom and pan the picture of an image view by touch. Every touch event goes to a
 * pinch detector, a double-tap detector and a one-finger drag handler. Pinches and drags change
 * zoomMatrix, and applyMatrix then pushes the matrix back inside the view before it is drawn. The
 * first pinch switches the view to matrix scaling, starting from the matrix the fitted scale type
 * produced. resetZoom, or a new drawable, switches back to the scale type read in the constructor.
 */
package com.jalrafen.coffee_automatization.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ImageView whose picture can be pinched to zoom (up to four times the fitted size), dragged
 * while zoomed and reset with a double tap. The picture is never moved away from an edge it
 * covers, and stays centred along a side it does not fill.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;

    private final Matrix zoomMatrix = new Matrix();
    /**
     * Scale relative to the fitted picture, kept between 1 and MAX_ZOOM by onScale; dragging is
     * allowed only above 1.
     */
    private float zoom = 1f;
    private float lastX;
    private float lastY;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * Scale type from the layout, restored by resetZoom.
     */
    private ScaleType fittedScaleType;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fittedScaleType = getScaleType();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                startZooming();
                // Clamps the step so the total stays within 1..MAX_ZOOM. At zoom 3, a factor of
                // 1.5 is cut to 4/3, reaching 4. At zoom 1.2, a factor of 0.5 is raised to 1/1.2,
                // landing on 1.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                zoom *= factor;
                // Scaling about the focus keeps the point between the fingers still on screen.
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                resetZoom();
                return true;
            }
        });
    }

    /**
     * Back to the fitted picture.
     */
    public void resetZoom() {
        zoom = 1f;
        // fittedScaleType is still unset while the ImageView constructor sets a drawable.
        if (getScaleType() == ScaleType.MATRIX && fittedScaleType != null) {
            setScaleType(fittedScaleType);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        resetZoom();
        super.setImageDrawable(drawable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, so pinches and double taps are recognised alongside the
        // drag handling below.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only when zoomed, with one finger and no pinch running, so the fingers of
                // a pinch do not also pan.
                if (zoom > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                // The last position is updated on every move, even when nothing is dragged, so a
                // drag that becomes possible later does not jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger continues the drag from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
        }
        // Consuming every event keeps the move and pointer-up events coming to this view.
        return true;
    }

    /**
     * The first zoom starts from the matrix the fitted scale type draws with.
     */
    private void startZooming() {
        if (getScaleType() != ScaleType.MATRIX) {
            // Copies the draw matrix of the fitted scale type, so the switch to MATRIX does not
            // make the picture jump.
            zoomMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
    }

    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            zoomMatrix.mapRect(bounds);
            // The bounds are the picture's edges on screen under the matrix. The shift is appended
            // to zoomMatrix itself, so the correction carries over to the next pinch or drag.
            zoomMatrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
                    correction(bounds.top, bounds.bottom, getHeight()));
        }
        setImageMatrix(zoomMatrix);
    }

    /**
     * Shift needed along one axis for a picture spanning start..end in a view of length size. For
     * a view of 300, a 200-long picture at 10..210 moves by 40 to be centred at 50..250. At
     * 20..620 it moves by -20 to touch the left edge, and at -400..200 it moves by 100 so its end
     * meets 300.
     */
    private static float correction(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0f;
    }
}
