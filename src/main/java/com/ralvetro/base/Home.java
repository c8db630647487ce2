/*
 * Main screen for a signed-in user. It starts the push-listener and auto-delete services, shows
 * the user's first name, the My Box conversation count with its unread count, and a server
 * connection status, and offers logout, log sending and a menu for settings, search, studies, My
 * Box and help desk. onCreate builds four reusable alert dialogs and loads the user from
 * SettingManager. A salutation of "NO" on that user marks it as logged out, so the "RalveTroUser"
 * preference is removed and Login opens instead. Ping, logout, log upload, token upload and search
 * run on plain threads that post UI changes back through runOnUiThread, sharing user, isPhysician,
 * showHelpDesk and pingStatus with the lifecycle callbacks and the menu.
 */
package com.ralvetro.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.ralvetro.base.beans.MedicalMobileObjectType;
import com.ralvetro.base.beans.SearchResultsBean;
import com.ralvetro.base.exception.ExceptionHandler;
import com.ralvetro.base.mo.ConfigurationMO;
import com.ralvetro.base.mo.ConversationMO;
import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.mo.StudySearchCriteriaMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.LogManager;
import com.ralvetro.base.platform.SettingManager;
import com.ralvetro.base.service.AutoDeleteService;
import com.ralvetro.base.service.LogoutService;
import com.ralvetro.base.service.PushListenerService;

import java.util.Calendar;
import java.util.Vector;

/**
 * Sets up services, dialogs and button handlers once in onCreate, then refreshes the user,
 * LogoutService state, box count and connection status on every onResume.
 */
public class Home extends Activity
{
	
