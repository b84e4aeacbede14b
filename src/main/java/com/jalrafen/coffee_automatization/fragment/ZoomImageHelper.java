/*
 * Animates the product picture between the thumbnail's area and its full size. zoomImageFromThumb
 * shows the expanded view and waits for a layout pass before zooming in. It also arms the close
 * button, which plays the reverse animation. When that animation ends, the overlay is hidden and
 * the thumbnail picture and floating button come back. animate measures both views on screen,
 * finds the offset and scale that make the expanded view cover the thumbnail, and animates between
 * that and the identity transform.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.util.TouchImageView;

/**
 * Zoom of the product picture: the expanded picture grows out of the thumbnail area, and the
 * close button shrinks it back and restores the product screen.
 */
class ZoomImageHelper {

    /**
     * Called once the picture is in expandedImageView, with the thumbnail picture and the
     * floating button already hidden and the close button and dim background shown.
     */
    static void zoomImageFromThumb(Context context, final TouchImageView expandedImageView,
                                   final View rootView, final FloatingActionButton floatingActionButton) {
        // Both directions use the platform's short animation time.
        final long duration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        final View thumbView = rootView.findViewById(R.id.rectangle);
        final View closeView = rootView.findViewById(R.id.close);
        // Any pinch zoom left from an earlier opening is cleared, so the picture starts unzoomed.
        expandedImageView.resetZoom();
        expandedImageView.setVisibility(View.VISIBLE);
        // Runs after the layout pass that gives the expanded picture its size.
        expandedImageView.post(new Runnable() {
            @Override
            public void run() {
                animate(expandedImageView, thumbView, duration, true, null);
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is removed first, so another tap during the shrink cannot start a
                // second animation. The next zoomImageFromThumb sets it again.
                closeView.setOnClickListener(null);
                animate(expandedImageView, thumbView, duration, false, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Invisible, not gone: Glide sizes its next load by the laid-out view.
                        expandedImageView.setVisibility(View.INVISIBLE);
                        // Reset again so the next opening also starts at scale 1.
                        expandedImageView.resetZoom();
                        closeView.setVisibility(View.GONE);
                        rootView.findViewById(R.id.background).setVisibility(View.GONE);
                        View pager = rootView.findViewById(R.id.product_image_viewpager);
                        // The single thumbnail picture returns only when no image pager is on
                        // screen. A missing pager counts as not visible.
                        if (pager == null || pager.getVisibility() != View.VISIBLE) {
                            rootView.findViewById(R.id.product_image_picasso).setVisibility(View.VISIBLE);
                        }
                        floatingActionButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Moves and scales the expanded picture between the thumbnail's bounds and its own.
     */
    private static void animate(View expandedView, View thumbView, long duration, boolean zoomIn,
                                AnimatorListenerAdapter listener) {
        Rect thumbBounds = new Rect();
        Rect expandedBounds = new Rect();
        thumbView.getGlobalVisibleRect(thumbBounds);
        // The transforms are cleared before measuring, so expandedBounds is the view's
        // untransformed rectangle, not a scaled or shifted one left from the last animation.
        expandedView.setTranslationX(0f);
        expandedView.setTranslationY(0f);
        expandedView.setScaleX(1f);
        expandedView.setScaleY(1f);
        expandedView.getGlobalVisibleRect(expandedBounds);
        // For example, a 200×150 thumbnail against a 1000×750 expanded view gives a scale of 0.2
        // on both axes. A zero size falls back to 1 to avoid dividing by zero.
        float thumbScaleX = expandedBounds.width() == 0 ? 1f : (float) thumbBounds.width() / expandedBounds.width();
        float thumbScaleY = expandedBounds.height() == 0 ? 1f : (float) thumbBounds.height() / expandedBounds.height();
        // The offset is in screen pixels. For example, a thumbnail left edge of 40 and an expanded
        // left edge of 0 give a start translationX of 40.
        float thumbX = thumbBounds.left - expandedBounds.left;
        float thumbY = thumbBounds.top - expandedBounds.top;

        // The pivot is at the top-left corner, so the scaled view's corner sits exactly at the
        // translated point. With a centre pivot, it would not line up with the thumbnail.
        expandedView.setPivotX(0f);
        expandedView.setPivotY(0f);
        AnimatorSet set = new AnimatorSet();
        // Zooming in runs from the thumbnail values to the identity; zooming out runs the same
        // values backwards.
        set.playTogether(
                ObjectAnimator.ofFloat(expandedView, View.TRANSLATION_X, zoomIn ? thumbX : 0f, zoomIn ? 0f : thumbX),
                ObjectAnimator.ofFloat(expandedView, View.TRANSLATION_Y, zoomIn ? thumbY : 0f, zoomIn ? 0f : thumbY),
                ObjectAnimator.ofFloat(expandedView, View.SCALE_X, zoomIn ? thumbScaleX : 1f, zoomIn ? 1f : thumbScaleX),
                ObjectAnimator.ofFloat(expandedView, View.SCALE_Y, zoomIn ? thumbScaleY : 1f, zoomIn ? 1f : thumbScaleY));
        set.setDuration(duration);
        set.setInterpolator(new DecelerateInterpolator());
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }
}
