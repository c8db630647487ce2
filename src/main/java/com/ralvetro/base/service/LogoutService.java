/*
 * Logs the user out on the server after a period of inactivity while the app is in the background.
 * onCreate starts a thread that wakes every minute. When no activity is visible and auto logout is
 * enabled, the thread compares the minutes since the user's last authentication with the
 * configured interval. On timeout it calls the logout URL and marks the user record as logged out
 * through its salutation field. It then saves the record and stops GetPendingEventService if that
 * service is running.
 */
package com.ralvetro.base.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ralvetro.base.MyApplication;
import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.LogManager;
import com.ralvetro.base.platform.SettingManager;

import java.sql.Date;
import java.util.Calendar;

public class LogoutService extends Service {

	private UserMO userMO;

	private SettingManager settingManager;
	private SettingMO setMO;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		startLogoutService();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		shutdownLogoutService();
	}

	/**
	 * Matches by the fully qualified class name as a string, so renaming or moving
	 * GetPendingEventService makes this check return false.
	 */
	private boolean isPendingServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.ralvetro.base.service.GetPendingEventService"
					.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private void startLogoutService() {

		try {
			Thread checkActivity = new Thread() {
				@Override
				public void run() {
					for (;;)
						try {
							// The thread sleeps before each check, so the earliest check comes one
							// minute after the service is created.
							Thread.sleep(1 * 60000);
							System.out
									.println("Auto Logout Thread running at - "
											+ Calendar.getInstance().getTime()
													.getTime());

							// Checks are skipped entirely while an activity is visible, so this
							// service never logs out a user who is actively using the app.
							if (!MyApplication.isActivityVisible()) {

								settingManager = SettingManager.getInstance();

								setMO = settingManager.getSettings();

								if (setMO.isAutoLogout()) {
									userMO = settingManager.getUserMO();

									Calendar startDateTime = Calendar
											.getInstance();
									startDateTime.setTime(new Date(userMO
											.getLastAuthenticatedTime()));

									Calendar endDateTime = Calendar
											.getInstance();
									java.util.Date currTime = Calendar.getInstance()
											.getTime();
									long currentTimeStamp = currTime.getTime();
									endDateTime.setTime(new Date(
											currentTimeStamp));

									long milliseconds1 = startDateTime
											.getTimeInMillis();
									long milliseconds2 = endDateTime
											.getTimeInMillis();
									long diff = milliseconds2 - milliseconds1;
									// The division happens on longs before widening to double, so
									// minutes are truncated: 359,999 ms gives 5, not 5.99.
									double diffMinutes = diff / (60 * 1000);
									double userTime = setMO
											.getAutoLogoutTimeInterval();

									System.out.println("Diff --> " + diffMinutes
											+ "Result AutoLogout time -->"
											+ userTime);

									// The comparison is strictly greater, so with the default
									// interval of 5, logout happens once 6 whole minutes have
									// passed. The salutation value "YES" serves as the logged-in
									// flag, so a user already set to "NO" is not logged out again.
									if (diffMinutes > userTime
											&& userMO.getSalutation()
													.equalsIgnoreCase("YES")) {
										try {

											JSONManager jsonManager = JSONManager
													.getInstance();
											jsonManager.executeHttpGet(jsonManager
													.getLogoutUrl());

											userMO.setSalutation("NO");
											settingManager.updateUserMO(userMO);

											boolean isServiceRunning = isPendingServiceRunning();
											if (isServiceRunning) {
												// Stop GetPendingEventService
												// when user logout.
												Intent svc = new Intent(
														LogoutService.this,
														GetPendingEventService.class);
												stopService(svc);
											}
										} catch (Exception e) {
											LogManager
													.getInstance()
													.writeToLog(
															"Exception on logout through Logout Service");
											e.printStackTrace();
											// A failed logout ends the checker thread for good.
											// Other exceptions, such as a missing user record, are
											// caught by the outer handler and the loop keeps
											// going.
											break;
										}
									}
								}
							}

						} catch (Exception ex) {
							System.out
									.println("Exception occur in Check Activity Thread");
							ex.printStackTrace();
						}

				}
			};

			checkActivity.start();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		Log.i(getClass().getSimpleName(), "Logout Timer started!!!");
	}

	private void shutdownLogoutService() {

		stopSelf();
		Log.i(getClass().getSimpleName(), "Logout Timer stopped!!!");

	}
}
