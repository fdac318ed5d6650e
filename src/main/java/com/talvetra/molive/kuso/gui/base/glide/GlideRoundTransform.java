/*
 * Produces rounded-corner images for Glide: CenterCrop first scales and crops the input to the
 * requested size, then roundCrop paints that result into a same-size ARGB_8888 bitmap through a
 * clamped shader, drawn as a rounded rectangle whose corners use radius.
 */
package com.talvetra.molive.kuso.gui.base.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class GlideRoundTransform extends CenterCrop {

    private float radius = 2f;

    /**
     * The argument is stored unchanged and used directly as the corner radius in pixels.
     */
    public GlideRoundTransform(int dp) {
        this.radius = dp;
    }

    @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        return roundCrop(pool, super.transform(pool, toTransform, outWidth, outHeight));
    }

    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null)
            return null;
        // A pooled bitmap of the exact size is reused when the pool has one; otherwise a new one
        // is allocated.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }
}
