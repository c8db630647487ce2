/*
 * Displays a stack trace passed in the launching intent. Like the other screens, it reports resume
 * and pause to MyApplication and stamps the last authenticated time when paused.
 */
package com.ralvetro.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.ralvetro.base.platform.SettingManager;

import java.util.Calendar;

public class CrashActivity extends Activity {
	/**
	 * Extra key a launching intent must use for the trace text that onCreate reads.
	 */
	public static final String STACKTRACE = "stacktrace";

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			SettingManager.getInstance().getUserMO()
					.setLastAuthenticatedTime(Calendar.getInstance().getTime().getTime());
			MyApplication.activityPaused();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		Log.d("INSIDE CRASHACTIVITY - ", "BEGINS");
		super.onCreate(icicle);

		setContentView(R.layout.force_close);

		// Get the stacktrace to display.
		final Intent intent = getIntent();
		// Null when the extra is absent, and setText then leaves the view empty.
		final String stacktrace = intent.getStringExtra(STACKTRACE);
		Log.d("INSIDE CRASHACTIVITY", "Stacktrace is: " + stacktrace);

		TextView reportTextView = (TextView) findViewById(R.id.test);
		reportTextView.setText(stacktrace);
	}

}
