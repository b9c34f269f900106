/*
 * Static helpers that turn image sources into Bitmaps: rescaling an existing bitmap through a
 * scale matrix, decoding a Base64 string, and decoding a file with a sample size. The file path
 * goes through decodeFile, which opens the file, passes it buffered to BitmapFactory with the
 * caller's options, and closes it on every outcome.
 */
package com.belvalin.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class BitmapUtils {

    public static Bitmap scaleBitmap(Bitmap origin, float ratioWidth, float ratioHeight) {
        if (origin == null) {
            return null;
        }
        Matrix mtx = new Matrix();
        // The two factors apply to the axes independently: a 200x100 bitmap with ratios 0.5 and 2
        // becomes 100x200. The final true asks for filtering while scaling.
        mtx.postScale(ratioWidth, ratioHeight);
        return Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), mtx, true);
    }

    public static Bitmap decodeBase64Bitmap(String bitmaps) {
        if (TextUtils.isEmpty(bitmaps)) {
            return null;
        }
        byte[] rawBit = Base64.decode(bitmaps, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(rawBit, 0, rawBit.length);
    }

    public static Bitmap decodeSampledBitmap(String imagePath, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // An inSampleSize of 4 decodes a 400x400 image to roughly 100x100.
        options.inSampleSize = sampleSize;
        return decodeFile(imagePath, options);
    }

    private static Bitmap decodeFile(String filePath, BitmapFactory.Options options) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            return BitmapFactory.decodeStream(new BufferedInputStream(fis), null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(fis);
        }
        // Reached only when the file cannot be opened, after the finally block has closed nothing.
        return null;
    }
}
