/*
 * Callbacks for when the gallery adds or removes a selected photo.
 */
package com.anchorfree.kaboom.adapter;

import com.anchorfree.kaboom.PhotoInstance;

public interface GalleryAdapterListener {

    void onRemovePhotoInstance(PhotoInstance photoInstance);
    void onSelectPhotoInstance(PhotoInstance photoInstance);
}
