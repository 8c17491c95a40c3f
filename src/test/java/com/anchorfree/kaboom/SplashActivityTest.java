/*
 * Starts SplashActivity through its static start method from a plain activity and builds the
 * splash from the captured intent. It then checks that the first text on screen is the app name,
 * and that the splash is still open after 1900 ms of main-looper time but finishing after 2100 ms.
 */
package com.anchorfree.kaboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.anchorfree.kaboom.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void showsItsLayoutAndClosesAfterTwoSeconds() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SplashActivity.start(caller);
        Intent started = shadowOf(caller).getNextStartedActivity();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, started).setup().get();
        // Views.texts lists the texts on screen in order, and the first one must be the app name.
        assertEquals(caller.getString(R.string.app_name), Views.texts(splash).get(0));

        // Main-looper time is advanced by hand, so the close delay is measured without waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
    }
}
