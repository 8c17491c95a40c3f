/*
 * Drives the name-entry screen against Backend, which is started before the activity is built so
 * the screen has a user id and a server to call. The tests type into the name field, click
 * confirm, and wait with Backend.await because the save completes asynchronously. The second test
 * switches Backend.server.refuse on and then off, to fail a save and then let a retry through.
 */
package com.anchorfree.kaboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.anchorfree.kaboom.activity.NameEnterActivity;
import com.anchorfree.kaboom.core.Kaboom;
import com.anchorfree.kaboom.core.ProfileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NameEnterActivityTest {

    private NameEnterActivity activity;
    private EditText name;
    private View confirm;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        activity = Robolectric.buildActivity(NameEnterActivity.class).setup().get();
        name = activity.findViewById(R.id.edit_name);
        confirm = activity.findViewById(R.id.confirm);
    }

    @Test
    public void confirmSendsTheTrimmedNameKeepsItAndFinishes() throws Exception {
        // Confirm starts disabled and dimmed to 0.3 alpha; whitespace alone keeps it disabled, so
        // the check runs on the trimmed text.
        assertFalse(confirm.isEnabled());
        assertEquals(0.3f, confirm.getAlpha(), 0.001);
        name.setText("   ");
        assertFalse(confirm.isEnabled());

        name.setText("  Ada  ");
        assertTrue(confirm.isEnabled());
        assertEquals(1f, confirm.getAlpha(), 0.001);
        confirm.performClick();
        // The save completes asynchronously, so the test polls until the activity finishes.
        Backend.await(() -> activity.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The trimmed "Ada" is kept locally under PROFILE_NAME_KEY and is also what the server
        // holds for this user.
        Backend.await(() -> "Ada".equals(PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(ProfileManager.PROFILE_NAME_KEY, null)));
        assertEquals("Ada", Backend.nameOf(Kaboom.getInstance().id()));
    }

    @Test
    public void serverFailureShowsAnErrorAndAllowsARetry() throws Exception {
        // With the server refusing, the save fails, shows the reach-server error and leaves the
        // screen open.
        Backend.server.refuse(true);
        name.setText("Grace");
        confirm.performClick();
        Backend.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.error_unable_to_reach_server), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        Backend.server.refuse(false);
        // The same confirm button works again once the server answers, so a failure does not lock
        // the screen.
        confirm.performClick();
        Backend.await(() -> activity.isFinishing());
        assertEquals("Grace", Backend.nameOf(Kaboom.getInstance().id()));
    }
}
