/*
 * Fetches a GCM token for the app's sender ID and registers it with the Kaboom backend. The work
 * runs from onHandleIntent when the service is started, and the token-refresh listener also calls
 * sendRegistrationToServer directly.
 */
package com.anchorfree.kaboom.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.core.Kaboom;
import com.anchorfree.kaboom.core.pojo.response.BasicResponse;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegistrationIntentService extends IntentService {

	private static final String TAG = "RegistrationIntentService";

	public RegistrationIntentService() {
		super(TAG);
	}

	/**
	 * getToken does network I/O and blocks until it returns. An IOException from it is only
	 * printed, and then no token is sent.
	 */
	public static void sendRegistrationToServer(Context context) {
		InstanceID instanceID = null;
		try {
			instanceID = InstanceID.getInstance(context);
			String token = instanceID.getToken(context.getString(R.string.gcm_defaultSenderId),
					GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
			// Both the success and the failure callbacks are empty, so the server's answer is
			// ignored and nothing retries.
			Kaboom.getInstance().registerPush(token,
					new Callback<BasicResponse>() {
						@Override
						public void success(BasicResponse s,
								Response response) {
						}

						@Override
						public void failure(RetrofitError error) {
						}
					});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Also catches runtime exceptions beyond the IOException handled inside, so a failure ends
		// this intent without crashing the service.
		try {
			sendRegistrationToServer(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
