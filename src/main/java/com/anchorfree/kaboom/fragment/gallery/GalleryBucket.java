/*
 * Holds one album row for the gallery: display name, preview image URI, photo count, and whether
 * it is the combined entry for all photos, whose flag is set directly as there is no setter.
 */
package com.anchorfree.kaboom.fragment.gallery;

import android.net.Uri;

public class GalleryBucket {
    private String mName;
    private Uri mPreview;
    private int mPhotos;
    public boolean mIsAll;

    public boolean isAll() {
        return mIsAll;
    }

    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public Uri getPreview() {
        return mPreview;
    }

    public void setPreview(Uri pPreview) {
        mPreview = pPreview;
    }

    public int getPhotos() {
        return mPhotos;
    }

    public void setPhotos(int pPhotos) {
        mPhotos = pPhotos;
    }
}
