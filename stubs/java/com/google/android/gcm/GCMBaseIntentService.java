/*
 * Stand-in for the service base class of Google's retired GCM client library
 * (com.google.android.gcm), which no registry serves: it dispatches the REGISTRATION and RECEIVE
 * intents that GCMBroadcastReceiver hands on to the app's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	/**
	 * Returns true to have the failed registration tried again.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (GCMRegistrar.INTENT_REGISTRATION.equals(intent.getAction())) {
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION);
			if (regId != null) {
				onRegistered(context, regId);
			} else {
				// A registration intent without an id counts as an error here, unlike the GCM
				// library, which calls onUnregistered for an unregistration and retries
				// recoverable errors.
				onError(context, intent.getStringExtra("error"));
			}
		} else if (GCMRegistrar.INTENT_RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}

}
