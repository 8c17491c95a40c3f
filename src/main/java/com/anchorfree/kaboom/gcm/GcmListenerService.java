/*
 * Receives push messages from Google Cloud Messaging. Each message's sender and data bundle are
 * logged at debug level, then passed to GCMHelper, which chooses between an in-app broadcast and a
 * system notification.
 */
package com.anchorfree.kaboom.gcm;

import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService {

	private static final Logger logger = LoggerFactory.getLogger(GcmListenerService.class);

	@Override
	public void onMessageReceived(String from, Bundle data) {
		super.onMessageReceived(from, data);

		logger.debug("Message received: {}", from);
		logger.debug("Message data: {}", data);
		GCMHelper.with(getApplicationContext()).processGcmEvent(from, data);
	}
}
