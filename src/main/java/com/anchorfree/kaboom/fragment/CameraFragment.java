/*
 * Runs the in-app camera screen: it opens a Camera in the background when the fragment starts,
 * shows its feed in a CameraPreview surface inside previewFrame, and saves each capture as a
 * rotated bitmap that goes to the host activity. Opens and closes run as CameraOpenerTask and
 * CameraCloserTask on AsyncTask's serial executor, so they finish in the order they were queued.
 * The closeRequests counter drops the result of an open that a later close overtook. The camera
 * field is cleared under the fragment's lock, and cameraReleased gates every UI action that
 * touches the camera. Navigation, capture results and permission requests go through
 * CameraFragmentListener, which the host must implement.
 */
package com.anchorfree.kaboom.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.anchorfree.kaboom.App;
import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.analytics.Event;
import com.anchorfree.kaboom.analytics.KaboomTracker;
import com.anchorfree.kaboom.analytics.Keys;
import com.anchorfree.kaboom.fragment.listeners.CameraFragmentListener;
import com.anchorfree.kaboom.util.CapturePhotoUtils;
import com.anchorfree.kaboom.util.ImageTools;
import com.anchorfree.kaboom.util.OrientationManager;
import com.anchorfree.kaboom.util.OrientationUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CameraFragment extends Fragment implements OrientationManager.OrientationListener {

    private static final Logger logger = LoggerFactory.getLogger(CameraFragment.class);
    /**
     * Bundle key for the light-mode flag written by newInstance and read in onViewCreated.
     */
    private static final String ARG_LIGHT_MODE = "light_mode";

    @Bind(R.id.goto_message_button) protected View messageButton;
    @Bind(R.id.goto_gallery_button) protected ImageView gotoGalleryButton;
    @Bind(R.id.unread_badge) protected View unreadBadge;
    @Bind(R.id.camera_preview) protected FrameLayout previewFrame;
    @Bind(R.id.permission_layout) protected LinearLayout permissionLayout;

    /**
     * Current preview surface; replaced on each successful open and left in previewFrame until
     * then.
     */
    private CameraPreview preview;
    /**
     * Written by CameraOpenerTask on a background thread and cleared by CameraCloserTask or
     * onDetach under the fragment's lock; CameraPreview keeps its own reference to the same
     * camera.
     */
    private Camera camera;
    private ImageView captureButton;
    private ImageView menuButton;
    private ImageView flashButton;
    private ImageView switchCameraButton;
    private TextView gotoPreviewButton;

    private OrientationManager orientationManager;
    /**
     * Last orientation reported by OrientationManager; null until the first report, and read when
     * a picture arrives.
     */
    private OrientationManager.ScreenOrientation currentOrientation;

    /**
     * Cycled by changeFlashMode and kept even when the camera does not support the mode, in which
     * case updateCameraParams skips applying it.
     */
    private String currentFlashMode = Camera.Parameters.FLASH_MODE_AUTO;

    /**
     * Holds a CameraInfo facing constant that is passed as-is to Camera.open and
     * Camera.getCameraInfo as the camera id.
     */
    private int currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Extra degrees for saved photos: set to 180 in onLayout when the back camera reports sensor
     * orientation 270, otherwise 0.
     */
    private int additionalRot = 0;
    /**
     * True from the moment a close is queued, or the fragment detaches, until onCameraOpened
     * applies an open; it gates capture, parameter updates, autofocus and display rotation.
     */
    private boolean cameraReleased = true;
    private MediaPlayer mediaPlayer;

    /**
     * Counts closes asked for, so an open that a later close overtook is not applied.
     */
    private int closeRequests;

    /**
     * Main-looper handler, so the background opener can change views through it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private View cameraView;

    public static CameraFragment newInstance() {
        return newInstance(false);
    }

    /**
     * Keeping the flag in the arguments lets it survive the framework recreating the fragment.
     */
    public static CameraFragment newInstance(boolean lightMode) {
        CameraFragment fragment = new CameraFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_LIGHT_MODE, lightMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        // Fills the @Bind fields and @OnClick handlers through the ViewBinder; the other buttons
        // are looked up by hand below.
        ButterKnife.bind(this, view);

        AudioManager audioManager = ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE));
        // Sets the music stream to the ringer's current volume index, with flag 0 showing no
        // volume UI; for example, a ringer at 5 makes the music volume 5.
        audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                audioManager.getStreamVolume(AudioManager.STREAM_RING),
                0);
        // MediaPlayer.create returns null when the sound cannot be prepared, which is why
        // onDestroyView checks for null.
        mediaPlayer = MediaPlayer.create(getContext(), R.raw.notification);

        captureButton = (ImageView) view.findViewById(R.id.camera_shot_button);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });

        menuButton = (ImageView) view.findViewById(R.id.camera_menu_button);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CameraFragmentListener) getActivity()).onOpenNavigation();
            }
        });

        flashButton = (ImageView) view.findViewById(R.id.flash_button);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFlashMode();
            }
        });

        switchCameraButton = (ImageView) view.findViewById(R.id.switch_camera_button);
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });

        gotoPreviewButton = (TextView) view.findViewById(R.id.goto_preview_button);
        gotoPreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CameraFragmentListener) getActivity()).onCreateKaboom();
            }
        });
        // The label is the size of the app's photo list at the moment the view is created and is
        // set only here.
        int photos = App.get().getPhotoListAdapter().getElements().size();
        gotoPreviewButton.setText(Integer.toString(photos));

        cameraView = view;

        return view;
    }

    /**
     * Does nothing while the camera is released. The button stays disabled until pictureCallback
     * or the next opened camera re-enables it, which blocks a second capture while one is still
     * pending.
     */
    public void takePicture() {
        if (!cameraReleased) {
            captureButton.setEnabled(false);
            camera.takePicture(null, null, pictureCallback);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on the arguments that newInstance sets.
        boolean lightMode = getArguments().getBoolean(ARG_LIGHT_MODE);
        // Light mode hides the menu, message and gallery entries and shows the preview button with
        // the photo count.
        if (lightMode) {
            menuButton.setVisibility(View.GONE);
            messageButton.setVisibility(View.GONE);
            gotoPreviewButton.setVisibility(View.VISIBLE);
            gotoGalleryButton.setVisibility(View.GONE);
        }

        // Feeds onOrientationChange from sensor updates; it is enabled here and disabled in
        // onDestroyView, so it follows the view's lifetime.
        orientationManager = new OrientationManager(getActivity(), SensorManager.SENSOR_DELAY_NORMAL, this);
        orientationManager.enable();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        orientationManager.disable();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Every cast of getActivity() to CameraFragmentListener in this class relies on this check
        // passing at attach time.
        if (!(context instanceof CameraFragmentListener)) {
            String errMsg =
                    "CameraFragment: Activity {} doesn't implement CameraFragmentListener and therefore can't use CameraFragment";
            logger.error(errMsg, context);
            throw new RuntimeException(errMsg);
        }
    }

    /**
     * Guarded by the same lock as CameraCloserTask.doInBackground, so the reference is not cleared
     * while that task is still stopping or releasing it; a camera that task has not reached yet is
     * released here.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        synchronized (this) {
            if (camera != null) {
                camera.release();
            }
            camera = null;
            cameraReleased = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop: each start queues an open and each stop queues a close, both on the
        // serial executor.
        reopenCamera();
    }

    @Override
    public void onStop() {
        super.onStop();
        releaseCameraAndPreview();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.goto_message_button)
    protected void gotoMessageButton() {
        ((CameraFragmentListener) getActivity()).onChangeToMessage();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.goto_gallery_button)
    protected void gotoGallery() {
        ((CameraFragmentListener) getActivity()).onChangeToGallery();
    }

    public void updateUnreadBadge(final boolean unreadNotifications) {
        // unreadBadge stays null until ButterKnife has bound the view, so a call before that only
        // logs.
        if (unreadBadge == null) {
            logger.error("Unable to update badge");
        } else {
            unreadBadge.setVisibility(unreadNotifications ? View.VISIBLE : View.GONE);
        }

    }

    private void switchCamera() {
        if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        KaboomTracker.track(new Event(Keys.Screens.MAIN, "ClickButton", "SwitchCamera"));
        // The close is queued ahead of the open on the serial executor, so the old camera is
        // released before Camera.open runs with the new id.
        releaseCameraAndPreview();
        openCameraAsync();
    }

    public void reopenCamera() {
        // No close is queued first, so while a camera is still held prepareCamera does not open
        // another.
        openCameraAsync();
    }

    private void changeFlashMode() {
        // Cycles auto to off to on and back to auto; any other stored value falls back to auto.
        if (currentFlashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
            currentFlashMode = Camera.Parameters.FLASH_MODE_OFF;
        } else if (currentFlashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
            currentFlashMode = Camera.Parameters.FLASH_MODE_ON;
        } else {
            currentFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
        }
        KaboomTracker.track(new Event(Keys.Screens.MAIN, "ClickButton", "AdjustFlash"));

        // Takes effect at once only while a camera is open; otherwise the new mode is applied by
        // the next onCameraOpened.
        updateCameraParams();
    }

    private void openCameraAsync() {
        // The serial executor runs queued opens and closes one at a time, in the order they were
        // submitted.
        new CameraOpenerTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private void beforeCameraOpened() {
    }

    /**
     * Runs on the main thread after an open that no later close overtook; camera is null when
     * permissions are missing or Camera.open failed.
     */
    private void onCameraOpened(Camera camera) {
        if (camera == null) {
            logger.error("Camera could not be opened");
        } else {
            cameraReleased = false;
            // A capture that was pending when the last camera closed never calls back.
            captureButton.setEnabled(true);
            // Applies the stored flash mode and JPEG rotation to the newly opened camera.
            updateCameraParams();

            // Removing the old surface first keeps a single preview view in previewFrame.
            if (preview != null) {
                previewFrame.removeView(preview);
            }
            // The new preview reads the supported sizes from this camera now, and its surface
            // callbacks later set the preview size and restart the preview.
            preview = new CameraPreview(getActivity().getBaseContext(), camera);
            previewFrame.addView(preview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            preview.startCameraPreview();
        }
    }

    private void updateCameraParams() {
        logger.debug("Updating camera parameters");
        if (cameraReleased) {
            logger.info("Camera was released, no params will be updated");
        } else {
            // A RuntimeException from getParameters or setParameters is logged, not rethrown, so
            // tapping the flash button cannot crash the screen.
            try {

                Camera.Parameters params = camera.getParameters();
                // getSupportedFlashModes returns null on a camera without flash, so both the mode
                // and its icon change only when the mode is listed; otherwise the old icon stays.
                if (params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(
                        currentFlashMode)) {
                    params.setFlashMode(currentFlashMode);
                    if (currentFlashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
                        flashButton.setImageResource(R.drawable.flash_auto);
                    } else if (currentFlashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                        flashButton.setImageResource(R.drawable.flash_off);
                    } else {
                        flashButton.setImageResource(R.drawable.flash_on);
                    }
                }
                // Sets the rotation the camera applies to, or records for, captured JPEGs;
                // pictureCallback then rotates the decoded bitmap further.
                params.setRotation(90);

                camera.setParameters(params);
            } catch (RuntimeException ex) {
                logger.error("EXCEPTION: ", ex);
            }
        }
    }

    private void setPermissionLayoutVisibility(final int visibility) {
        // Posted to the main looper because prepareCamera calls this from the opener's background
        // thread, where views must not be touched.
        handler.post(new Runnable() {
            @Override
            public void run() {
                permissionLayout.setVisibility(visibility);
            }
        });

    }

    public Camera prepareCamera() {
        Camera result = null;
        // From API 23 both the camera and storage permissions are checked at runtime; if either is
        // missing, the permission layout is shown and no camera is opened. Earlier versions grant
        // them at install, so the layout is just hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
            int storageResult = ContextCompat.checkSelfPermission(getActivity(),
                                                                  Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (cameraResult != PackageManager.PERMISSION_GRANTED
                    || storageResult != PackageManager.PERMISSION_GRANTED) {
                setPermissionLayoutVisibility(View.VISIBLE);
                logger.debug("No permission to open a camera");
                return result;
            }
            setPermissionLayoutVisibility(View.GONE);
        } else {
            setPermissionLayoutVisibility(View.GONE);
        }

        // Opens only when no camera is held. Camera.open throws a RuntimeException when the id is
        // unavailable or in use; that is logged and the result stays null.
        if (camera == null) {
            try {
                camera = Camera.open(currentCameraId);
                result = camera;
            } catch (Exception ex) {
                logger.error("Unable to get camera", ex);
            }
        }
        return result;
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.request_permission)
    protected void requestPermission(final View source) {
        ((CameraFragmentListener) getActivity()).onRequestCameraPermissions();
    }

    private void releaseCameraAndPreview() {
        // Removing the preview as a surface callback keeps surfaceChanged and surfaceDestroyed
        // from touching the camera the closer task is about to release. The view itself stays in
        // previewFrame until the next successful open replaces it.
        if (preview != null) {
            SurfaceHolder holder = preview.getHolder();
            holder.removeCallback(preview);
            preview.destroyDrawingCache();
        }
        // On the same serial executor as the opener, so a pending open finishes before this close
        // and later opens wait for it.
        new CameraCloserTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(final byte[] data, final Camera camera) {

            // Rotation is worked out when the picture arrives, from the facing id, the last
            // reported orientation (null if none came yet) and the additionalRot set during
            // layout.
            int rotation = OrientationUtils.calculateRotation(currentCameraId, currentOrientation, additionalRot);
            Bitmap bitmap = ImageTools.toBitmap(data);
            bitmap = ImageTools.rotate(bitmap, rotation);

            // Locale.US keeps the digits and format the same in every device locale; names take
            // the form IMG_ followed by the current time in yyyyMMdd_HHmmss and .jpg.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            String imageFileName = "IMG_" + timeStamp + ".jpg";

            try {
                File pictureFile = CapturePhotoUtils.insertIntoCameraDirectory(bitmap, imageFileName);

                // Asks the media scanner to index the new file so it appears in gallery apps.
                getActivity().sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(pictureFile)));

                ((CameraFragmentListener) getActivity()).onNewPhotoCaptured(pictureFile);
            } catch (IOException e) {
                Toast.makeText(getActivity(), R.string.error_create_media_store_image, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } finally {
                // Re-enables capture after both success and IOException, ending the block that
                // takePicture set.
                captureButton.setEnabled(true);
            }
        }
    };

    @Override
    public void onOrientationChange(final OrientationManager.ScreenOrientation screenOrientation) {
        // Only stored here; it is read when the next picture is taken.
        currentOrientation = screenOrientation;
    }

    private class CameraCloserTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the calling main thread inside executeOnExecutor, so
            // cameraReleased and closeRequests change before any queued open can deliver its
            // result.
            cameraReleased = true;
            closeRequests++;
        }

        @Override
        protected Void doInBackground(final Void... params) {
            // Same lock as onDetach; a camera that onDetach already released is seen here as null
            // and skipped.
            synchronized (CameraFragment.this) {
                if (camera != null) {
                    // The preview is stopped before release, and the field is cleared so a later
                    // prepareCamera opens a new camera.
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
                return null;
            }
        }
    }

    private class CameraOpenerTask extends AsyncTask<Void, Void, Void> {

        /**
         * Captured on the main thread when the task is built. For example, an open built while
         * closeRequests is 3 is dropped in onPostExecute if onStop has queued a close since then
         * and raised it to 4.
         */
        private final int closesBefore = closeRequests;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            beforeCameraOpened();
        }

        @Override
        protected Void doInBackground(final Void... params) {
            // The field takes whatever prepareCamera returns, including null.
            camera = prepareCamera();
            return null;
        }

        @Override
        protected void onPostExecute(final Void aVoid) {
            super.onPostExecute(aVoid);
            // The open is applied only if no close was queued since this task was built.
            if (closesBefore == closeRequests) {
                onCameraOpened(camera);
            }
        }
    }

    /**
     * SurfaceView for one camera's preview: it picks a preview size in onMeasure, sets the display
     * rotation and centers itself in onLayout, and reconfigures and restarts the preview in
     * surfaceChanged.
     */
    class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.AutoFocusCallback {

        private SurfaceHolder surfaceHolder;
        /**
         * Separate from the fragment's field; clearing that field in the closer task or onDetach
         * does not clear this one.
         */
        private Camera camera;
        private List<Camera.Size> supportedPreviewSizes;
        private Camera.Size previewSize;
        private Context context;

        public CameraPreview(final Context context, final Camera camera) {
            super(context);
            this.context = context;
            setCamera(camera);

            surfaceHolder = getHolder();
            surfaceHolder.addCallback(this);
            // Keeps the screen on while this surface is shown.
            surfaceHolder.setKeepScreenOn(true);
            // SURFACE_TYPE_PUSH_BUFFERS is the type camera previews needed on old API levels;
            // newer levels set it automatically.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        /**
         * Failures, such as a released camera, are logged rather than thrown.
         */
        public void startCameraPreview() {
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (Exception e) {
                logger.error("Unable to start camera preview", e);
            }
        }

        public void stopCameraPreview() {
            try {
                camera.stopPreview();
            } catch (Exception e) {
                logger.error("Unable to stop camera preview", e);
            }
        }

        private void setCamera(final Camera camera) {
            this.camera = camera;
            try {
                this.supportedPreviewSizes = this.camera.getParameters().getSupportedPreviewSizes();
            } catch (RuntimeException e) {
                logger.info("Camera was de-initialized, {}", e);
                return;
            }

            requestLayout();
        }

        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            try {
                // Binds the new surface to the camera; the preview is started, or restarted, in
                // surfaceChanged once the surface has a size.
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                logger.error("IO error ", e);
                e.printStackTrace();
            } catch(RuntimeException e) {
                logger.error("Error setting preview display holder with surface ", e);
            }
        }

        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            try {
                // Guarded against null and RuntimeException because the surface can go away after
                // the camera is gone.
                if (camera != null) {
                    camera.stopPreview();
                }
            } catch (RuntimeException ex) {
                logger.error("Error stopping preview ", ex);
            }
        }

        @Override
        public void surfaceChanged(final SurfaceHolder holder, final int format, final int w, final int h) {
            // There is nothing to configure until the surface exists.
            if (surfaceHolder.getSurface() == null) {
                return;
            }
            try {
                // The preview must be stopped before its size can change; a failure here, such as
                // a preview that was not running, is logged and configuration continues.
                camera.stopPreview();
            } catch (Exception e) {
                logger.error("Oops");
            }

            try {
                Camera.Parameters parameters = camera.getParameters();
                boolean hasAutoFocus = false;
                // Auto focus is set only when the camera lists it.
                List<String> supportedFocusModes = camera.getParameters().getSupportedFocusModes();
                if (supportedFocusModes != null) {
                    hasAutoFocus = supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                if (hasAutoFocus) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }

                // previewSize comes from onMeasure; if none was picked, the camera keeps its
                // current preview size.
                if (previewSize != null) {
                    logger.info("Updating camera preview size: {}x{}", previewSize.width, previewSize.height);
                    parameters.setPreviewSize(previewSize.width, previewSize.height);
                } else {
                    logger.error("No preview size");
                }

                // If reading or applying the parameters throws, startPreview is skipped and the
                // failure is logged, so the preview stays stopped.
                camera.setParameters(parameters);
                camera.startPreview();

            } catch (Exception e) {
                logger.error("Set parameters failed: ", e);
            } finally {
                logger.info("Done changing camera params");
            }
        }

        @Override
        public boolean onTouchEvent(final MotionEvent event) {
            logger.info("Touch: {}", event);
            // Each touch asks for one autofocus pass while the fragment's camera is open;
            // onAutoFocus only logs. The event is still passed on to SurfaceView.
            if (camera != null && !cameraReleased) {
                camera.autoFocus(this);
            }
            return super.onTouchEvent(event);
        }

        @Override
        protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
            // resolveSize returns the exact size under a MATCH_PARENT spec, so the view measures
            // to the full area and the preview size is chosen for that area.
            final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            setMeasuredDimension(width, height);

            if (supportedPreviewSizes != null) {
                previewSize = getOptimalPreviewSize(supportedPreviewSizes, width, height);
            }
        }

        @Override
        protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
            try {
                // Sizing and rotation run only when the bounds changed.
                if (changed) {
                    final int width = r - l;
                    final int height = b - t;

                    int previewWidth = width;
                    int previewHeight = height;
                    // With no preview size, or with the camera released, the view's own size is
                    // used, and the centering below keeps its current full bounds.
                    if (previewSize != null && !cameraReleased) {
                        previewWidth = previewSize.width;
                        previewHeight = previewSize.height;

                        // Get the rotation of the screen to adjust the preview image accordingly.
                        final Display display =
                                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                        final int displayOrientation = display.getRotation();
                        final Camera.CameraInfo info = new Camera.CameraInfo();
                        Camera.getCameraInfo(currentCameraId, info);

                        int degrees = 0;
                        switch (displayOrientation) {
                            case Surface.ROTATION_0: {
                                // ROTATION_0 and ROTATION_180 are portrait, so the landscape preview
                                // size is swapped to get the portrait width and height.
                                previewWidth = previewSize.height;
                                previewHeight = previewSize.width;
                                degrees = 0;
                                break;
                            }
                            // In the landscape rotations the preview size is used without
                            // swapping; degrees holds the screen rotation for the formula below.
                            case Surface.ROTATION_90: {
                                previewWidth = previewSize.width;
                                previewHeight = previewSize.height;
                                degrees = 90;
                                break;
                            }
                            case Surface.ROTATION_180: {
                                previewWidth = previewSize.height;
                                previewHeight = previewSize.width;
                                degrees = 180;
                                break;
                            }
                            case Surface.ROTATION_270: {
                                previewWidth = previewSize.width;
                                previewHeight = previewSize.height;
                                degrees = 270;
                                break;
                            }
                        }

                        logger.info("My cam orientation: {}", info.orientation);

                        // additionalRot is read only in pictureCallback.
                        if (info.orientation == 270 && currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            additionalRot = 180;
                        } else {
                            additionalRot = 0;
                        }

                        int result;
                        // Back camera: (sensor + 360 - screen) % 360; for example, sensor 90 at
                        // ROTATION_90 gives (90+360-90)%360 = 0. Front camera: (sensor + 180 -
                        // screen) % 360; for example, sensor 270 at ROTATION_0 gives (270+180)%360
                        // = 90.
                        if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            result = (info.orientation + 360 - degrees) % 360;
                        } else {
                            result = (info.orientation + 180 - degrees) % 360;
                        }
                        // setDisplayOrientation changes only how the preview is drawn, not the
                        // captured JPEG.
                        camera.setDisplayOrientation(result);
                    }

                    // Center the child SurfaceView within the parent.
                    if (width * previewHeight < height * previewWidth) {
                        final int scaledChildWidth = previewWidth * height / previewHeight;
                        layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
                    } else {
                        final int scaledChildHeight = previewHeight * width / previewWidth;
                        layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
                    }
                }
            } catch (RuntimeException ex) {
                // Errors here, such as getCameraInfo or setDisplayOrientation failing on a
                // released camera, are logged so drawing continues.
                logger.error("Error doing layout ", ex);
            }
        }

        /**
         * Picks the supported preview size whose height is closest to the given height, preferring sizes that
         * match the aspect ratio and are not much wider than the given width.
         */
        private Camera.Size getOptimalPreviewSize(final List<Camera.Size> sizes, final int w, final int h) {
            final double ASPECT_TOLERANCE = 0.1;
            final double MAX_RATIO = 1.5;
            double targetRatio = (double) w / h;
            // targetRatio is computed before this check; a null list or an empty list both give
            // null.
            if (sizes == null) {
                return null;
            }

            Camera.Size optimalSize = null;
            double minDiff = Double.MAX_VALUE;
            int targetHeight = h;

            // Try to find an size match aspect ratio and size
            for (Camera.Size size : sizes) {
                final double ratio = (double) size.width / size.height;
                // Skips sizes more than 1.5 times the requested width; for w=1080 that is anything
                // wider than 1620.
                if ((double) size.width / w > MAX_RATIO) {
                    continue;
                }
                // The size's width-to-height ratio must be within 0.1 of w/h.
                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                    continue;
                }
                // The strict comparison keeps the first of equally close sizes in list order.
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }

            // Cannot find the one match the aspect ratio, ignore the requirement
            if (optimalSize == null) {
                // Example: w=1080 and h=1920 give a target ratio of 0.5625. Sizes 1920x1080,
                // 1280x720 and 640x480 all fail the ratio test. This pass skips 1920x1080
                // (1920/1080 > 1.5) and picks 1280x720, whose height is 1200 from 1920, against
                // 1440 for 640x480.
                minDiff = Double.MAX_VALUE;
                for (Camera.Size size : sizes) {
                    if ((double) size.width / w > MAX_RATIO) {
                        continue;
                    }
                    if (Math.abs(size.height - targetHeight) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - targetHeight);
                    }
                }
            }

            // Still couldn't find a match, ignore all requirements
            if (optimalSize == null) {
                // This last pass compares height only, so any non-empty list yields a size.
                minDiff = Double.MAX_VALUE;
                for (Camera.Size size : sizes) {
                    if (Math.abs(size.height - targetHeight) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - targetHeight);
                    }
                }
            }

            return optimalSize;
        }

        @Override
        public void onAutoFocus(final boolean success, final Camera camera) {
            // Only logs; success is not used.
            logger.info("Autofocus complete");
        }
    }
}
