/*
 * Shows either a camera fragment or a gallery fragment, chosen from the intent action, and acts on
 * their callbacks. A captured photo is wrapped in a PhotoInstance and its upload is started. The
 * photo is then appended to the app-wide photo list adapter, and the activity finishes with
 * RESULT_OK. On API 23 and above it requests the runtime permissions needed by whichever fragment
 * is attached, finding it by tag. Once every requested permission is granted, it reloads that
 * fragment. When started with ACTION_CREATE, leaving through back or home clears the shared photo
 * list.
 */
package com.anchorfree.kaboom.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.anchorfree.kaboom.App;
import com.anchorfree.kaboom.PhotoInstance;
import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.adapter.PhotoListAdapter;
import com.anchorfree.kaboom.core.task.UploadTask;
import com.anchorfree.kaboom.fragment.CameraFragment;
import com.anchorfree.kaboom.fragment.gallery.GalleryFragment;
import com.anchorfree.kaboom.fragment.listeners.CameraFragmentListener;
import com.anchorfree.kaboom.fragment.listeners.GalleryFragmentListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddContentActivity extends AppCompatActivity
		implements CameraFragmentListener, GalleryFragmentListener {

    /**
     * CreateKaboomActivity passes this request code when it starts this activity for a result.
     */
    public static final int REQUEST_PICK_CONTENT = 715;
    public static final int REQUEST_CREATE_KABOOM = 716;
	/**
	 * Request code for both the camera and the storage permission requests;
	 * onRequestPermissionsResult matches on it.
	 */
	private static final int PERMISSION_CAMERA = 80;
	/**
	 * onCreate picks the fragment from these action strings, and the exit paths compare against
	 * ACTION_CREATE.
	 */
	public static String ACTION_CAMERA = "com.anchorfree.kaboom.action.CAMERA";
	public static String ACTION_GALLERY = "com.anchorfree.kaboom.action.GALLERY";
    public static String ACTION_CREATE = "com.anchorfree.kaboom.action.CREATE";
	/**
	 * Set true by checkPermissions when nothing is missing, or by the result handler when every
	 * requested permission was granted.
	 */
	private boolean permissionsGranted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_content);
		String action = getIntent().getAction();
		// Only on first creation: after a recreation the fragment manager restores the existing
		// fragment, so no new fragment is added and no check is posted.
		if (savedInstanceState == null) {
			Fragment fragment = null;
			String tag = "fragment";
			if (ACTION_CAMERA.equals(action)) {
				fragment = CameraFragment.newInstance(true);
				tag = "camera_fragment";
			} else if (ACTION_GALLERY.equals(action) || ACTION_CREATE.equals(action)) {
				fragment = GalleryFragment.newInstance();
				// checkPermissions and reloadFragment look fragments up by these tags.
				tag = "gallery_fragment";
			}

			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, fragment, tag)
					.commit();

			// check permissions after a short delay so the fragment is loaded
			Handler handler = new Handler(Looper.getMainLooper());
			// The delay gives the committed transaction time to attach, because checkPermissions
			// finds the fragment by its tag.
			handler.postDelayed(new Runnable() {
				@Override public void run() {
					checkPermissions();
				}
			}, 500);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
			    // Only a create flow clears the shared photo list when the user leaves through
			    // home.
			    if (ACTION_CREATE.equals(getIntent().getAction())) {
                    App.get().getPhotoListAdapter().clear();
                }
				finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public void onOpenNavigation() {
		// Do nothing
	}

	@Override
	public void onChangeToMessage() {
		// Do nothing
	}

	@Override
	public void onChangeToGallery() {
		// Just ignore
	}

	@Override
	public void onRequestCameraPermissions() {
		// Both fragments' permission callbacks rerun the same check, which adapts to whichever
		// fragment is attached.
		checkPermissions();
	}

    @Override
    public void onClosePressed() {
        finish();
    }

    @Override
    public void onDonePressed() {
        onCreateKaboom();
    }

    @Override
    public void onRequestGalleryPermissions() {
        checkPermissions();
    }

    @Override
    public void onNewPhotoCaptured(File photoFile) {
        PhotoInstance photoInstance=new PhotoInstance();
        photoInstance.setFile(photoFile);
        // The upload starts at once so it can run while the user continues; start() returns the
        // task, which is kept on the instance.
        photoInstance.setUploadTask(new UploadTask(photoFile, null).start());
        PhotoListAdapter photoAdapter= App.get().getPhotoListAdapter();
        // The adapter is shared through App, so CreateKaboomActivity sees the same list.
        photoAdapter.append(photoInstance);
        onCreateKaboom();
    }

    @Override
    public void onCreateKaboom() {
        // RESULT_OK makes CreateKaboomActivity.onActivityResult tell its preview fragment that a
        // photo was added.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (ACTION_CREATE.equals(getIntent().getAction())) {
            App.get().getPhotoListAdapter().clear();
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Granted only when every requested permission was granted. An empty result, as happens
        // when the request is cancelled, grants nothing.
        if (requestCode == PERMISSION_CAMERA) {
            permissionsGranted = permissions.length > 0;
            for (int i = 0; i < permissions.length; ++i) {
                permissionsGranted &= grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
            if (permissionsGranted) {
                // Reloading lets the fragment retry the camera or gallery now that access is
                // granted.
                reloadFragment();
            }
        }
    }

    /**
     * Below API 23 permissions are granted at install, so nothing is checked or requested there.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsNeeded = new ArrayList<>();
            GalleryFragment galleryFragment =
                    (GalleryFragment) getSupportFragmentManager().findFragmentByTag("gallery_fragment");
            CameraFragment cameraFragment =
                    (CameraFragment) getSupportFragmentManager().findFragmentByTag("camera_fragment");

            // The gallery takes precedence and needs only storage; the camera needs both camera
            // and storage.
            if (galleryFragment != null) {
                int writeStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (writeStorage != PackageManager.PERMISSION_GRANTED) {
                    permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            } else if (cameraFragment != null) {
                int camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                int writeStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (camera != PackageManager.PERMISSION_GRANTED) {
                    permissionsNeeded.add(Manifest.permission.CAMERA);
                }
                if (writeStorage != PackageManager.PERMISSION_GRANTED) {
                    permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }

            // With nothing missing, the permissions are marked granted without showing any prompt.
            if (permissionsNeeded.size() == 0) {
                permissionsGranted = true;
            } else {
                String[] permissions = new String[permissionsNeeded.size()];
                permissionsNeeded.toArray(permissions);
                // All missing permissions go in one request. For example, a camera fragment with
                // the camera granted but storage denied requests only WRITE_EXTERNAL_STORAGE.
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_CAMERA);
            }
        }
    }

    /**
     * Unlike checkPermissions, this reloads each fragment that is found, not just the first.
     */
    private void reloadFragment() {
        GalleryFragment galleryFragment =
                (GalleryFragment) getSupportFragmentManager().findFragmentByTag("gallery_fragment");
        CameraFragment cameraFragment =
                (CameraFragment) getSupportFragmentManager().findFragmentByTag("camera_fragment");

        if (galleryFragment != null) {
            galleryFragment.reloadGallery();
        }
        if (cameraFragment != null) {
            cameraFragment.reopenCamera();
        }
    }

}
