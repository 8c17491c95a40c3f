/*
 * Exercises the text page of the main screen's pager, page 2, with Backend started and marked as
 * installed in setUp. The first test writes a text, sets a two-day expiry through the wheel
 * dialog, sends it with the COPY destination, and checks the stored post and the reset screen. The
 * second closes screens while delayed work or a server answer is still pending, and passes if
 * nothing fails. The last checks that an empty text is refused before any share dialog opens.
 */
package com.anchorfree.kaboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.aigestudio.wheelpicker.view.WheelStraightPicker;
import com.anchorfree.kaboom.activity.MainActivity;
import com.anchorfree.kaboom.core.Kaboom;
import com.anchorfree.kaboom.util.SettingsManager;
import com.anchorfree.kaboom.view.ShareDialogView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextMessageFragmentTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        Backend.installed();
    }

    @Test
    public void textPostIsSentWithItsExpiryAndTheScreenResets() throws Exception {
        MainActivity main = MainActivityTest.launch();
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Page 2 is the text page; the settle lets its delayed setup run before the field is used.
        pager.setCurrentItem(2, false);
        Backend.settle(400);
        EditText field = main.findViewById(R.id.text_message_field);
        field.setText("meet at noon");

        TextView timer = main.findViewById(R.id.timer_text);
        timer.performClick();
        Backend.settle(50);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Turning the value wheel and then the type wheel one step each gives the "2 days" the
        // timer then shows.
        CreateKaboomActivityTest.turn(dialog, (WheelStraightPicker) dialog.findViewById(R.id.picker_value), 1);
        CreateKaboomActivityTest.turn(dialog, (WheelStraightPicker) dialog.findViewById(R.id.picker_type), 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.settle(50);
        assertEquals("2 days", timer.getText().toString());

        shadowOf(main).clickMenuItem(R.id.action_send);
        // share picks COPY in the share dialog and returns the post the server stored.
        JsonObject post = CreateKaboomActivityTest.share(main, ShareDialogView.Destination.COPY);
        Backend.await(() -> field.getText().length() == 0);
        assertEquals("meet at noon", post.get("text").getAsString());
        // The post must live for 2 × 24 × 3600000 = 172800000 ms between open and expiry.
        assertEquals(2 * 24 * 3600000L, post.get("expireTime").getAsLong() - post.get("openTime").getAsLong());
        // After sending, the pager moves back to page 1 and the last post is recorded as text.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(SettingsManager.with(app).isLastKaboomIsText());
    }

    @Test
    public void aScreenClosedBeforeItsAnswersIsLeftAlone() throws Exception {
        // Closed before the delayed focus of the text page runs.
        ActivityController<MainActivity> closed = MainActivityTest.launched();
        ((ViewPager) closed.get().findViewById(R.id.view_pager)).setCurrentItem(2, false);
        // The screen is destroyed 50 ms after opening the text page, and the 400 ms settle then
        // lets the pending delayed work run against the closed screen.
        Backend.settle(50);
        closed.pause().stop().destroy();
        Backend.settle(400);

        ActivityController<MainActivity> controller = MainActivityTest.launched();
        MainActivity main = controller.get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        Backend.settle(400);
        ((EditText) main.findViewById(R.id.text_message_field)).setText("too late");
        shadowOf(main).clickMenuItem(R.id.action_send);
        Backend.settle(50);
        // COPY is picked and the screen destroyed while the test holds Backend.server's lock, so
        // any server work that takes the same lock cannot answer before the screen is gone.
        synchronized (Backend.server) {
            CreateKaboomActivityTest.pick(ShadowDialog.getLatestDialog(), ShareDialogView.Destination.COPY);
            controller.pause().stop().destroy();
        }
        // The post is still created on the server even though its screen closed.
        Backend.await(() -> Backend.call(Kaboom.getInstance().id(), "GET", "/posts?type=all", null).getAsJsonArray("posts").size() == 1);
        // This lets any late answer reach the destroyed screen, so the test fails if handling it
        // throws.
        Backend.settle(300);
    }

    @Test
    public void anEmptyTextIsNotSent() throws Exception {
        MainActivity main = MainActivityTest.launch();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        shadowOf(main).clickMenuItem(R.id.action_send);
        // An empty text only shows the empty-message toast, and no share dialog opens.
        assertEquals(app.getString(R.string.notification_message_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
