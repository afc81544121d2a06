/*
 * Draws a bitmap through a paint that carries the alpha onto a new canvas, giving a faded copy and
 * leaving the source untouched.
 */
package com.zendeno.libs.commons;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Bitmap helpers for the file manager icons.
 */
public class BitmapUtils {

    /**
     * Returns a copy of the bitmap drawn with the given opacity (0 transparent .. 255 opaque).
     */
    public static Bitmap fade(Bitmap source, int alpha) {
        // ARGB_8888 keeps an alpha channel even when the source has none, so the faded pixels can
        // be partly transparent.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
