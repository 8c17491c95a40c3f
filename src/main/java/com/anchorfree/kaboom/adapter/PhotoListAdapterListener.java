/*
 * Callbacks for a tap on the add button and a tap on a stored photo.
 */
package com.anchorfree.kaboom.adapter;

import com.anchorfree.kaboom.PhotoInstance;

public interface PhotoListAdapterListener {

    public void onAddPhoto();
    public void onPhotoSelected(PhotoInstance pInstance);

}