	private TextView loggedInUser;
	private Button mLogoutButton;
	private DBAdapter mHelper;
	private ProgressDialog dialog;
	private StudySearchCriteriaMO searchCriteria;
	private UserMO user;
	/**
	 * Decides whether menu item 4 is shown; it is recomputed in onCreate from the configured help
	 * desk map, replacing any value passed in the intent extras.
	 */
	private boolean showHelpDesk;
	/**
	 * True unless the user's roles contain "ROLE_PATIENT"; onPrepareOptionsMenu uses it to show
	 * menu item 0 for physicians and item 1 for everyone else.
	 */
	private boolean	isPhysician;
	private Context context;
	private final static String TAG = "Home";  
	private TextView studyCount;
	/**
	 * alertDialogError is shared: executeSearch rewrites its title, message and button, so after a
	 * search its OK button no longer runs the finish() listener set in onCreate.
	 */
	private AlertDialog alertDialogError, alertDialogErrorLogout, alertDialogSendLog, alertDialogLogsSent;
	private Button sendLogButton;
	private TextView connectionStatusResult;
	/**
	 * Written by each CheckConnectionThreadRunnable on its worker thread and read back in the
	 * runnable it posts to the UI thread.
	 */
	private boolean pingStatus;
	private TextView tvAIMSAlertLabel;
	private Thread.UncaughtExceptionHandler androidDefaultUEH;
	private Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
		
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			Log.e("TestApplication", "Uncaught exception is: ", ex);
			androidDefaultUEH.uncaughtException(thread, ex);
		}
	};
	/**
	 * Preferences file "AppCrashFlags", holding the "didAppCrash" string checked at startup.
	 */
	private SharedPreferences appCrashFlags;
	/**
	 * Result code handled in onActivityResult; 0 is the same value as RESULT_CANCELED.
	 */
	private static final int PREFS_UPDATED = 0;
	private AlertDialog crashAlert;
	private String didAppCrashString = "";
	private Button cleanUpButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Stored before anything else so the anonymous listeners and worker threads below can
		// reach the activity through context.
		context = this;
		
		super.onCreate(savedInstanceState);
        // Installs the app's own handler for uncaught exceptions on all threads before any other
        // setup runs.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        appCrashFlags = MyApplication.getAppContext().getSharedPreferences("AppCrashFlags", MODE_PRIVATE);
        // Defaults to "NO" when the flag was never written, so a fresh install shows no recovery
        // alert.
        didAppCrashString = appCrashFlags.getString("didAppCrash", "NO");
        if(didAppCrashString.equalsIgnoreCase("YES"))
        {
        	   crashAlert = new AlertDialog.Builder(this).create();
        	   crashAlert.setTitle("Unexpected Error!");
        	   crashAlert.setMessage("Application just recovered from an unexpected error. You may continue to use the app now.");
        	    // The flag is reset to "NO" only when OK is pressed; if the alert is dismissed
        	    // another way, the alert shows again on the next onCreate.
        	    crashAlert.setButton("OK", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					Log.d("didAppCrash change onClick", "");
					SharedPreferences.Editor editor = appCrashFlags.edit(); 
					editor.putString("didAppCrash", "NO");
					editor.commit();
					crashAlert.dismiss();
				}
        	    
        	    });
        	   LogManager.getInstance().writeToLog("didAppCrash change reflecting");
        	   runOnUiThread(new Runnable() {
	                public void run()
	                {
	                    Log.d("didAppCrash change about to show", "");
	                    crashAlert.show(); 
	                };
	            });
              
        }

		// These extras are only provisional: both flags are overwritten further down unless
		// onCreate returns early.
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			showHelpDesk = extras.getBoolean("ShowHelpDesk");
			isPhysician = extras.getBoolean("IsPhysician");
		}
		
		setContentView(R.layout.home);
		setTitle(R.string.homeTitle);
		// DBAdapter is fetched with the application context, so it is not tied to this activity's
		// lifetime.
		mHelper = DBAdapter.getInstance(MyApplication.getAppContext());
		// Each service start has its own try block, so a failure starting the push listener still
		// lets AutoDeleteService start.
		try
		{
			((MyApplication)getApplication()).setNotificationNumber(1);
			Intent pushListenerIntent = new Intent(this, PushListenerService.class);
			startService(pushListenerIntent);
		}
		catch (Exception e)
		{
			LogManager.getInstance().writeToLog("Error starting PushListenerService");
		}
		try
		{
			Intent autoDeleteIntent = new Intent(this, AutoDeleteService.class);
			startService(autoDeleteIntent);
		}
		catch (Exception e)
		{
			LogManager.getInstance().writeToLog("Error starting AutoDeleteService");
		}
		
		// The four dialogs are created up front so worker threads only have to post show() calls.
		// This one's OK button also finishes the activity.
		alertDialogError = new AlertDialog.Builder(this).create();
		alertDialogError.setTitle("Unexpected Error!");
		alertDialogError.setMessage("Please try again in a few seconds..");
		alertDialogError.setButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				alertDialogError.dismiss();
				finish();
			}
		});
		
		alertDialogErrorLogout = new AlertDialog.Builder(this).create();
		alertDialogErrorLogout.setTitle("Settings edited!");
		alertDialogErrorLogout.setMessage("Please log out and log back in with proper credentials");
		alertDialogErrorLogout.setButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				alertDialogErrorLogout.dismiss();
			}
		});
		
		alertDialogSendLog = new AlertDialog.Builder(this).create();
		alertDialogSendLog.setTitle("Connection Error!");
		alertDialogSendLog.setMessage("Could not connect to server. Please try again in a few seconds.");
		alertDialogSendLog.setButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				alertDialogSendLog.dismiss();
			}
		});
		
		alertDialogLogsSent = new AlertDialog.Builder(this).create();
		alertDialogLogsSent.setTitle("Success!");
		alertDialogLogsSent.setMessage("Logs sent successfully.");
		alertDialogLogsSent.setButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				alertDialogLogsSent.dismiss();
			}
		});

		// Loads the stored user; a salutation of "NO" means logout already happened, so the user
		// is saved back, the "RalveTroUser" entry is removed and Login replaces this screen.
		try
		{
			user = SettingManager.getInstance().getUserMO();
			if(user.getSalutation().equalsIgnoreCase("NO"))
			{
				SettingManager.getInstance().updateUserMO(user);
				
				SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.remove("RalveTroUser");
				// Finally call commit to save the changes!
				editor.commit();
				Intent mIntent = new Intent(this, Login.class);
				startActivity(mIntent);
				finish();
				return;
			}
		}
		catch(Exception e1)
		{
			// Any failure loading the user, including a null user, lands here: the error dialog is
			// shown and the rest of setup is skipped, so the views below are never wired.
			e1.printStackTrace();
			runOnUiThread(new Runnable() {
                public void run()
                {
                	alertDialogError.show();
                }
            });
			return;
		}
		
		// Role check: for example, roles ["ROLE_PATIENT"] give isPhysician false, while null roles
		// or roles without that entry give true.
		if( user == null || user.getRoles()==null || !(user.getRoles().contains("ROLE_PATIENT")))
		{
			isPhysician = true;
		}
		else	//user roles not null and it is a patient
		{
			isPhysician = false;
		}

		// Starts crash reporting and tags reports with the user name, or "-" when no user is
		// loaded.
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		if (user != null)
		{
			BugSenseHandler.addCrashExtraData("USER", user.getUserName());
		} else
		{
			BugSenseHandler.addCrashExtraData("USER", "-");
		}
		
		ConfigurationMO configMO = SettingManager.getInstance().getConfigurationMO();
		
		// The help desk item shows only when the configuration has a help desk beside "Select HelpDesk".
		if( (configMO == null) || (configMO.getHelpDeskHashmap() == null) || (configMO.getHelpDeskHashmap().size() < 2) )
		{
			showHelpDesk = false;
		}
		else
		{
			showHelpDesk = true;
		}
		
		// Touching the status text starts a new ping. onTouch fires for each MotionEvent, so a tap
		// (down plus up) starts two checks; returning true consumes the event.
		connectionStatusResult = (TextView) findViewById(R.id.tvConnectionStatusResult);
		connectionStatusResult.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
							
				try
				{
					connectionStatusResult.setText("Waiting ...");
					connectionStatusResult.setTextColor(Color.BLACK);
					Thread checkConnectionThread = new Thread(new CheckConnectionThreadRunnable());
					checkConnectionThread.start();
				}
				catch(Exception e)
				{
					Log.e(TAG, e.getMessage());
					return false;
				}
				
				return true;
			}
		});
		
		// Initial ping when the screen is created; onResume starts another one, so a first launch
		// runs two checks.
		connectionStatusResult.setText("Waiting ...");
		connectionStatusResult.setTextColor(Color.BLACK);
		Thread checkConnectionThread = new Thread(new CheckConnectionThreadRunnable());
		checkConnectionThread.start();
		
		tvAIMSAlertLabel = (TextView) findViewById(R.id.tvAIMSAlertLabelId);
		
		// The alert label is hidden unless the app_name resource contains "AIMS"; the null check
		// covers layouts without that view.
		if(!getString(R.string.app_name).contains("AIMS"))
		{
			if(tvAIMSAlertLabel != null)
				tvAIMSAlertLabel.setVisibility(View.GONE);
		}
		
		loggedInUser = (TextView) findViewById(R.id.tvLoggedInUser);

		loggedInUser.setText(user.getFirstName());
		
		// Needs user set above, because the count comes from the user's conversation key list.
		updateMyBoxCount();
		
		mLogoutButton = (Button) findViewById(R.id.logoutButton);

		mLogoutButton.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				try
				{
					// The progress dialog is stored in the shared dialog field and dismissed from
					// the logout thread, on both success and failure.
					dialog = ProgressDialog.show(Home.this, "", "Logging out. Please wait...", true);

					Thread LogoutThread = new Thread()
					{
						public void run()
						{
							try
							{
								// Logout order: server logout GET first, then the local "NO"
								// salutation, then removal of "RalveTroUser", then Login. If the
								// GET throws, no local state changes and the error dialog appears.
								JSONManager jsonManager = JSONManager.getInstance();
								jsonManager.executeHttpGet(jsonManager.getLogoutUrl());
								dialog.dismiss();
								SettingManager settingManager = SettingManager.getInstance();
								UserMO userMO = settingManager.getUserMO();
								userMO.setSalutation("NO");
								settingManager.updateUserMO(userMO);
								SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.remove("RalveTroUser");
								// Finally call commit to save the changes!
								editor.commit();
								Intent mIntent = new Intent(Home.this, Login.class);
								startActivity(mIntent);
								finish();
							} catch (Exception e)
							{
								LogManager.getInstance().writeToLog("Exception on logout");
								e.printStackTrace();
								dialog.dismiss();
								runOnUiThread(new Runnable() {
					                public void run()
					                {
					                	alertDialogError.show();
					                }
					            });
							}
						}
					};

					LogoutThread.start();
				} catch (Exception e)
				{
					Log.e(TAG, e.getMessage());
				}
			}
		});

		sendLogButton = (Button) findViewById(R.id.sendLogButton);

		sendLogButton.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// The log send runs off the UI thread; both outcomes dismiss the progress dialog
				// and show a result dialog on the UI thread.
				dialog = ProgressDialog.show(Home.this, "", "Sending Logs. Please wait...",
						true);

				Thread SendLogsThread = new Thread()
				{
					public void run()
					{
							try
							{
								LogManager.getInstance().sendLog();
								
								runOnUiThread(new Runnable() {
					                public void run()
					                {
					                	dialog.dismiss();
					                	alertDialogLogsSent.show();
					                }
					            });
							} catch (Exception e)
							{
								LogManager.getInstance().writeToLog("Exception in sending logs");
								e.printStackTrace();
								runOnUiThread(new Runnable() {
					                public void run()
					                {
					                	dialog.dismiss();
										alertDialogSendLog.show();
										
					                }
					            });
							}	
							
							
							// Runs after both success and failure, on its own thread, so reporting
							// the send action never delays the result dialog.
							Thread logSendLogsActionThread = new Thread()
							{
								public void run()
								{
									JSONManager jsonMan = JSONManager.getInstance();
									jsonMan.logSendLogsActionResult();
								}
							};
							logSendLogsActionThread.start();
					}
				};
				SendLogsThread.start();		
			}
		});
	}

	/**
	 * Total = number of conversation keys; unread = keys whose stored ConversationMO exists and is
	 * not read. For example, 5 keys with 2 unread give "5(2)", and 5 with none unread give "5".
	 * Keys with no stored conversation are counted in the total but never as unread.
	 */
	private void updateMyBoxCount()
	{					    
		int myBoxCount = 0;
		int countOfUnreadConversations = 0;
		mHelper = DBAdapter.getInstance(MyApplication.getAppContext());
		try
		{
			if(user.getConversationKeyList()!= null)
			{
				myBoxCount = user.getConversationKeyList().size();
				Vector<String> convKeyList = user.getConversationKeyList();
				
				for(int i =0; i<convKeyList.size(); i++)
				{
					// Parsing and re-stringing turns a key like "007" into "7" for the lookup. A
					// non-numeric key throws NumberFormatException, which the catch below turns
					// into a plain total.
					Long key = Long.parseLong(convKeyList.get(i));
					ConversationMO storedConv = mHelper.fetchConversationMO(""+key);
					if(storedConv!= null)
					{
						if(!storedConv.isRead())
							countOfUnreadConversations++;
					}
				}
			}
			
			if( countOfUnreadConversations!=0)
			{
				studyCount = (TextView) findViewById(R.id.tvStudiesInMyBox);

				studyCount.setText(myBoxCount + "("+countOfUnreadConversations+")");
			}
			else 
			{
				studyCount = (TextView) findViewById(R.id.tvStudiesInMyBox);

				studyCount.setText(myBoxCount + "");
			}
			
			// In the "Test Report" build both the count and its label are hidden after being set.
			if (context.getString(R.string.app_name).equals("Test Report"))
			{
				studyCount.setVisibility(View.GONE);
				((TextView)findViewById(R.id.tvStudiesInMyBoxLabel)).setVisibility(View.GONE);
			}
		}
		catch(Exception e)
		{
			
			e.printStackTrace();
			
			// Fallback shows whatever total was reached before the failure, without the unread
			// part; for example, 0 if the key list itself failed.
			studyCount = (TextView) findViewById(R.id.tvStudiesInMyBox);

			studyCount.setText(myBoxCount + "");
		}
	}
	
	/**
	 * Stops both services started in onCreate. Pressing back does not reach this, because
	 * onBackPressed never finishes the activity.
	 */
	protected void onDestroy()
	{
		LogManager.getInstance().writeToLog("onDestroy on home screen");
		super.onDestroy();
		try
		{
			Intent pushListenerIntent = new Intent(this, PushListenerService.class);
			stopService(pushListenerIntent);
			Intent autoDeleteIntent = new Intent(this, AutoDeleteService.class);
			stopService(autoDeleteIntent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	protected void onPause()
	{
		LogManager.getInstance().writeToLog("onPause on home screen");
		// user stays null when loading it failed in onCreate
		if(user != null)
			user.setLastAuthenticatedTime(Calendar.getInstance().getTime().getTime());
		// Pairs with the isActivityVisible check in onResume that triggers the device token
		// upload.
		MyApplication.activityPaused();
		super.onPause();
	}
	
	/**
	 * Sends the user to the launcher instead of closing Home, so the activity and its services
	 * stay alive in the background.
	 */
	@Override
    public void onBackPressed()
    {
		LogManager.getInstance().writeToLog("Back button pressed on home screen");
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	public void onResume() 
	{	
		super.onResume();
		try 
		{
			SettingManager settingManager = SettingManager.getInstance();
			SettingMO setMO = settingManager.getSettings();
			// Keeps LogoutService in step with the auto-logout setting: it is started when the
			// setting is on and the service is not running, and stopped when it is running and the
			// setting is off. onActivityResult repeats the same logic.
			if(setMO.isAutoLogout())
			{	
				System.out.println("Auto Logout is true & auto Logout Time Interval:"+setMO.getAutoLogoutTimeInterval());
			}	
			if(setMO.isAutoLogout() && !isLogoutServiceRunning()) 
			{
				Intent svc = new Intent(this, LogoutService.class);
				startService(svc);
			}
			else if(isLogoutServiceRunning() && !(setMO.isAutoLogout()))
			{
				Intent svc = new Intent(this, LogoutService.class);
				stopService(svc);
			}
			
			try
			{
				// The user is reloaded each resume so a logout done elsewhere, which saves
				// salutation "NO", is picked up here.
				user = settingManager.getUserMO();
				
				// Only when MyApplication reports the activity as not visible: the visible state
				// is marked and the device token is uploaded once on a background thread.
				if(!MyApplication.isActivityVisible()) 				
				{
					MyApplication.activityResumed();
					Thread uploadToken = new Thread()
					{
					    public void run()
					    {
					    	try
					    	{
						    	JSONManager jsonManager = JSONManager.getInstance();
								jsonManager.uploadDeviceToken(context);
					    	}
				            catch(Exception e)
				            {
				            	e.printStackTrace();
				            }
					    }
					};
					
					uploadToken.start();
				}
				if(user.getSalutation().equalsIgnoreCase("NO"))
				{
					SettingManager.getInstance().updateUserMO(user);
					
					SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.remove("RalveTroUser");
					// Finally call commit to save the changes!
					editor.commit();
					Intent mIntent = new Intent(this, Login.class);
					startActivity(mIntent);
					finish();
				}
			}
			catch(Exception e1)
			{
				e1.printStackTrace();
				runOnUiThread(new Runnable() {
	                public void run()
	                {
	                	alertDialogError.show();
	                }
	            });
				// On a user-loading failure, the box count and connection refresh below are
				// skipped.
				return;
			}
		} 	
		catch (Exception e) 
		{
			System.out.println("Exception while updating Preferences");
			e.printStackTrace();
		}
		// Reached when settings handling succeeds or fails, unless the inner user block returned
		// early.
		updateMyBoxCount();
		
		connectionStatusResult.setText("Waiting ...");
		connectionStatusResult.setTextColor(Color.BLACK);
		Thread checkConnectionThread = new Thread(new CheckConnectionThreadRunnable());
		checkConnectionThread.start();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.home_screen_menu, menu);
		
		// In the "Test Report" build the help item is relabelled; it still opens
		// HelpdeskViewScreen.
		if (getString(R.string.app_name).equals("Test Report"))
			menu.findItem(R.id.miHelp).setTitle("Quick Feedback");

		return true;
	}

	/**
	 * Runs before each menu display and toggles items by position, so the order in
	 * home_screen_menu must keep items 0, 1 and 4 in these roles.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		if (isPhysician) 
		{
			menu.getItem(1).setEnabled(false);
			menu.getItem(1).setVisible(false);
			menu.getItem(0).setEnabled(true);
			menu.getItem(0).setVisible(true);
		} 
		else	//Not Physician
		{
			menu.getItem(1).setEnabled(true);
			menu.getItem(1).setVisible(true);
			menu.getItem(0).setEnabled(false);
			menu.getItem(0).setVisible(false);
		}
		
		if(showHelpDesk)
		{
			menu.getItem(4).setEnabled(true);
			menu.getItem(4).setVisible(true);
		}
		else
		{
			menu.getItem(4).setEnabled(false);
			menu.getItem(4).setVisible(false);
		}
			
		return true;
	}
	
	/**
	 * Scans all running services and matches LogoutService by its fully qualified class name, so
	 * moving or renaming that class requires changing this string.
	 */
	private boolean isLogoutServiceRunning() 
	{
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
	    {
	        if ("com.ralvetro.base.service.LogoutService".equals(service.service.getClassName())) 
	        {
	            return true;
	        }
	    }
	    return false;
	}
	
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			// Switches on the result code, not the request code. A settings screen that returns 0,
			// which also covers being closed with back, rechecks auto-logout and starts or stops
			// LogoutService.
			switch (resultCode) 
			{
				case RESULT_OK:
				{
					break;
				}
				case PREFS_UPDATED:
				{
					try 
					{
						SettingManager settingManager = SettingManager.getInstance();
						SettingMO setMO = settingManager.getSettings();
						if(setMO.isAutoLogout())
						{	
							System.out.println("Auto Logout is true & auto Logout Time Interval:"+setMO.getAutoLogoutTimeInterval());
						}	
						if(setMO.isAutoLogout() && !isLogoutServiceRunning()) 
						{
							Intent svc = new Intent(this, LogoutService.class);
							startService(svc);
						}
						else if(isLogoutServiceRunning() && !(setMO.isAutoLogout()))
						{
							Intent svc = new Intent(this, LogoutService.class);
							stopService(svc);
						}		
					} 	
					catch (Exception e) 
					{
						System.out.println("Exception while updating Preferences");
						e.printStackTrace();
					}
				break;
				}
			}
		}
	
	/**
	 * Each branch returns true only when its launch succeeds; unknown items or a thrown exception
	 * fall through to false.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.miSettings)
		{
			try {
				Intent settingsActivity = new Intent(getBaseContext(), Preferences.class);
				// Request code 0 is ignored; onActivityResult reacts only to the result code.
				startActivityForResult(settingsActivity, 0);
				return true;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else if (item.getItemId() == R.id.miSearch) {
			try
			{
				Intent mIntent = new Intent(this, Search.class);
				startActivity(mIntent);
				return true;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else if (item.getItemId() == R.id.miStudies) {
			try
			{
				// The criteria must be set before executeSearch, because the search thread reads
				// the searchCriteria field.
				searchCriteria = getSearchCriteria();
				dialog = ProgressDialog.show(this, "", "Searching. Please wait...", true);
				executeSearch();
				return true;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else if (item.getItemId() == R.id.miMyBox) {
			try
			{
				Intent mIntent = new Intent(this, MyBoxListView.class);
				startActivity(mIntent);
				return true;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}else if (item.getItemId() == R.id.miHelp) {
			try
			{
				Intent mIntent = new Intent(this, HelpdeskViewScreen.class);
				startActivity(mIntent);
				return true;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Builds an unfiltered criteria: every text filter is empty, the page is 1, the type is
	 * "SEARCH" and the object type is STUDY_AND_REPORT. The persistence key is the fixed hashCode
	 * of "CURRENT_SEARCH_CRITERIA", so every criteria built here carries the same key.
	 */
	private StudySearchCriteriaMO getSearchCriteria()
	{
		StudySearchCriteriaMO searchCr;
		searchCr = new StudySearchCriteriaMO();
		
		searchCr.setPatientId("");
		searchCr.setPatientName("");
		searchCr.setStudyId("");
		searchCr.setDateRange("");
		searchCr.setFromDate("");
		searchCr.setToDate("");
		searchCr.setModality("");
		searchCr.setCurrentPage(1);
		searchCr.setPatientFirstName("");
		searchCr.setPatientLastName("");
		searchCr.setPatientDOB("");
		searchCr.setPatientSex("");
		searchCr.setSearchType("SEARCH");
		searchCr.setTestName("");
		searchCr.setTestStatus("");
		searchCr.setAccNoOrName("");
		searchCr.setPersistenceKey("CURRENT_SEARCH_CRITERIA".hashCode());
		searchCr.setMedicalObjectType(MedicalMobileObjectType.STUDY_AND_REPORT);

		return searchCr;
	}
	
	/**
	 * Runs the search on a worker thread and dispatches on the result in order: a null bean, the
	 * "NULL", "ZERO" and "EXCEPTION" markers, "LOGOUT", a missing search criteria, and otherwise
	 * the results list. Every branch dismisses the progress dialog opened in
	 * onOptionsItemSelected.
	 */
	private void executeSearch()		
	{
		try
		{
			Thread SearchThread = new Thread()
			{

				public void run()
				{
					try
					{
						// The adapter is opened here because the search results call receives
						// mHelper as a parameter.
						mHelper.open();
						JSONManager jsonManager = JSONManager.getInstance();
						SearchResultsBean searchResultsBean = jsonManager.getMedicalObjectSearchResults(searchCriteria,mHelper);
						if (searchResultsBean == null)
						{
							dialog.dismiss();
							alertDialogError.setTitle(R.string.no_results_alert_title);
							alertDialogError.setMessage(context.getString(R.string.no_results_alert_message));
							alertDialogError.setButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) 
								{
									alertDialogError.dismiss();
								}
							});
							
							runOnUiThread(new Runnable() {
				                public void run()
				                {
				                	alertDialogError.show();
				                }
				            });
						}
						else if (searchResultsBean.getJsonRespString().equalsIgnoreCase("NULL") || searchResultsBean.getJsonRespString().equalsIgnoreCase("ZERO") || searchResultsBean.getJsonRespString().equalsIgnoreCase("EXCEPTION"))
						{
							// Each marker gets its own title and message. For example, "ZERO"
							// reuses the no-results strings used for a null bean.
							if(searchResultsBean.getJsonRespString().equalsIgnoreCase("NULL"))
							{
								alertDialogError.setTitle("No Response!");
								alertDialogError.setMessage("No response while searching. Please try after a few seconds.");
							}
							else if(searchResultsBean.getJsonRespString().equalsIgnoreCase("EXCEPTION"))
							{
								alertDialogError.setTitle("Unexpected Error!");
								alertDialogError.setMessage("Unexpected Error while searching. Please try again.");
							}
							else if (searchResultsBean.getJsonRespString().equalsIgnoreCase("ZERO"))
							{
								alertDialogError.setTitle(context.getString(R.string.no_results_alert_title));
								alertDialogError.setMessage(context.getString(R.string.no_results_alert_message));
							}
							dialog.dismiss();
							alertDialogError.setButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) 
								{
									alertDialogError.dismiss();
								}
							});
							
							runOnUiThread(new Runnable() {
				                public void run()
				                {
									alertDialogError.show();
				                }
				            });
						}
						else if(searchResultsBean.getJsonRespString().equalsIgnoreCase("LOGOUT"))
						{
							dialog.dismiss();
							// Pressing OK runs the same logout steps as the logout button, but on
							// the UI thread; if any step throws, the dialog is still dismissed.
							alertDialogError.setTitle("Invalid User. Please login again.");
							alertDialogError.setMessage(null);
							alertDialogError.setButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) 
								{
									try
									{
										JSONManager jsManager = JSONManager.getInstance();
										jsManager.executeHttpGet(jsManager.getLogoutUrl());
										user.setSalutation("NO");
										SettingManager.getInstance().updateUserMO(user);
										SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
										SharedPreferences.Editor editor = settings.edit();
										editor.remove("RalveTroUser");
										// Finally call commit to save the changes!
										editor.commit();
										Intent mIntent = new Intent(Home.this, Login.class);
										startActivity(mIntent);
										finish();
									}
									catch(Exception ex)
									{
										ex.printStackTrace();
									}
									alertDialogError.dismiss();
									
								}
							});
							
							runOnUiThread(new Runnable() {
				                public void run()
				                {
				                	alertDialogError.show();
				                }
				            });
							
						}
						else if(searchResultsBean.getSearchCriteria() == null)
						{
							dialog.dismiss();
							alertDialogError.setTitle("Connection Error!");
							alertDialogError.setMessage("Please check your internet connection and try again.");
							alertDialogError.setButton("OK", new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									alertDialogError.dismiss();
								}
							});
							
							runOnUiThread(new Runnable() {
				                public void run()
				                {
				                	alertDialogError.show();
				                }
				            });
							
						}	
						else
						{
							// Only this branch leaves Home; SearchResultsListView is started from
							// the worker thread with no extras.
							dialog.dismiss();

							Intent mIntent = new Intent(context, SearchResultsListView.class);
							startActivity(mIntent);
						}	
					} catch (Exception e) {
						e.printStackTrace();
						dialog.dismiss();
					}
				}
			};

			SearchThread.start();		
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Pings the server off the UI thread and shows "SUCCESS" in green or "FAIL" in red. Several
	 * instances can run at once from touches, onCreate and onResume, and the last one to post
	 * decides the shown text.
	 */
	private class CheckConnectionThreadRunnable implements Runnable {
		
		@Override
		public void run() {
			JSONManager jsonMan = JSONManager.getInstance();
			
			// Reset to false before the ping, so a ping that does not complete leaves the status
			// at "FAIL" for any runnable that reads it.
			pingStatus = false;
			
			pingStatus = jsonMan.checkPingResponse();
										
			runOnUiThread(new Runnable() {
				public void run() {
					if(!pingStatus)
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
