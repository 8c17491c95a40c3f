/*
 * Checks the app's message rules directly on plain objects: expiry options, how post and send
 * requests serialize, which text each server result maps to and which result counts as expired,
 * how push data becomes a notification, and how remaining time and user lists are formatted.
 * String expectations are read from the app's resources through the Robolectric context, so they
 * follow the resource values rather than fixed wording. Only the last test starts Backend, because
 * it needs this device's user id. The friend and push helpers build the inputs that several tests
 * share.
 */
package com.anchorfree.kaboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.anchorfree.kaboom.core.Kaboom;
import com.anchorfree.kaboom.core.pojo.Friend;
import com.anchorfree.kaboom.core.pojo.PostItem;
import com.anchorfree.kaboom.core.pojo.User;
import com.anchorfree.kaboom.core.pojo.request.PostRequest;
import com.anchorfree.kaboom.core.pojo.request.SendRequest;
import com.anchorfree.kaboom.core.pojo.response.BasicResponse;
import com.anchorfree.kaboom.core.task.UploadTask;
import com.anchorfree.kaboom.gcm.pojo.KaboomNotification;
import com.anchorfree.kaboom.util.ExpireOptions;
import com.anchorfree.kaboom.util.KaboomUrl;
import com.anchorfree.kaboom.util.KaboomUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {

    /**
     * The Robolectric application resolves R.string ids, so each expected text comes from the same
     * resources the code under test reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void expireOptionsHoldOneLimit() {
        ExpireOptions time = ExpireOptions.time(2, TimeUnit.HOURS);
        assertTrue(time.hasTimeLimit());
        assertFalse(time.hasViewLimit());
        // Two hours is 2 × 60 × 60 × 1000 = 7200000, so getAbsoluteTime reports milliseconds.
        assertEquals(7200000, time.getAbsoluteTime());
        ExpireOptions views = ExpireOptions.view(3);
        assertFalse(views.hasTimeLimit());
        assertTrue(views.hasViewLimit());
    }

    @Test
    public void postRequestCarriesTrimmedTextOneLimitAndPhotoIdsInOrder() throws Exception {
        List<PhotoInstance> photos = new ArrayList<>();
        // The ids are in descending order (9, then 4), so a result of [9,4] shows the request
        // keeps list order and does not sort.
        for (long id : new long[]{9, 4}) {
            UploadTask task = new UploadTask(null, null);
            // UploadTask is built with null arguments and never uploads, so its id field is
            // written by reflection to give each photo a known id.
            Field field = UploadTask.class.getDeclaredField("id");
            field.setAccessible(true);
            field.set(task, id);
            PhotoInstance photo = new PhotoInstance();
            photo.setUploadTask(task);
            photos.add(photo);
        }
        PostRequest timed = PostRequest.from("  hi  ", photos, ExpireOptions.time(5, TimeUnit.MINUTES));
        // "  hi  " is trimmed to "hi" and five minutes becomes a ttl of 300000 ms; no view_limit
        // key appears because Gson leaves out null fields by default.
        assertEquals("{\"text\":\"hi\",\"ttl\":300000,\"photos\":[9,4]}", new Gson().toJson(timed));
        PostRequest viewed = PostRequest.from("", Collections.<PhotoInstance>emptyList(), ExpireOptions.view(2));
        // Empty text yields no text key at all, and a view limit yields no ttl key, but an empty
        // photo list still serializes as [].
        assertEquals("{\"view_limit\":2,\"photos\":[]}", new Gson().toJson(viewed));
    }

    @Test
    public void sendRequestTakesTheShortlinkOfAPostLinkAndJoinsFriendIds() {
        List<Friend> friends = Arrays.asList(friend(3, "a"), friend(7, "b"), friend(12, "c"));
        // The shortlink is turned into a post link, and create has to recover "Ab12" from that
        // link.
        SendRequest request = SendRequest.create(KaboomUrl.postFromShortlink("Ab12"), friends);
        assertEquals("Ab12", request.getShortlink());
        // Friend user ids are joined in list order with bare commas: 3, 7 and 12 become "3,7,12".
        assertEquals("3,7,12", request.getUserIds());
        // A link that is not in the app's post-link form gives null instead of a request, and so
        // does an empty friend list.
        assertNull(SendRequest.create("https://example.com/post/Ab12", friends));
        assertNull(SendRequest.create(KaboomUrl.postFromShortlink("Ab12"), Collections.<Friend>emptyList()));
    }

    @Test
    public void resultsAreExplainedAndOnlyTimeCountsAsExpired() {
        // Each row pairs a server result code with the text it should be explained as; an unknown
        // code such as "OTHER" comes back unchanged.
        String[][] cases = {
                {BasicResponse.TIME_EXCEED, context.getString(R.string.post_is_expired)},
                {BasicResponse.DELETED, context.getString(R.string.post_is_deleted)},
                {BasicResponse.NOT_FOUND, context.getString(R.string.post_404)},
                {BasicResponse.VIEW_EXCEED, context.getString(R.string.post_exceed)},
                {"OTHER", "OTHER"}};
        for (String[] item : cases) {
            BasicResponse response = new BasicResponse();
            response.setResult(item[0]);
            assertEquals(item[1], response.getResultExplained(context));
            // Only TIME_EXCEED counts as expired; VIEW_EXCEED, DELETED, NOT_FOUND and unknown
            // codes do not.
            assertEquals(item[0].equals(BasicResponse.TIME_EXCEED), response.isExpired());
        }
    }

    @Test
    public void notificationsAreParsedByEvent() {
        // A new post with an empty author name falls back to the anonymous title and the generic
        // "sent" message, and it is shown.
        KaboomNotification post = KaboomNotification.fromRawNotification(context, "s", push("new_post", "", null));
        assertEquals(context.getString(R.string.message_anonymous_kaboomer), post.getTitle());
        assertEquals(context.getString(R.string.message_sent_kaboom), post.getMessage());
        assertTrue(post.isVisible());

        // A comment keeps its empty author as the title and uses the pushed content as the
        // message.
        KaboomNotification comment = KaboomNotification.fromRawNotification(context, "s", push("new_comment", "", "wow"));
        assertEquals("", comment.getTitle());
        assertEquals("wow", comment.getMessage());
        assertTrue(comment.isComment());

        // A friend event is parsed but hidden, and is grouped under EVENT_FRIEND.
        KaboomNotification friend = KaboomNotification.fromRawNotification(context, "s", push("new_friend", "Ann", null));
        assertFalse(friend.isVisible());
        assertEquals(KaboomNotification.EVENT_FRIEND, friend.getGroup());
        // An unrecognised event, or a bundle with no event at all, gives null instead of a
        // notification.
        assertNull(KaboomNotification.fromRawNotification(context, "s", push("promo", "Ann", null)));
        assertNull(KaboomNotification.fromRawNotification(context, "s", new Bundle()));
    }

    @Test
    public void timeLeftShowsTheLargestUnit() {
        // 90061000 ms is 1 day 1 h 1 min 1 s; only the largest unit is kept, and the plural "days"
        // is used even for one.
        assertEquals("1 days", KaboomUtils.getTimeRemainingMajor(context, 90061000));
        assertEquals("3 h", KaboomUtils.getTimeRemainingMajor(context, 3 * 3600000 + 5000));
        assertEquals("2 min", KaboomUtils.getTimeRemainingMajor(context, 150000));
        // 9999 ms shows as 9 s, so the smaller unit is dropped rather than rounded up.
        assertEquals("9 s", KaboomUtils.getTimeRemainingMajor(context, 9999));
        // Below one second, the value is shown in milliseconds.
        assertEquals("500 ms", KaboomUtils.getTimeRemainingMajor(context, 500));
    }

    @Test
    public void usernamesShowThreeAndCountTheRest() throws Exception {
        List<User> users = new ArrayList<>();
        for (String name : new String[]{"A", "B", "C", "D", "E"}) {
            // Every user gets id 1 because only the names affect the formatted list.
            users.add(friend(1, name).getUser());
        }
        assertEquals("A", KaboomUtils.getUsernames(context, users.subList(0, 1)));
        assertEquals("A, B, C", KaboomUtils.getUsernames(context, users.subList(0, 3)));
        // Five names show the first three, then a count of the rest: "and 2 more".
        assertEquals("A, B, C and 2 more", KaboomUtils.getUsernames(context, users));
    }

    @Test
    public void postIsMineComparesTheAuthorWithThisUser() throws Exception {
        // Starting Backend gives Kaboom a user id to compare post authors with.
        Backend.start();
        int me = Kaboom.getInstance().id();
        // The posts carry nothing but an author id, so the check can rest only on that id matching
        // Kaboom's id.
        PostItem mine = new Gson().fromJson("{\"author\":{\"id\":" + me + "}}", PostItem.class);
        PostItem theirs = new Gson().fromJson("{\"author\":{\"id\":" + (me + 1) + "}}", PostItem.class);
        assertTrue(KaboomUtils.postIsMine(mine));
        assertFalse(KaboomUtils.postIsMine(theirs));
        // A null post counts as not mine instead of throwing.
        assertFalse(KaboomUtils.postIsMine(null));
    }

    /**
     * friend is package-visible rather than private, so other tests in this package can build
     * users with it; every user gets the same placeholder avatar path.
     */
    static Friend friend(int id, String name) {
        User user = new User();
        user.setId(id);
        user.setName(name);
        user.setAvatar("/placeholder_avatar");
        Friend friend = new Friend();
        friend.setUser(user);
        return friend;
    }

    /**
     * push builds the data bundle a push carries, always with shortlink "abc"; a null author or
     * content is stored as a null value, not left out.
     */
    private static Bundle push(String event, String author, String content) {
        Bundle data = new Bundle();
        data.putString("event", event);
        data.putString("authorName", author);
        data.putString("content", content);
        data.putString("shortlink", "abc");
        return data;
    }
}
