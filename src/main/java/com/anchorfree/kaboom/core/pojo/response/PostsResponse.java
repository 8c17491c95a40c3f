package com.anchorfree.kaboom.core.pojo.response;

import com.anchorfree.kaboom.core.pojo.PostItem;

import java.util.List;

public class PostsResponse extends BasicResponse {

    private List<PostItem> posts;

    public List<PostItem> getPosts() {
        return posts;
    }
}
