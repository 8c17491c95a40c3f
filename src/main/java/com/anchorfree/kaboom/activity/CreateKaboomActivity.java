/*
 * Composes a kaboom post from photos or from a text message. The request code in the launching
 * intent chooses a PhotoPreviewFragment or a TextMessageFragment. Photos sit in the app-wide
 * PhotoListAdapter and are added through AddContentActivity, which is started for a result. The
 * expiry options and title are held here and saved across recreation. sendPost checks that there
 * is content and that every upload succeeded, then shows the share dialog. Picking a destination
 * calls onShareTo, which posts through Kaboom. On success it clears the list, shares the shortlink
 * and returns RESULT_OK with the expiry and title. Cancelling asks for confirmation when photos
 * exist, clears the list and returns RESULT_CANCELED.
 */
package com.anchorfree.kaboom.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.anchorfree.kaboom.App;
import com.anchorfree.kaboom.PhotoInstance;
import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.adapter.PhotoListAdapter;
import com.anchorfree.kaboom.analytics.Event;
import com.anchorfree.kaboom.analytics.KaboomTracker;
import com.anchorfree.kaboom.analytics.Keys;
import com.anchorfree.kaboom.core.Kaboom;
import com.anchorfree.kaboom.core.pojo.request.PostRequest;
import com.anchorfree.kaboom.core.pojo.response.PostResponse;
import com.anchorfree.kaboom.core.task.UploadTask;
import com.anchorfree.kaboom.dialog.ExpireDialog;
import com.anchorfree.kaboom.dialog.ExpireDialogListener;
import com.anchorfree.kaboom.dialog.PopupDialog;
import com.anchorfree.kaboom.fragment.PhotoPreviewFragment;
import com.anchorfree.kaboom.fragment.TextMessageFragment;
import com.anchorfree.kaboom.listeners.KaboomPostProvider;
import com.anchorfree.kaboom.util.ExpireOptions;
import com.anchorfree.kaboom.util.KaboomUrl;
import com.anchorfree.kaboom.util.SettingsManager;
import com.anchorfree.kaboom.util.ShareCenter;
import com.anchorfree.kaboom.view.ShareDialogView;
import com.anchorfree.kaboom.view.share.Action;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateKaboomActivity extends AppCompatActivity implements KaboomPostProvider, ExpireDialogListener, ShareDialogView.Listener {

    /**
     * Intent extra key whose value is REQUEST_UPLOAD or REQUEST_TEXT_MSG.
     */
    public static final String REQUEST_CODE="request_code";
    /**
     * This key and EXTRA_TEXT are used both in the saved state and in the result intent.
     */
    public static final String EXTRA_EXPIRE_OPTIONS="expire_options";
    public static final String EXTRA_TEXT="text";
    /**
     * Extra holding initial text for TextMessageFragment; getCreateTextIntent does not set it.
     */
    public static final String REQUEST_TEXT="request_text";
    public static final int REQUEST_UPLOAD=902;
    public static final int REQUEST_TEXT_MSG=903;
    private static final Logger logger=LoggerFactory.getLogger(CreateKaboomActivity.class);
    private ExpireOptions expireOptions;
    /**
     * Starts empty; a post without photos is allowed only when this is non-empty.
     */
    private String kaboomTitle="";
    /**
     * Stays -1 until processIntent reads the extra, and stays -1 when the extra is absent; no
     * cancel or send tracking fires for -1.
     */
    private int currentRequest=-1;
    private ShareDialogView shareDialogView;
    /**
     * A new dialog is built only when none is showing, so repeated sends don't stack dialogs.
     */
    private MaterialDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_kaboom);
        ButterKnife.bind(this);
        shareDialogView=new ShareDialogView(this);
        shareDialogView.setListener(this);
        // The default expiry is one hour until the user picks another in the expire dialog; a
        // recreated screen gets back the expiry and title that it saved.
        expireOptions=ExpireOptions.time(1, TimeUnit.HOURS);
        if (savedInstanceState != null) {
            expireOptions=new Gson().fromJson(savedInstanceState.getString(EXTRA_EXPIRE_OPTIONS), ExpireOptions.class);
            kaboomTitle=savedInstanceState.getString(EXTRA_TEXT);
        }
        processIntent(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as a Gson JSON string; onCreate parses it back the same way.
        outState.putString(EXTRA_EXPIRE_OPTIONS, new Gson().toJson(expireOptions));
        outState.putString(EXTRA_TEXT, kaboomTitle);
    }

    public static Intent getCreateTextIntent(Context context) {
        Intent intent=new Intent(context, CreateKaboomActivity.class);
        intent.putExtra(REQUEST_CODE, REQUEST_TEXT_MSG);
        return intent;
    }

    public static Intent getCreateUploadIntent(Context context) {
        Intent intent=new Intent(context, CreateKaboomActivity.class);
        intent.putExtra(REQUEST_CODE, REQUEST_UPLOAD);
        return intent;
    }

    private void processIntent(Bundle savedInstanceState) {
        if (getIntent() == null) {
            logger.error("Unable to start create kaboom activity without request");
        } else {
            // On recreation the restored fragment is kept as it is.
            currentRequest=getIntent().getIntExtra(REQUEST_CODE, -1);
            if (savedInstanceState != null) {
                logger.debug("Saved instance state is present, not creating activity");
            } else {
                Fragment fragment=null;
                String tag="";
                if (currentRequest == REQUEST_UPLOAD) {
                    fragment=PhotoPreviewFragment.newInstance();
                    // onActivityResult, doCancelPost and onKaboomTitleChanged find the preview
                    // fragment by this tag.
                    tag="create_fragment";
                } else if (currentRequest == REQUEST_TEXT_MSG) {
                    fragment=TextMessageFragment.newInstance(getIntent().getStringExtra(REQUEST_TEXT));
                    tag="text_message";
                }
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, fragment, tag)
                        .commit();
                // Rebuilds the options menu for the newly added fragment.
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * The event's screen depends on the request type.
     */
    private void trackCancel() {
        if (currentRequest == REQUEST_TEXT_MSG) {
            KaboomTracker.track(new Event(Keys.Screens.TEXT, "ClickButton", "Cancel"));
        }
        if (currentRequest == REQUEST_UPLOAD) {
            KaboomTracker.track(new Event(Keys.Screens.EDIT_MESSAGE, "ClickButton", "Cancel"));
        }
    }

    /**
     * Removing the last photo ends the screen as cancelled, the same as onCancelPost with an empty
     * list.
     */
    public void deletePhotoInstance(PhotoInstance photoInstance) {
        PhotoListAdapter dataSource=App.get().getPhotoListAdapter();
        dataSource.deletePhotoInstance(photoInstance);
        if (dataSource.getElements().size() == 0) {
            trackCancel();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    public ExpireOptions getExpireOptions() {
        return expireOptions;
    }

    @Override
    public void sendPostComplete(ExpireOptions expireOptions, String kaboomTitle) {
        Gson gson=new Gson();
        Intent resultIntent=new Intent();
        resultIntent.putExtra(EXTRA_EXPIRE_OPTIONS, gson.toJson(expireOptions));
        resultIntent.putExtra(EXTRA_TEXT, kaboomTitle);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onShareTo(final Action action, String shortlink) {
        showProgress();
        // The first-post flag only labels the tracking event.
        boolean firstPost=SettingsManager.with(this).isFirstPost();
        if (currentRequest == REQUEST_TEXT_MSG) {
            KaboomTracker.track(new Event(Keys.Screens.TEXT, "ClickButton", "SendText", firstPost ? "FirstPost" : null));
        }
        if (currentRequest == REQUEST_UPLOAD) {
            KaboomTracker.track(new Event(Keys.Screens.TEXT, "ClickButton", "SendPhoto", firstPost ? "FirstPost" : null));
        }
        // Reads the shared list at send time, so photos added or deleted earlier are all included.
        List<PhotoInstance> items=App.get().getPhotoListAdapter().getElements();
        Kaboom.getInstance().sendPost(PostRequest.from(kaboomTitle, items, expireOptions), new Callback<PostResponse>() {
            @Override
            public void success(PostResponse postResponse, Response response) {
                // The list is cleared only on success; a failure keeps the photos so the user can
                // retry.
                App.get().getPhotoListAdapter().clear();
                dismissProgress();
                KaboomTracker.track(new Event(Keys.Screens.CHANNELS, "ClickButton", "Select Channel", action.name));
                // MORE and COPY go through ShareCenter. Any other destination sends the post URL
                // as a plain-text ACTION_SEND.
                if (action.dest == ShareDialogView.Destination.MORE) {
                    ShareCenter.with(CreateKaboomActivity.this).sharePost(postResponse.getShortlink());
                } else if (action.dest == ShareDialogView.Destination.COPY) {
                    ShareCenter.with(CreateKaboomActivity.this).copyPost(postResponse.getShortlink());
                } else {
                    String title=CreateKaboomActivity.this.getString(R.string.title_activity_secret_message_send);
                    Intent sendIntent=new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                    sendIntent.putExtra(Intent.EXTRA_TITLE, title);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, KaboomUrl.postFromShortlink(postResponse.getShortlink()));
                    sendIntent.setType("text/plain");
                    // Restricting the intent to the chosen action's package sends it straight to
                    // that app without a chooser.
                    sendIntent.setPackage(action.appId);
                    startActivity(sendIntent);
                }
                // Finishes with RESULT_OK after the share has been started.
                sendPostComplete(expireOptions, kaboomTitle);
            }

            @Override
            public void failure(RetrofitError error) {
                // The user stays on this screen with the content intact.
                dismissProgress();
                logger.error("Failed sharing post: network error");
                Toast.makeText(CreateKaboomActivity.this, R.string.error_create_post, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick is acted on; AddContentActivity returns RESULT_OK after a capture
        // or Done.
        if (requestCode == AddContentActivity.REQUEST_PICK_CONTENT && resultCode == RESULT_OK) {
            PhotoPreviewFragment fragment=(PhotoPreviewFragment) getSupportFragmentManager().findFragmentByTag("create_fragment");
            if (fragment != null) {
                fragment.onPhotoAdded();
            }
        }
    }

    private void showProgress() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog=new MaterialDialog.Builder(this)
                    .title(R.string.title_dialog_send_post)
                    .content(R.string.message_dialog_send_post)
                    .progress(true, 0)
                    .cancelable(false)
                    .show();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSendPost() {
        logger.debug("FIXME: Sending post here");
        sendPost();
    }

    /**
     * Shows the share dialog only when there is at least one photo or a non-empty title, and only
     * when every photo's upload status is SUCCESS. For example, with two photos and one still
     * uploading, a toast is shown and no dialog opens.
     */
    public void sendPost() {
        List<PhotoInstance> items=App.get().getPhotoListAdapter().getElements();

        if (!items.isEmpty() || !TextUtils.isEmpty(kaboomTitle)) {
            for (PhotoInstance item : items) {
                if (item.getUploadTask().getStatus() != UploadTask.Status.SUCCESS) {
                    Toast.makeText(this, R.string.error_photo_uploading, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            KaboomTracker.track(new Event(Keys.Screens.CHANNELS, "Screen", "Open", "Channels"));
            // The view is refreshed before the dialog shows it, and it receives the dialog once it
            // is shown.
            shareDialogView.refresh();
            PopupDialog popupDialog=PopupDialog.with(this)
                    .view(shareDialogView)
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            KaboomTracker.track(new Event(Keys.Screens.CHANNELS, "Screen", "Close", "Channels"));
                        }
                    });
            popupDialog.show();
            shareDialogView.setPopupDialog(popupDialog);
        } else {
            Toast.makeText(this, R.string.notification_message_empty, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCancelPost() {
        logger.debug("Cancelling {} items", App.get().getPhotoListAdapter().getElements().size());
        // With no photos the screen exits without confirmation, even for a text post that has a
        // title.
        if (App.get().getPhotoListAdapter().getElements().size() == 0) {
            trackCancel();
            setResult(RESULT_CANCELED);
            finish();
        } else {
            int titleColor=ContextCompat.getColor(this, R.color.section_text);
            int contentColor=ContextCompat.getColor(this, R.color.dialog_content);
            new MaterialDialog.Builder(this)
                    .title(R.string.title_dialog_discard_images)
                    .content(R.string.message_dialog_discard_images)
                    .positiveText(R.string.title_action_discard)
                    .negativeText(R.string.title_action_cancel)
                    .positiveColor(titleColor)
                    .titleColor(titleColor)
                    .negativeColor(contentColor)
                    .contentColor(contentColor)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Only the positive button discards; the negative button just closes
                            // the dialog.
                            doCancelPost();
                        }
                    })
                    .show();
        }
    }

    /**
     * The fragment is deinitialised before the shared list it shows is cleared.
     */
    private void doCancelPost() {
        PhotoPreviewFragment fragment=(PhotoPreviewFragment) getSupportFragmentManager().findFragmentByTag("create_fragment");
        if (fragment != null) {
            fragment.deInit();
        }
        App.get().getPhotoListAdapter().clear();
        trackCancel();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as an explicit cancel.
        onCancelPost();
    }

    @Override
    public void onChooseExpireOptions() {
        // The dialog starts from the current options; the choice comes back through
        // onOptionsChanged.
        ExpireDialog dialog=ExpireDialog.newInstance(expireOptions);
        dialog.show(getSupportFragmentManager(), "expire_dialog");
    }

    @Override
    public void onOptionsChanged(ExpireOptions options) {
        expireOptions=options;
        // Takes the first entry in the fragment manager's list; only the two content fragment
        // types are notified, and any other type is ignored.
        Fragment fragment=getSupportFragmentManager().getFragments().get(0);
        if (fragment instanceof PhotoPreviewFragment) {
            ((PhotoPreviewFragment) fragment).onUpdateExpireOptions();
        } else if (fragment instanceof TextMessageFragment) {
            ((TextMessageFragment) fragment).onUpdateExpireOptions();
        }
    }

    @Override
    public void onKaboomTitleChanged(String kaboomTitle) {
        // The title is kept for the post; only the photo preview fragment is told, as a caption.
        this.kaboomTitle=kaboomTitle;
        PhotoPreviewFragment fragment=(PhotoPreviewFragment) getSupportFragmentManager().findFragmentByTag("create_fragment");
        if (fragment != null) {
            fragment.onCaptionChanged(kaboomTitle);
        }
    }

    @Override
    public void onDeletePhoto(PhotoInstance instance) {
        deletePhotoInstance(instance);
    }

    @Override
    public void onAddNewPhoto(boolean fromCamera) {
        Intent intent=new Intent(this, AddContentActivity.class);
        // The action picks the camera or the gallery in AddContentActivity, and the result comes
        // back in onActivityResult.
        intent.setAction((fromCamera ? AddContentActivity.ACTION_CAMERA : AddContentActivity.ACTION_GALLERY));
        startActivityForResult(intent, AddContentActivity.REQUEST_PICK_CONTENT);
    }

}
