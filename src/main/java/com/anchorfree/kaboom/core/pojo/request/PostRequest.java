/*
 * Builds the request object for a new post from trimmed text, expiry options and the ids of
 * uploaded photos; Gson serializes each field under the name in its annotation.
 */
package com.anchorfree.kaboom.core.pojo.request;

import android.text.TextUtils;

import com.anchorfree.kaboom.PhotoInstance;
import com.anchorfree.kaboom.util.ExpireOptions;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PostRequest {

    @SerializedName("text")
    private String text;

    @SerializedName("ttl")
    private Long ttl;

    @SerializedName("view_limit")
    private Long viewLimit;

    @SerializedName("photos")
    private List<Long> photos;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Long getTtl() {
        return ttl;
    }

    public void setTtl(Long ttl) {
        this.ttl = ttl;
    }

    public Long getViewLimit() {
        return viewLimit;
    }

    public void setViewLimit(Long viewLimit) {
        this.viewLimit = viewLimit;
    }

    public List<Long> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Long> photos) {
        this.photos = photos;
    }

    public static PostRequest from(String text, List<PhotoInstance> uploads, ExpireOptions options) {
        PostRequest request = new PostRequest();

        // Null or empty text leaves the field null; whitespace-only text passes this check and is
        // trimmed to an empty string.
        if (!TextUtils.isEmpty(text))
            request.setText(text.trim());

        // Each limit is set only when the options enable it, otherwise its field stays null.
        if (options.hasTimeLimit())
            request.setTtl(options.getAbsoluteTime());

        if (options.hasViewLimit())
            request.setViewLimit(options.getViewLimit());

        // Photo ids keep the order of uploads; an UploadTask's id stays null until that task has
        // succeeded, so the uploads passed here are expected to be finished.
        request.setPhotos(new ArrayList<Long>(uploads.size()));
        for (PhotoInstance upload : uploads) {
            request.getPhotos().add(upload.getUploadTask().getId());
        }

        return request;
    }
}
