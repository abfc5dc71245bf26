/*
 * Mirrors a bitmap left to right by drawing it through a matrix with a negative x scale.
 */
package com.km.doublemyphoto.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapTransforms {

    /**
     * Returns a new bitmap that is the left-right mirror image of the given one.
     */
    public static Bitmap flipHorizontal(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        // createBitmap shifts the mirrored result back so it starts at x = 0, and filter=true
        // smooths it; the source bitmap is not changed.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
