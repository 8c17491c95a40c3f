package com.anchorfree.kaboom.core.pojo;

import java.util.List;

/**
 * A post as the server returns it. Times are in milliseconds; expireTime is 0 until the timer of a
 * timed post starts on its first open, and viewLimit is 0 for a post without a view limit.
 */
public class PostItem {

    private String shortlink;
    private String text;
    private User author;
    private List<User> readers;
    private List<PhotoItem> photos;
    private List<Comment> comments;
    private long createTime;
    private long openTime;
    private long expireTime;
    private int viewCount;
    private int viewLimit;
    private int viewRemaining;
    private boolean read;

    public String getShortlink() {
        return shortlink;
    }

    public String getText() {
        return text;
    }

    public User getAuthor() {
        return author;
    }

    public List<User> getReaders() {
        return readers;
    }

    public List<PhotoItem> getPhotos() {
        return photos;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getOpenTime() {
        return openTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getViewLimit() {
        return viewLimit;
    }

    public int getViewRemaining() {
        return viewRemaining;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
