/*
 * Stores a few flags and a name in one private SharedPreferences file named by getPrefs. Each with
 * call builds a new wrapper around the given Context. Every getter and setter fetches the
 * preferences from that context on demand, so wrappers never hold a stale copy. Writes use apply,
 * which updates the in-memory values at once and saves to disk in the background.
 */
package com.anchorfree.kaboom.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsManager {

    public static final String KEY_NAME = "KEY_NAME";

    private Context context;


    private SettingsManager(Context context) {
        this.context = context;
    }

    public static SettingsManager with(Context context) {
        return new SettingsManager(context);
    }

    public boolean isFirstStart() {
        // Defaults to true until setFirstStart(false) has been stored.
        return getPrefs().getBoolean("first_start", true);
    }
    public void setFirstStart(boolean firstStart) {
        getPrefs().edit().putBoolean("first_start", firstStart).apply();
    }

    public void setHasFriends(boolean hasFriends) {
        getPrefs().edit().putBoolean("has_friends", hasFriends).apply();
    }

    public boolean hasFriends() {
        return getPrefs().getBoolean("has_friends", false);
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences("api.v2.1", Context.MODE_PRIVATE);
    }

    /**
     * The name is stored under the public KEY_NAME key, which other code can read directly.
     */
    public void setName(String pTrimmedName) {
        getPrefs().edit().putString(KEY_NAME, pTrimmedName).apply();
    }

    public void setFirstPostComplete() {
        getPrefs().edit().putBoolean("first_post_complete", true).apply();
    }

    /**
     * Returns the stored first_post_complete flag as is. It is false until setFirstPostComplete
     * has run, and true afterwards.
     */
    public boolean isFirstPost() {
        return getPrefs().getBoolean("first_post_complete", false);
    }

    public void setLastKaboomIsText(boolean isText) {
        getPrefs().edit().putBoolean("last_kaboom_is_text", isText).apply();
    }

    public boolean isLastKaboomIsText() {
        return getPrefs().getBoolean("last_kaboom_is_text", false);
    }
}
