/*
 * Holds the shortlink string that Gson reads from the shortlink field of a response.
 */
package com.anchorfree.kaboom.core.pojo.response;

import com.google.gson.annotations.SerializedName;

public class PostResponse {

    @SerializedName("shortlink")
    private String shortlink;

    public String getShortlink() {
        return shortlink;
    }

    public void setShortlink(String shortlink) {
        this.shortlink = shortlink;
    }
}
