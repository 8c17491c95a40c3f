/*
 * Parses a GCM data bundle into a notification with a title, message, group and short link. The
 * bundle's event value selects the group. New posts and new comments get a title and a message,
 * with string-resource fallbacks when the author or the content is missing. Friend and delete
 * events carry only their group. Any other event value, including a missing one, yields null, and
 * isVisible later limits system notifications to the two groups that have text.
 */
package com.anchorfree.kaboom.gcm.pojo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.anchorfree.kaboom.R;

public class KaboomNotification {

    /**
     * Values expected under the bundle's event key; each matched value also becomes the
     * notification's group.
     */
    public static final String EVENT_FRIEND = "new_friend";
    public static final String EVENT_MESSAGE = "new_post";
    public static final String EVENT_COMMENT = "new_comment";
    public static final String EVENT_DELETE = "post_delete";
    /**
     * Bundle keys for the post's short link and for the event type.
     */
    public static final String BUNDLE_KEY_SHORTLINK = "shortlink";
    public static final String BUNDLE_KEY_EVENT = "event";
    private String title;
    private String message;
    /**
     * Sender passed in by the GCM listener, kept alongside the payload.
     */
    private String from;
    private String group;
    private String shortlink;

    public String getShortlink() {
        return shortlink;
    }

    public void setShortlink(String shortlink) {
        this.shortlink = shortlink;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * data must not be null. Missing keys read back as null, so a bundle without a short link
     * leaves shortlink null.
     */
    public static KaboomNotification fromRawNotification(Context context, String from, Bundle data) {
        KaboomNotification notification = new KaboomNotification();
        notification.from = from;
        notification.shortlink = data.getString(BUNDLE_KEY_SHORTLINK);
        String event = data.getString(BUNDLE_KEY_EVENT);
        if (EVENT_MESSAGE.equals(event)) {
            String userName = data.getString("authorName");
            String content = data.getString("content");
            // Empty or missing content falls back to the message_sent_kaboom string, and an empty
            // or missing author falls back to message_anonymous_kaboomer.
            if (TextUtils.isEmpty(content)) {
                content = context.getString(R.string.message_sent_kaboom);
            }
            if (TextUtils.isEmpty(userName)) {
                userName = context.getString(R.string.message_anonymous_kaboomer);
            }
            notification.title = userName;
            notification.message = content;
            notification.group = EVENT_MESSAGE;
        } else if (EVENT_COMMENT.equals(event)) {
            String userName = data.getString("authorName");
            String content = data.getString("content");
            if (TextUtils.isEmpty(content)) {
                content = context.getString(R.string.message_commented_kaboom);
            }
            notification.message = content;
            // Unlike the post branch, only a null author falls back here; an empty author name
            // stays empty and becomes an empty title.
            if (userName == null) {
                userName = context.getString(R.string.message_anonymous_comment);
            }
            notification.title = userName;
            notification.group = EVENT_COMMENT;
        } else if (EVENT_FRIEND.equals(event)) {
            notification.group = EVENT_FRIEND;
        } else if (EVENT_DELETE.equals(event)) {
            notification.group = EVENT_DELETE;
        } else {
            // Unknown or missing event; the caller drops null results.
            notification = null;
        }
        return notification;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getGroup() {
        return group;
    }

    public boolean isComment() {
        return EVENT_COMMENT.equals(group);
    }

    /**
     * True for new posts and new comments, the only groups that get a title and a message.
     */
    public boolean isVisible() {
        return EVENT_COMMENT.equals(group) || EVENT_MESSAGE.equals(group);
    }
}
