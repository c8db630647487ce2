/*
 * Stand-in for the receiver of Google's retired GCM client library (com.google.android.gcm),
 * which no registry serves: it hands each GCM intent to the app's <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		handOn(context, intent);
	}

	static void handOn(Context context, Intent intent) {
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		// Starts the service directly, unlike the GCM library's receiver, which takes a wake lock
		// first.
		context.startService(intent);
	}

}
