/*
 * Decodes an image file sampled down toward a requested size, using a bounds-only first pass to
 * choose the sample size.
 */
package com.km.doublemyphoto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader {

    /**
     * Decodes the file at path with the smallest power-of-two sample size that fits it inside
     * maxWidth x maxHeight. Returns null when the file can't be decoded.
     */
    public static Bitmap load(Context context, String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        // Example: a 1000x800 image with a 256x256 limit tries 1 (1000 > 256), then 2 (500 > 256),
        // then 4 (250 and 200 both fit), so it is decoded at 250x200.
        while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }

        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
