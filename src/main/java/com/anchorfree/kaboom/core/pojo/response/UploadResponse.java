package com.anchorfree.kaboom.core.pojo.response;

/**
 * An upload slot: the id that a post or avatar refers to, and the URL that takes the bytes by PUT.
 */
public class UploadResponse {

    private long id;
    private String url;

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "UploadResponse{" +
                "id=" + id +
                ", url='" + url + '\'' +
                '}';
    }
}
