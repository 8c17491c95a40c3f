/*
 * Reports whether a post request succeeded, with its response on success.
 */
package com.anchorfree.kaboom.core.callback;

import com.anchorfree.kaboom.core.pojo.response.PostResponse;

public interface PostCallback {
    void onSuccess(PostResponse response);
    void onFailed();
}
