/*
 * Presents the sign-in screen and decides, before any layout is inflated, whether a stored user
 * can skip it and go straight to Home or MyBoxListView. onCreate first reports a recovered crash
 * from the "AppCrashFlags" preferences and installs a default uncaught-exception handler. It then
 * loads the stored UserMO through SettingManager and checks the auto-logout window; only if no
 * shortcut is taken does it build the form and wire its listeners. Network calls (login, ping,
 * password reset, agreement status, device token upload) run on plain background threads, which
 * post dialog display back through runOnUiThread. The stored user's Salutation acts as the
 * signed-in flag: "YES" after a successful login, "NO" after an auto-logout or a rejected
 * agreement. proceedToHome is the single exit to Home after a login.
 */
package com.ralvetro.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.google.android.gcm.GCMRegistrar;
import com.ralvetro.base.exception.ExceptionHandler;
import com.ralvetro.base.mo.ConfigurationMO;
import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.LogManager;
import com.ralvetro.base.platform.SettingManager;
import com.ralvetro.base.service.GetPendingEventService;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class Login extends Activity {
	
	private EditText mUsername;
	private EditText mPassword;
	private DBAdapter mHelper;
	/**
	 * Progress dialog shared by the login and password-reset flows; each flow shows a new one on
	 * the UI thread, and its worker thread dismisses it before posting the result alert.
	 */
	private ProgressDialog dialog;
	private AlertDialog alertDialog;
	private AlertDialog respDialog;
	private AlertDialog alertDialogError;
	private AlertDialog resetPasswordAlert;
	private AlertDialog changePwdDialog;
	private Context context;
	/**
	 * Starts true in onCreate and is recomputed after each login from whether the configuration
	 * holds a help desk map; it is passed to Home as "ShowHelpDesk".
	 */
	private boolean isHelpDesk; 
	/**
	 * Stays true unless proceedToHome finds ROLE_PATIENT in the user's roles; it is passed to Home
	 * as "IsPhysician".
	 */
	private boolean isPhysician; 
	private SettingMO settingMO;
	private boolean isAcceptUserAgreement = true;
	private String deviceToken;
	/**
	 * Written by CheckConnectionThreadRunnable on a worker thread and read inside the runnable it
	 * posts to the UI thread.
	 */
	private boolean pingStatus;
	private TextView connectionStatusResult;
	private Button forgotPwdButton;	
	/**
	 * The stored user loaded in onCreate, which may be null if loading fails. After a login it is
	 * replaced by the freshly authenticated user that proceedToHome and the agreement dialog read.
	 */
	private UserMO userMO;
	private TextView tvCopyrightText;
	private TextView tvAIMSAlertLabel;
	private DBAdapter dbAdapter;
	private AlertDialog crashAlert;
	SharedPreferences appCrashFlags;
	/**
	 * Defaults to "NO" so that a missing preference behaves like "no crash".
	 */
	private String didAppCrashString = "";
	
	/**
	 * Checks device and manifest support, then starts a registration only when the stored
	 * registration id is empty. register only begins the request, so the id printed at the end is
	 * always the one read before it.
	 */
	private void RegisterWithGCM(){
	    // GCM Registration
	        GCMRegistrar.checkDevice(this);
	        GCMRegistrar.checkManifest(this);
	        final String regId = GCMRegistrar.getRegistrationId(this);
	        if (regId.equals("")) {
	            GCMRegistrar.register(this,"YOUR_GCM_SENDER_ID");
	        } else {
	            System.out.println("Already registered, regId:"+regId);
	            Log.v("Registration", "Already registered, regId: " + regId);
	        }
	    System.out.println("regId --->"+regId);
	}

	   /**
	    * Returns true only when there is an active network and it reports connected; a null active
	    * network counts as unavailable. It reads the context field, so it works only after
	    * onCreate has set that field.
	    */
	   private boolean isNetworkAvailable()
	   {
	      ConnectivityManager connectivityManager 
	            = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	      NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	      return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	   }
	/**
	 * Order matters here: crash notice, exception handler, stored user, push-notification
	 * shortcut, then the normal stored-session shortcut. Each shortcut starts another activity,
	 * calls finish and returns before setContentView, so the form's views exist only on the
	 * fall-through path.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Application-context preferences, so the flag is read from the same file regardless of
		// which component wrote it.
		appCrashFlags = MyApplication.getAppContext().getSharedPreferences("AppCrashFlags", MODE_PRIVATE);
		didAppCrashString = appCrashFlags.getString("didAppCrash", "NO");
		
		
		// The check ignores case, so "yes" also triggers the notice. The flag is cleared only when
		// the user taps OK, so the notice reappears on every launch until it is acknowledged.
		if(didAppCrashString.equalsIgnoreCase("YES")) {
			// create the alert dialog, if Crashed flag is set
			crashAlert = new AlertDialog.Builder(Login.this).create();
			crashAlert.setTitle("Unexpected Error!");
			crashAlert.setMessage("Application just recovered from an unexpected error. You may continue to use the app now.");
			crashAlert.setButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog, int which) {
							Log.d("didAppCrash change onClick", "");
							SharedPreferences.Editor editor = appCrashFlags
									.edit();
							editor.putString("didAppCrash", "NO");
							editor.commit();
							crashAlert.dismiss();
						}
					});
			LogManager.getInstance().writeToLog(
					"didAppCrash change reflecting");
			// The show is posted through runOnUiThread rather than called directly.
			runOnUiThread(new Runnable() { // this makes sure that
											// the ui of the crash
											// alert is created and
											// edited by the ui thread
						public void run() {
							Log.d("didAppCrash change about to show",
									"");
							crashAlert.show();
						}
					});
				}
		

		// A copy of the launching intent, so the pending intent handed to ExceptionHandler would
		// reopen this screen with the same extras.
		Intent restartIntent = new Intent(getIntent()); 
		PendingIntent restartPendingIntent = PendingIntent.getActivity(this, 0, restartIntent,getIntent().getFlags());
		// Exception handling 
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this, restartPendingIntent));
		
		// Must be set before the listeners, isNetworkAvailable and the agreement dialog use it.
		context = this;
		isHelpDesk = true;
		isPhysician = true;
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // to avoid keyboard opening on the page
		
			// Creates logfile.log in internal storage if it is absent, then runs logcat with -d,
			// which dumps the current buffer into the file and exits. The process is started and
			// not waited for, and an IOException is only printed.
			try {
				File filename = new File(getFilesDir(), "logfile.log");
				filename.createNewFile();
				// cmd is the command to be executed
				String cmd = "logcat -d -f " + filename.getAbsolutePath();
				Runtime.getRuntime().exec(cmd);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
				
		// Built once here so both settings-loading failures further down can show it.
		alertDialogError = new AlertDialog.Builder(Login.this).create();
		alertDialogError.setTitle("Unexpected Error!");
		alertDialogError.setMessage("Please try again in a few seconds");
		alertDialogError.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialogError.dismiss();
			}
		});
		
		mHelper = DBAdapter.getInstance(MyApplication.getAppContext());
		
		SettingManager settingManager = SettingManager.getInstance();
		// A failure leaves userMO null; the checks below treat that as "no stored user".
		try {
			userMO = settingManager.getUserMO();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// BUGSENSE Code.
		 // Username is the one which is primarily logged in or NULL if wrong login. Same is also updated when login is done manually by other user. 
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		// Crash reports are tagged with the stored user name, or "-" when none loaded.
		if(userMO != null){
			BugSenseHandler.addCrashExtraData("USER",userMO.getUserName());
		}
		else {
			BugSenseHandler.addCrashExtraData("USER","-");
		}
		// If response from WebService request
		Bundle extras = getIntent().getExtras();
		// The two branches are exclusive: getBoolean returns false for a missing key, so any
		// extras without the push flag are treated as a response to a service call that may carry
		// an "AlertMessage" to show.
		if ((extras != null) && (!extras.getBoolean("hasPushNotification"))) {
			extras.getString("ResponseCode");
			String retrievedAlert = extras.getString("AlertMessage");

			if (retrievedAlert != null) {
				respDialog = new AlertDialog.Builder(Login.this).create();
				respDialog.setTitle("Alert!");
				respDialog.setMessage(retrievedAlert);
				respDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						respDialog.dismiss();
					}
				});
				
				respDialog.show();
			}
		} else if ((extras != null) && (extras.getBoolean("hasPushNotification"))) { // If opened via push notification
			// Since the notification came recently, stop the offline service.
			if (isPendingServiceRunning()) {
				Intent svc = new Intent(this, GetPendingEventService.class);
				stopService(svc);
			}
			// If the stored user is still logged in and the auto-logout interval has not passed,
			// open MyBoxListView directly
			try {
				settingMO = settingManager.getSettings();
				// Opens MyBoxListView when Salutation is not "NO" and either auto-logout is off or
				// elapsed seconds are below interval hours × 3600. Example: an 8-hour interval
				// gives 28800 s; a login 2 hours ago (7200 s) opens the list, while one 10 hours
				// ago (36000 s) takes the else branch. Any exception here is printed and the
				// normal flow continues.
				if (!userMO.getSalutation().equalsIgnoreCase("NO") && (!settingMO.isAutoLogout()
						|| ((Calendar.getInstance().getTime().getTime() - userMO.getLastAuthenticatedTime()) / 1000) < ((settingMO.getAutoLogoutTimeInterval())*(60*60)))) {
					Intent mIntent = new Intent(this, MyBoxListView.class);
					startActivity(mIntent);
					finish();
					return;
				}
				else { // clear the stored user name.
					// Writes the stored user back and removes "RalveTroUser" from UserDetailsFile,
					// the same key the login thread sets.
					settingManager.updateUserMO(userMO);
					SharedPreferences user = getSharedPreferences("UserDetailsFile", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = user.edit();
					editor.remove("RalveTroUser");
					editor.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Make HOME or GO TO HOME page if autoLogout is false and userMO is found in local
		try {
			// Settings are loaded again even if the push branch already did. A failure shows the
			// error alert and returns without inflating the form.
			settingMO = settingManager.getSettings();
		} catch (Exception e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() { // this makes sure that the ui alert is created and edited by the ui thread
				public void run() {
					alertDialogError.show();
				}
			});
			return;
		}
		// Only a stored user whose Salutation is "YES" (in any case) can skip the form.
		if((userMO!=null)&&(userMO.getSalutation().equalsIgnoreCase("YES"))){
			if(!settingMO.isAutoLogout())
			{
				Intent mIntent = new Intent(this, Home.class);
				startActivity(mIntent);
				finish();
				return;
			}
			else
			{
				// autoLogoutFlag in case of switch On
				long currentTimeStamp = Calendar.getInstance().getTime().getTime();
				// Elapsed milliseconds divided by 1000 gives whole seconds; the interval is in
				// hours. With an interval of 0 the test fails unless the clock has gone backwards,
				// so the user is always signed out.
				if(((currentTimeStamp - userMO.getLastAuthenticatedTime()) / 1000) < ((settingMO.getAutoLogoutTimeInterval())*(60*60)))
				{
					Intent mIntent = new Intent(this, Home.class);
					startActivity(mIntent);
					finish();
					return;
				}
				else
				{
					// Auto-Logout to login, authentication on server requires.
					userMO.setSalutation("NO");
					try {
						settingManager.updateUserMO(userMO);
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() { // this makes sure that the ui alert is created and edited by the ui thread
							public void run() {
								alertDialogError.show();
							}
						});
						return;
					}
				}
			}
		}
		
		// These three dialogs are created only on the form path and are reused by the listeners
		// below.
		alertDialog = new AlertDialog.Builder(Login.this).create();
		resetPasswordAlert = new AlertDialog.Builder(Login.this).create();
		changePwdDialog = new AlertDialog.Builder(Login.this).create();
		setContentView(R.layout.login);
		setTitle(R.string.login);
		
		// XML Objects mapping.
		mUsername = (EditText)findViewById(R.id.etUsername);
		mPassword = (EditText)findViewById(R.id.etPassword);
		// For the "Test Report" app name, the two fields are relabelled as lab number and surname.
		if(context.getString(R.string.app_name).equals("Test Report")){
			mUsername.setHint("Patient's Lab No");
			mPassword.setHint("Patient's Surname");
			mPassword.setTypeface(Typeface.SANS_SERIF);
			mUsername.setTypeface(Typeface.SANS_SERIF);
		}
		
		connectionStatusResult = (TextView)findViewById(R.id.tvConnectionStatusResult);
		// Each touch event starts its own check, and returning true consumes the gesture. A single
		// tap therefore delivers at least a down and an up event, and may run more than one ping.
		connectionStatusResult.setOnTouchListener(new View.OnTouchListener() {
 	   		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try
				{
					connectionStatusResult.setText("Waiting ...");
					connectionStatusResult.setTextColor(Color.BLACK);
					
					Thread checkConnectionThread = new Thread(new CheckConnectionThreadRunnable());
			   		checkConnectionThread.start();	
				
					return true;
				}
				catch(Exception e)
				{
					e.printStackTrace();										
				}
				
				return false;
			}
			
		});
		
		// First connection check as soon as the form opens.
		Thread checkConnectionThread = new Thread(new CheckConnectionThreadRunnable());
   		checkConnectionThread.start();
		
   		forgotPwdButton = (Button)findViewById(R.id.forgotPwdButton);
   		if(context.getString(R.string.app_name).equals("Test Report")){
   			forgotPwdButton.setVisibility(View.GONE);
		}else if(context.getString(R.string.app_name).contains("AIMS"))
   			forgotPwdButton.setText("Reset Password?");
		forgotPwdButton.setVisibility(View.GONE);
		// With no network it shows a connection error. For app names containing "AIMS" it confirms
		// a reset request and sends it on a worker thread. Otherwise it opens ChangePasswordView
		// in "FORGOT" mode.
		forgotPwdButton.setOnClickListener(new View.OnClickListener() {
	   		public void onClick(View view)
	   		{
	   			if(isNetworkAvailable())
	   			{
	   				if(context.getString(R.string.app_name).contains("AIMS"))//AIMS resetPassword
	   				{
	   					// The username must be non-blank after trimming; otherwise the Invalid
	   					// Input alert is shown instead.
	   					if ((mUsername != null)&&(mUsername.getText() != null) && (!mUsername.getText().toString().trim().equalsIgnoreCase(""))) {
	   						
	   						resetPasswordAlert.setTitle("Reset password!");
	   						resetPasswordAlert.setMessage("Are you sure you want to send a password reset request for username '"+mUsername.getText().toString().trim()+"'?");
	   						resetPasswordAlert.setButton("Confirm", new DialogInterface.OnClickListener() {
	   							public void onClick(DialogInterface dialogInterface, int i) {
	   								// The progress dialog is shown on the UI thread before the
	   								// request thread starts; both outcomes below dismiss it.
	   								dialog = ProgressDialog.show(Login.this, "", "Processing request. Please wait..", true);
	   								Thread ResetPasswordThread = new Thread(){
	   				   	   		 		public void run() {
	   				   	   		 			
	   				   	   		 			JSONManager jsonManager = JSONManager.getInstance();
	   				   	   		 			boolean isSuccess;
	   				   	   		 			// Only a boolean comes back, so every failure is
	   				   	   		 			// reported with the same connection message.
	   				   	   		 			isSuccess = jsonManager.sendPasswordResetRequest(mUsername.getText().toString().trim());
	   				   	   		 			if (isSuccess) {
	   												alertDialog.setTitle("Success!");
	   												alertDialog.setMessage("Reset password request has been received and will be processed.");
	   												alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
	   													public void onClick(DialogInterface dialog, int which) {
	   														alertDialog.dismiss();
	   													}
	   												});
	   												dialog.dismiss();
	   												runOnUiThread(new Runnable() { // this makes sure that the ui alert is created and edited by the ui thread
	   													public void run() {
	   														alertDialog.show();
	   													}
	   												});
	   				   	   		 			}
	   				   	   		 			else{
	   												alertDialog.setTitle("Unexpected Error!");
	   												alertDialog.setMessage("Please check your connection and try again later.");
	   												alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
	   													public void onClick(DialogInterface dialog, int which) {
	   														alertDialog.dismiss();
	   													}
	   												});
	   												dialog.dismiss();
	   												runOnUiThread(new Runnable() { // this makes sure that the ui alert is created and edited by the ui thread
	   													public void run() {
	   														alertDialog.show();
	   													}
	   												});
	   				   	   		 			}
	   				   	   		 		}
	   								};
	   								ResetPasswordThread.start();
	   							}
	   						});
	   						resetPasswordAlert.setButton2("Cancel", new DialogInterface.OnClickListener() {
	   							public void onClick(DialogInterface dialog, int which) {
	   								resetPasswordAlert.dismiss();
	   							}
	   						});
	   						runOnUiThread(new Runnable() { // this makes sure that the ui alert is created and edited by the ui thread
	   							public void run() {
	   								resetPasswordAlert.show();
	   							}
	   						});
	   						
	   					} else {
	   						alertDialog.setTitle("Invalid Input!");
	   						alertDialog.setMessage("Please enter username to initiate a password reset request.");
	   						alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
	   							public void onClick(DialogInterface dialog, int which) {
	   								alertDialog.dismiss();
	   							}
	   						});
	   						runOnUiThread(new Runnable() { // this makes sure that the ui alert is created and edited by the ui thread
	   							public void run() {
	   								alertDialog.show();
	   							}
	   						});
	   					}
					}
	   				else
	   				{	
	   					// Passes the raw, untrimmed field text. "FORGOT" tells ChangePasswordView
	   					// this is the forgotten-password path, as opposed to the "CHANGE" path
	   					// used for an expired password.
	   					Bundle bundle = new Bundle();
					
	   					bundle.putString("Username", ((EditText)findViewById(R.id.etUsername)).getText().toString());
	   					bundle.putString("Password", ((EditText)findViewById(R.id.etPassword)).getText().toString());
					
	   					bundle.putString("RedirectScreen", "FORGOT");
	   					Intent mIntent = new Intent(Login.this, ChangePasswordView.class);
	   					mIntent.putExtras(bundle);
					
	   					startActivity(mIntent);
	   				}
				}
	   			else{
	   				alertDialog.setTitle("Connection error!");
   					alertDialog.setMessage("No internet connectivity found. Please check your internet connection and try again.");
   					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
   						public void onClick(DialogInterface dialog, int which) {
   							alertDialog.dismiss();
   						}
   					});
   					alertDialog.show();
   				}
			}
		});

		
		// Hide the AIMS alert label for other apps
		tvAIMSAlertLabel = (TextView) findViewById(R.id.tvAIMSAlertLabelId);
		// The label is hidden when the app name lacks "AIMS"; the null check allows a layout
		// without this view.
		if (!getString(R.string.app_name).contains("AIMS") && tvAIMSAlertLabel != null) {
			tvAIMSAlertLabel.setVisibility(View.GONE);
		}
		
		tvCopyrightText = (TextView)findViewById(R.id.tvCopyrightText);
		
		if(tvCopyrightText != null)
		{
			String TVText = "" + (char) 169 + " Powered by <i><b><font color='#000080'>Exam</font><font color='#8B0000'>ple</font></b></i>";	
			tvCopyrightText.setText(Html.fromHtml(TVText), TextView.BufferType.SPANNABLE);
		}
		// Hide the copyright text shown after the login button for other apps
		if (!getString(R.string.app_name).contains("AIMS") && tvCopyrightText != null) {
			tvCopyrightText.setVisibility(View.GONE);
		}
				
		// Login runs entirely on LoginThread, and every outcome ends in a dialog or a navigation
		// posted back to the UI thread.
		Button loginButton = (Button)findViewById(R.id.loginButton);
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view)
			{
				dialog = ProgressDialog.show(Login.this, "", "Checking credentials. Please wait..", true);
				Thread LoginThread = new Thread(){
					@SuppressWarnings("static-access")
					public void run() {
						try {
							UserMO newUserMO;
								JSONManager jsonManager = JSONManager.getInstance();
								// Either returns a user or throws. The exception message picks the
								// alert in the catch below: "Invalid Login", "Null Response", or a
								// generic error.
								newUserMO = jsonManager.authenticateUser(mUsername.getText().toString(), mPassword.getText().toString());
								
								// If the password has expired, you must require the user to change the password.
								if(newUserMO.getPasswordNeedToBeChanged().equalsIgnoreCase("Y")){
									changePwdDialog.setTitle("Authentication Failure!");
									changePwdDialog.setMessage("Your current password has been expired. Please renew it.");
									changePwdDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											changePwdDialog.dismiss();
										}
									});
									changePwdDialog.setButton2("Proceed", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											changePwdDialog.dismiss();
											Bundle bundle = new Bundle();
											bundle.putString("Username", mUsername.getText().toString());
											bundle.putString("Password", mPassword.getText().toString());
											
											bundle.putString("RedirectScreen", "CHANGE");
											Intent mIntent = new Intent(Login.this, ChangePasswordView.class);
											mIntent.putExtras(bundle);
											
											startActivity(mIntent);
										}
									});
									dialog.dismiss();
									runOnUiThread(new Runnable() { // this makes sure that the ui alert is created and edited by the ui thread
										public void run() {
											changePwdDialog.show();
										}
									});
									return;
								}
								
								// Help desk availability comes from the configuration, not from
								// the user record.
								ConfigurationMO configMO = SettingManager.getInstance().getConfigurationMO();
						        if (configMO.getHelpDeskHashmap() != null) {
						        	isHelpDesk = true;
						        }
						        else{
						        	isHelpDesk = false;
						        }
							
							dialog.dismiss();
							
				        	// Stores the username under "RalveTroUser", the key the
				        	// push-notification branch removes when a session has expired.
				        	SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
				        	SharedPreferences.Editor editor = settings.edit();
				        	editor.putString("RalveTroUser", newUserMO.getUserName());
				        	editor.commit();
				        	
							long currentTimeStamp = Calendar.getInstance().getTime().getTime();
							UserMO alreadyExistingUserMO = null;
							try {
								alreadyExistingUserMO = SettingManager.getInstance().getUserMO();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							// A returning user keeps their stored record and persistence key. The
							// listed fields are copied from the server response, Salutation
							// becomes "YES" and the authentication time is set to now; fields not
							// listed keep their stored values.
							if (alreadyExistingUserMO != null) { // Login user after LogOut Scenario. Turn Salutation to YES.
								alreadyExistingUserMO.setSalutation("YES");
								alreadyExistingUserMO.setFirstName(newUserMO.getFirstName());
								alreadyExistingUserMO.setPassword(newUserMO.getPassword());
								alreadyExistingUserMO.setUserName(newUserMO.getUserName());
								alreadyExistingUserMO.setRoles(newUserMO.getRoles());
								alreadyExistingUserMO.setOsType(newUserMO.getOsType());
								alreadyExistingUserMO.setDeviceType(newUserMO.getDeviceType());
								alreadyExistingUserMO.setAppVersion(newUserMO.getAppVersion());			
								alreadyExistingUserMO.setShowUserAgreement(newUserMO.getShowUserAgreement());
								alreadyExistingUserMO.setUserAgreementText(newUserMO.getUserAgreementText());
								alreadyExistingUserMO.setUserAgreementID(newUserMO.getUserAgreementID());
								alreadyExistingUserMO.setViewFullReportEmailStatus(newUserMO.getViewFullReportEmailStatus());
								alreadyExistingUserMO.setViewFullReportEmailID(newUserMO.getViewFullReportEmailID());
								alreadyExistingUserMO.setSenderId(newUserMO.getSenderId());	
								alreadyExistingUserMO.setPasswordNeedToBeChanged(newUserMO.getPasswordNeedToBeChanged());
								alreadyExistingUserMO.setLastAuthenticatedTime(currentTimeStamp);
								SettingManager.getInstance().updateUserMO(alreadyExistingUserMO);
							} else { // First Time User Login Scenario.
								// The key is the hash of "RalveTroUser-" plus the username; for
								// example, user "alice" gets the hashCode of "RalveTroUser-alice".
								// The same name always yields the same key.
								int userKey = ("RalveTroUser" + "-"+ newUserMO.getUserName()).hashCode();
								
								newUserMO.setPersistenceKey(userKey);
								newUserMO.setSalutation("YES");
						        
						        newUserMO.setLastAuthenticatedTime(currentTimeStamp);
						        
						        SettingManager.getInstance().updateUserMO(newUserMO);
							}
						        
							System.out.println("Sender Id Received:"+newUserMO.getSenderId());			
							
								// userMO now points at the server's object, not the merged stored
								// record; later code reads roles and agreement text from it.
								userMO = newUserMO;

								// Show the user agreement when the server asks for it
								if(userMO.getShowUserAgreement().equalsIgnoreCase("Y"))
								{
									// Call the Alert
									dialog.dismiss();
									runOnUiThread(new Runnable() { // this makes sure that the ui alert is created and edited by the ui thread
										public void run() {
											try {
												LayoutInflater li = LayoutInflater.from(context);
												View agreementView = li.inflate(
														R.layout.agreement, null);

												AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
														context);

												alertDialogBuilder.setView(agreementView);

												TextView text = (TextView) agreementView
														.findViewById(R.id.agreementTextView);
												text.setText(userMO.getUserAgreementText());

												// set dialog message
												alertDialogBuilder
														.setCancelable(false)
														.setPositiveButton("Accept",
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,int id) {
																		// Navigation happens at once. The server status
																		// update runs afterwards on its own thread, and its
																		// failure is only printed.
																		isAcceptUserAgreement = true;
																		proceedToHome();
																	
																		// as we are accepting agreement, update the server
																		// status in another thread & ignore result
																	Thread updateUserAgreement = new Thread(){
																		public void run() {
																			try{
																				JSONManager jsonManager = JSONManager.getInstance();
																				if(!jsonManager.updateUserAgreementStatus()){
																					System.out.println("Unable to updateUserAgreementStatus for logged in user - "+userMO.getUserName());
																				}
																			} catch(Exception ex){
																				ex.printStackTrace();
																				System.out.println("Exception in updateUserAgreementStatus for logged in user - "+userMO.getUserName()+" -Exception -"+ex.getMessage());
																			} 
																		}
																	};
																	updateUserAgreement.start();
																}
																}).setNegativeButton(
																		"Reject",new DialogInterface.OnClickListener() {
																			public void onClick(
																					DialogInterface dialog,int id) {
																				// Rejecting marks the stored user signed out so the
																				// next launch will not skip the form; this screen
																				// stays on the form.
																				isAcceptUserAgreement = false;
																				// Without the agreement the user is not signed in.
																				try {
																					UserMO storedUserMO = SettingManager.getInstance().getUserMO();
																					storedUserMO.setSalutation("NO");
																					SettingManager.getInstance().updateUserMO(storedUserMO);
																				} catch (Exception ex) {
																					ex.printStackTrace();
																				}
																			}
																		});
																		AlertDialog alertDialog = alertDialogBuilder.create();
																		alertDialog.show();
												} catch (Exception ex) {
													ex.printStackTrace();
												}
										}
									});
								}
								else
								{
									proceedToHome();
								}
						} catch (Exception e) {
							// The messages are compared ignoring case. A null message falls to the
							// generic branch, because the literal is the receiver of the
							// comparison.
							if("Invalid Login".equalsIgnoreCase(e.getMessage())){
								alertDialog.setTitle("Authentication Failure!");
								alertDialog.setMessage("Incorrect Username/Password. Please try again.");
							}
							else if("Null Response".equalsIgnoreCase(e.getMessage())){
								alertDialog.setTitle("Connection Error!");
								alertDialog.setMessage("Please check your connection and try again.");
							}
							else{
								alertDialog.setTitle("Unexpected Error!");
								alertDialog.setMessage("Please try again after a few seconds.");
							}
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									alertDialog.dismiss();
								}
							});
							dialog.dismiss();
							runOnUiThread(new Runnable() { // this makes sure that the ui alert is created and edited by the ui thread
								public void run() {
									alertDialog.show();
								}
							});
						}
					}
				};
				LoginThread.start();
			}
		});
	}

	
	/**
	 * Registers with GCM and starts a background device-token upload, clearing isPhysician for
	 * ROLE_PATIENT, whenever the condition on the entered fields holds. It then always opens Home
	 * with both flags and finishes.
	 */
	private void proceedToHome(){
		
		if(!mUsername.getText().toString().equals("pocuser") || !mPassword.getText().toString().equals("POC_PASSWORD")){
			RegisterWithGCM();
			// Send Registration token to server here.
			Thread uploadToken = new Thread(){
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
			if(userMO.getRoles().contains("ROLE_PATIENT")){
				isPhysician = false;
			}
		}
		// Home receives the flags under the keys "ShowHelpDesk" and "IsPhysician".
		Bundle bundle = new Bundle();
        bundle.putBoolean("ShowHelpDesk", isHelpDesk);
	    bundle.putBoolean("IsPhysician", isPhysician);
		Intent mIntent = new Intent(this, Home.class);
		mIntent.putExtras(bundle);
		startActivity(mIntent);
		// Finishing removes the login screen from the back stack, so Back from Home does not
		// return here.
		finish();
	}
	
	/*
	 * Back button sends the user to the Android home screen
	 */
	public void onBackPressed()
	{
		// Back sends the device to the launcher instead of finishing this activity, so the screen
		// stays in its task.
		LogManager.getInstance().writeToLog("Back button pressed on home screen");
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	/**
	 * Scans every running service (Integer.MAX_VALUE sets no limit) for an exact class-name match.
	 * The literal must equal GetPendingEventService's fully qualified name, so moving or renaming
	 * that class makes this return false.
	 */
	private boolean isPendingServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.ralvetro.base.service.GetPendingEventService"
					.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * MyApplication's visibility flag tells whether the app is returning from the background; only
	 * then is it marked visible and the device token uploaded again.
	 */
	protected void onResume() {
		super.onResume();	
		
		// If the application came back from the background, upload the device token again
		if (!MyApplication.isActivityVisible())
		{
			MyApplication.activityResumed();
			Thread uploadToken = new Thread(){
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
		
		
	}
	
	protected void onPause() {
		LogManager.getInstance().writeToLog("onPause on login screen");
		super.onPause();
		// Marks the app invisible after the activity pauses, so the next onResume counts as a
		// return from the background.
		MyApplication.activityPaused();
	}

	/*
	 * Method that destroys activity
	 */
	protected void onDestroy() {
		LogManager.getInstance().writeToLog("onDestroy on login screen");
		super.onDestroy();
	}
	
	/**
	 * Pings on a worker thread, then posts the label update to the UI thread. When several checks
	 * overlap, they share pingStatus, and the label ends up showing whichever one posts last.
	 */
	private class CheckConnectionThreadRunnable implements Runnable {
   		
		public void run() {

			JSONManager jsonMan = JSONManager.getInstance();		
			
			// Reset first so the field reads false until the new ping result arrives.
			pingStatus = false;
			
			pingStatus = jsonMan.checkPingResponse();	
			
			runOnUiThread(new Runnable(){
				public void run() {
		  			
					if(pingStatus == false)
					{
						connectionStatusResult.setText("FAIL");
						connectionStatusResult.setTextColor(Color.RED);
					}
					else
					{
						connectionStatusResult.setText("SUCCESS");
						connectionStatusResult.setTextColor(Color.GREEN);
					}
				}
			});
			
		}
		
	}
}
