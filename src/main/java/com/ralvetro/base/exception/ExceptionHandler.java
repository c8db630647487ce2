/*
 * Handles any uncaught exception by writing its stack trace to standard error and the Android log,
 * storing a "didAppCrash" flag of "YES" in the "AppCrashFlags" preferences, scheduling an activity
 * launch one second later through the alarm service, and ending the process with status 2. The
 * one-argument constructor leaves the pending intent null, so the launch falls back to
 * CrashActivity with the trace as extra; the two-argument constructor schedules the caller's
 * intent instead.
 */
package com.ralvetro.base.exception;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralvetro.base.CrashActivity;
import com.ralvetro.base.MyApplication;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Context	myContext;
	private PendingIntent pendingIntent;
	private String didAppCrash;

	public ExceptionHandler(Context context) {
		myContext = context;
	}

	public ExceptionHandler(Context context, PendingIntent alarmIntent) {
		myContext = context;
		pendingIntent = alarmIntent;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		StringWriter stackTrace = new StringWriter();
		exception.printStackTrace(new PrintWriter(stackTrace));
		System.err.println(stackTrace);

		Log.e("ExceptionHandler CAUGHT EXCEPTION", "Uncaught exception is: ", exception);

		Intent intent = new Intent(myContext, CrashActivity.class);
		intent.putExtra("stacktrace", stackTrace.toString());
		SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences("AppCrashFlags", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("didAppCrash", "YES");
		// commit() writes synchronously, so the flag reaches storage before System.exit below ends
		// the process; an asynchronous apply() could be lost.
		editor.commit();
		// Schedule the restart intent one second from now, then terminate the process. Without a
		// given one, the crash screen with the trace is scheduled.
		if (pendingIntent == null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The fallback intent is cached in the field, so it is built at most once per handler.
			pendingIntent = PendingIntent.getActivity(myContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		}
		AlarmManager mgr = (AlarmManager) myContext.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000L, pendingIntent);
		System.exit(2);
	}

}
