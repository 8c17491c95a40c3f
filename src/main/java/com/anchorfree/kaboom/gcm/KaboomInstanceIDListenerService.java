/*
 * When the instance ID token is refreshed, fetches the new token and registers it with the backend
 * again.
 */
package com.anchorfree.kaboom.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

public class KaboomInstanceIDListenerService extends InstanceIDListenerService {
	@Override
	public void onTokenRefresh() {
		super.onTokenRefresh();
		RegistrationIntentService.sendRegistrationToServer(this);
	}
}
