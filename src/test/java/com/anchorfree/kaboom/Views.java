/*
 * Drives and reads a Robolectric screen: frames advances the main looper in 16 ms steps and draws
 * the view tree after each step, and texts walks the visible views depth-first, collecting
 * non-empty text.
 */
package com.anchorfree.kaboom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Test helper: what a screen shows, and its frames. */
public final class Views {

    private Views() {
    }

    /** Draws the screen frame by frame for the given time, as the device's display does. */
    public static void frames(Activity activity, long millis) throws Exception {
        frames(activity.getWindow().getDecorView(), millis);
    }

    public static void frames(View root, long millis) throws Exception {
        // The root must be laid out first; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // For 50 ms the loop runs at 0, 16, 32 and 48, so four frames and 64 ms of idling.
        for (long time = 0; time < millis; time += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(bitmap));
        }
    }

    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false if this view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
