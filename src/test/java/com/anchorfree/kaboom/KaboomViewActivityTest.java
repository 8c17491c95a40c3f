/*
 * Drives the post viewer screen, opened by shortlink, against posts created through Backend as
 * other users. Setup fixes two ids: the test's own user from Kaboom, and an author 21 above it who
 * gets a display name, so the author's posts read as someone else's while posts by me show the
 * share menu. The tests cover how text, timer, photos and comments render, and the reason shown
 * when a post is missing, deleted or over its view limit. They also cover reloads on timer expiry
 * and on local push broadcasts, answers that come back after the screen is destroyed, and sending
 * and copying comments.
 */
package com.anchorfree.kaboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.anchorfree.kaboom.activity.KaboomViewActivity;
import com.anchorfree.kaboom.activity.PhotoViewActivity;
import com.anchorfree.kaboom.core.Kaboom;
import com.anchorfree.kaboom.fragment.KaboomViewFragment;
import com.anchorfree.kaboom.gcm.GCMHelper;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class KaboomViewActivityTest {

    private int me;
    private int author;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        me = Kaboom.getInstance().id();
        // Offsetting from the own id gives an author distinct from me; me + 22 later stands for a
        // third viewer in the same way.
        author = me + 21;
        Backend.call(author, "POST", "/profile/name", "name=Yara");
    }

    /**
     * Builds the screen from the same intent the app uses for a shortlink and runs it through
     * setup. It returns the controller so callers can later pause, stop and destroy it.
     */
    private ActivityController<KaboomViewActivity> open(String shortlink) {
        return Robolectric.buildActivity(KaboomViewActivity.class,
                KaboomViewActivity.getViewIntent(RuntimeEnvironment.getApplication(), shortlink)).setup();
    }

    @Test
    public void showsThePostWithPhotosTimerAndComments() throws Exception {
        long first = Backend.upload(author);
        long second = Backend.upload(author);
        // A ttl of 600000 ms is ten minutes, so the timer may read 10 or 9 min depending on how
        // much time passes before it renders.
        String shortlink = Backend.postAs(author, "{\"text\":\"look\",\"ttl\":600000,\"photos\":[" + first + "," + second + "]}");
        Backend.call(author, "POST", "/posts/" + shortlink + "/comments", "{\"text\":\"first!\"}");
        KaboomViewActivity activity = open(shortlink).get();
        TextView name = activity.findViewById(R.id.name);
        Backend.await(() -> name.getText().length() > 0);

        assertEquals("Yara", name.getText().toString());
        assertEquals("look", text(activity, R.id.text));
        assertFalse(text(activity, R.id.status).isEmpty());
        assertTrue(text(activity, R.id.timer).matches("(9|10) min left"));
        // Two photos switch to the scrolling strip with one child per photo; a single photo uses
        // one_photo_layout, as the own-post test shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.many_photo_scroll).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.one_photo_layout).getVisibility());
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.many_photo_layout)).getChildCount());
        assertEquals("Comments: 1", text(activity, R.id.comments_count));
        // The author is not me, so the share action stays hidden.
        assertFalse(shareVisible(activity));

        ImageView photo = (ImageView) ((ViewGroup) activity.findViewById(R.id.many_photo_layout)).getChildAt(1);
        // Until its bitmap arrives the thumbnail holds some other drawable, and a tap then opens
        // nothing.
        assertFalse(photo.getDrawable() instanceof BitmapDrawable);
        photo.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        Backend.await(() -> photo.getDrawable() instanceof BitmapDrawable);
        photo.performClick();
        // Once loaded, a tap opens the viewer at that photo's index, 1 here, with both photos in
        // its pager.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
        PhotoViewActivity photos = Robolectric.buildActivity(PhotoViewActivity.class, viewer).setup().get();
        ViewPager pager = photos.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        photos.findViewById(R.id.back_button).performClick();
        assertTrue(photos.isFinishing());
    }

    @Test
    public void ownPostShowsTheShareMenu() throws Exception {
        String shortlink = Backend.postAs(me, "{\"text\":\"mine\",\"photos\":[" + Backend.upload(me) + "]}");
        KaboomViewActivity activity = open(shortlink).get();
        Backend.await(() -> ((TextView) activity.findViewById(R.id.text)).getText().length() > 0);
        assertTrue(shareVisible(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.one_photo_layout).getVisibility());
        // An own post sent without a ttl shows the not-viewed text in place of a countdown.
        assertEquals(activity.getString(R.string.post_not_viewed), text(activity, R.id.timer));
    }

    @Test
    public void unavailablePostsShowOopsWithTheReason() throws Exception {
        // A shortlink that was never posted gives the 404 reason.
        assertOops("missing1", R.string.post_404);

        String deleted = Backend.postAs(author, "{\"text\":\"x\",\"photos\":[]}");
        Backend.call(author, "DELETE", "/posts/" + deleted, null);
        assertOops(deleted, R.string.post_is_deleted);

        String limited = Backend.postAs(author, "{\"text\":\"x\",\"view_limit\":1,\"photos\":[]}");
        // A third user's read uses up the single allowed view, so opening the post as me
        // afterwards shows the exceeded reason.
        Backend.call(me + 22, "GET", "/posts/" + limited, null);
        assertOops(limited, R.string.post_exceed);
    }

    @Test
    public void timedPostReloadsWhenItsTimerRunsOut() throws Exception {
        // A 1500 ms ttl lets the test see the post render and then, once the countdown ends and
        // the screen reloads, turn into the expired message.
        String shortlink = Backend.postAs(author, "{\"text\":\"quick\",\"ttl\":1500,\"photos\":[]}");
        KaboomViewActivity activity = open(shortlink).get();
        TextView placeholder = activity.findViewById(R.id.no_posts_placeholder);
        Backend.await(() -> placeholder.getVisibility() == View.GONE && text(activity, R.id.text).equals("quick"));
        Backend.await(() -> placeholder.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.oops) + "\n" + activity.getString(R.string.post_is_expired),
                placeholder.getText().toString());
    }

    @Test
    public void pushForThisPostReloadsItAndADeleteMarksTheResult() throws Exception {
        String shortlink = Backend.postAs(author, "{\"text\":\"watch\",\"photos\":[]}");
        KaboomViewActivity activity = open(shortlink).get();
        Backend.await(() -> text(activity, R.id.text).equals("watch"));
        // No comments yet, so the comments section is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.comments_layout).getVisibility());

        Backend.call(author, "POST", "/posts/" + shortlink + "/comments", "{\"text\":\"news\"}");
        // The comment is added first and the push only tells the screen to reload, which brings
        // the new comment in.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(push(shortlink, "new_comment"));
        Backend.await(() -> activity.findViewById(R.id.comments_layout).getVisibility() == View.VISIBLE);

        Backend.call(author, "DELETE", "/posts/" + shortlink, null);
        // A delete push for another shortlink must be ignored even though this post is already
        // gone on the server.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(push("other123", "post_delete"));
        // Another app's broadcast of the same event doesn't reach the screen.
        activity.sendBroadcast(push(shortlink, "post_delete"));
        Backend.settle(300);
        // The placeholder is still hidden: neither the other shortlink nor the app-wide broadcast
        // caused a reload.
        assertEquals(View.GONE, activity.findViewById(R.id.no_posts_placeholder).getVisibility());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(push(shortlink, "post_delete"));
        Backend.await(() -> activity.findViewById(R.id.no_posts_placeholder).getVisibility() == View.VISIBLE);
        // The screen sets RESULT_CHANGED as its result, so whoever opened it learns the post
        // changed.
        assertEquals(KaboomViewActivity.RESULT_CHANGED, shadowOf(activity).getResultCode());
    }

    @Test
    public void answersThatArriveAfterTheScreenClosedAreDropped() throws Exception {
        // Holding the server back lets each answer come after the screen closed.
        synchronized (Backend.server) {
            // Each screen is opened and destroyed inside the lock; the second round repeats this
            // with the server set to refuse, so a late failure is covered as well as a late reply.
            open("missing1").pause().stop().destroy();
        }
        // Waiting after the lock is released lets the held answer arrive while no screen is alive.
        Backend.settle(300);
        Backend.server.refuse(true);
        synchronized (Backend.server) {
            open("missing2").pause().stop().destroy();
        }
        Backend.settle(300);

        Backend.server.refuse(false);
        String shortlink = Backend.postAs(author, "{\"text\":\"bye\",\"photos\":[]}");
        ActivityController<KaboomViewActivity> controller = open(shortlink);
        Backend.await(() -> text(controller.get(), R.id.text).equals("bye"));
        ((EditText) controller.get().findViewById(R.id.text_edit)).setText("later");
        synchronized (Backend.server) {
            // A send and a reload both start while the server is held, and the screen is destroyed
            // before either answer returns.
            controller.get().findViewById(R.id.send_button).performClick();
            ((KaboomViewFragment) controller.get().getSupportFragmentManager().getFragments().get(0)).reloadWithPostScroll();
            controller.pause().stop().destroy();
        }
        // The comment still reaches the server, so destroying the screen did not cancel the send
        // itself.
        Backend.await(() -> Backend.call(me, "GET", "/posts/" + shortlink + "/comments", null).getAsJsonArray("comments").size() == 1);
        Backend.settle(300);
    }

    @Test
    public void commentsAreTrimmedSentAndCopied() throws Exception {
        String shortlink = Backend.postAs(author, "{\"text\":\"talk\",\"photos\":[]}");
        KaboomViewActivity activity = open(shortlink).get();
        Backend.await(() -> text(activity, R.id.text).equals("talk"));
        EditText edit = activity.findViewById(R.id.text_edit);

        // Whitespace alone is not sent: after the wait the server still has no comments.
        edit.setText("   ");
        activity.findViewById(R.id.send_button).performClick();
        Backend.settle(300);
        assertEquals(0, Backend.call(me, "GET", "/posts/" + shortlink + "/comments", null).getAsJsonArray("comments").size());

        Backend.settle(50);
        // The text is trimmed before sending, and the field is cleared as soon as send is tapped.
        edit.setText("  nice one  ");
        activity.findViewById(R.id.send_button).performClick();
        assertEquals("", edit.getText().toString());
        Backend.await(() -> text(activity, R.id.comments_count).equals("Comments: 1"));
        JsonObject comment = Backend.call(me, "GET", "/posts/" + shortlink + "/comments", null)
                .getAsJsonArray("comments").get(0).getAsJsonObject();
        assertEquals("nice one", comment.get("text").getAsString());

        ListView comments = activity.findViewById(R.id.comments_list);
        // Calling the long-click listener for row 0, the only comment, copies that comment's text
        // to the clipboard.
        comments.getOnItemLongClickListener().onItemLongClick(comments, null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("nice one", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Opens the shortlink, waits for the placeholder, and checks that it shows the oops title and
     * the given reason on two lines.
     */
    private void assertOops(String shortlink, int reason) throws Exception {
        KaboomViewActivity activity = open(shortlink).get();
        TextView placeholder = activity.findViewById(R.id.no_posts_placeholder);
        Backend.await(() -> placeholder.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.oops) + "\n" + activity.getString(reason), placeholder.getText().toString());
    }

    /**
     * Gives the screen a short settle before reading the share item from the toolbar's menu.
     */
    private static boolean shareVisible(KaboomViewActivity activity) throws Exception {
        Backend.settle(50);
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_share).isVisible();
    }

    /**
     * Builds the broadcast a push message turns into, carrying the post's shortlink and event
     * name.
     */
    static Intent push(String shortlink, String event) {
        return new Intent(GCMHelper.BROADCAST_NEW_GCM)
                .putExtra(GCMHelper.BROADCAST_GCM_SHORTLINK, shortlink)
                .putExtra(GCMHelper.BROADCAST_EVENT, event);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
