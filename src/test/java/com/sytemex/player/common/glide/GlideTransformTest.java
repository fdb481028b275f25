/*
 * Runs two Glide bitmap transforms on solid red bitmaps and checks the resulting pixels; native
 * graphics mode makes Robolectric draw real pixels. BitmapPoolAdapter keeps no bitmaps, so each
 * transform gets fresh ones.
 */
package com.sytemex.player.common.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideTransformTest {

    @Test
    public void circleBorderTransformCropsToASquareCircle() {
        Bitmap source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        Bitmap out = new GlideCircleBorderTransform(null, 2, Color.BLUE)
                .transform(new BitmapPoolAdapter(), source, 300, 200);
        // A 300×200 source gives a square narrower than its 200-pixel short side, with a
        // transparent corner outside the circle and the red image at the centre.
        assertEquals(out.getWidth(), out.getHeight());
        assertTrue(out.getWidth() < 200);
        assertEquals(Color.TRANSPARENT, out.getPixel(0, 0));
        int mid = out.getWidth() / 2;
        assertEquals(Color.RED, out.getPixel(mid, mid));
    }

    @Test
    public void roundTransformRoundsCornersAndDrawsTheDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(40f);
        drawable.setStroke(4, Color.GREEN);
        Bitmap source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        Bitmap out = new GlideRoundTransform(drawable).transform(new BitmapPoolAdapter(), source, 100, 100);
        // The corner is cut away by the 40-pixel radius and the centre keeps the image. The point
        // (50, 1) lies inside the 4-pixel green stroke drawn on top, so it is no longer red.
        assertEquals(Color.TRANSPARENT, out.getPixel(0, 0));
        assertEquals(Color.RED, out.getPixel(50, 50));
        assertNotEquals(Color.RED, out.getPixel(50, 1));
    }
}
