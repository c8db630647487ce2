/*
 * Stores the application context in a static field during onCreate, so getAppContext returns null
 * before that. A static visibility flag takes the value of the last activityResumed or
 * activityPaused call.
 */
package com.ralvetro.base;

import android.app.Application;
import android.content.Context;

/**
 * The application: it holds the application context for the singletons and services, and
 * whether one of the app's screens is visible. Every screen calls activityResumed in onResume
 * and activityPaused in onPause.
 */
public class MyApplication extends Application {

	private static Context	context;
	private static boolean	activityVisible;
	private int				notificationNumber;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	/**
	 * When one screen opens another, Android pauses the old screen before resuming the new one, so
	 * the flag ends true.
	 */
	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}

	public void setNotificationNumber(int notificationNumber) {
		this.notificationNumber = notificationNumber;
	}

}
