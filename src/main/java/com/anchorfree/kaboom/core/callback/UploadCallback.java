/*
 * Reports upload progress and the final result for a given file.
 */
package com.anchorfree.kaboom.core.callback;

import java.io.File;

public interface UploadCallback {
    void onProgress(float progress);
    void onSuccess(long id, File file);
    void onFailure(File file);
}
