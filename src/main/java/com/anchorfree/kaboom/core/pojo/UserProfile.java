package com.anchorfree.kaboom.core.pojo;

import android.graphics.Bitmap;

/**
 * This user's own name and avatar as kept on the device; either may be null.
 */
public class UserProfile {

    private String name;
    private Bitmap avatar;

    public UserProfile() {
    }

    public UserProfile(Bitmap avatar) {
        this.avatar = avatar;
    }

    public UserProfile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getAvatar() {
        return avatar;
    }

    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
    }
}
