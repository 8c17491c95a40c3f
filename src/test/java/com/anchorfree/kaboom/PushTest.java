/*
 * Covers push handling. deliver imitates the host by starting GcmListenerService with a RECEIVE
 * intent that carries the event, shortlink and author extras. With MainActivity in front, a post
 * push marks the unread badge through a local broadcast and posts no system notification. With no
 * screen open, post and comment pushes post a notification that opens KaboomViewActivity, and
 * other events post nothing. The last test checks that launching the main screen sends the
 * registration token to the server, and that a token refresh sends it again for a new user.
 */
package com.anchorfree.kaboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.anchorfree.kaboom.activity.KaboomViewActivity;
import com.anchorfree.kaboom.activity.MainActivity;
import com.anchorfree.kaboom.core.Kaboom;
import com.anchorfree.kaboom.gcm.GCMHelper;
import com.anchorfree.kaboom.gcm.GcmListenerService;
import com.anchorfree.kaboom.gcm.KaboomInstanceIDListenerService;
import com.anchorfree.kaboom.gcm.RegistrationIntentService;
import com.anchorfree.kaboom.util.KaboomUrl;
import com.anchorfree.kaboom.util.SettingsManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        Backend.installed();
    }

    /** Delivers a push the way the host does: it starts the listener service with the message. */
    private static void deliver(String event, String shortlink, String author) {
        // Only the "from" extra is fixed; the other extras mirror the bundle a push carries.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "sender").putExtra("event", event).putExtra("shortlink", shortlink)
                .putExtra("authorName", author);
        Robolectric.buildService(GcmListenerService.class, push).create().startCommand(0, 1);
    }

    @Test
    public void inFrontPushesBroadcastAndMarkTheBadge() throws Exception {
        ActivityController<MainActivity> controller = MainActivityTest.launched();
        MainActivity main = controller.get();
        // The screen is given time to finish its start work, so the badge starts from a settled
        // state.
        Backend.settle(300);
        View badge = main.findViewById(R.id.unread_badge);
        assertEquals(View.GONE, badge.getVisibility());

        deliver("new_friend", null, null);
        Backend.settle(100);
        // A friend push while in front records that the user has friends but leaves the badge
        // hidden.
        assertTrue(SettingsManager.with(app).hasFriends());
        assertEquals(View.GONE, badge.getVisibility());

        // An unrecognised event with a shortlink is ignored.
        deliver("something_else", "abc", null);
        // Another app's broadcast doesn't mark the badge.
        app.sendBroadcast(new Intent(GCMHelper.BROADCAST_NEW_GCM));
        Backend.settle(100);
        assertEquals(View.GONE, badge.getVisibility());

        deliver("new_post", "abc", "Yara");
        // A new post while in front shows the badge, and no system notification is posted.
        Backend.await(() -> badge.getVisibility() == View.VISIBLE);
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
        // The push stays inside the app, and a closed main screen no longer hears it.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse(sent.hasExtra(GCMHelper.BROADCAST_NOTIFICATION_JSON));
        }
        controller.pause().stop().destroy();
        // The badge is hidden by hand, so only a delivered broadcast could make it visible again.
        badge.setVisibility(View.GONE);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(GCMHelper.BROADCAST_NEW_GCM));
        Backend.settle(100);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void behindPostsAndCommentsNotifyAndOpenTheViewer() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        deliver("new_friend", null, null);
        deliver("post_delete", "abc", null);
        deliver("unknown", "abc", "Yara");
        // With no screen open, friend, delete and unknown events post nothing, and a friend push
        // does not even record hasFriends.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertFalse(SettingsManager.with(app).hasFriends());

        // The notification takes the author as its title and opens the viewer on the post link
        // built from the shortlink.
        deliver("new_post", "abc12345", "Yara");
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Yara", shadowOf(notification).getContentTitle().toString());
        assertEquals(app.getString(R.string.message_sent_kaboom), shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(KaboomViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(KaboomUrl.postFromShortlink("abc12345"), open.getDataString());

        // A comment on the same shortlink replaces the post notification instead of adding one,
        // and with no author the title is the anonymous-comment text.
        deliver("new_comment", "abc12345", null);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals(app.getString(R.string.message_anonymous_comment),
                shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle().toString());
    }

    @Test
    public void mainStartRegistersTheTokenAndARefreshSendsItAgain() throws Exception {
        int me = Kaboom.getInstance().id();
        MainActivity main = MainActivityTest.launch();
        // Launching the main screen starts RegistrationIntentService, which the test then runs
        // itself.
        Intent registration = shadowOf(main).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        // The token InstanceID returns for the app's sender id must reach the server for this
        // user.
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        Backend.await(() -> token.equals(Backend.server.pushToken(me)));

        // Removing user_id and starting Backend again gives a new user id, and the refresh service
        // must register the same token for that user.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().remove("user_id").commit();
        Backend.start();
        int other = Kaboom.getInstance().id();
        assertFalse(other == me);
        Robolectric.buildService(KaboomInstanceIDListenerService.class,
                new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
        Backend.await(() -> token.equals(Backend.server.pushToken(other)));
    }
}
