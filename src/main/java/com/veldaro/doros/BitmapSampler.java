/*
 * Picks the BitmapFactory inSampleSize for decoding an image down to a requested size, using the
 * bounds already read into options.
 */
package com.veldaro.doros;

import android.graphics.BitmapFactory;

/**
 * Chooses how far to downsample an image while decoding it.
 */
final class BitmapSampler {
    /**
     * The largest power of two that keeps both decoded sides at least the requested size.
     */
    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Example: a 2000×1000 image with a 400×300 request: 2 gives 1000×500, 4 would give
        // 500×250, below 300, so the result is 2. A request larger than the image gives 1.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
