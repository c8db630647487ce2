/*
 * Shows the stored server address, server port, SSP port and HTTPS choice read-only. Edit unlocks
 * the fields, and Save writes them back through SettingManager and locks them again. Resume and
 * pause repeat the login check, token upload and foreground tracking used by the other screens. If
 * the settings cannot be loaded, an error dialog closes the screen before any field is filled or
 * any button is wired.
 */
package com.ralvetro.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.bugsense.trace.BugSenseHandler;
import com.ralvetro.base.exception.ExceptionHandler;
import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.LogManager;
import com.ralvetro.base.platform.SettingManager;

import java.util.Calendar;

public class Settings extends Activity{
	private EditText serverIP;
	private EditText serverPort;
	private EditText sspPort;
	/**
	 * Mirrors the checkbox through its listener; Save reads this flag rather than the checkbox
	 * itself.
	 */
	private boolean useHTTPSFlag;
	private CheckBox cbUseHTTPS;
	private Button editButton;
	private Button saveButton;
	private SettingMO settingMO;
	private UserMO userMO;
	private Context context;
	private AlertDialog alertDialogError;
	
	/**
	 * The user is re-read here and nowhere else in this class. A missing user, or a salutation of
	 * "NO", clears the stored entry and redirects to Login.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			userMO = SettingManager.getInstance().getUserMO();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Marks the app resumed and uploads the device token off the UI thread only when the app
		// returns from the background.
		if (!MyApplication.isActivityVisible()) {
			MyApplication.activityResumed();
			
			final Thread uploadToken = new Thread() {
				@Override
				public void run() {
					try {
						JSONManager jsonManager = JSONManager.getInstance();
						jsonManager.uploadDeviceToken(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			uploadToken.start();
		}
		if(userMO == null || userMO.getSalutation().equalsIgnoreCase("NO")){
			SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
		    SharedPreferences.Editor editor = settings.edit();
		    editor.remove("RalveTroUser");
		    editor.commit();
			Intent mIntent = new Intent(this, Login.class);
			startActivity(mIntent);
			finish();
		}
	}
	
	/**
	 * Records the last authentication time in epoch milliseconds, then marks the app paused for
	 * the next onResume check.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (userMO != null)
			userMO.setLastAuthenticatedTime(Calendar.getInstance().getTime().getTime());
		MyApplication.activityPaused();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.settings);
		context = this;
		super.onCreate(savedInstanceState);
		
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		
		// userMO is first set in onResume, so on a fresh creation this branch records "-" as the
		// crash user.
		if(userMO != null){
			BugSenseHandler.addCrashExtraData("USER", userMO.getUserName());
		} else {
			BugSenseHandler.addCrashExtraData("USER", "-");
		}
		
		// Replaces the uncaught-exception handler for every thread in the process.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		serverIP = (EditText)findViewById(R.id.etServer);
		serverPort = (EditText)findViewById(R.id.etServerPort);
		sspPort = (EditText)findViewById(R.id.etSSPPort);
		cbUseHTTPS = (CheckBox)findViewById(R.id.cbUseHTTPS);
		
		// Registered before the saved value is applied below, so loading a checked setting also
		// sets useHTTPSFlag. An unchecked setting leaves the field's default of false.
		cbUseHTTPS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					useHTTPSFlag = true;
				} else {
					useHTTPSFlag = false;
				}				
			}
		});


		// Its Ok button dismisses it and finishes the activity, so a failed load never leaves a
		// half-filled form open.
		alertDialogError = new AlertDialog.Builder(this).create();
		alertDialogError.setTitle("Unexpected Error!");
		alertDialogError.setMessage("Please try again in a few seconds");
		alertDialogError.setButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialogError.dismiss();
				finish();
			}
		});
		
		SettingManager settingManager = SettingManager.getInstance();
		//retrieving settings from settings manager
		try {
			settingMO = settingManager.getSettings();
		} catch (final Exception e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					alertDialogError.show();					
				}
			});
			// Returning here leaves the fields empty and the Edit and Save buttons without
			// listeners.
			return;
		}
		// The ports are stored and shown as strings, so they are copied into the fields unchanged.
		serverIP.setText(settingMO.getServerIP());
		serverPort.setText(settingMO.getServerPort());
		sspPort.setText(settingMO.getSSPPort());

		if(settingMO.isUseHTTPS()){
			cbUseHTTPS.setChecked(true);
		} else {
			cbUseHTTPS.setChecked(false);
		}
		//disabling fields to fix them
		serverIP.setEnabled(false);
		serverPort.setEnabled(false);
		sspPort.setEnabled(false);
		cbUseHTTPS.setEnabled(false);

		editButton = (Button)findViewById(R.id.editButton);
		editButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				//enabling fields when we click on edit button
				try {
					serverIP.setEnabled(true);
					serverPort.setEnabled(true);					
					sspPort.setEnabled(true);
					cbUseHTTPS.setEnabled(true);
				} catch (Exception e) {
					LogManager.getInstance().writeToLog("Exception in settings edit button click");
					e.printStackTrace();
				}				
				
			} 
		});

		saveButton = (Button)findViewById(R.id.saveButton);
		// Save copies the field text as typed into the loaded SettingMO and sets HTTPS from
		// useHTTPSFlag.
		saveButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				//changing properties when we click on save button
				try {
					settingMO.setServerIP(serverIP.getText().toString());
					settingMO.setServerPort(serverPort.getText().toString());					
					settingMO.setSSPPort(sspPort.getText().toString());
					if(useHTTPSFlag){
						settingMO.setUseHTTPS(true);
					} else {
						settingMO.setUseHTTPS(false);
					}

					SettingManager settingManager = SettingManager.getInstance();
					//setting properties in the setting manager
					settingManager.saveSettings(settingMO);
					//disabling fields after setting properties in the manager
					serverIP.setEnabled(false);
					serverPort.setEnabled(false);
					sspPort.setEnabled(false);
					cbUseHTTPS.setEnabled(false);
				} catch (Exception e) {
					// Failures are written to the log and the stack trace is printed; no dialog is
					// shown for a failed save.
					LogManager.getInstance().writeToLog("Exception in settings save button click");
					e.printStackTrace();
				}				
			}
		});
	}
}//class ends
