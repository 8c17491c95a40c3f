/*
 * Robolectric tests of the compose screen for a new post. Backend.photos places photos in the
 * app-wide photo list adapter, and CreateKaboomActivity is then built from its upload intent. The
 * tests work its pager, caption, expiry wheels, delete, back and send paths. Sending goes through
 * the share dialog: share presses send, pick chooses a destination in the dialog's grid, and the
 * finished post is read back from the server as another user sees it. Because the photo list is
 * shared app state, each test queues its photos before it builds the activity.
 */
package com.anchorfree.kaboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.anchorfree.kaboom.activity.AddContentActivity;
import com.anchorfree.kaboom.activity.CreateKaboomActivity;
import com.anchorfree.kaboom.core.Kaboom;
import com.anchorfree.kaboom.core.task.UploadTask;
import com.anchorfree.kaboom.util.KaboomUrl;
import com.anchorfree.kaboom.util.SettingsManager;
import com.anchorfree.kaboom.view.ShareDialogView;
import com.anchorfree.kaboom.view.share.Action;
import com.aigestudio.wheelpicker.view.WheelStraightPicker;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreateKaboomActivityTest {

    /**
     * The Robolectric application, used for intents, strings, settings, the clipboard and the
     * package manager.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds and resumes a fresh compose screen over whatever photos are queued in the shared list
     * at that moment.
     */
    private CreateKaboomActivity compose() {
        return Robolectric.buildActivity(CreateKaboomActivity.class, CreateKaboomActivity.getCreateUploadIntent(app))
                .setup().get();
    }

    @Test
    public void composerShowsCaptionsDeletesAndAddsPhotos() throws Exception {
        List<PhotoInstance> photos = Backend.photos(2);
        CreateKaboomActivity activity = compose();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // With two photos the pager has two pages and opens on the last one, index 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.preview_photo_list)).getChildAt(0);
        // The strip holds one thumbnail per photo plus the add item, so 2 + 1 = 3 children.
        assertEquals(3, strip.getChildCount());

        activity.findViewById(R.id.caption_button).performClick();
        Backend.settle(50);
        // The caption button opens a dialog; the text confirmed with its positive button becomes
        // the button's label.
        AlertDialog caption = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) caption.findViewById(R.id.text_edit)).setText("At the sea");
        caption.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.settle(50);
        assertEquals("At the sea", ((TextView) activity.findViewById(R.id.caption_button)).getText().toString());

        // The add item, the strip's third child, shows the photo chooser, and taking a photo
        // starts AddContentActivity for a result with the camera action.
        strip.getChildAt(2).findViewById(R.id.photo_item_add_button).performClick();
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.photo_chooser).getVisibility());
        activity.findViewById(R.id.take_photo_button).performClick();
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddContentActivity.ACTION_CAMERA, add.intent.getAction());
        // A third photo is queued before the result comes back, so the pager grows to three pages
        // and moves to the new last page, index 2.
        Backend.photos(1);
        shadowOf(activity).receiveResult(add.intent, Activity.RESULT_OK, null);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());

        // Deleting the current page, the third photo, leaves the original two photos in their
        // order.
        activity.findViewById(R.id.preview_photo_delete).performClick();
        assertEquals(2, App.get().getPhotoListAdapter().getElements().size());
        assertEquals(photos, App.get().getPhotoListAdapter().getElements());
        Backend.settle(50);
        // Two more deletes empty the list, and the last one finishes the screen with
        // RESULT_CANCELED.
        activity.findViewById(R.id.preview_photo_delete).performClick();
        Backend.settle(50);
        activity.findViewById(R.id.preview_photo_delete).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void backAsksBeforeDiscarding() throws Exception {
        Backend.photos(1);
        CreateKaboomActivity activity = compose();
        // Back does not finish at once; confirming the dialog finishes the screen and clears the
        // queued photos.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(App.get().getPhotoListAdapter().getElements().isEmpty());
    }

    @Test
    public void expiryDialogChangesTheLabelAndThePost() throws Exception {
        Backend.photos(1);
        ActivityController<CreateKaboomActivity> controller = Robolectric.buildActivity(CreateKaboomActivity.class,
                CreateKaboomActivity.getCreateUploadIntent(app)).setup();
        CreateKaboomActivity activity = controller.get();
        TextView timer = activity.findViewById(R.id.timer_text);
        // The default label '1 h' matches value index 0 and type index 2, and type index 4 is
        // 'views'.
        assertEquals("1 h", timer.getText().toString());
        timer.performClick();
        Backend.settle(50);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        WheelStraightPicker value = dialog.findViewById(R.id.picker_value);
        WheelStraightPicker type = dialog.findViewById(R.id.picker_type);
        assertEquals(0, value.getValue());
        assertEquals(2, type.getValue());
        assertEquals("views", type.getDisplayedValues()[4]);
        // Four steps take the value wheel from 0 to 4, and two steps take the type wheel from 2 to
        // 4. With index 0 shown as 1, index 4 gives the label '5 views'.
        turn(dialog, value, 4);
        turn(dialog, type, 2);
        assertEquals(4, value.getValue());
        assertEquals(4, type.getValue());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.settle(50);
        assertEquals("5 views", timer.getText().toString());

        // A rotated screen keeps the chosen expiry and title.
        activity.onKaboomTitleChanged("Turned");
        // recreate rebuilds the activity as a rotation does. The post sent afterwards still has
        // the title 'Turned' and a view limit of 5, and its expireTime is 0.
        activity = controller.recreate().get();
        JsonObject post = share(activity, ShareDialogView.Destination.COPY);
        assertEquals("Turned", post.get("text").getAsString());
        assertEquals(5, post.get("viewLimit").getAsInt());
        assertEquals(0, post.get("expireTime").getAsLong());
    }

    @Test
    public void sendSharesTheLinkThroughEachChoice() throws Exception {
        // Marks the user as having friends and installs a fake chat package with an icon, because
        // the FRIEND and APP choices picked below must be in the share grid.
        SettingsManager.with(app).setHasFriends(true);
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = "com.whatsapp";
        info.name = "Chat";
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.whatsapp";
        chat.applicationInfo = info;
        shadowOf(app.getPackageManager()).installPackage(chat);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.whatsapp", new ColorDrawable(Color.GREEN));

        Backend.photos(2);
        CreateKaboomActivity activity = compose();
        JsonObject post = share(activity, ShareDialogView.Destination.COPY);
        assertEquals(2, post.getAsJsonArray("photos").size());
        // Copy sends both photos; the default expiry of one hour shows as expireTime - openTime =
        // 3,600,000 ms.
        assertEquals(3600000, post.get("expireTime").getAsLong() - post.get("openTime").getAsLong());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the post's URL, built from the shortlink the server stored.
        assertEquals(KaboomUrl.postFromShortlink(post.get("shortlink").getAsString()),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A successful send empties the shared photo list and finishes the screen with RESULT_OK.
        assertTrue(App.get().getPhotoListAdapter().getElements().isEmpty());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        Backend.photos(1);
        activity = compose();
        // MORE starts the system chooser instead of a direct share.
        share(activity, ShareDialogView.Destination.MORE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        Backend.photos(1);
        activity = compose();
        // APP sends ACTION_SEND straight to the installed chat package.
        share(activity, ShareDialogView.Destination.APP);
        Intent toApp = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, toApp.getAction());
        assertEquals("com.whatsapp", toApp.getPackage());

        Backend.photos(1);
        activity = compose();
        // FRIEND sends the post link as text to this app's own package, the kind of share
        // MainActivity handles in the contacts tests.
        post = share(activity, ShareDialogView.Destination.FRIEND);
        Intent toFriend = shadowOf(activity).getNextStartedActivity();
        assertEquals(app.getPackageName(), toFriend.getPackage());
        assertEquals(KaboomUrl.postFromShortlink(post.get("shortlink").getAsString()),
                toFriend.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sendRefusesUnfinishedUploadsAndKeepsPhotosOnFailure() throws Exception {
        Backend.photos(1);
        File pending = File.createTempFile("pending", ".jpg");
        PhotoInstance waiting = new PhotoInstance();
        waiting.setFile(pending);
        // A photo that carries a fresh UploadTask counts as still uploading, so send shows the
        // uploading toast and opens no dialog.
        waiting.setUploadTask(new UploadTask(pending, null));
        App.get().getPhotoListAdapter().append(waiting);
        CreateKaboomActivity activity = compose();
        activity.findViewById(R.id.action_button).performClick();
        assertEquals(app.getString(R.string.error_photo_uploading), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // Once the pending photo is removed and the server refuses, sending by COPY ends in the
        // create-post error toast. The one photo stays queued and the screen stays open.
        App.get().getPhotoListAdapter().deletePhotoInstance(waiting);
        Backend.server.refuse(true);
        activity.findViewById(R.id.action_button).performClick();
        pick(ShadowDialog.getLatestDialog(), ShareDialogView.Destination.COPY);
        Backend.await(() -> app.getString(R.string.error_create_post).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, App.get().getPhotoListAdapter().getElements().size());
        assertFalse(activity.isFinishing());
    }

    /** Sends through the share dialog's choice and answers the post as a reader sees it. */
    static JsonObject share(Activity activity, ShareDialogView.Destination destination) throws Exception {
        Backend.settle(50);
        View send = activity.findViewById(R.id.action_button);
        // When the screen has no send button, a share dialog must already be showing; either way,
        // the latest dialog is used.
        if (send != null) {
            send.performClick();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        pick(dialog, destination);
        // After a send, either the screen is finishing or the photo list is empty; a refused send
        // leaves neither true.
        Backend.await(() -> activity.isFinishing() || App.get().getPhotoListAdapter().getElements().isEmpty());
        Backend.settle(50);
        String shortlink = lastShortlink(activity);
        // The post is read as user id + 1, so the answer is what another reader gets, and its
        // 'post' object is returned.
        return Backend.call(Kaboom.getInstance().id() + 1, "GET", "/posts/" + shortlink, null).getAsJsonObject("post");
    }

    /**
     * Clicks the first grid entry whose Action has the given destination, passing i as both
     * position and id. The test fails when the dialog offers no such entry.
     */
    static void pick(Dialog dialog, ShareDialogView.Destination destination) {
        GridView grid = dialog.findViewById(R.id.share_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((Action) grid.getAdapter().getItem(i)).dest == destination) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no choice " + destination);
    }

    /**
     * Scans all of the current user's posts for the largest createTime. With >=, a later entry
     * with an equal time wins, and the result is null when there are no posts.
     */
    private static String lastShortlink(Activity activity) throws Exception {
        JsonObject posts = Backend.call(Kaboom.getInstance().id(), "GET", "/posts?type=all", null);
        long newest = -1;
        String shortlink = null;
        for (com.google.gson.JsonElement post : posts.getAsJsonArray("posts")) {
            long created = post.getAsJsonObject().get("createTime").getAsLong();
            if (created >= newest) {
                newest = created;
                shortlink = post.getAsJsonObject().get("shortlink").getAsString();
            }
        }
        return shortlink;
    }

    /** Turns a wheel down by the given steps with the key pad, drawing frames as the device does. */
    static void turn(Dialog dialog, WheelStraightPicker picker, int steps) throws Exception {
        // Each step is a press and release of the D-pad down key, followed by frames drawn on the
        // dialog's decor view before the next step.
        for (int i = 0; i < steps; i++) {
            picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
            Views.frames(dialog.getWindow().getDecorView(), 400);
        }
    }
}
