/*
 * Routes incoming push messages and starts push registration. A raw push bundle is turned into a
 * KaboomNotification. When App reports itself active, the notification goes to
 * processInternalBroadcast: friend events are consumed there by setting a flag, and other events
 * are sent as an in-app local broadcast. When the app is inactive, a system notification is shown
 * instead. Registration starts RegistrationIntentService only when Play services availability is
 * SUCCESS. Receivers for the in-app broadcast are added and removed through the
 * LocalBroadcastManager of the held context.
 */
package com.anchorfree.kaboom.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.anchorfree.kaboom.App;
import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.activity.KaboomViewActivity;
import com.anchorfree.kaboom.gcm.pojo.KaboomNotification;
import com.anchorfree.kaboom.util.SettingsManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;

import java.util.Random;

public class GCMHelper {
	/**
	 * Extra keys carried by the BROADCAST_NEW_GCM intent: the event group, the post's short link
	 * and the whole notification serialised as JSON.
	 */
	public static final String BROADCAST_EVENT = "com.anchorfree.kaboom.EVENT";
	public static final String BROADCAST_GCM_SHORTLINK = "com.anchorfree.kaboom.SHORTLINK";
	public static final String BROADCAST_NOTIFICATION_JSON = "com.anchorfree.kaboom.NOTIFICATION";

	/**
	 * Action of the in-app broadcast sent for active-app notifications that processNotification
	 * does not consume.
	 */
	public static final String BROADCAST_NEW_GCM = "com.anchorfree.kaboom.NEW_GCM";

	/**
	 * Used for starting the service, local broadcasts, settings and notifications.
	 */
	private Context context;

	private GCMHelper(Context context) {
		this.context = context;
	}

	/**
	 * Builds a new helper on every call, so no state is shared between callers.
	 */
	public static GCMHelper with(Context context) {
		return new GCMHelper(context);
	}

	/**
	 * Does nothing when the Play services check returns anything other than SUCCESS, for example
	 * when the services are missing or out of date.
	 */
	public void registerPushNotifications() {
		if (checkPlayServices(context)) {
			Intent intent = new Intent(context, RegistrationIntentService.class);
			context.startService(intent);
		}
	}

	private static boolean checkPlayServices(Context context) {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(context);
		return result == ConnectionResult.SUCCESS;
	}

	/**
	 * Listens only for BROADCAST_NEW_GCM sent inside this app; every receiver registered here must
	 * be passed to unregisterReceiver later.
	 */
	public void registerReceiver(BroadcastReceiver receiver) {
		IntentFilter intentFilter = new IntentFilter(GCMHelper.BROADCAST_NEW_GCM);
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
	}

	/**
	 * Must be given the same receiver instance that was passed to registerReceiver, or nothing is
	 * removed.
	 */
	public void unregisterReceiver(BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}

	/**
	 * Unknown event types make fromRawNotification return null, and those messages are dropped
	 * here. App.get().isActive() picks the path: an active app gets in-app handling, and an
	 * inactive app gets a system notification.
	 */
	public void processGcmEvent(String from, Bundle data) {
		KaboomNotification notification = KaboomNotification.fromRawNotification(context, from, data);
		if (notification != null) {
			if (App.get().isActive()) {
				processInternalBroadcast(notification);
			} else {
				showNotification(notification);
			}
		}
	}

	/**
	 * Friend events stop here. Message, comment and delete events are rebroadcast locally with the
	 * group, the short link and a JSON copy.
	 */
	private void processInternalBroadcast(KaboomNotification kaboomNotification) {
		boolean handled = processNotification(kaboomNotification);
		if (!handled) {
			Gson gson = new Gson();

			Intent i = new Intent();
			i.setAction(BROADCAST_NEW_GCM);
			i.putExtra(BROADCAST_EVENT, kaboomNotification.getGroup());
			i.putExtra(BROADCAST_GCM_SHORTLINK, kaboomNotification.getShortlink());
			// Gson writes the notification's fields, so a receiver gets title, message, from,
			// group and shortlink in one string.
			i.putExtra(BROADCAST_NOTIFICATION_JSON, gson.toJson(kaboomNotification));

			LocalBroadcastManager.getInstance(context).sendBroadcast(i);
		}
	}

	/**
	 * Returns true only for friend events, after storing that the user has friends; every other
	 * group returns false and is broadcast.
	 */
	private boolean processNotification(KaboomNotification notification) {
		boolean processed;
		if (KaboomNotification.EVENT_FRIEND.equals(notification.getGroup())) {
			SettingsManager.with(context).setHasFriends(true);
			processed = true;
		} else {
			processed = false;
		}
		return processed;
	}

	/**
	 * Only new posts and new comments are shown. Friend and delete events that arrive while the
	 * app is inactive produce nothing.
	 */
	private void showNotification(KaboomNotification kaboomNotification) {
		if (kaboomNotification.isVisible()) {
			NotificationManagerCompat nmc = NotificationManagerCompat.from(context);
			// Clears this app's earlier notifications first, so only the newest shown push stays
			// in the tray.
			nmc.cancelAll();

			// The sound is a raw resource addressed by its package-qualified resource URI.
			Uri alarmSound = Uri.parse("android.resource://com.anchorfree.kaboom/raw/notification");

			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(context)
							.setSmallIcon(R.drawable.ic_notification)
							.setContentTitle(kaboomNotification.getTitle())
							.setContentText(kaboomNotification.getMessage())
							.setGroup(kaboomNotification.getGroup())
							.setSound(alarmSound)
							.setAutoCancel(true);

			// Request code 0 and flags 0: the intent's data is the post's link, so each post gets
			// its own PendingIntent and only the same post's earlier one is reused.
			PendingIntent pendingIntent = PendingIntent.getActivity(
					context,
					0,
					KaboomViewActivity.getViewIntent(context, kaboomNotification.getShortlink()),
					0
			);

			mBuilder.setContentIntent(pendingIntent);

			// A random ID means the new notification never updates an earlier one by ID; older
			// ones were already removed by cancelAll.
			int notificationID = new Random().nextInt();

			NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotifyMgr.notify(notificationID, mBuilder.build());
		}

	}


}
