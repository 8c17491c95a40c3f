/*
 * Tracks which friends are chosen in a contact list, keeping them in selection order. In MULTIPLE
 * mode select toggles a friend in or out; in SINGLE mode it empties the list first, so at most one
 * friend stays chosen.
 */
package com.anchorfree.kaboom.activity.contacts;

import com.anchorfree.kaboom.core.pojo.Friend;

import java.util.ArrayList;
import java.util.List;

public class ContactSelector {

    private List<Friend> mFriendList;
    private MODE mMODE;

    public ContactSelector(MODE pMODE) {

        mMODE = pMODE;
        mFriendList = new ArrayList<>();
    }

    public boolean isSingle() {
        return mMODE.equals(MODE.SINGLE);
    }

    public List<Friend> getFriends() {
        return mFriendList;
    }

    public boolean isSelected(Friend pFriend) {
        return mFriendList.contains(pFriend);
    }

    /**
     * In SINGLE mode the clear runs before the contains check, so selecting the friend already
     * chosen finds an empty list and adds it back: it stays selected rather than being toggled
     * off.
     */
    public void select(Friend pFriend) {
        if (mMODE.equals(MODE.SINGLE)) {
            mFriendList.clear();
        }

        if (mFriendList.contains(pFriend)) {
            mFriendList.remove(pFriend);
        } else {
            mFriendList.add(pFriend);
        }
    }

    public enum MODE {
        SINGLE, MULTIPLE
    }
}
