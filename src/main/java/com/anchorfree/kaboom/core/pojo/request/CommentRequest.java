package com.anchorfree.kaboom.core.pojo.request;

/**
 * Body of a new comment.
 */
public class CommentRequest {

    private String text;

    public CommentRequest(String text) {
        this.text = text;
    }
}
