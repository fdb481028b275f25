/*
 * Glide transformation that rounds the bitmap's corners with the corner radius of a
 * GradientDrawable and then draws that drawable over the whole bitmap. Its cache identity is the
 * class name plus the drawable's hashCode, used both by hashCode and by the disk cache key.
 */
package com.sytemex.player.common.glide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = GlideRoundTransform.class.getName();
    /**
     * CHARSET is the UTF-8 charset inherited from Glide's Key interface.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);
    final GradientDrawable drawable;

    GlideRoundTransform(GradientDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The corner radius is truncated to int, so 12.7 becomes 12.
        final Bitmap bitmap = TransformationUtils.roundedCorners(pool, toTransform, (int) drawable.getCornerRadius());
        final Canvas canvas = new Canvas(bitmap);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The bounds are set on the shared drawable, so the overlay always covers the full bitmap
        // of the latest call.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        // Detaches the canvas from the returned bitmap once drawing is done.
        canvas.setBitmap(null);
        return bitmap;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(ID.hashCode(), drawable.hashCode());
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The drawable's hash is written as 4 big-endian bytes, so two instances share a disk
        // cache entry only when their drawables hash the same.
        messageDigest.update(ByteBuffer.allocate(4).putInt(drawable.hashCode()).array());
    }
}
