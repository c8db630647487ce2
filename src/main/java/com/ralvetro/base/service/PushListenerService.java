/*
 * Runs in the background and, on a fixed-rate Timer whose delay and period come from the
 * push-listener interval setting, re-reads the settings on each tick. When push is enabled and
 * GetPendingEventService is not among the running services, it starts that service, then stops
 * itself and asks to be started again. Ticks that reach the end without an exception also reset
 * the log file once sizeOfLog exceeds 3072. The busy flag is set only while the push check runs
 * and is cleared on every path out of it, and onDestroy cancels the timer.
 */
package com.ralvetro.base.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.LogManager;
import com.ralvetro.base.platform.PushManager;
import com.ralvetro.base.platform.SettingManager;

import java.util.Timer;
import java.util.TimerTask;

public class PushListenerService extends Service {	
	private SettingMO setMO;
	private boolean busy;
	private DBAdapter mHelper;	
	private Timer timer = new Timer();
	private static final long UPDATE_INTERVAL = 5 * 1000;	
	private int notificationNumber = 1;
	private SettingManager settingManager;
	private PushManager manager;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service only runs through startService.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		_startService();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		_shutdownService();
	}

	private void _startService() {
		busy = false;
		settingManager = SettingManager.getInstance();
		try {
			setMO = settingManager.getSettings();
		} catch (Exception e) {
			e.printStackTrace();
			// If settings cannot be loaded, no timer is scheduled and the service stays alive but
			// never ticks.
			return;
		}
		// The setting is in minutes and serves as both first delay and period, e.g. 15 gives
		// 900000 ms. Timer rejects a period of zero or less with IllegalArgumentException, and the
		// period is fixed until the service is created again.
		long pushInterval = setMO.getTimeIntervalPushListener()*60*1000;
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				_updateMyBox();
			}
		}, pushInterval, pushInterval);
		Log.i(this.getClass().getSimpleName(), "Timer started!!!");
	}
	
	private boolean isPendingEventServiceRunning() {
		boolean pendingEventServiceStatus = false;

		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		LogManager.getInstance().writeToLog("PushListenerService | Checking if service is already running");
		// Integer.MAX_VALUE asks for every running service, and the scan stops at the first one
		// whose class name matches GetPendingEventService.
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (GetPendingEventService.class.getName().equals(service.service.getClassName())) {
				pendingEventServiceStatus = true;
				break;
			}
		}
		return pendingEventServiceStatus;
	}

	private void _updateMyBox() {
		if (!busy) {
			try {
				// Settings are re-read on each tick, so a change to the push flag applies on the
				// next tick without a restart.
				setMO = settingManager.getSettings();
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
			try
			{
				mHelper = DBAdapter.getInstance(this);
				boolean showNotification = setMO.isShowStatusBarNotifications();
				boolean deleteAfterNoti = setMO.isAutoDelete();
				boolean pushEnabled = setMO.isPushEnabled();
				if(pushEnabled){
					// This is set before the running-services check, and every branch below, as
					// well as the outer catch, clears it again.
					busy = true;
					if(!isPendingEventServiceRunning()){
						try {
							LogManager.getInstance().writeToLog("PushListenerService | Starting GetPendingEventService service");
							Intent intent = new Intent(this, GetPendingEventService.class);
							startService(intent);
							busy = false;
						} catch (Exception e) {
							LogManager.getInstance().writeToLog("Exception at start of GetPendingEventService: " + e);
							e.printStackTrace();
							busy = false;
						}
						LogManager.getInstance().writeToLog("PushListenerService | Stopping PushListenerService service");
						// Stopping makes onDestroy cancel this instance's timer. The startService
						// that follows asks the system to start the service again, so that
						// onCreate can schedule a fresh timer.
						stopSelf();
						LogManager.getInstance().writeToLog("PushListenerService | Starting PushListenerService service");
						Intent pendingIntent = new Intent(this, PushListenerService.class);
						startService(pendingIntent); // Restarting the Push Listener service
					}else{
						LogManager.getInstance().writeToLog("PushListenerService | PushListenerService is already running. Hence exiting this thread.");
						busy = false;
					}
				}
				LogManager logMan = LogManager.getInstance();
				// This is checked on every tick that gets this far, whether or not push is
				// enabled.
				if (logMan.sizeOfLog() > 3072L) {
					logMan.writeToLog("Truncating the logFile");
					logMan.createFreshLogFile();
				}
			}catch(Exception e){
				LogManager.getInstance().writeToLog("Exception at PushListener Thread: " + e);
				e.printStackTrace();
				busy = false;
			}
		}
	}

	private void _shutdownService() {
		if (timer != null)
			timer.cancel();
		Log.i(this.getClass().getSimpleName(), "Timer stopped!!!");
	}

}
