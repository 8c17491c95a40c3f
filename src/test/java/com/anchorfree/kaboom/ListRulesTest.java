/*
 * Checks the list and selection rules of several app components built directly against the test
 * application, outside any activity. It covers the contact selector's single and multiple modes
 * and the contacts adapter's substring filter and letter index. It also covers the shared photo
 * list with its trailing add cell and the share dialog's slot order with and without friends. The
 * last test checks that the stored profile keeps its name and avatar across separate updates.
 * Backend is started for each test and its await is used wherever a result arrives later.
 */
package com.anchorfree.kaboom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.anchorfree.kaboom.activity.contacts.ContactSelector;
import com.anchorfree.kaboom.activity.contacts.ContactsAdapter;
import com.anchorfree.kaboom.adapter.GalleryAdapter;
import com.anchorfree.kaboom.adapter.PhotoListAdapter;
import com.anchorfree.kaboom.adapter.PhotoListAdapterListener;
import com.anchorfree.kaboom.core.ProfileChangedListener;
import com.anchorfree.kaboom.core.ProfileManager;
import com.anchorfree.kaboom.core.pojo.Friend;
import com.anchorfree.kaboom.core.pojo.UserProfile;
import com.anchorfree.kaboom.util.SettingsManager;
import com.anchorfree.kaboom.view.ShareDialogView;
import com.anchorfree.kaboom.view.share.Action;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void contactSelectorKeepsOneOrToggles() {
        Friend ann = MessageRulesTest.friend(1, "Ann");
        Friend bob = MessageRulesTest.friend(2, "Bob");
        // Single mode replaces the previous pick, and selecting the current pick again keeps it
        // rather than clearing it.
        ContactSelector single = new ContactSelector(ContactSelector.MODE.SINGLE);
        single.select(ann);
        single.select(bob);
        single.select(bob);
        assertEquals(Arrays.asList(bob), single.getFriends());
        // Multiple mode toggles: selecting a friend who is already picked removes them, leaving
        // only the other.
        ContactSelector multiple = new ContactSelector(ContactSelector.MODE.MULTIPLE);
        multiple.select(ann);
        multiple.select(bob);
        multiple.select(ann);
        assertEquals(Arrays.asList(bob), multiple.getFriends());
        assertFalse(multiple.isSelected(ann));
    }

    @Test
    public void contactsAdapterFiltersBySubstringAndIndexesLetters() throws Exception {
        ContactsAdapter adapter = new ContactsAdapter(app, null);
        // Items keep the given order, so position 0 is the lower-case name under section index 1
        // (B) and position 1 is under A, while the section list itself is sorted and upper-case.
        adapter.setFriends(new ArrayList<>(Arrays.asList(MessageRulesTest.friend(1, "bob"),
                MessageRulesTest.friend(2, "Alice"), MessageRulesTest.friend(3, "Bella"))));
        // The adapter's item count is checked by waiting, since it fills after setFriends returns.
        Backend.await(() -> adapter.getItemCount() == 3);
        assertArrayEquals(new String[]{"A", "B"}, adapter.getSections());
        assertEquals(1, adapter.getSectionForPosition(0));
        assertEquals("A", adapter.getTextToShowInBubble(1));
        // Filtering ignores case: "LL" matches only the third name, whose bubble letter is B.
        adapter.filter("LL");
        Backend.await(() -> adapter.getItemCount() == 1);
        assertEquals("B", adapter.getTextToShowInBubble(0));
        // An empty filter brings back all three.
        adapter.filter("");
        Backend.await(() -> adapter.getItemCount() == 3);
        assertTrue(adapter.hasFriends());
    }

    @Test
    public void photoListHasAnAddCellAndReportsTaps() throws Exception {
        PhotoListAdapter adapter = App.get().getPhotoListAdapter();
        // An empty list still has one item, the add cell, which stays last after photos are added.
        assertEquals(1, adapter.getCount());
        // Two photos give three items, with the add cell at position 2.
        List<PhotoInstance> photos = Backend.photos(2);
        assertEquals(3, adapter.getCount());
        final List<Object> taps = new ArrayList<>();
        PhotoListAdapterListener listener = new PhotoListAdapterListener() {
            @Override
            public void onAddPhoto() {
                taps.add("add");
            }

            @Override
            public void onPhotoSelected(PhotoInstance instance) {
                taps.add(instance);
            }
        };
        adapter.addListener(listener);
        FrameLayout parent = new FrameLayout(app);
        View add = adapter.getView(2, null, parent);
        assertEquals(View.VISIBLE, add.findViewById(R.id.photo_item_add_button).getVisibility());
        add.findViewById(R.id.photo_item_add_button).performClick();
        View second = adapter.getView(1, null, parent);
        // The photo cell at position 1 shows no upload progress.
        assertEquals(View.GONE, second.findViewById(R.id.photo_upload_progress).getVisibility());
        second.findViewById(R.id.photo_list_item_image).performClick();
        assertEquals(Arrays.asList("add", photos.get(1)), taps);

        // indexOf matches a gallery image by its file path, giving the photo's position, or -1
        // when no photo has that path.
        assertEquals(1, adapter.indexOf(new GalleryAdapter.GalleryImage(Uri.parse(photos.get(1).getFile().getPath()), 0)));
        assertEquals(-1, adapter.indexOf(new GalleryAdapter.GalleryImage(Uri.parse("/none.jpg"), 0)));
        assertTrue(adapter.contains(photos.get(0).getFile()));
        // Deleting an instance that is not in the list changes nothing, and getElements still
        // holds both photos without the add cell.
        adapter.deletePhotoInstance(new PhotoInstance());
        assertEquals(2, adapter.getElements().size());
        adapter.deletePhotoInstance(photos.get(0));
        assertFalse(adapter.contains(photos.get(0).getFile()));
    }

    @Test
    public void shareChoicesFillFourSlotsBeforeCopyAndMore() {
        // Each configured share package is installed with an icon so the dialog can find them all.
        for (String id : app.getResources().getStringArray(R.array.share_provider_ids)) {
            ApplicationInfo info = new ApplicationInfo();
            info.packageName = id;
            PackageInfo installed = new PackageInfo();
            installed.packageName = id;
            installed.applicationInfo = info;
            shadowOf(app.getPackageManager()).installPackage(installed);
            shadowOf(app.getPackageManager()).setApplicationIcon(id, new ColorDrawable(Color.BLUE));
        }
        ShareDialogView view = new ShareDialogView(app);
        // Without friends, four app slots come before copy and more.
        assertEquals(Arrays.asList(ShareDialogView.Destination.APP, ShareDialogView.Destination.APP,
                ShareDialogView.Destination.APP, ShareDialogView.Destination.APP,
                ShareDialogView.Destination.COPY, ShareDialogView.Destination.MORE), destinations(view));
        // With friends, a friend slot takes first place and the grid stays at six, so only three
        // apps fit before copy at index 4.
        SettingsManager.with(app).setHasFriends(true);
        view.refresh();
        List<ShareDialogView.Destination> withFriend = destinations(view);
        assertEquals(6, withFriend.size());
        assertEquals(ShareDialogView.Destination.FRIEND, withFriend.get(0));
        assertEquals(ShareDialogView.Destination.APP, withFriend.get(3));
        assertEquals(ShareDialogView.Destination.COPY, withFriend.get(4));
    }

    @Test
    public void storedProfileKeepsTheOtherPartOnAPartialUpdate() throws Exception {
        // Removing the saved avatar first makes the profile start with no image.
        new File(app.getFilesDir(), ProfileManager.AVATAR_PATH_PNG).delete();
        final List<Object> results = new ArrayList<>();
        ProfileChangedListener listener = new ProfileChangedListener() {
            @Override
            public void onPhotoUploaded(Bitmap photoBitmap) {
                results.add(photoBitmap);
            }

            @Override
            public void onNameChanged(String name) {
                results.add(name);
            }

            @Override
            public void onError(Throwable throwable) {
                results.add(throwable);
            }
        };
        ProfileManager.with(app).updateProfileName("Ann", listener);
        // The name is stored before any photo, so the stored avatar is still null at this point.
        Backend.await(() -> stored().getName() != null);
        assertNull(stored().getAvatar());
        ProfileManager.with(app).uploadProfilePhotoBitmap(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888), listener);
        Backend.await(() -> stored().getAvatar() != null);
        // Uploading the photo later must not erase the name stored earlier.
        assertEquals("Ann", stored().getName());
        assertEquals(32, stored().getAvatar().getWidth());
        // The listener's first callback is the name change.
        assertEquals("Ann", results.get(0));
    }

    /**
     * Reads the profile through the callback of retrieveProfile, keeping it in a one-slot array
     * the lambda can write, and waits until it is set.
     */
    private UserProfile stored() throws Exception {
        final UserProfile[] profile = new UserProfile[1];
        ProfileManager.with(app).retrieveProfile(p -> profile[0] = p);
        Backend.await(() -> profile[0] != null);
        return profile[0];
    }

    /**
     * Collects the destination of each grid action in order, which is what the slot assertions
     * compare.
     */
    private static List<ShareDialogView.Destination> destinations(ShareDialogView view) {
        GridView grid = view.findViewById(R.id.share_grid);
        List<ShareDialogView.Destination> destinations = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            destinations.add(((Action) grid.getAdapter().getItem(i)).dest);
        }
        return destinations;
    }
}
