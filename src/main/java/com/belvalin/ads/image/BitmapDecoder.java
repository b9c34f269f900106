/*
 * Decodes an image from a file descriptor, downscaled by a power-of-two sample size. It first
 * reads only the bounds, then picks the size from them and decodes the pixels.
 */
package com.belvalin.ads.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

public class BitmapDecoder {

    private static int computeSampleSize(BitmapFactory.Options options, int width, int height) {
        // A zero or negative target dimension turns scaling off.
        if (width <= 0 || height <= 0) {
            return 1;
        }
        final int bh = options.outHeight;
        final int bw = options.outWidth;
        int sampleSize = 1;
        if (bh > height || bw > width) {
            final int hh = bh / 2;
            final int hw = bw / 2;
            // Example: a 4000x3000 image for a 500x500 target has halves 2000x1500, and the loop
            // stops at 4 because 1500/4 = 375. The pixel loop then takes 12,000,000/4 = 3,000,000
            // down against a 500,000 limit, which gives 8, 16 and finally 32.
            while ((hh / sampleSize) > height && (hw / sampleSize) > width) {
                sampleSize *= 2;
            }
            // Keep halving until the pixel count fits within twice the requested area
            long totalPixels = bh * bw / sampleSize;
            final long maxPixels = 2 * height * width;
            while (totalPixels > maxPixels) {
                sampleSize *= 2;
                totalPixels /= 2;
            }
        }
        return sampleSize;
    }

    public static Bitmap decodeSampled(FileDescriptor source, int width, int height) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns no
        // bitmap.
        BitmapFactory.decodeFileDescriptor(source, null, options);
        options.inSampleSize = computeSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        // The second decode reads the same descriptor again, now with the sample size applied.
        return BitmapFactory.decodeFileDescriptor(source, null, options);
    }
}
