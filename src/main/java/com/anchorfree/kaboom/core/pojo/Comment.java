package com.anchorfree.kaboom.core.pojo;

/**
 * One comment on a post, with its author.
 */
public class Comment {

    private String text;
    private User author;

    public String getText() {
        return text;
    }

    public User getAuthor() {
        return author;
    }
}
