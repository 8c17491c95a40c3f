/*
 * Receives the profile that ProfileManager.retrieveProfile loads from local storage.
 */
package com.anchorfree.kaboom.core;

import com.anchorfree.kaboom.core.pojo.UserProfile;

public interface ProfileRetrieveListener {
    void onProfileRetrieved(UserProfile profile);
}
