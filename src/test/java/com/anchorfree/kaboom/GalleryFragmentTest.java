/*
 * Exercises the gallery page of the main screen against images placed on the device through
 * DeviceImages. It checks that the grid orders them newest first and that tapping a thumbnail adds
 * it to or removes it from the app's shared photo list. It checks that the preview button shows
 * while something is selected and opens the compose screen, and that the album picker filters the
 * grid by bucket. A second test shows that without storage permission the grid gets no adapter and
 * the permission prompt is visible instead.
 */
package com.anchorfree.kaboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.anchorfree.kaboom.activity.CreateKaboomActivity;
import com.anchorfree.kaboom.activity.MainActivity;
import com.anchorfree.kaboom.adapter.GalleryAdapter;
import com.anchorfree.kaboom.adapter.MainScreensAdapter;
import com.anchorfree.kaboom.core.task.UploadTask;
import com.anchorfree.kaboom.fragment.gallery.GalleryFragment;
import com.anchorfree.kaboom.util.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest {

    private Application app;
    private DeviceImages images;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        // Clearing the first-start flag lets MainActivityTest.launch open the main screen instead
        // of handing off to the slides.
        SettingsManager.with(app).setFirstStart(false);
        // Each test installs its own image store, so the images added below belong only to that
        // test.
        images = DeviceImages.install();
    }

    @Test
    public void selectDeselectPreviewAndAlbums() throws Exception {
        images.add("Camera", 1000);
        // The second argument orders the images: 3000 is the largest of the three, so this file
        // must come first in the grid even though it was added second.
        File newest = images.add("Camera", 3000);
        images.add("Trip", 2000);
        // Permission is granted before launch; the second test leaves this step out to reach the
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = MainActivityTest.launch();
        GalleryFragment gallery = ((MainScreensAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter())
                .getGalleryFragment();
        View root = gallery.getView();
        GridView grid = root.findViewById(R.id.gallery_grid);
        GalleryAdapter adapter = (GalleryAdapter) grid.getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals(newest.getPath(), adapter.getItem(0).getUri().getPath());
        View preview = root.findViewById(R.id.preview_btn);
        assertEquals(View.INVISIBLE, preview.getVisibility());

        View cell = adapter.getView(0, null, grid);
        cell.findViewById(R.id.gallery_thumbnail_image).performClick();
        // The badge shows the pick's 1-based place in the selection, so the first pick reads 1.
        assertEquals("1", ((TextView) cell.findViewById(R.id.image_index)).getText().toString());
        PhotoInstance selected = App.get().getPhotoListAdapter().getElements().get(0);
        assertEquals(newest, selected.getFile());
        // The test waits for the picked photo's upload task to reach SUCCESS before expecting the
        // preview button.
        Backend.await(() -> selected.getUploadTask().getStatus() == UploadTask.Status.SUCCESS);
        assertEquals(View.VISIBLE, preview.getVisibility());

        // A second tap on the same cell deselects it, emptying the shared list and hiding preview
        // again.
        cell.findViewById(R.id.gallery_thumbnail_image).performClick();
        assertTrue(App.get().getPhotoListAdapter().getElements().isEmpty());
        assertEquals(View.INVISIBLE, preview.getVisibility());

        // Position 1 holds the Trip image (2000 sits between 3000 and 1000), so it is still
        // selected when the Trip album is chosen later.
        adapter.getView(1, null, grid).findViewById(R.id.gallery_thumbnail_image).performClick();
        preview.performClick();
        assertEquals(CreateKaboomActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        Backend.settle(50);
        root.findViewById(R.id.albums_switch).performClick();
        Backend.settle(100);
        ListView albums = root.findViewById(R.id.albums);
        // The first row counts all three images, and the bucket rows follow with their own counts.
        assertEquals("All Photos (3)", bucketName(albums, 0));
        assertEquals("Camera (2)", bucketName(albums, 1));
        assertEquals("Trip (1)", bucketName(albums, 2));
        // Tapping the holder around the list closes the picker, which removes the list from the
        // view tree rather than hiding it.
        root.findViewById(R.id.albums_holder).performClick();
        Backend.settle(100);
        assertEquals(null, root.findViewById(R.id.albums));
        root.findViewById(R.id.albums_switch).performClick();
        Backend.settle(100);
        albums = root.findViewById(R.id.albums);
        // Row 2 is Trip, so the grid is rebuilt with its single image and the picker closes.
        albums.performItemClick(null, 2, 2);
        Backend.settle(100);
        assertEquals(1, ((GalleryAdapter) grid.getAdapter()).getCount());
        assertEquals(null, root.findViewById(R.id.albums));
        // The album's rebuilt image is the one selected before, and a tap deselects it.
        ((GalleryAdapter) grid.getAdapter()).getView(0, null, grid).findViewById(R.id.gallery_thumbnail_image).performClick();
        assertTrue(App.get().getPhotoListAdapter().getElements().isEmpty());
    }

    @Test
    public void withoutStoragePermissionThePromptShows() throws Exception {
        images.add("Camera", 1000);
        MainActivity main = MainActivityTest.launch();
        GalleryFragment gallery = ((MainScreensAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter())
                .getGalleryFragment();
        assertEquals(View.VISIBLE, gallery.getView().findViewById(R.id.permission_layout).getVisibility());
        // No adapter at all, rather than an empty one, shows the grid was never loaded.
        assertEquals(null, ((GridView) gallery.getView().findViewById(R.id.gallery_grid)).getAdapter());
    }

    /**
     * Builds the row fresh from the adapter rather than reading a child of the list, so it works
     * whether or not the list has laid that row out.
     */
    private static String bucketName(ListView albums, int position) {
        return ((TextView) albums.getAdapter().getView(position, null, albums).findViewById(R.id.bucket_name))
                .getText().toString();
    }
}
