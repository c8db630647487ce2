/*
 * Stand-in for the registrar of Google's retired GCM client library (com.google.android.gcm),
 * which no registry serves. It talks to no push service: register() makes a registration id on
 * the device, keeps it, and hands the REGISTRATION intent to the app's <package>.GCMIntentService.
 */
package com.google.android.gcm;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public final class GCMRegistrar {

	static final String	INTENT_REGISTRATION	= "com.google.android.c2dm.intent.REGISTRATION";
	static final String	INTENT_RECEIVE		= "com.google.android.c2dm.intent.RECEIVE";
	static final String	EXTRA_REGISTRATION	= "registration_id";
	private static final String	PREFERENCES	= "com.google.android.gcm";
	private static final String	KEY_REG_ID	= "regId";

	public static void checkDevice(Context context) {
		// Only the API level is checked, unlike the GCM library, which also throws when the Google
		// services framework package is missing.
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * Throws IllegalStateException unless the manifest declares the C2D_MESSAGE permission of the
	 * app's package and the GCMBroadcastReceiver.
	 */
	public static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		String permission = packageName + ".permission.C2D_MESSAGE";
		try {
			pm.getPermissionInfo(permission, 0);
			PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
			if (info.receivers != null) {
				for (ActivityInfo receiver : info.receivers) {
					if (GCMBroadcastReceiver.class.getName().equals(receiver.name)) {
						return;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
		throw new IllegalStateException("No receiver " + GCMBroadcastReceiver.class.getName() + " in the manifest");
	}

	/**
	 * Returns the registration id kept on the device, or "" before register().
	 */
	public static String getRegistrationId(Context context) {
		// The stored id is returned as is, unlike the GCM library, which gives "" once the app's
		// version has changed since registering.
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String regId = UUID.randomUUID().toString();
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_REG_ID, regId).commit();
		Intent intent = new Intent(INTENT_REGISTRATION);
		intent.putExtra(EXTRA_REGISTRATION, regId);
		GCMBroadcastReceiver.handOn(context, intent);
	}

}
