/*
 * Decodes image bytes into a bitmap and rotates bitmaps by degrees; the two helpers share no
 * state.
 */
package com.anchorfree.kaboom.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class ImageTools {

    public static Bitmap toBitmap(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Returns the same bitmap when there is nothing to turn.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        // Whole turns such as 360 or -720 also skip the copy.
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // With filtering on, a 90-degree turn of a 40 by 30 image yields a new 30 by 40 bitmap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
