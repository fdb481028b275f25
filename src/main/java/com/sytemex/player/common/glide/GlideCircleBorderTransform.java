/*
 * Glide transformation that center-crops the image to the requested size, cuts a centered circle
 * from it and strokes a border ring on top. The constructor turns the dp width into pixels and
 * prepares the stroke paint. transform runs the center crop first and passes the result to
 * circleCrop, which draws the circle and then the ring.
 */
package com.sytemex.player.common.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Glide 圆形带边框图片变换
 */
public class GlideCircleBorderTransform extends BitmapTransformation {

    /**
     * 边框宽度
     */
    private float mBorderWidth;

    //边框画笔
    private Paint mBorderPaint;

    /**
     * @param borderWidth 边框宽度(dp)
     * @param borderColor 边框颜色
     */
    public GlideCircleBorderTransform(Context context, int borderWidth, int borderColor) {
        // dp to pixels with the system density; 2 dp at density 3 gives 6 px, which is also the
        // stroke width.
        mBorderWidth = Resources.getSystem().getDisplayMetrics().density * borderWidth;
        mBorderPaint = new Paint();
        mBorderPaint.setDither(true);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(borderColor);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
    }

    private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        // Side of the square is the shorter side minus half the border, truncated; 200x300 with a
        // 6 px border gives 197, so x = (200-197)/2 = 1 and y = (300-197)/2 = 51.
        int size = (int) (Math.min(source.getWidth(), source.getHeight()) - (mBorderWidth / 2));
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // ARGB_8888 leaves the pixels outside the circle transparent.
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The CLAMP shader paints the squared pixels at the same coordinates, so the disc of
        // radius size/2 shows the centered image.
        BitmapShader shader = new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        if (mBorderPaint != null) {
            // A stroke is centered on its path, so the radius is pulled in by half the border to
            // keep the whole ring inside the bitmap; r = 98.5 with 6 px gives a path at 95.5 that
            // spans 92.5 to 98.5.
            canvas.drawCircle(r, r, r - mBorderWidth / 2, mBorderPaint);
        }
        return result;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The center crop to outWidth x outHeight comes first, so circleCrop always gets an image
        // already sized for the target.
        return circleCrop(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }
}
