/*
 * Robolectric tests of the camera page inside the main activity. They cover capture by shutter and
 * volume key, flash cycling, camera switching, release on teardown, an open overtaken by a stop,
 * and the permission prompt. A camera shadow returns real JPEG bytes for each picture. The setup
 * registers a back camera mounted at 90 degrees and a front one at 270. The camera's background
 * work runs on AsyncTask's serial executor, so holdCameraTasks blocks that queue with a latch to
 * force a chosen order of open, close and stop.
 */
package com.anchorfree.kaboom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.anchorfree.kaboom.activity.CreateKaboomActivity;
import com.anchorfree.kaboom.activity.MainActivity;
import com.anchorfree.kaboom.adapter.MainScreensAdapter;
import com.anchorfree.kaboom.fragment.CameraFragment;
import com.anchorfree.kaboom.core.task.UploadTask;
import com.anchorfree.kaboom.util.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraFragmentTest.JpegCamera.class)
public class CameraFragmentTest {

    /** The device's camera: hands the picture callback real JPEG bytes. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Robolectric fills this with the Camera the shadow belongs to, so the callback receives
         * the same object the app opened.
         */
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            jpeg.onPictureTaken(bytes.toByteArray(), camera);
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        // Marks the install as past its first start before any activity is launched.
        SettingsManager.with(app).setFirstStart(false);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Facing 0 is the back camera and 1 the front, matching the ids, so a switch from id 0
            // opens id 1.
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    @Test
    public void shutterAndVolumeKeySaveUploadAndOpenTheComposer() throws Exception {
        MainActivity main = MainActivityTest.launch();
        // With nothing granted, the camera page shows its prompt and the activity makes a
        // permission request.
        Backend.await(() -> main.findViewById(R.id.permission_layout).getVisibility() == View.VISIBLE);
        // The device grants exactly what the app asked for and answers its request.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every permission asked for
        // counts as granted.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        Backend.await(() -> ((android.view.ViewGroup) main.findViewById(R.id.camera_preview)).getChildCount() == 1);
        assertEquals(View.GONE, main.findViewById(R.id.permission_layout).getVisibility());

        main.findViewById(R.id.camera_shot_button).performClick();
        // The shot is written as a file under DCIM/Camera, and exactly one such file is expected.
        File[] photos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
        assertEquals(1, photos.length);
        byte[] head = new byte[2];
        try (FileInputStream input = new FileInputStream(photos[0])) {
            input.read(head);
        }
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the saved file holds the encoded
        // picture.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);
        PhotoInstance photo = App.get().getPhotoListAdapter().getElements().get(0);
        assertEquals(photos[0], photo.getFile());
        // Waits for the photo's upload to succeed before looking for the started composer
        // activity.
        Backend.await(() -> photo.getUploadTask().getStatus() == UploadTask.Status.SUCCESS);
        ShadowActivity.IntentForResult compose = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CreateKaboomActivity.class.getName(), compose.intent.getComponent().getClassName());
        assertEquals(902, compose.requestCode);

        // Volume up acts as a second shutter: the key is consumed, and a second photo joins the
        // list.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(2, App.get().getPhotoListAdapter().getElements().size());
    }

    @Test
    public void flashCyclesAutoOffOnAndTheCameraSwitches() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Adding an accelerometer gives the orientation listener a sensor to register with, so its
        // removal can be checked at teardown.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<MainActivity> controller = MainActivityTest.launched();
        MainActivity main = controller.get();
        Backend.await(() -> ((android.view.ViewGroup) main.findViewById(R.id.camera_preview)).getChildCount() == 1);
        CameraFragment fragment = ((MainScreensAdapter) ((ViewPager) main.findViewById(R.id.view_pager))
                .getAdapter()).getCameraFragment();
        // Reads the fragment's private camera field, because the test needs the exact Camera
        // object to reach its shadow and parameters.
        Field field = CameraFragment.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera opened = (Camera) field.get(fragment);
        ((ShadowCamera.ShadowParameters) Shadow.extract(opened.getParameters())).setSupportedFlashModes("auto", "off", "on");

        ImageView flash = main.findViewById(R.id.flash_button);
        // Each click moves the flash one step, so three clicks give off, on and then auto again,
        // with the icon checked against each mode.
        int[] icons = {R.drawable.flash_off, R.drawable.flash_on, R.drawable.flash_auto};
        String[] modes = {"off", "on", "auto"};
        for (int i = 0; i < 3; i++) {
            flash.performClick();
            assertEquals(icons[i], shadowOf(flash.getDrawable()).getCreatedFromResId());
            assertEquals(modes[i], opened.getParameters().getFlashMode());
        }

        main.findViewById(R.id.switch_camera_button).performClick();
        // The switch releases the back camera and opens id 1 in the background, so the wait covers
        // both the open and the fragment storing the result.
        Backend.await(() -> ShadowCamera.getLastOpenedCameraId() == 1 && field.get(fragment) != null);
        Camera front = (Camera) field.get(fragment);
        assertTrue(((ShadowCamera) Shadow.extract(opened)).isReleased());

        // The close that stopping queues runs only after the screen is gone; the camera and the
        // orientation sensor are released all the same.
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        // Blocking the serial queue makes the close that stopping queues run only after destroy
        // has returned.
        CountDownLatch busy = holdCameraTasks();
        controller.pause().stop().destroy();
        busy.countDown();
        // Releasing the latch lets the queued close run; the short settle gives it time to finish
        // before release is checked.
        Backend.settle(100);
        assertTrue(((ShadowCamera) Shadow.extract(front)).isReleased());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void anOpenThatAStopOvertookIsNotUsed() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = MainActivityTest.launched();
        CameraFragment fragment = ((MainScreensAdapter) ((ViewPager) controller.get().findViewById(R.id.view_pager))
                .getAdapter()).getCameraFragment();
        // Stop and then restart queue an open. Holding the queue during restart keeps that open
        // from running until the latch is released.
        controller.pause().stop();
        CountDownLatch busy = holdCameraTasks();
        controller.restart();
        busy.countDown();
        // The open has run and waits to be applied when the stop comes.
        holdCameraTasks().countDown();
        // Holding the queue again makes the close from the coming stop wait behind the finished
        // open.
        busy = holdCameraTasks();
        controller.stop();
        // Idling the looper now delivers the open's result after the stop has already happened.
        Backend.settle(0);
        busy.countDown();
        Backend.settle(100);
        // A picture taken afterwards must add nothing, which shows the overtaken open left no
        // usable camera.
        fragment.takePicture();
        assertTrue(App.get().getPhotoListAdapter().getElements().isEmpty());
    }

    /** Keeps the camera's background tasks waiting until the answered latch is counted down. */
    private static CountDownLatch holdCameraTasks() throws Exception {
        // busy keeps the posted task waiting. started shows the task has begun, which on a serial
        // executor also means every earlier task has finished.
        CountDownLatch busy = new CountDownLatch(1);
        CountDownLatch started = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            started.countDown();
            try {
                busy.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the executor thread still sees the interruption.
                Thread.currentThread().interrupt();
            }
        });
        started.await();
        return busy;
    }

    @Test
    public void withoutPermissionThePromptShowsAndAsksAgain() throws Exception {
        MainActivity main = MainActivityTest.launch();
        View prompt = main.findViewById(R.id.permission_layout);
        Backend.await(() -> prompt.getVisibility() == View.VISIBLE);
        // Tapping the prompt's button must ask again, with the camera among the requested
        // permissions.
        main.findViewById(R.id.request_permission).performClick();
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
    }
}
