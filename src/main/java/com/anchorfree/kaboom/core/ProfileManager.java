/*
 * Keeps the user's display name and avatar in sync between the server and local storage. Each
 * public change first goes to the server through the Kaboom singleton; avatars are first uploaded
 * through UploadManager and then set by the id the upload returns. On success the listener is
 * told, an analytics event is tracked and ProfileStoreTask merges the change into the stored
 * profile; failures track an error event and call onError. The stored profile is a name in the
 * default SharedPreferences under PROFILE_NAME_KEY plus a PNG file named AVATAR_PATH_PNG in the
 * app's files directory, which loadProfileData reads back.
 */
package com.anchorfree.kaboom.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.anchorfree.kaboom.analytics.Event;
import com.anchorfree.kaboom.analytics.KaboomTracker;
import com.anchorfree.kaboom.analytics.Keys;
import com.anchorfree.kaboom.core.pojo.UserProfile;
import com.anchorfree.kaboom.core.pojo.response.UploadResponse;
import com.anchorfree.kaboom.core.upload.UploadListener;
import com.anchorfree.kaboom.core.upload.UploadManager;
import com.anchorfree.kaboom.util.image.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileManager {

    /**
     * Every background task uses this context for getFilesDir and the default SharedPreferences,
     * so it must stay valid until those tasks finish.
     */
    private Context context;
    private static final Logger logger = LoggerFactory.getLogger(ProfileManager.class);

    private ProfileManager(Context context) {
        this.context = context;
    }

    /**
     * Creates a fresh manager on each call and caches nothing, so instances share only the stored
     * files and preferences.
     */
    public static ProfileManager with(Context context) {
        return new ProfileManager(context);
    }

    /**
     * Makes two server calls in a row, the bitmap upload and then setAvatar with the id the upload
     * returns, and the listener hears only the final outcome.
     */
    public void uploadProfilePhotoBitmap(final Bitmap bitmap, final ProfileChangedListener profileChangedListener) {
        // The listener is held weakly so the pending callbacks do not keep it alive; each callback
        // checks for null and skips notifying if it was collected.
        final WeakReference<ProfileChangedListener> profileChangedListenerWeakReference = new WeakReference<ProfileChangedListener>(
                profileChangedListener);
        UploadManager.with(context).upload(bitmap, UploadManager.UPLOAD_AVATAR, new UploadListener() {
            @Override
            public void onUploadComplete(UploadResponse response) {
                logger.info("Profile photo uploaded with response {}", response);
                updateUploadedAvatar(bitmap, response, profileChangedListenerWeakReference);
            }

            @Override
            public void onUploadFailure(UploadResponse response, Throwable throwable) {
                logger.error("Failed to upload avatar photo", throwable);
                logger.info("Upload response was {}", response);
                // Upload failures are tracked with the same Error event as a failed setAvatar
                // call, so analytics cannot tell the two stages apart.
                KaboomTracker.track(new Event(Keys.Screens.MAIN, "Settings", "Change Avatar",
                                              "Error"));

                ProfileChangedListener listener = profileChangedListenerWeakReference.get();
                if (null != listener) {
                    listener.onError(throwable);
                }
            }
        });
    }

    /**
     * Registers the uploaded image's id as the avatar; the bitmap is stored locally only after the
     * server accepts it, so a failure leaves the old stored avatar in place.
     */
    private void updateUploadedAvatar(final Bitmap bitmap, final UploadResponse response,
                                      final WeakReference<ProfileChangedListener> profileChangedListenerWeakReference) {
        Kaboom.getInstance()
                .setAvatar(Long.toString(response.getId()), new Callback<Object>() {
                    @Override
                    public void success(Object o, Response response) {
                        logger.info("Profile avatar updated successfully");
                        ProfileChangedListener listener = profileChangedListenerWeakReference.get();
                        if (listener != null) {
                            listener.onPhotoUploaded(bitmap);
                        }
                        KaboomTracker.track(new Event(Keys.Screens.MAIN, "Settings",
                                                      "Change Avatar", "Success"));
                        // Passes only the avatar; any field left null in this profile is filled
                        // from the stored profile before both are rewritten.
                        new ProfileStoreTask().execute(new UserProfile(bitmap));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        logger.error("Retrofit error while updating profile avatar: {}", error);
                        KaboomTracker.track(new Event(Keys.Screens.MAIN, "Settings",
                                                      "Change Avatar", "Error"));
                        ProfileChangedListener listener = profileChangedListenerWeakReference.get();
                        if (listener != null) {
                            listener.onError(error);
                        }
                    }
                });
    }

    /**
     * Sends the new name to the server; the stored copy and the listener are updated only on
     * success, and the stored avatar is kept.
     */
    public void updateProfileName(final String name, final ProfileChangedListener profileChangedListener) {
        final WeakReference<ProfileChangedListener> listener = new WeakReference<ProfileChangedListener>(
                profileChangedListener);
        Kaboom.getInstance().setUsername(name, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                logger.info("Profile name updated successfully");
                ProfileChangedListener profileChangedListener = listener.get();
                if (profileChangedListener != null) {
                    profileChangedListener.onNameChanged(name);
                }
                KaboomTracker.track(new Event(Keys.Screens.MAIN, "Settings", "Change Name",
                                              "Success"));
                // Any avatar left null in this profile is read back from avatar.png, so the stored
                // picture survives a name change.
                new ProfileStoreTask().execute(new UserProfile(name));
            }

            @Override
            public void failure(RetrofitError error) {
                logger.error("Retrofit error while updating profile name: {}", error);
                KaboomTracker.track(new Event(Keys.Screens.MAIN, "Settings", "Change Name",
                                              "Error"));
                ProfileChangedListener profileChangedListener = listener.get();
                if (profileChangedListener != null) {
                    profileChangedListener.onError(error);
                }
            }
        });
    }

    /**
     * Sends the fixed id "-1" through setAvatar; on success the local avatar file is deleted and
     * the listener gets onPhotoUploaded(null). No analytics event is tracked on either path.
     */
    public void removeAvatar(final ProfileChangedListener profileChangedListener) {
        final WeakReference<ProfileChangedListener> listener = new WeakReference<ProfileChangedListener>(
                profileChangedListener);
        Kaboom.getInstance().setAvatar("-1", new Callback<Object>() {

            @Override
            public void success(Object o, Response response) {
                ProfileChangedListener profileChangedListener = listener.get();
                // The deletion is started before the listener is told but runs as a separate task,
                // so the file may still exist when onPhotoUploaded(null) is called.
                new ProfileImageRemoveTask().execute();
                if (profileChangedListener != null) {
                    profileChangedListener.onPhotoUploaded(null);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                ProfileChangedListener profileChangedListener = listener.get();
                if (profileChangedListener != null) {
                    profileChangedListener.onError(retrofitError);
                }
            }
        });
    }

    /**
     * Loads the stored profile in ProfileRetrieveTask and hands it to the listener from
     * onPostExecute; a null listener receives nothing.
     */
    public void retrieveProfile(ProfileRetrieveListener listener) {
        new ProfileRetrieveTask().execute(listener);
    }

    /**
     * Builds a profile from storage and leaves absent fields unset: an empty or missing name is
     * skipped, and a missing or undecodable avatar.png makes decodeFile return null, so no avatar
     * is set.
     */
    private UserProfile loadProfileData(Context context) {
        UserProfile profile = new UserProfile();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String name = preferences.getString(PROFILE_NAME_KEY, null);
        if (!TextUtils.isEmpty(name)) {
            profile.setName(name);
        }
        File resultFile = new File(context.getFilesDir(), AVATAR_PATH_PNG);
        Bitmap bitmap = BitmapFactory.decodeFile(resultFile.getAbsolutePath());
        if (null != bitmap) {
            profile.setAvatar(bitmap);
        }
        return profile;
    }

    /**
     * Preference key for the stored name, used by both the read and the write in this class.
     */
    public static final String PROFILE_NAME_KEY = "profile_name";

    /**
     * Merges a partial profile into storage: null fields are filled from loadProfileData, then the
     * avatar PNG is rewritten and the name is saved.
     */
    private class ProfileStoreTask extends AsyncTask<UserProfile, Void, Void> {

        @Override
        protected Void doInBackground(UserProfile... profiles) {
            // Only the first argument is stored; any extra profiles passed to execute are ignored.
            UserProfile profile = profiles[0];

            if (profile == null) {
                logger.error("Unable to store profile: it has null value");
                return null;
            } else {
                // Example: if the passed profile has the name "Ann" and a null avatar, the current
                // avatar.png is decoded here and written back unchanged next to the new name.
                UserProfile oldProfile = loadProfileData(context);
                if (profile.getName() == null) {
                    profile.setName(oldProfile.getName());
                }
                if (profile.getAvatar() == null) {
                    profile.setAvatar(oldProfile.getAvatar());
                }

                File resultFile = new File(context.getFilesDir(), AVATAR_PATH_PNG);
                Bitmap bitmap = profile.getAvatar();

                try {
                    if (!resultFile.exists()) {
                        boolean result = resultFile.createNewFile();
                        logger.info("File not exists. File is now created: {}", result);
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(resultFile);
                    // PNG is lossless, so the quality value of 100 has no effect; any exception
                    // here is only logged, and the name is still saved below.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (Exception e) {
                    logger.error("Error saving avatar", e);
                }

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                        context);
                // apply writes the preference to disk asynchronously and does not report failure.
                preferences.edit().putString(PROFILE_NAME_KEY, profile.getName()).apply();

                logger.debug("Profile stored");
            }

            return null;
        }
    }

    private class ProfileRetrieveTask
            extends AsyncTask<ProfileRetrieveListener, Void, UserProfile> {

        /**
         * Starts as an empty profile, so a cancelled task returns it instead of null.
         */
        private UserProfile profile;
        private ProfileRetrieveListener listener;

        private ProfileRetrieveTask() {
            profile = new UserProfile();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected UserProfile doInBackground(ProfileRetrieveListener... params) {
            // Keeps the listener for onPostExecute; only the first argument is used.
            listener = params[0];
            return isCancelled() ? profile : (profile = loadProfileData(context));
        }

        @Override
        protected void onPostExecute(UserProfile userProfile) {
            super.onPostExecute(userProfile);
            if (listener != null) {
                listener.onProfileRetrieved(userProfile);
            }
        }
    }

    /**
     * Deletes the stored avatar file; the delete result is ignored, so a missing file is not
     * treated as an error.
     */
    private class ProfileImageRemoveTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            File resultFile = new File(context.getFilesDir(), AVATAR_PATH_PNG);
            resultFile.delete();

            return null;
        }
    }

    /**
     * Avatar file name inside getFilesDir, shared by the load, store and remove paths.
     */
    public static final String AVATAR_PATH_PNG = "avatar.png";
}
