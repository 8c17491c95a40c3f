/*
 * Turns a message containing a post link and a list of friends into a request carrying the link's
 * shortlink and the friends' user ids joined by commas.
 */
package com.anchorfree.kaboom.core.pojo.request;

import android.text.TextUtils;

import com.anchorfree.kaboom.core.pojo.Friend;
import com.anchorfree.kaboom.util.KaboomUrl;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SendRequest {

    public SendRequest(String pShortlink, String pUserIds) {
        shortlink = pShortlink;
        userIds = pUserIds;
    }

    @SerializedName("users")
    private String userIds;

    @SerializedName("shortlink")
    private String shortlink;

    public String getUserIds() {
        return userIds;
    }

    public String getShortlink() {
        return shortlink;
    }

    public static SendRequest create(String pMessage, List<Friend> pFriends) {
        // The host is quoted so its dots match literally; find() allows text before the link, and
        // (.+)$ captures everything after /post/ to the end, which must lie on the same line.
        Pattern lPattern = Pattern.compile(Pattern.quote(KaboomUrl.HOST_ADDR) + "/post/(.+)$");
        Matcher lMatcher = lPattern.matcher(pMessage);
        boolean lFound = lMatcher.find();
        SendRequest lSendRequest = null;
        // Returns null when no link is found or the friend list is empty; for example, friends
        // with ids 3 and 7 give users "3,7".
        if (lFound && pFriends.size() > 0) {
            String lShortlink = lMatcher.group(1);
            List<Integer> lUserIds = new ArrayList<Integer>();
            for (Friend lFriend : pFriends) {
                lUserIds.add(lFriend.getUser().getId());
            }
            lSendRequest = new SendRequest(lShortlink, TextUtils.join(",", lUserIds));
        }

        return lSendRequest;
    }
}
