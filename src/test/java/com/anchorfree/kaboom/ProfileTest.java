/*
 * Covers the profile header in the main screen's drawer and the dialog it opens for changing the
 * avatar or the name. setUp starts Backend, marks first start as done and deletes any stored
 * avatar, so each test begins with no avatar file. The tests open the dialog by clicking drawer
 * row 0, choose rows with clickItem, and feed picked images through the shadow content resolver.
 * They check three things: the local avatar file, the header views, and what the server reports
 * through avatarOf.
 */
package com.anchorfree.kaboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.anchorfree.kaboom.activity.MainActivity;
import com.anchorfree.kaboom.core.Kaboom;
import com.anchorfree.kaboom.core.ProfileManager;
import com.anchorfree.kaboom.util.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        SettingsManager.with(app).setFirstStart(false);
        // With no avatar file, the dialog shows only two items, which
        // profileDialogSetsRemovesAndRenames relies on.
        new File(app.getFilesDir(), ProfileManager.AVATAR_PATH_PNG).delete();
    }

    @Test
    public void profileShowsStoredNameAndAvatar() throws Exception {
        // A name and an 8×8 PNG avatar are stored before launch, and the header must load both.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ProfileManager.PROFILE_NAME_KEY, "Stored").commit();
        Bitmap avatar = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream output = new FileOutputStream(new File(app.getFilesDir(), ProfileManager.AVATAR_PATH_PNG))) {
            avatar.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        MainActivity main = MainActivityTest.launch();
        ListView menu = main.findViewById(R.id.left_drawer);
        // The name is loaded asynchronously, so each poll builds the header afresh until it shows
        // "Stored".
        Backend.await(() -> "Stored".equals(header(menu).<TextView>findViewById(R.id.menu_profile_name).getText().toString()));
        ImageView image = header(menu).findViewById(R.id.menu_profile_image);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void profileDialogSetsRemovesAndRenames() throws Exception {
        int me = Kaboom.getInstance().id();
        MainActivity main = MainActivityTest.launch();
        ListView menu = main.findViewById(R.id.left_drawer);

        menu.performItemClick(null, 0, 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Without an avatar the dialog has 2 items and item 0 starts an image pick; with an avatar
        // it has 3 items. Row positions therefore shift, so item 1 removes the avatar in one state
        // and renames in the other.
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        clickItem(dialog, 0);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // Three bytes that are not an image must end in the edit error toast, with the progress
        // indicator hidden again.
        Uri broken = Uri.parse("content://media/external/images/media/2");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(broken, () -> new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(broken));
        Backend.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.error_edit_profile), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, header(menu).findViewById(R.id.profile_progress).getVisibility());
        // Toasts are cleared so the later awaits react only to new ones.
        ShadowToast.reset();

        Uri picked = Uri.parse("content://media/external/images/media/1");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 800×600 JPEG is picked; it is stored as a 512×512 PNG, so the aspect ratio is not
        // kept.
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked,
                () -> new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // Progress is visible right after the result arrives, while the avatar is still being
        // processed and sent.
        assertEquals(View.VISIBLE, header(menu).findViewById(R.id.profile_progress).getVisibility());

        File stored = new File(app.getFilesDir(), ProfileManager.AVATAR_PATH_PNG);
        Backend.await(() -> BitmapFactory.decodeFile(stored.getPath()) != null);
        Bitmap storedAvatar = BitmapFactory.decodeFile(stored.getPath());
        assertEquals(512, storedAvatar.getWidth());
        assertEquals(512, storedAvatar.getHeight());
        assertEquals(View.GONE, header(menu).findViewById(R.id.profile_progress).getVisibility());
        // The server now reports an avatar other than the placeholder path.
        assertFalse(avatarOf(me).contains("/placeholder_avatar"));

        menu.performItemClick(null, 0, 0);
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, dialog.getListView().getAdapter().getCount());
        // With an avatar set, item 1 removes it: the file is deleted and the server goes back to
        // the placeholder.
        clickItem(dialog, 1);
        Backend.await(() -> !stored.exists());
        assertTrue(avatarOf(me).contains("/placeholder_avatar"));

        menu.performItemClick(null, 0, 0);
        // With no avatar again, item 1 is rename, which opens an input dialog.
        clickItem((MaterialDialog) ShadowDialog.getLatestDialog(), 1);
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("Renamed");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        Backend.await(() -> "Renamed".equals(header(menu).<TextView>findViewById(R.id.menu_profile_name).getText().toString()));
        assertEquals("Renamed", Backend.nameOf(me));

        menu.performItemClick(null, 0, 0);
        clickItem((MaterialDialog) ShadowDialog.getLatestDialog(), 1);
        input = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The rename dialog is pre-filled with the current name.
        assertEquals("Renamed", input.getInputEditText().getText().toString());
        // A rename the server refuses shows the same edit error toast.
        Backend.server.refuse(true);
        input.getActionButton(DialogAction.POSITIVE).performClick();
        Backend.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.error_edit_profile), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The header is drawer row 0, built again on each call so it reflects the current state.
     */
    private static View header(ListView menu) {
        return menu.getAdapter().getView(0, null, menu);
    }

    private static void clickItem(MaterialDialog dialog, int position) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * avatarOf posts as the given user, then reads that post as user id + 1, and returns the
     * avatar URL the server attaches to the author.
     */
    private static String avatarOf(int userId) throws Exception {
        String shortlink = Backend.postAs(userId, "{\"photos\":[]}");
        return Backend.call(userId + 1, "GET", "/posts/" + shortlink, null)
                .getAsJsonObject("post").getAsJsonObject("author").get("avatar").getAsString();
    }
}
