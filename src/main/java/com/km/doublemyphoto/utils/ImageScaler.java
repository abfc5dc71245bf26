/*
 * Scales a bitmap into a new ARGB_8888 bitmap of the largest size that fits a target box, keeping
 * its alpha.
 */
package com.km.doublemyphoto.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ImageScaler {

    public enum ScaleType {
        /** The whole image fits inside the target size, keeping its aspect ratio. */
        FIT
    }

    /**
     * Returns a copy of bitmap scaled to fit inside width x height with its aspect ratio kept.
     */
    public static Bitmap scale(Bitmap bitmap, int width, int height, ScaleType scaleType) {
        // Example: 400x200 into 100x100 gives ratio min(0.25, 0.5) = 0.25 and a 100x50 result; a
        // ratio above 1 enlarges the image.
        float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Math.max keeps each side at least 1 px, because createBitmap rejects a zero size. For
        // example, a 1000x1 strip scaled into 100x100 has its height of 0.1 rounded to 0.
        int scaledWidth = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int scaledHeight = Math.max(1, Math.round(bitmap.getHeight() * ratio));

        Bitmap scaled = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaled);
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, scaledWidth, scaledHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaled;
    }
}
