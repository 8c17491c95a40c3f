/*
 * Queries the window manager for the default display's metrics; the context must supply the window
 * service.
 */
package com.anchorfree.kaboom.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayHelper {
    /**
     * Returns the default display's width in pixels.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(displaymetrics);
        // widthPixels follows the current orientation, so the value changes when the device
        // rotates.
        return displaymetrics.widthPixels;
    }
}
