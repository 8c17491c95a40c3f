/*
 * Robolectric tests of the add-content screen opened with its camera, gallery and create actions.
 * Each test starts from fresh server and app state through Backend. It registers one back camera
 * mounted at 90 degrees and uses the camera shadow that returns JPEG bytes. The tests grant
 * permissions by hand and pass the result back to the activity. They then check the shared photo
 * list, whether the screen is finishing, and its result code.
 */
package com.anchorfree.kaboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.anchorfree.kaboom.activity.AddContentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraFragmentTest.JpegCamera.class)
public class AddContentActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Clears the app singleton, the click debounce flag and the event bus left by earlier
        // tests, so each test starts as a new user.
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        // Camera id 0 keeps the default back facing and reports a 90-degree mount.
        ShadowCamera.addCameraInfo(0, info);
    }

    private AddContentActivity open(String action) {
        return Robolectric.buildActivity(AddContentActivity.class,
                new Intent(app, AddContentActivity.class).setAction(action)).setup().get();
    }

    @Test
    public void cameraAsksForItsPermissionsThenAddsAPhoto() throws Exception {
        // Two photos are already uploaded, so the counter should read 2 before any shot is taken.
        Backend.photos(2);
        AddContentActivity activity = open(AddContentActivity.ACTION_CAMERA);
        TextView count = activity.findViewById(R.id.goto_preview_button);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("2", count.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.camera_menu_button).getVisibility());
        // Lets the screen's pending permission request run; it asks for camera and then storage.
        Backend.settle(600);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A grant result of 0 equals PERMISSION_GRANTED for each requested permission.
        activity.onRequestPermissionsResult(80, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{0, 0});
        // The preview gets its single child once the camera has opened, and only then can the
        // shutter take a picture.
        Backend.await(() -> ((android.view.ViewGroup) activity.findViewById(R.id.camera_preview)).getChildCount() == 1);
        activity.findViewById(R.id.camera_shot_button).performClick();
        // The shot adds a third photo after the two added earlier and closes the screen with
        // success.
        assertEquals(3, App.get().getPhotoListAdapter().getElements().size());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void galleryAsksForStorageAndReturnsOnceAPhotoIsChosen() throws Exception {
        DeviceImages images = DeviceImages.install();
        images.add("Camera", 1000);
        AddContentActivity activity = open(AddContentActivity.ACTION_GALLERY);
        Backend.settle(600);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(80, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});

        GridView grid = activity.findViewById(R.id.gallery_grid);
        // Builds the first grid cell's view and clicks its thumbnail to select that image; the
        // preview button then confirms the choice.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.gallery_thumbnail_image).performClick();
        activity.findViewById(R.id.preview_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Only the chosen image is in the shared list, because this test adds no photos
        // beforehand.
        assertEquals(1, App.get().getPhotoListAdapter().getElements().size());
    }

    @Test
    public void leavingCreateModeDropsThePhotos() throws Exception {
        Backend.photos(1);
        AddContentActivity activity = open(AddContentActivity.ACTION_CREATE);
        // Backing out of create mode empties the shared photo list as well as closing the screen.
        activity.onBackPressed();
        assertTrue(App.get().getPhotoListAdapter().getElements().isEmpty());
        assertTrue(activity.isFinishing());
    }
}
