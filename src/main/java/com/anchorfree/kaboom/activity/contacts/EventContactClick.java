/*
 * Carries the friend whose row was clicked, posted through EventBus by ContactsViewHolder.
 */
package com.anchorfree.kaboom.activity.contacts;

import com.anchorfree.kaboom.core.pojo.Friend;

public class EventContactClick {

    private final Friend mFriend;

    public EventContactClick(Friend pFriend) {
        mFriend = pFriend;
    }

    public Friend getFriend() {
        return mFriend;
    }
}
