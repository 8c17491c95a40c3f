package com.anchorfree.kaboom.core.pojo.response;

import com.anchorfree.kaboom.core.pojo.Friend;

import java.util.List;

public class FriendsResponse extends BasicResponse {

    private List<Friend> friends;

    public List<Friend> getFriends() {
        return friends;
    }
}
