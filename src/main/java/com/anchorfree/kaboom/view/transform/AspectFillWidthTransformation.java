/*
 * Picasso transformation that scales a bitmap to a fixed width with a proportional height. It
 * recycles the source whenever a new bitmap is made.
 */
package com.anchorfree.kaboom.view.transform;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales an image to the given width, keeping its aspect ratio.
 */
public class AspectFillWidthTransformation implements Transformation {

    private final int width;

    public AspectFillWidthTransformation(int width) {
        this.width = width;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Long math keeps the product from overflowing. For example, a 400 by 300 source at width
        // 200 gives height 150. The result is never below 1.
        int height = Math.max(1, (int) ((long) source.getHeight() * width / source.getWidth()));
        Bitmap result = Bitmap.createScaledBitmap(source, width, height, true);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // The key carries the width, so Picasso caches results for different widths separately.
        return "aspectFillWidth(" + width + ")";
    }
}
