package com.anchorfree.kaboom.core.pojo.response;

import com.anchorfree.kaboom.core.pojo.Comment;

import java.util.List;

public class CommentsResponse extends BasicResponse {

    private List<Comment> comments;

    public List<Comment> getComments() {
        return comments;
    }
}
