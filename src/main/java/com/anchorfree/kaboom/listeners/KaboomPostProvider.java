/*
 * Callbacks for composing a post: adding or deleting photos, editing the title, choosing an
 * expiry, and sending or cancelling the post.
 */
package com.anchorfree.kaboom.listeners;

import com.anchorfree.kaboom.PhotoInstance;
import com.anchorfree.kaboom.util.ExpireOptions;

public interface KaboomPostProvider {

    void onAddNewPhoto(
            boolean fromCamera);

    void onChooseExpireOptions();

    void sendPostComplete(ExpireOptions expireOptions, String kaboomTitle);

    void onDeletePhoto(PhotoInstance photoInstance);

    void onKaboomTitleChanged(String message);

    void onCancelPost();

    void onSendPost();

}
