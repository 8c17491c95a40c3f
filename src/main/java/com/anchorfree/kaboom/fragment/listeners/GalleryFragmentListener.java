/*
 * Callbacks a gallery screen uses to ask for permissions and to report closing or completion.
 */
package com.anchorfree.kaboom.fragment.listeners;

public interface GalleryFragmentListener {
    void onRequestGalleryPermissions();

    void onClosePressed();

    void onDonePressed();
}
