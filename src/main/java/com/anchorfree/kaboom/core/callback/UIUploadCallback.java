/*
 * Wraps an UploadCallback so progress, success and failure are each re-posted to a Handler's
 * thread, by default the main thread, and keep their order of arrival.
 */
package com.anchorfree.kaboom.core.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class UIUploadCallback implements UploadCallback {

    private final UploadCallback origin;
    private final Handler handler;

    public UIUploadCallback(UploadCallback origin, Handler handler) {
        this.origin = origin;
        this.handler = handler;
    }

    /**
     * Binds to the main looper, so origin is always called on the UI thread.
     */
    public UIUploadCallback(UploadCallback origin) {
        this.origin = origin;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Each progress update becomes its own queued message, so frequent updates all reach origin
     * and none are merged.
     */
    @Override
    public void onProgress(final float progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                origin.onProgress(progress);
            }
        });
    }

    @Override
    public void onSuccess(final long id, final File file) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                origin.onSuccess(id, file);
            }
        });
    }

    @Override
    public void onFailure(final File file) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                origin.onFailure(file);
            }
        });
    }
}
