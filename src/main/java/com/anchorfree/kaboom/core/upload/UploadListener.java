/*
 * Callback pair through which an image upload reports success, or failure with a cause, along with
 * the upload's response.
 */
package com.anchorfree.kaboom.core.upload;

import com.anchorfree.kaboom.core.pojo.response.UploadResponse;

public interface UploadListener {
    void onUploadComplete(UploadResponse response);
    void onUploadFailure(UploadResponse response, Throwable throwable);
}
