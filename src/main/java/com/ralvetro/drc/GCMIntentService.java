/*
 * Receives GCM callbacks for this app. On registration the token is kept in JSONManager and
 * uploaded with the stored user name and password. On each message it sends a broadcast aimed at
 * MyBoxListView, marks the stored user as having a notification, and posts a status-bar
 * notification. Tapping that notification opens Login with the push extras and a
 * hasPushNotification flag. Errors and unregistration are only logged.
 */
package com.ralvetro.drc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.ralvetro.base.Login;
import com.ralvetro.base.MyBoxListView;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.SettingManager;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "===GCMIntentService===";

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		// The token is stored before the upload, so it is kept even when reading the user or
		// uploading fails.
		JSONManager.getInstance().setDeviceToken(registrationId);

		try {
			SettingManager manager = SettingManager.getInstance();
			UserMO loginMO = manager.getUserMO();
			JSONManager mgr = JSONManager.getInstance();
			mgr.uploadAndroidDeviceToken(registrationId, loginMO.getUserName(), loginMO.getPassword());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "unregistered = " + registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "new message= ");
		// getStringExtra gives null when the payload has no message key, and that null is passed
		// on to both calls.
		String message = intent.getStringExtra("message");

		displayMessage(context, message);
		// notifies user
		generateNotification(context, message, intent);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String message, Intent myIntent) {
		int icon = R.drawable.notification_icon;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);

		String mHealthRxSoundName = "android.resource://com.ralvetro.base/" + R.raw.strings;
		Uri uri = Uri.parse(mHealthRxSoundName);
		notification.sound = uri;
		String title = context.getString(R.string.app_name);
		Bundle bundle = myIntent.getExtras();
		// The incoming GCM extras are reused, so Login receives the payload as well as the flag.
		if (bundle != null) {
			bundle.putBoolean("hasPushNotification", true);
		} else {
			bundle = new Bundle();
			bundle.putBoolean("hasPushNotification", true);
		}
		try {
			SettingManager manager = SettingManager.getInstance();
			UserMO loginMO = manager.getUserMO();
			loginMO.setNotification(true);
			// Everything from here on is in one try, so if the user record cannot be read or
			// saved, no notification is shown.
			manager.updateUserMO(loginMO);
			Intent notificationIntent = new Intent(context, Login.class);
			notificationIntent.putExtras(bundle);
			// If Login is already in the task, the activities above it are cleared and it gets the
			// intent through onNewIntent instead of being recreated.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// FLAG_UPDATE_CURRENT with request code 0 replaces the extras of an earlier pending
			// intent with this message's extras.
			PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, title, message, intent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// The fixed id 0 makes each new message replace the previous notification instead of
			// adding another.
			notificationManager.notify(0, notification);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	static void displayMessage(Context context, String message) {
		Intent mIntent = new Intent(context, MyBoxListView.class);
		context.sendBroadcast(mIntent);
	}

}
