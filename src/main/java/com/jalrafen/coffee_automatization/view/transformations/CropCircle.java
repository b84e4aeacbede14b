/*
 * Produces a square bitmap as wide as the source's shorter side, filled only inside the circle
 * inscribed in the source's centred square. A shader made from the source supplies the pixels and
 * is shifted so the crop lines up with the result. Drawing one anti-aliased circle with it leaves
 * the rest of the bitmap untouched. The result comes from Glide's pool when one fits; otherwise a
 * new bitmap is made.
 */
package com.jalrafen.coffee_automatization.view.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that cuts the largest centred square out of the image and draws it as a
 * circle. The corners outside the circle stay transparent.
 */
public class CropCircle extends BitmapTransformation {

    public CropCircle(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The shorter side decides the square, e.g. 300x200 gives a 200x200 circle, taken 50 px in
        // from the left.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int x = (toTransform.getWidth() - size) / 2;
        // A portrait 200x300 source gives x 0 and y 50, so the square starts 50 px down.
        int y = (toTransform.getHeight() - size) / 2;

        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Moves the source so that its centred square lands on the result.
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        Canvas canvas = new Canvas(result);
        float radius = size / 2f;
        // Centre and radius are both half the side, so the circle touches all four edges of the
        // result.
        canvas.drawCircle(radius, radius, radius, paint);
        return result;
    }

    /**
     * The transformation has no settings, so one fixed id keys every cached result.
     */
    @Override
    public String getId() {
        return "com.jalrafen.coffee_automatization.view.transformations.CropCircle";
    }
}
