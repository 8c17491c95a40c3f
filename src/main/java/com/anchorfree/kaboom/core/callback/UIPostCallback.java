/*
 * Wraps a PostCallback so each result is re-posted to a Handler's thread, by default the main
 * thread, instead of running on the caller's thread.
 */
package com.anchorfree.kaboom.core.callback;

import android.os.Handler;
import android.os.Looper;

import com.anchorfree.kaboom.core.pojo.response.PostResponse;

public class UIPostCallback implements PostCallback {

    private final PostCallback origin;
    private final Handler handler;

    public UIPostCallback(PostCallback origin, Handler handler) {
        this.origin = origin;
        this.handler = handler;
    }

    /**
     * Uses the main looper, so origin runs on the UI thread.
     */
    public UIPostCallback(PostCallback origin) {
        this.origin = origin;
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onSuccess(final PostResponse response) {
        // Posting queues the call, so origin runs later even when this is invoked on the handler's
        // own thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                origin.onSuccess(response);
            }
        });
    }

    @Override
    public void onFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                origin.onFailed();
            }
        });
    }
}
