/*
 * Tests the main screen once first start is over. It checks the three pages and the start page,
 * the drawer opened from the camera page, and focus and keyboard on the text page. It also checks
 * the unread badge driven by inbox posts, the redirect to the feed after a text post, the share
 * and rate drawer items, and the startup session logging an error. Setup calls Backend.installed
 * before each test, and launch and launched give other test classes the same launcher start.
 */
package com.anchorfree.kaboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.anchorfree.kaboom.activity.FeedActivity;
import com.anchorfree.kaboom.activity.MainActivity;
import com.anchorfree.kaboom.adapter.MainScreensAdapter;
import com.anchorfree.kaboom.core.Kaboom;
import com.anchorfree.kaboom.fragment.CameraFragment;
import com.anchorfree.kaboom.fragment.TextMessageFragment;
import com.anchorfree.kaboom.fragment.gallery.GalleryFragment;
import com.anchorfree.kaboom.util.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        Backend.installed();
    }

    /**
     * Returns just the activity, for callers that need no further lifecycle control.
     */
    static MainActivity launch() {
        return launched().get();
    }

    /** The main screen started from the launcher, with its controller for later lifecycle steps. */
    static ActivityController<MainActivity> launched() {
        return Robolectric.buildActivity(MainActivity.class, FirstStartTest.launcher()).setup();
    }

    @Test
    public void mainScreenPagesDrawerKeyboardAndFocus() throws Exception {
        MainActivity main = launch();
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager opens on the middle page, the camera.
        assertEquals(1, pager.getCurrentItem());
        Backend.settle(50);
        MainScreensAdapter screens = (MainScreensAdapter) pager.getAdapter();
        // The settle before this lets the pages be created, so find can return each one by
        // position.
        assertTrue(screens.find(0) instanceof GalleryFragment);
        assertTrue(screens.find(1) instanceof CameraFragment);
        assertTrue(screens.find(2) instanceof TextMessageFragment);

        DrawerLayout drawer = main.findViewById(R.id.navigation_drawer);
        // Swiping is locked, so the camera page's menu button is how the drawer is opened here.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        main.findViewById(R.id.camera_menu_button).performClick();
        // Views.frames lets the drawer's opening animation run before its visibility is checked.
        Views.frames(main, 400);
        assertTrue(drawer.isDrawerVisible(GravityCompat.START));
        drawer.closeDrawers();

        pager.setCurrentItem(2, false);
        Backend.settle(400);
        EditText text = main.findViewById(R.id.text_message_field);
        // Moving to the text page gives its field focus.
        assertTrue(text.hasFocus());
        InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(text, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // Robolectric's activity keeps its own current focus; the device would report the field.
        shadowOf(main).setCurrentFocus(text);
        pager.setCurrentItem(1, false);
        // Leaving the text page hides the keyboard.
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void unreadInboxPostsTurnTheBadgeOnAtStart() throws Exception {
        int me = Kaboom.getInstance().id();
        // A third user posts and then sends the post to me, so my inbox holds one unread post at
        // launch.
        String shortlink = Backend.postAs(me + 7, "{\"text\":\"for you\",\"photos\":[]}");
        Backend.call(me + 7, "POST", "/posts/send", "{\"shortlink\":\"" + shortlink + "\",\"users\":\"" + me + "\"}");

        MainActivity main = launch();
        View badge = main.findViewById(R.id.unread_badge);
        Backend.await(() -> badge.getVisibility() == View.VISIBLE);
        ListView menu = main.findViewById(R.id.left_drawer);
        // Row 1 of the drawer is the feed entry, which carries its own badge.
        View feedRow = menu.getAdapter().getView(1, null, menu);
        assertEquals(View.VISIBLE, feedRow.findViewById(R.id.unread_badge).getVisibility());
    }

    @Test
    public void noUnreadPostsLeaveTheBadgeOff() throws Exception {
        MainActivity main = launch();
        Backend.settle(500);
        // With no unread posts, the badge is still gone after the wait.
        assertEquals(View.GONE, main.findViewById(R.id.unread_badge).getVisibility());
    }

    @Test
    public void launchAfterATextPostOpensTheFeed() {
        // With the last post marked as text, launch finishes the main screen and starts the feed
        // instead.
        SettingsManager.with(app).setLastKaboomIsText(true);
        MainActivity main = launch();
        assertTrue(main.isFinishing());
        assertEquals(FeedActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerSharesAndRatesTheApp() {
        MainActivity main = launch();
        ListView menu = main.findViewById(R.id.left_drawer);
        // Row 3 is share: a send intent, wrapped in a chooser, whose text contains the app's
        // package id.
        menu.performItemClick(null, 3, 3);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.anchorfree.kaboom"));

        // Row 4 is rate: a view intent whose data ends with the app's package id.
        menu.performItemClick(null, 4, 4);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().endsWith("details?id=com.anchorfree.kaboom"));
    }

    @Test
    public void branchSessionStartsAndLogsItsError() throws Exception {
        launch();
        // Passes once any error-level entry appears under the tag, which shows the session start
        // ran and reported its failure.
        Backend.await(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BranchConfigTest")) {
                if (item.type == Log.ERROR) {
                    return true;
                }
            }
            return false;
        });
    }

}
