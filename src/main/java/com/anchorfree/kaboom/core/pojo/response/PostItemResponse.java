/*
 * Adds a PostItem to the result code inherited from BasicResponse, so one response object carries
 * both.
 */
package com.anchorfree.kaboom.core.pojo.response;

import com.anchorfree.kaboom.core.pojo.PostItem;

public class PostItemResponse extends BasicResponse {

    private PostItem post;

    public PostItem getPost() {
        return post;
    }

    public void setPost(PostItem post) {
        this.post = post;
    }
}
