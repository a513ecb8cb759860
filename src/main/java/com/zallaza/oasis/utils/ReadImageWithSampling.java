/*
 * Decodes a bitmap from a byte array or a file path, scaled down by an integer sampling factor so
 * its width lands near a target. Both methods first read only the image bounds, derive the factor
 * from the real width, then decode again in ARGB_8888.
 */
package com.zallaza.oasis.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ReadImageWithSampling {

    public static Bitmap readImageWithSampling(byte[] data, int targetWidth){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: no pixels are allocated; only outWidth and outHeight are filled in.
        options.inJustDecodeBounds = true;
        options.inDither = false;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        // Integer division: a 3000-pixel-wide image with a target of 800 gives 3, which the
        // decoder may round down to a power of two. An image narrower than the target gives 0,
        // which decodes at full size.
        int scale = options.outWidth / targetWidth;

        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        options.inPurgeable = true;
        options.inDither = true;
        Bitmap bitmapImg = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return bitmapImg;
    }

    /**
     * Same two-pass decode as the byte-array version, but this one is an instance method.
     */
    public Bitmap readImageWithSampling(String filePath, int targetWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inDither = false;
        BitmapFactory.decodeFile(filePath, options);

        int scale = options.outWidth/targetWidth;

        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        options.inPurgeable = true;
        options.inDither = true;

        Bitmap bitmapImg = BitmapFactory.decodeFile(filePath, options);

        return bitmapImg;
    }
}
