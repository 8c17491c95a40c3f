/*
 * Main screen of the app: a pager of camera, gallery and text pages plus a locked side drawer for
 * profile editing, the feed, contacts and sharing. onCreate may hand off to SlidesActivity on
 * first start, or to FeedActivity when the last post was text only. Otherwise it registers a push
 * broadcast receiver that turns on unread badges, and it asks for the camera and storage
 * permissions; granting them reopens the camera or reloads the gallery. Photos collect in the
 * app-wide photo list adapter, createKaboom hands them to CreateKaboomActivity, and the share
 * popup's choice posts them with the shared expireOptions field and routes the returned shortlink
 * to a share target. Profile edits go through ProfileManager, whose callbacks turn the drawer's
 * progress state off and update its name or avatar.
 */
package com.anchorfree.kaboom.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.anchorfree.kaboom.App;
import com.anchorfree.kaboom.PhotoInstance;
import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.activity.contacts.ContactsActivity;
import com.anchorfree.kaboom.activity.slides.SlidesActivity;
import com.anchorfree.kaboom.adapter.MainMenuAdapter;
import com.anchorfree.kaboom.adapter.MainScreensAdapter;
import com.anchorfree.kaboom.adapter.PhotoListAdapter;
import com.anchorfree.kaboom.analytics.Event;
import com.anchorfree.kaboom.analytics.KaboomTracker;
import com.anchorfree.kaboom.analytics.Keys;
import com.anchorfree.kaboom.core.Kaboom;
import com.anchorfree.kaboom.core.ProfileChangedListener;
import com.anchorfree.kaboom.core.ProfileManager;
import com.anchorfree.kaboom.core.ProfileRetrieveListener;
import com.anchorfree.kaboom.core.pojo.Friend;
import com.anchorfree.kaboom.core.pojo.UserProfile;
import com.anchorfree.kaboom.core.pojo.request.PostRequest;
import com.anchorfree.kaboom.core.pojo.request.PostsRequest;
import com.anchorfree.kaboom.core.pojo.request.SendRequest;
import com.anchorfree.kaboom.core.pojo.response.PostResponse;
import com.anchorfree.kaboom.core.pojo.response.PostsResponse;
import com.anchorfree.kaboom.core.pojo.response.SendPostResponse;
import com.anchorfree.kaboom.core.task.UploadTask;
import com.anchorfree.kaboom.dialog.ExpireDialog;
import com.anchorfree.kaboom.dialog.ExpireDialogListener;
import com.anchorfree.kaboom.dialog.PopupDialog;
import com.anchorfree.kaboom.fragment.CameraFragment;
import com.anchorfree.kaboom.fragment.TextMessageFragment;
import com.anchorfree.kaboom.fragment.listeners.CameraFragmentListener;
import com.anchorfree.kaboom.fragment.listeners.GalleryFragmentListener;
import com.anchorfree.kaboom.gcm.GCMHelper;
import com.anchorfree.kaboom.listeners.KaboomPostProvider;
import com.anchorfree.kaboom.util.ExpireOptions;
import com.anchorfree.kaboom.util.ImageManager;
import com.anchorfree.kaboom.util.ImageProcessedListener;
import com.anchorfree.kaboom.util.KaboomUrl;
import com.anchorfree.kaboom.util.SettingsManager;
import com.anchorfree.kaboom.util.ShareCenter;
import com.anchorfree.kaboom.view.ShareDialogView;
import com.anchorfree.kaboom.view.share.Action;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, ImageProcessedListener, ProfileChangedListener, ProfileRetrieveListener,
        ViewPager.OnPageChangeListener, ExpireDialogListener, KaboomPostProvider, CameraFragmentListener, GalleryFragmentListener, ShareDialogView.Listener {

    private static final Logger logger = LoggerFactory.getLogger(MainActivity.class);
    /**
     * Request codes for onActivityResult; they must not collide with the codes of
     * AddContentActivity and CreateKaboomActivity, which are handled there too.
     */
    private static final int SELECT_PHOTO = 256;
    private static final int REQUEST_PICK_CONTACTS = 257;
    /**
     * Request code for the runtime permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST = 64;
    @Bind(R.id.left_drawer)
    protected ListView menuListView;
    @Bind(R.id.navigation_drawer)
    protected DrawerLayout navigationDrawer;
    @Bind(R.id.view_pager)
    protected ViewPager viewPager;
    /**
     * Drawer menu adapter. Besides the menu rows it holds the profile name, avatar bitmap,
     * progress flag and unread badge that the profile callbacks and updateUnreadBadge write and
     * onItemClick reads.
     */
    private MainMenuAdapter mainMenuAdapter;
    private MainScreensAdapter mainScreensAdapter;
    /**
     * Expiry applied to posts built in onShareTo. It starts at one hour in onCreate and is
     * replaced by onOptionsChanged and sendPostComplete.
     */
    private ExpireOptions expireOptions;
    /**
     * Built once in onCreate and reused for every share popup; sendPost refreshes it before each
     * show.
     */
    private ShareDialogView shareDialogView;
    /**
     * Kept so showProgress does not stack a second dialog and dismissProgress can close the one
     * shown. It is null until the first share.
     */
    private MaterialDialog progressDialog;
    /**
     * Stays null when onCreate returns early on first start, which is why onDestroy checks it
     * before unregistering.
     */
    private MainGcmReceiver gcmReceiver;
    /**
     * Only the opened event does anything: it records a menu-open analytics event. The other
     * callbacks are required by the interface.
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            KaboomTracker.track(new Event(Keys.Screens.MAIN, "ClickButton", "Menu"));
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its font handling apply to the views
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SettingsManager settingsManager = SettingsManager.with(this);
        // On first start the slides screen replaces this one and every later setup step is
        // skipped, so the bound views, adapters and receiver stay null for this instance.
        if (settingsManager.isFirstStart()) {
            startActivity(new Intent(this, SlidesActivity.class));
            finish();
            return;
        }
        GCMHelper gcmHelper = GCMHelper.with(this);
        gcmHelper.registerPushNotifications();
        // The receiver is registered here and unregistered in onDestroy; its onReceive marks the
        // unread badge on both the camera fragment and the drawer menu.
        gcmReceiver = new MainGcmReceiver();
        gcmHelper.registerReceiver(gcmReceiver);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Locked closed, the drawer cannot be swiped open; openNavigation still opens it from code
        // when the camera fragment asks for it.
        navigationDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        navigationDrawer.setDrawerListener(drawerListener);

        expireOptions = ExpireOptions.time(1, TimeUnit.HOURS);

        mainScreensAdapter = new MainScreensAdapter(this);
        // Keeps up to ten pages on each side of the current one alive, so the fragments fetched
        // through mainScreensAdapter elsewhere are not torn down while the user swipes.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setAdapter(mainScreensAdapter);
        // Starts on the camera page rather than on page zero.
        viewPager.setCurrentItem(MainScreensAdapter.CAMERA_FRAGMENT_POSITION);
        viewPager.addOnPageChangeListener(this);

        shareDialogView = new ShareDialogView(this);
        shareDialogView.setListener(this);

        mainMenuAdapter = new MainMenuAdapter(this);
        menuListView.setAdapter(mainMenuAdapter);
        menuListView.setOnItemClickListener(this);

        // The saved profile comes back through onProfileRetrieved, which fills in the drawer's
        // name and avatar.
        ProfileManager.with(this).retrieveProfile(this);
        // handleIntent may finish this activity in favour of the feed, or open the contacts picker
        // for a shared link. checkPermission still runs afterwards.
        handleIntent();
        checkPermission();
    }

    @Override
    protected void onDestroy() {
        // Both checks cover the first-start path, where onCreate returned before these were set.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        if (gcmReceiver != null) {
            GCMHelper.with(this).unregisterReceiver(gcmReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        KaboomTracker.track(new Event(Keys.Screens.MAIN, "Screen", "Open", "MainScreen"));

        // Fetches the inbox. If it holds any posts, a local GCM broadcast is sent so that
        // MainGcmReceiver sets the unread badge just as a push would. Network failures are
        // ignored.
        Kaboom.getInstance().getPosts(PostsRequest.INBOX, true, new Callback<PostsResponse>() {
            @Override
            public void success(PostsResponse postsResponse, Response response) {
                if (postsResponse.getPosts().size() > 0) {
                    Intent intent = new Intent();
                    intent.setAction(GCMHelper.BROADCAST_NEW_GCM);
                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        // for Branch sdk.
        Branch branch = Branch.getInstance();
        // The launching intent's data URI is passed so Branch can read deep-link parameters. The
        // result is only logged.
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    Log.i("BranchConfigTest", "deep link data: " + referringParams.toString());
                } else {
                    Log.e("BranchConfigTest", "error: " + error.toString());
                }
            }
        }, getIntent().getData(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the stored intent is replaced, so later getIntent calls (such as Branch in onStart)
        // see it. handleIntent does not run again for it.
        this.setIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        KaboomTracker.track(new Event(Keys.Screens.MAIN, "Screen", "Close", "MainScreen"));
    }

    /**
     * On Android 6.0 and later, collects whichever of the camera and storage-write permissions are
     * not yet granted and asks for them in one prompt; nothing is asked when both are granted. For
     * example, with the camera granted and storage denied, only WRITE_EXTERNAL_STORAGE is
     * requested. Below 6.0 the method does nothing.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int galleryPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<String> permissionsNeeded = new ArrayList<String>();
            if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.CAMERA);
            }
            if (galleryPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissionsNeeded.size() != 0) {
                String[] permissions = new String[permissionsNeeded.size()];
                permissionsNeeded.toArray(permissions);
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST);
            }
        }
    }

    /**
     * Keeps the expiry chosen in the sending flow for later posts and returns to the camera page.
     * The title argument is not used.
     */
    @Override
    public void sendPostComplete(ExpireOptions pOptions, String kaboomTitle) {
        expireOptions = pOptions;
        viewPager.setCurrentItem(MainScreensAdapter.CAMERA_FRAGMENT_POSITION);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown;
        // Either volume key fires the camera shutter whichever page is showing, and returning true
        // consumes the key. All other keys get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            mainScreensAdapter.getCameraFragment().takePicture();
            onKeyDown = true;
        } else {
            onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }

    /**
     * ACTION_MAIN launches may redirect to the feed. ACTION_SEND with text containing the Kaboom
     * host opens the contacts picker, whose result is handled under REQUEST_PICK_CONTACTS. Any
     * other shared text, and any other action, is ignored.
     */
    private void handleIntent() {
        if (getIntent() != null) {
            if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
                proceedDefault();
            } else if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
                String lText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                if (isKaboomMessage(lText)) {
                    startActivityForResult(ContactsActivity.getIntent(this, true, true), REQUEST_PICK_CONTACTS);
                }
            }
        }
    }

    /**
     * When the previous post was text only, the feed opens in place of this screen and this
     * activity finishes.
     */
    private void proceedDefault() {
        SettingsManager manager = SettingsManager.with(this);
        if (manager.isLastKaboomIsText()) {
            startActivity(new Intent(this, FeedActivity.class));
            finish();
        }
    }

    private boolean isKaboomMessage(String pText) {
        // Null or empty text gives false. Otherwise this is a plain substring test for
        // KaboomUrl.HOST_ADDR anywhere in the text.
        return !TextUtils.isEmpty(pText) && pText.contains(KaboomUrl.HOST_ADDR);
    }

    public void sendPost() {
        // Sends with empty text and the current expiry, so only the photo list decides whether
        // anything can be sent.
        sendPost("", expireOptions);
    }

    /**
     * text must not be null, because isEmpty is called on it. At least one of text or photos is
     * needed, or only the empty-message toast shows. The text-only flag is written before the
     * upload check, so it is saved even when the popup is not shown. For example, empty text with
     * two photos stores false. Every photo's upload must be SUCCESS; the first one still pending
     * or failed shows a toast and stops before the popup.
     */
    public void sendPost(String text, ExpireOptions pOptions) {
        List<PhotoInstance> photos = App.get().getPhotoListAdapter().getElements();
        if (!text.isEmpty() || !photos.isEmpty()) {
            SettingsManager lManager = SettingsManager.with(this);
            // Stores whether this post is text only, which decides on the next launch whether
            // proceedDefault opens the feed.
            lManager.setLastKaboomIsText(!text.isEmpty() && photos.isEmpty());
            for (PhotoInstance photoInstance : photos) {
                if (photoInstance.getUploadTask().getStatus() != UploadTask.Status.SUCCESS) {
                    Toast.makeText(this, R.string.error_photo_uploading, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            KaboomTracker.track(new Event(Keys.Screens.CHANNELS, "Screen", "Open"));
            shareDialogView.refresh();
            // The share view's channel choice comes back through onShareTo. Cancelling the popup
            // only records an analytics close event.
            PopupDialog lPopupDialog = PopupDialog.with(this).view(shareDialogView).cancelListener(
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            KaboomTracker.track(new Event(Keys.Screens.CHANNELS, "Screen", "Close", "Channels"));
                        }
                    });
            lPopupDialog.show();
            // The popup is handed to the view only after show, so the view always refers to the
            // dialog that is currently displayed.
            shareDialogView.setPopupDialog(lPopupDialog);
        } else {
            Toast.makeText(this, R.string.notification_message_empty, Toast.LENGTH_SHORT).show();
        }
    }

    private void showProgress() {
        // A new indeterminate, non-cancelable dialog is built only when none is showing, so
        // repeated calls still leave just one on screen.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new MaterialDialog.Builder(this).title(R.string.title_dialog_send_post).content(R.string.message_dialog_send_post).progress(true, 0).cancelable(false).show();
        }
    }

    private void dismissProgress() {
        // Does nothing before the first showProgress or when the dialog is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void changeToMessage() {
        viewPager.setCurrentItem(MainScreensAdapter.TEXT_KABOOM_FRAGMENT_POSITION);
    }

    public void changeToGallery() {
        viewPager.setCurrentItem(MainScreensAdapter.GALLERY_FRAGMENT_POSITION);
    }

    public void createKaboom() {
        // With an empty photo list the create screen does not open and only an error is logged.
        if (App.get().getPhotoListAdapter().getElements().size() > 0) {
            // REQUEST_UPLOAD comes back to onActivityResult, which returns to the camera page.
            startActivityForResult(CreateKaboomActivity.getCreateUploadIntent(MainActivity.this), CreateKaboomActivity.REQUEST_UPLOAD);
        } else {
            logger.error("Unable to create activity: no files was selected");
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        switch (requestCode) {
            case SELECT_PHOTO: {
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = resultIntent.getData();
                    logger.debug("Choosing photo: " + selectedImage);
                    // The drawer's progress stays on until onPhotoUploaded or onError turns it
                    // off. ImageManager reports the scaled photo back through onPhotoProcessed.
                    mainMenuAdapter.setProgress(true);
                    ImageManager.with(this).downscalePhotoToProfilePhoto(selectedImage, this);
                }
                break;
            }
            case REQUEST_PICK_CONTACTS: {
                if (resultCode == RESULT_OK) {
                    List<Friend> lFriends = ContactsActivity.getSelectedFriends(resultIntent);
                    // The send request is rebuilt from the EXTRA_TEXT of the intent that launched
                    // this activity plus the chosen friends. A null request skips sending, and the
                    // send outcome is ignored either way.
                    SendRequest lSendRequest = SendRequest.create(getIntent().getStringExtra(Intent.EXTRA_TEXT), lFriends);
                    if (lSendRequest != null) {
                        Kaboom.getInstance().sendPost(lSendRequest.getShortlink(), lSendRequest.getUserIds(), new Callback<SendPostResponse>() {
                            @Override
                            public void success(SendPostResponse t, Response response) {
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                            }
                        });
                    }
                }
                break;
            }
            case AddContentActivity.REQUEST_PICK_CONTENT: {
                if (resultCode == RESULT_OK) {
                    // Once content has been picked, this goes straight to the create screen, which
                    // again needs at least one photo.
                    createKaboom();
                }
                break;
            }
            case CreateKaboomActivity.REQUEST_UPLOAD:
            case CreateKaboomActivity.REQUEST_TEXT_MSG: {
                logger.info("Kaboom created, sending post. Result OK: {}", RESULT_OK == resultCode);
                // Every result returns to the camera page. Only a cancel clears the collected
                // photos; an OK result leaves the list as it is here.
                viewPager.setCurrentItem(MainScreensAdapter.CAMERA_FRAGMENT_POSITION);
                if (resultCode == RESULT_CANCELED) {
                    App.get().getPhotoListAdapter().clear();
                }
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST) {
            // grantResults runs in parallel with permissions. Each granted permission triggers its
            // own reload and denials do nothing; an empty array, as from an interrupted prompt,
            // leads to no action.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                boolean isGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                if (Manifest.permission.CAMERA.equals(permission) && isGranted) {
                    mainScreensAdapter.getCameraFragment().reopenCamera();
                } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && isGranted) {
                    mainScreensAdapter.getGalleryFragment().reloadGallery();
                }
            }
        }
    }

    public ExpireOptions getExpireOptions() {
        return expireOptions;
    }

    public void newPhotoCaptured(File pictureFile) {
        // The upload starts at once, so by the time sendPost checks upload statuses the photo may
        // already be on the server.
        PhotoInstance photoInstance = new PhotoInstance();
        photoInstance.setFile(pictureFile);
        photoInstance.setUploadTask(new UploadTask(pictureFile, null).start());
        PhotoListAdapter photoListAdapter = App.get().getPhotoListAdapter();
        photoListAdapter.append(photoInstance);
        // The pager adapter is told to refresh only when this capture makes the list size exactly
        // 1, that is, on the first photo.
        if (photoListAdapter.getElements().size() == 1) {
            mainScreensAdapter.notifyDataSetChanged();
        }
        // Every capture opens the create screen straight away.
        createKaboom();
    }

    public void openNavigation() {
        navigationDrawer.openDrawer(Gravity.START);
    }


    /**
     * Camera fragment and drawer menu always get the same badge value: MainGcmReceiver passes
     * true, and opening the feed from the menu passes false.
     */
    public void updateUnreadBadge(boolean pBadge) {
        CameraFragment cameraFragment = mainScreensAdapter.getCameraFragment();
        cameraFragment.updateUnreadBadge(pBadge);
        mainMenuAdapter.setUnreadBadge(pBadge);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is the profile entry, and its dialog list depends on whether the menu holds an
        // avatar bitmap. In the dialog, item 0 picks a photo and item 2 renames. Item 1 removes
        // the avatar when one exists and renames otherwise. Any higher index shows a
        // not-implemented toast.
        if (position == 0) {
            final boolean hasAvatar = (mainMenuAdapter.getProfilePhotoBitmap() != null);
            new MaterialDialog.Builder(this).title(R.string.change_profile).
                    items(hasAvatar ? R.array.change_profile_dialog : R.array.change_profile_dialog_no_avatar).
                    itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            if (which == 0) {
                                logger.debug("Choosing photo");
                                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                                photoPickerIntent.setType("image/*");
                                startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                                KaboomTracker.track(new Event(Keys.Screens.MAIN, "ClickButton", "Change Avatar"));
                            } else if (which == 1) {
                                if (hasAvatar) {
                                    removePhoto();
                                } else {
                                    updateProfileName();
                                }
                            } else if (which == 2) {
                                updateProfileName();
                            } else {
                                Toast.makeText(MainActivity.this, R.string.error_not_implemented, Toast.LENGTH_LONG).show();
                            }
                        }
                    }).show();
        } else if (position == 1) {
            KaboomTracker.track(new Event(Keys.Screens.MAIN, "ClickButton", "Kabooms"));
            // The badge is cleared before the feed opens, on both the camera page and the menu.
            updateUnreadBadge(false);
            startActivity(new Intent(MainActivity.this, FeedActivity.class));
        } else if (position == 2) {
            startActivity(ContactsActivity.getIntent(this, false, false));
            KaboomTracker.track(new Event(Keys.Screens.MAIN, "ClickButton", "Kaboomers"));
        } else if (position == 3) {
            ShareCenter.with(this).shareApp();
            KaboomTracker.track(new Event(Keys.Screens.MAIN, "ClickButton", "Share"));
        } else if (position == 4) {
            ShareCenter.with(this).rateApp();
            KaboomTracker.track(new Event(Keys.Screens.MAIN, "ClickButton", "Like"));
        } else if (position == 5) {
            ShareCenter.with(this).helpYourself();
        }
    }

    public void updateProfileName() {
        // The input is pre-filled with the current name, or with empty text when the menu has
        // none. Confirming turns progress on, and the result returns through onNameChanged or
        // onError.
        String placeHolder = mainMenuAdapter.getProfileName();
        if (placeHolder == null)
            placeHolder = "";

        KaboomTracker.track(new Event(Keys.Screens.MAIN, "ClickButton", "Change Name"));

        new MaterialDialog.Builder(MainActivity.this)
                .title(R.string.title_dialog_edit_profile_name)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
                .input(getString(R.string.hint_input_profile_name), placeHolder, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog materialDialog, CharSequence newName) {
                        mainMenuAdapter.setProgress(true);
                        ProfileManager.with(MainActivity.this).updateProfileName(newName.toString(), MainActivity.this);
                    }
                }).show();
    }

    public void removePhoto() {
        KaboomTracker.track(new Event(Keys.Screens.MAIN, "ClickButton", "Remove Avatar"));
        // No progress is turned on here. ProfileManager reports back through this activity as its
        // listener.
        ProfileManager.with(MainActivity.this).removeAvatar(MainActivity.this);
    }

    @Override
    public void onPhotoProcessed(Uri avatarUri, Bitmap photoBitmap) {
        // A missing or undecodable picture comes back as a null bitmap.
        if (photoBitmap == null) {
            // A null throwable still goes through onError, which turns progress off and shows the
            // edit-profile error toast.
            onError(null);
            return;
        }
        logger.info("Photo processed: {}, size x={}, y={}", avatarUri, photoBitmap.getWidth(), photoBitmap.getHeight());
        // A successful upload lands in onPhotoUploaded, which turns off the progress that
        // onActivityResult turned on.
        ProfileManager.with(this).uploadProfilePhotoBitmap(photoBitmap, this);
    }

    @Override
    public void onPhotoUploaded(Bitmap photoBitmap) {
        // Ends the avatar-change flow: progress off, and the new bitmap becomes the menu avatar
        // that onItemClick checks.
        mainMenuAdapter.setProgress(false);
        mainMenuAdapter.setProfilePhotoBitmap(photoBitmap);
        logger.debug("Upload done, ready to use this avatar. NOTE: CACHE ME");
    }

    @Override
    public void onNameChanged(String name) {
        mainMenuAdapter.setProgress(false);
        mainMenuAdapter.setProfileName(name);
        logger.debug("Name change done, ready to use this name. NOTE: CACHE ME");
    }

    @Override
    public void onError(Throwable throwable) {
        // Shared failure path for avatar and name edits; it always clears progress, so the menu
        // spinner never stays stuck after a failure.
        mainMenuAdapter.setProgress(false);
        Toast.makeText(this, R.string.error_edit_profile, Toast.LENGTH_LONG).show();
    }


    @Override
    public void onProfileRetrieved(UserProfile userProfile) {
        logger.debug("Retrieved saved user profile");
        // A null avatar here makes onItemClick offer the no-avatar dialog list.
        mainMenuAdapter.setProfilePhotoBitmap(userProfile.getAvatar());
        mainMenuAdapter.setProfileName(userProfile.getName());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Runs on every scroll step of a swipe. The keyboard tied to the focused view is hidden,
        // so it does not stay over the camera or gallery pages.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Arriving on the text page asks its fragment to focus, while onPageScrolled hides the
        // keyboard on the way there and on the way out.
        if (position == MainScreensAdapter.TEXT_KABOOM_FRAGMENT_POSITION) {
            TextMessageFragment textMessageFragment = mainScreensAdapter.getTextFragment();
            textMessageFragment.focus();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onShareTo(final Action action, String shortlink) {
        KaboomTracker.track(new Event(Keys.Screens.CHANNELS, "ClickButton", "Select Channel", action.name));
        // Posts every collected photo with empty text and the current expiry, and tags the
        // analytics event when this is the user's first post. On success the photo list is cleared
        // and the shortlink is routed: MORE goes to the generic share, COPY to copyPost, and
        // anything else to an ACTION_SEND text intent aimed at the action's app package. On
        // failure the photos are kept, so the user can try again.
        showProgress();
        List<PhotoInstance> images = App.get().getPhotoListAdapter().getElements();
        KaboomTracker.track(new Event(Keys.Screens.MAIN, "ClickButton", "SendPhoto",
                SettingsManager.with(this).isFirstPost() ? "FirstPost" : null));
        Kaboom.getInstance().sendPost(PostRequest.from("", images, expireOptions), new Callback<PostResponse>() {
            @Override
            public void success(PostResponse postResponse, Response response) {
                dismissProgress();
                App.get().getPhotoListAdapter().clear();
                if (action.dest == ShareDialogView.Destination.MORE) {
                    ShareCenter.with(MainActivity.this).sharePost(postResponse.getShortlink());
                } else if (action.dest == ShareDialogView.Destination.COPY) {
                    ShareCenter.with(MainActivity.this).copyPost(postResponse.getShortlink());
                } else {
                    final String title = getString(R.string.title_activity_secret_message_send);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                    sendIntent.putExtra(Intent.EXTRA_TITLE, title);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, KaboomUrl.postFromShortlink(postResponse.getShortlink()));
                    sendIntent.setType("text/plain");
                    sendIntent.setPackage(action.appId);
                    startActivity(sendIntent);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgress();
                logger.error("Failed sharing post: network error");
                Toast.makeText(MainActivity.this, R.string.error_create_post, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onOptionsChanged(ExpireOptions pOptions) {
        logger.info("Expire options changed {}", pOptions);
        // The fragment is looked up by the page currently shown, so only an open text page is told
        // to refresh its expiry display.
        int currentItem = viewPager.getCurrentItem();
        Fragment fragment = mainScreensAdapter.find(currentItem);
        expireOptions = pOptions;
        if (fragment instanceof TextMessageFragment) {
            ((TextMessageFragment) fragment).onUpdateExpireOptions();
        }
    }

    @Override
    public void onSendPost() {
        sendPost();
    }

    @Override
    public void onCancelPost() {
        KaboomTracker.track(new Event(Keys.Screens.TEXT, "ClickButton", "Cancel"));
        // Drops every collected photo and returns to the camera page.
        App.get().getPhotoListAdapter().clear();
        viewPager.setCurrentItem(MainScreensAdapter.CAMERA_FRAGMENT_POSITION);
    }

    @Override
    public void onChooseExpireOptions() {
        // The dialog is seeded with the current expiry; onOptionsChanged is the listener method
        // that takes a new choice.
        ExpireDialog lExpireDialog = ExpireDialog.newInstance(expireOptions);
        lExpireDialog.show(getSupportFragmentManager(), "expire_dialog");
    }

    @Override
    public void onDeletePhoto(PhotoInstance photoInstance) {

    }

    @Override
    public void onAddNewPhoto(boolean pFromCamera) {

    }

    @Override
    public void onKaboomTitleChanged(String pTitle) {

    }

    @Override
    public void onCreateKaboom() {
        createKaboom();
    }

    @Override
    public void onOpenNavigation() {
        openNavigation();
    }

    @Override
    public void onChangeToGallery() {
        KaboomTracker.track(new Event(Keys.Screens.MAIN, "ClickButton", "ChoosePhoto"));
        changeToGallery();
    }

    @Override
    public void onChangeToMessage() {
        KaboomTracker.track(new Event(Keys.Screens.MAIN, "ClickButton", "WriteText"));
        changeToMessage();
    }

    @Override
    public void onNewPhotoCaptured(File photoFile) {
        KaboomTracker.track(new Event(Keys.Screens.MAIN, "ClickButton", "TakePhoto"));
        newPhotoCaptured(photoFile);
    }

    @Override
    public void onRequestCameraPermissions() {
        // Re-runs the full check, which asks again for both camera and storage if both are still
        // missing.
        checkPermission();
    }

    @Override
    public void onClosePressed() {
        // Same reset as onCancelPost, but no analytics event is recorded.
        App.get().getPhotoListAdapter().clear();
        viewPager.setCurrentItem(MainScreensAdapter.CAMERA_FRAGMENT_POSITION);
    }

    @Override
    public void onDonePressed() {
        createKaboom();
    }

    @Override
    public void onRequestGalleryPermissions() {
        checkPermission();
    }

    /**
     * Every broadcast delivered to it turns the unread badge on, whatever the intent holds. As an
     * inner class it reaches the activity's adapters directly, so it must be unregistered in
     * onDestroy.
     */
    private class MainGcmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateUnreadBadge(true);
        }
    }
}
