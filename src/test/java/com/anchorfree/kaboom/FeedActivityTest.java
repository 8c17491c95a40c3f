/*
 * Robolectric tests of the feed screen. Posts are created, opened and sent on the Backend test
 * server under user ids derived from me, and then the tests check FeedActivity's rows, opening a
 * post, refresh on resume, swipe-to-delete and the empty and failure placeholders. setUp starts
 * the backend and stores the current user's id, which every test needs. Rows are read either by
 * asking the adapter for a view or by touching the list's laid-out children.
 */
package com.anchorfree.kaboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.anchorfree.kaboom.activity.FeedActivity;
import com.anchorfree.kaboom.activity.KaboomViewActivity;
import com.anchorfree.kaboom.core.Kaboom;
import com.anchorfree.kaboom.core.pojo.PostItem;
import com.anchorfree.kaboom.util.KaboomUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FeedActivityTest {

    /**
     * The app user's own id; reader and author are me + 11 and me + 12.
     */
    private int me;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        me = Kaboom.getInstance().id();
    }

    @Test
    public void feedListsOwnAndReceivedPostsNewestFirst() throws Exception {
        int reader = me + 11;
        int author = me + 12;
        Backend.call(reader, "POST", "/profile/name", "name=Xavier");
        Backend.call(author, "POST", "/profile/name", "name=Yara");
        // A one-hour timed post and a three-view post, each opened once by the reader. The 5 ms
        // sleeps give the three posts distinct creation times for the newest-first order.
        String timed = Backend.postAs(me, "{\"text\":\"timed\",\"ttl\":3600000,\"photos\":[]}");
        Backend.call(reader, "GET", "/posts/" + timed, null);
        Thread.sleep(5);
        String limited = Backend.postAs(me, "{\"text\":\"limited\",\"view_limit\":3,\"photos\":[]}");
        Backend.call(reader, "GET", "/posts/" + limited, null);
        Thread.sleep(5);
        String received = Backend.postAs(author, "{\"text\":\"hello\",\"photos\":[]}");
        // The author sends the received post to the current user's id, which puts it in this feed.
        Backend.call(author, "POST", "/posts/send", "{\"shortlink\":\"" + received + "\",\"users\":\"" + me + "\"}");

        ActivityController<FeedActivity> controller = Robolectric.buildActivity(FeedActivity.class).setup();
        FeedActivity feed = controller.get();
        ListView list = feed.findViewById(R.id.kabooms_list);
        Backend.await(() -> list.getVisibility() == View.VISIBLE);
        // Three rows: the two posts of the current user and the one received.
        assertEquals(3, list.getAdapter().getCount());

        View row = list.getAdapter().getView(0, null, list);
        // Row 0 is the newest, the received post. It shows its author, Yara, as not viewed and
        // with the unread badge.
        assertEquals("Yara", text(row, R.id.name));
        assertEquals(feed.getString(R.string.post_not_viewed), text(row, R.id.status));
        assertEquals(View.VISIBLE, row.findViewById(R.id.unread_badge).getVisibility());
        assertFalse(text(row, R.id.timestamp).isEmpty());

        row = list.getAdapter().getView(1, null, list);
        // Row 1 is the limited post, listed under its reader Xavier. One of its three views is
        // used, so 3 - 1 = 2 are left, and it has no badge.
        assertEquals("Xavier", text(row, R.id.name));
        assertEquals("2 of 3 views left", text(row, R.id.status));
        assertEquals(View.GONE, row.findViewById(R.id.unread_badge).getVisibility());

        row = list.getAdapter().getView(2, null, list);
        // Row 2 is the timed post; a minute may pass between its creation and this check, so
        // either 59 or 60 min left is accepted.
        assertTrue(text(row, R.id.status).matches("(59|60) min left"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.timer).getVisibility());

        // Clicking the received post marks its item read and starts KaboomViewActivity for a
        // result, with the post URL as its data.
        list.performItemClick(null, 0, 0);
        assertTrue(((PostItem) list.getAdapter().getItem(0)).isRead());
        Intent view = shadowOf(feed).getNextStartedActivityForResult().intent;
        assertEquals(KaboomViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(KaboomUrl.postFromShortlink(received), view.getDataString());

        String later = Backend.postAs(me, "{\"text\":\"later\",\"photos\":[]}");
        // A post made while the screen is open appears after pause and resume, at the top, for
        // four rows.
        controller.pause().resume();
        Backend.await(() -> list.getAdapter().getCount() == 4);
        assertEquals(later, ((PostItem) list.getAdapter().getItem(0)).getShortlink());
    }

    @Test
    public void swipeAndDeleteRemovesThePostHereAndOnTheServer() throws Exception {
        String shortlink = Backend.postAs(me, "{\"text\":\"gone soon\",\"photos\":[]}");
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        ListView list = feed.findViewById(R.id.kabooms_list);
        // A single laid-out child means the one post is on screen and can be touched.
        Backend.await(() -> list.getChildCount() == 1);

        // Drags from 10 px inside the right edge to 150 px inside it, a 140 px leftward swipe at
        // the row's middle, which shifts the row's second child left.
        int y = list.getChildAt(0).getHeight() / 2;
        int width = list.getWidth();
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, width - 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, width - 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, width - 150, y, 0));
        View front = ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(1);
        assertTrue(front.getTranslationX() < 0);

        // A tap at the same point then deletes the post: the adapter empties at once, and the
        // server delete follows.
        list.dispatchTouchEvent(MotionEvent.obtain(time + 200, time + 200, MotionEvent.ACTION_DOWN, width - 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time + 200, time + 250, MotionEvent.ACTION_UP, width - 10, y, 0));
        assertEquals(0, list.getAdapter().getCount());
        // Another user reading the shortlink gets the result DELETED once the server has removed
        // it.
        Backend.await(() -> "DELETED".equals(
                Backend.call(me + 1, "GET", "/posts/" + shortlink, null).get("result").getAsString()));
        assertEquals(View.VISIBLE, feed.findViewById(R.id.placeholder).getVisibility());
    }

    @Test
    public void emptyAndFailurePlaceholders() throws Exception {
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        View placeholder = feed.findViewById(R.id.placeholder);
        // With no posts at all, the placeholder shows the no-kabooms title.
        Backend.await(() -> placeholder.getVisibility() == View.VISIBLE);
        assertEquals(feed.getString(R.string.no_kabooms_yet), ((TextView) feed.findViewById(R.id.placeholder_title)).getText().toString());
        // An empty answer that comes after the screen closed is dropped.
        synchronized (Backend.server) {
            // The second screen is built and destroyed inside a block synchronized on
            // Backend.server, and the 300 ms settle then gives its answer time to come in.
            Robolectric.buildActivity(FeedActivity.class).setup().pause().stop().destroy();
        }
        Backend.settle(300);

        // With the server refusing, the placeholder shows the oops title and the network-problems
        // description.
        Backend.server.refuse(true);
        feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        TextView title = feed.findViewById(R.id.placeholder_title);
        Backend.await(() -> title.getText().length() > 0);
        assertEquals(feed.getString(R.string.oops), title.getText().toString());
        assertEquals(feed.getString(R.string.network_problems_try_later),
                ((TextView) feed.findViewById(R.id.placeholder_desc)).getText().toString());
    }

    /**
     * Reads the text of one TextView inside a row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
