package com.anchorfree.kaboom.core;

import android.graphics.Bitmap;

/**
 * Results of ProfileManager's server calls; a null bitmap means the avatar was removed.
 */
public interface ProfileChangedListener {
    void onPhotoUploaded(Bitmap photoBitmap);
    void onNameChanged(String name);
    void onError(Throwable throwable);
}
