/*
 * Maps each sensor angle to one of four orientation bands and tells the listener only when the
 * band differs from the last one reported. The last band is the only state kept. It starts as
 * null, so the first known angle always produces a report.
 */
package com.anchorfree.kaboom.util;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Turns the sensor's angle into one of four screen orientations and reports each change.
 */
public class OrientationManager extends OrientationEventListener {

    public enum ScreenOrientation {
        REVERSED_LANDSCAPE, LANDSCAPE, PORTRAIT, REVERSED_PORTRAIT
    }

    public interface OrientationListener {
        void onOrientationChange(ScreenOrientation screenOrientation);
    }

    private final OrientationListener listener;
    private ScreenOrientation screenOrientation;

    public OrientationManager(Context context, int rate, OrientationListener listener) {
        super(context, rate);
        this.listener = listener;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Unknown readings are ignored and leave the last reported band in place.
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        ScreenOrientation newOrientation;
        // Bands share their edge values and the first matching test wins, so 140 counts as
        // reversed landscape and 220 as reversed portrait. Angles below 60 or above 300, such as
        // 10 or 350, fall through to portrait.
        if (orientation >= 60 && orientation <= 140) {
            newOrientation = ScreenOrientation.REVERSED_LANDSCAPE;
        } else if (orientation >= 140 && orientation <= 220) {
            newOrientation = ScreenOrientation.REVERSED_PORTRAIT;
        } else if (orientation >= 220 && orientation <= 300) {
            newOrientation = ScreenOrientation.LANDSCAPE;
        } else {
            newOrientation = ScreenOrientation.PORTRAIT;
        }
        // Readings of 100 and then 120 fall in the same band, so they give a single report.
        if (newOrientation != screenOrientation) {
            screenOrientation = newOrientation;
            listener.onOrientationChange(newOrientation);
        }
    }
}
