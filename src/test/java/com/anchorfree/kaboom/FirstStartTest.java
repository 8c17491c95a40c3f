/*
 * Walks a fresh install through its first launch: the launcher start of the main screen finishes
 * at once and starts the slides. The slides screen shows its timer image, and its start button
 * clears the first-start flag and asks for a name for a result. An OK answer sends the user on to
 * the main screen. A second launcher start afterwards must stay open, which shows the flag was
 * stored and not only held by the first activity.
 */
package com.anchorfree.kaboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.anchorfree.kaboom.activity.MainActivity;
import com.anchorfree.kaboom.activity.NameEnterActivity;
import com.anchorfree.kaboom.activity.slides.SlidesActivity;
import com.anchorfree.kaboom.util.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void firstStartShowsSlidesThenNameThenMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        // Finishing at once is how the main screen hands off to the slides while the first-start
        // flag is still set.
        assertTrue(main.isFinishing());
        Intent slidesIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SlidesActivity.class.getName(), slidesIntent.getComponent().getClassName());

        ActivityController<SlidesActivity> slides = Robolectric.buildActivity(SlidesActivity.class, slidesIntent).setup();
        ImageSwitcher switcher = slides.get().findViewById(R.id.timer_image);
        // The check waits for the switcher's current view to get a drawable before reading which
        // resource it came from.
        Backend.await(() -> ((ImageView) switcher.getCurrentView()).getDrawable() != null);
        assertEquals(R.drawable.timer_views,
                shadowOf(((ImageView) switcher.getCurrentView()).getDrawable()).getCreatedFromResId());

        slides.get().findViewById(R.id.btn_start).performClick();
        Backend.settle(50);
        // The start button must have written the flag by now, and the name screen is started for a
        // result rather than plainly.
        assertFalse(SettingsManager.with(main).isFirstStart());
        Intent nameIntent = shadowOf(slides.get()).getNextStartedActivityForResult().intent;
        assertEquals(NameEnterActivity.class.getName(), nameIntent.getComponent().getClassName());

        // Feeding RESULT_OK back as the name screen's answer is what makes the slides start the
        // main screen and finish.
        shadowOf(slides.get()).receiveResult(nameIntent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(slides.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(slides.get().isFinishing());
        slides.pause().stop().destroy();

        // A fresh main screen that does not finish shows the flag change outlived the slides
        // activity.
        MainActivity later = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        assertFalse(later.isFinishing());
    }

    /**
     * Builds the intent of a home-screen tap, which MainActivityTest also uses to launch the main
     * screen.
     */
    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }
}
