/*
 * Callback that receives the trimmed, non-empty text a CommentEdit sends.
 */
package com.anchorfree.kaboom.view;

public interface CommentEditListener {
    void onCommentEntered(String message);
}
