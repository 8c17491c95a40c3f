/*
 * Helpers for post screens. They format a remaining time by its largest unit, check whether a post
 * belongs to the current user, and join up to three user names with a count of the rest.
 */
package com.anchorfree.kaboom.util;

import android.content.Context;

import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.core.Kaboom;
import com.anchorfree.kaboom.core.pojo.PostItem;
import com.anchorfree.kaboom.core.pojo.User;

import java.util.List;

public class KaboomUtils {
    public static String getTimeRemainingMajor(Context context, long timeLimitMillis) {
        // Each unit is taken modulo the next larger one, and only the largest non-zero unit is
        // shown. For example, 90,061,000 ms is 1 day, 1 hour, 1 minute and 1 second, so only the
        // time_days string with 1 is returned.
        int seconds = (int) (timeLimitMillis / 1000) % 60;
        int minutes = (int) ((timeLimitMillis / (1000 * 60)) % 60);
        int hours = (int) ((timeLimitMillis / (1000 * 60 * 60)) % 24);
        int days = (int) ((timeLimitMillis / (1000 * 60 * 60 * 24)));

        String remain;
        if (days > 0) {
            remain = context.getString(R.string.time_days, days);
        } else if (hours > 0) {
            remain = context.getString(R.string.time_hours, hours);
        } else if (minutes > 0) {
            remain = context.getString(R.string.time_minutes, minutes);
        } else if (seconds > 0) {
            remain = context.getString(R.string.time_seconds, seconds);
        } else {
            // Reached for values under one second, including zero and negative values; the raw
            // millisecond count is shown.
            remain = context.getString(R.string.time_millis, timeLimitMillis);
        }
        return remain;
    }

    public static String formatTimerTextForPost(PostItem postItem) {
        return "";
    }

    public static boolean postIsMine(PostItem postItem) {
        // A null post gives false; otherwise the post author's ID is compared with the logged-in
        // ID from Kaboom.
        return postItem != null && postItem.getAuthor().getId() == Kaboom.getInstance().id();
    }

    /**
     * An empty list throws StringIndexOutOfBoundsException, because the loop adds nothing and
     * substring then gets an end index of -2.
     */
    public static String getUsernames(Context context, List<User> users) {
        String result;
        if (users.size() == 1) {
            result = users.get(0).getName();
        } else {
            String name = "";
            int i = 0;
            // Example: five users give the first three names joined by commas, then and_more_users
            // with the remaining count of 2.
            while (i < Math.min(3, users.size())) {
                name += users.get(i).getName() + ", ";
                i++;
            }
            // Drops the comma and space left after the last name.
            result = name.substring(0, name.length() - 2);
            if (users.size() > i) {
                result = context.getString(R.string.and_more_users, result, users.size() - i);
            }
        }
        return result;
    }
}
