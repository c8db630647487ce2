/*
 * Opens native screens on request. The history methods put the parameter name, the persistence key
 * and optionally patient identifiers into a bundle and start HTML5LabReportHistoryView.
 * redirectApp logs out in the background and opens Login with the response code and message. Each
 * history call and redirectApp shows a progress dialog on the calling thread, stores it in the
 * shared dialog field, and dismisses it from a worker thread. The fields hold the values set by
 * the latest call, and each worker thread reads them when it runs.
 */
package com.ralvetro.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.LogManager;
import com.ralvetro.base.platform.SettingManager;

/**
 * Interface exposed to the web view for opening lab report history and
 * redirecting to the login screen.
 *
 */
public class JavaScriptInterface {
	Context mContext;
	String persistenceKey;
	String paramName;
	ProgressDialog dialog;
	String patientId;
	String patientPk;
	/**
	 * Bundle given at construction. showHistory writes its keys into this same object on every
	 * call, so values such as PatientId from an earlier three-argument call are still there when
	 * the one-argument form runs later.
	 */
	Bundle parentBundle;
	/** Instantiate the interface and set the context */
	JavaScriptInterface(Context c,String persisKey, Bundle parentBundle) {
		mContext = c;
		persistenceKey = persisKey;
		paramName = "";
		this.parentBundle=parentBundle;
	}
	/** Opens the lab report history view for a fixed parameter */
	public void showToast(String toast) {
		
	    // Builds a fresh bundle, unlike showHistory, so parentBundle is left untouched, and the
	    // patient and parameter values are fixed.
	    Bundle bundle = new Bundle();
		bundle.putBoolean("hasPushNotification", false);
		bundle.putString("PatientId", "107600654");
		bundle.putString("ParameterName", "Chloride");
		bundle.putString("PersistenceKey", persistenceKey);
		Intent mIntent = new Intent(mContext,HTML5LabReportHistoryView.class);
		mIntent.putExtras(bundle);
		mContext.startActivity(mIntent);		
	}
	/**
	 * The worker thread reads the paramName and dialog fields, not locals, so it uses whatever
	 * values those fields hold when it actually runs.
	 */
	public void showHistory(String parameterName) {
		
		dialog = ProgressDialog.show(mContext, "",
				"Searching. Please wait...", true);
		this.paramName = parameterName;
		final Thread ProgressThread = new Thread() {
			@Override
			public void run() {
				try {
					Bundle bundle = parentBundle;
					bundle.putString("ParameterName", paramName);
					bundle.putString("PersistenceKey", persistenceKey);
					// The dialog is dismissed before the history screen starts, and again in the
					// catch, so it closes whether building or starting the intent succeeds or
					// fails.
					dialog.dismiss();
					Intent mIntent = new Intent(mContext,HTML5LabReportHistoryView.class);
					mIntent.putExtras(bundle);
					mContext.startActivity(mIntent);		
				} catch (Exception e) {
					dialog.dismiss();
					e.printStackTrace();
				}
			}
		};
		ProgressThread.start();
	}
	/**
	 * Same flow as the one-argument form, adding PatientId and PatientPk, which replace any
	 * entries with those names already in parentBundle.
	 */
	public void showHistory(String parameterName,String patId,String patPk) {
		
		dialog = ProgressDialog.show(mContext, "",
				"Searching. Please wait...", true);
		this.paramName = parameterName;
		this.patientId=patId;
		this.patientPk=patPk;
		final Thread ProgressThread = new Thread() {
			@Override
			public void run() {
				try {
					Bundle bundle = parentBundle;
					bundle.putString("PatientId", patientId);
					bundle.putString("PatientPk", patientPk);
					bundle.putString("ParameterName", paramName);
					bundle.putString("PersistenceKey", persistenceKey);
					dialog.dismiss();
					Intent mIntent = new Intent(mContext,HTML5LabReportHistoryView.class);
					mIntent.putExtras(bundle);
					mContext.startActivity(mIntent);		
				} catch (Exception e) {
					dialog.dismiss();
					e.printStackTrace();
				}
			}
		};
		ProgressThread.start();
	}
	
	/**
	 * Logs the pair, starts the logout thread, then at once opens Login with the code and message;
	 * starting Login does not wait for the logout thread.
	 */
	public void redirectApp(String responseCode, String message) {
		System.out.println("Response Code :" + responseCode + " Message : "+message);
		final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.create();
		alertDialog.setTitle("Alert!");
		alertDialog.setMessage(message);
		alertDialog.setButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
		
		dialog = ProgressDialog.show(mContext, "",
				"Loading...", true);
		final Thread ProgressThread = new Thread() {
			@Override
			public void run() {
				try {
					JSONManager jsonManager = JSONManager.getInstance();
					// The user is marked logged out below only if this request returns without
					// throwing.
					jsonManager
							.executeHttpGet(jsonManager.getLogoutUrl());
					dialog.dismiss();
					SettingManager settingManager = SettingManager
							.getInstance();
					UserMO userMO = settingManager.getUserMO();
					// Salutation "NO" is the logged-out marker that MyBoxMessageDetail.onResume
					// checks before sending the user to Login.
					userMO.setSalutation("NO");
					settingManager.updateUserMO(userMO);
				} catch (Exception e) {
					// On any failure the stored user record is left unchanged, and the dialog is
					// dismissed last.
					LogManager
							.getInstance()
							.writeToLog(
									"Exception on logout from Change Password Screen");
					e.printStackTrace();
					dialog.dismiss();
				}
			}
		};
		ProgressThread.start();
		
		// AlertMessage and ResponseCode carry the server's message and code into Login.
		Bundle bundle = new Bundle();
		bundle.putString("AlertMessage", message);
		bundle.putString("ResponseCode", responseCode);
		Intent mIntent = new Intent(mContext,Login.class);
		mIntent.putExtras(bundle);
		mContext.startActivity(mIntent);
		
	}
}
