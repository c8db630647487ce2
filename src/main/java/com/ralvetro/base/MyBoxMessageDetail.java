/*
 * Shows one stored conversation as a list. onCreate reads the conversation key from the intent
 * extras, loads the record through DBAdapter and hands it to MyBoxMessageAdapter. onResume reloads
 * the current user from SettingManager and, when MyApplication reports no visible activity,
 * uploads the device token on a background thread. It then sends a missing or logged-out user to
 * Login. onPause stamps the last authenticated time and tells MyApplication the activity paused.
 */
package com.ralvetro.base;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;

import com.bugsense.trace.BugSenseHandler;
import com.ralvetro.base.adapters.MyBoxMessageAdapter;
import com.ralvetro.base.exception.ExceptionHandler;
import com.ralvetro.base.mo.ConversationMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.LogManager;
import com.ralvetro.base.platform.SettingManager;

import java.util.Calendar;

public class MyBoxMessageDetail extends ListActivity {

	/**
	 * Loaded once in onCreate; stays null if loading fails.
	 */
	private ConversationMO conv;
	private MyBoxMessageAdapter adapter;
	private ProgressDialog dialog;
	
	private AlertDialog alertDialog;
	private UserMO userMO;
	/**
	 * Set in onCreate and read by the token upload thread started in onResume, which the lifecycle
	 * runs after onCreate.
	 */
	private Context context;
	private DBAdapter mHelper;
	@Override
	protected void onResume() {
		super.onResume();
		try {
			SettingManager settingManager = SettingManager.getInstance();
			userMO = settingManager.getUserMO();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// activityResumed is called before the upload thread starts, so the upload runs only when
		// no activity was reported visible.
		if (!MyApplication.isActivityVisible()) {
			MyApplication.activityResumed();
			Thread uploadToken = new Thread() {
				public void run() {
					try {
						JSONManager jsonManager = JSONManager.getInstance();
						jsonManager.uploadDeviceToken(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			};
			uploadToken.start();
		}
		// Salutation "NO" marks a logged-out user. The stored RalveTroUser entry is removed, and
		// finish() takes this screen off the back stack so Back does not return to it.
		if (userMO == null || userMO.getSalutation().equalsIgnoreCase("NO")) {
			SharedPreferences settings = getSharedPreferences(
					"UserDetailsFile", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("RalveTroUser");
			editor.commit();
			Intent mIntent = new Intent(MyBoxMessageDetail.this, Login.class);
			startActivity(mIntent);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// userMO is null when onResume could not load it. The time is set in milliseconds on the
		// in-memory object and is not written back through SettingManager here.
		if (userMO != null)
			userMO.setLastAuthenticatedTime(Calendar.getInstance().getTime()
				.getTime());
		MyApplication.activityPaused();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		// userMO is assigned only in onResume, which runs after onCreate, so on a fresh start it
		// is still null here and the crash data gets "-".
		if (userMO != null)
			BugSenseHandler.addCrashExtraData("USER", userMO.getUserName());
		else
			BugSenseHandler.addCrashExtraData("USER", "-");

		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
		context = this;
		try {
			
			alertDialog = new AlertDialog.Builder(this).create();
			mHelper=DBAdapter.getInstance(MyApplication.getAppContext());
			Bundle extras = getIntent().getExtras();
			extras.getInt("CURRENT_SELECTED_STUDY_TYPE");
			// getExtras returns null when the intent has no extras, which throws into the catch
			// below. getLong returns 0 for an absent key, so the lookup then runs with "0".
			Long selectedConversationPersistenceKey = extras.getLong("CURRENT_SELECTED_CONV");
			conv = mHelper.fetchConversationMO(""+ selectedConversationPersistenceKey);

			adapter = new MyBoxMessageAdapter(conv, this);

			ListView lv = getListView();
			lv.setAdapter(adapter);
			lv.refreshDrawableState();
			// Using the same colour for the background and the cache hint keeps the list's scroll
			// cache from drawing a different colour while scrolling.
			lv.setBackgroundColor(Color.parseColor("#F1F1EF"));
			lv.setCacheColorHint(Color.parseColor("#F1F1EF"));
		} catch (Exception e) {
			// Failures from missing extras, the database lookup or the adapter all land here,
			// leaving the list without an adapter.
			alertDialog.setTitle("Unable to Open Message.");
			alertDialog.setMessage(null);
			alertDialog.setButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
						}
					});
			e.printStackTrace();
			LogManager.getInstance().writeToLog(
					"Exception in Loading Marketing Message");
		}
	}
}
