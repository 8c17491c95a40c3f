/*
 * Callbacks through which a camera screen passes captured photos, permission requests and
 * navigation choices to its host.
 */
package com.anchorfree.kaboom.fragment.listeners;

import java.io.File;

public interface CameraFragmentListener {
    void onChangeToGallery();

    void onChangeToMessage();

    void onNewPhotoCaptured(File file);

    void onRequestCameraPermissions();

    void onOpenNavigation();

    void onCreateKaboom();
}
