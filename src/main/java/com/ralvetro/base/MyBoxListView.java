/*
 * Shows the signed-in user's MyBox: conversations whose keys are held on the stored user object,
 * each loaded from the local database, sorted and listed, with the unread count in the title.
 * Tapping a row fetches the linked image study, report or message on a worker thread, marks the
 * conversation read on the server and locally, and opens the matching detail screen. A long press
 * offers to delete the entry along with its stored study or report data. onResume checks the
 * stored login, starts the pending-event service if it is not running, registers a broadcast
 * receiver that reloads the list, and reports notification clicks; onPause unregisters that
 * receiver. The options menu shows patient or physician items and can launch a blank search.
 */
package com.ralvetro.base;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bugsense.trace.BugSenseHandler;
import com.ralvetro.base.adapters.MyBoxListAdapter;
import com.ralvetro.base.beans.MedicalMobileObjectType;
import com.ralvetro.base.beans.SearchResultsBean;
import com.ralvetro.base.exception.ExceptionHandler;
import com.ralvetro.base.medO.ImageSeriesMedO;
import com.ralvetro.base.medO.ImageStudyMedO;
import com.ralvetro.base.medO.LabReportMedO;
import com.ralvetro.base.medO.LabReportParamMedO;
import com.ralvetro.base.medO.LabTestGroupMedO;
import com.ralvetro.base.mmo.ImageMMO;
import com.ralvetro.base.mo.ConversationMO;
import com.ralvetro.base.mo.StudySearchCriteriaMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.LogManager;
import com.ralvetro.base.platform.SettingManager;
import com.ralvetro.base.service.GetPendingEventService;
import com.ralvetro.base.utils.AndroidUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Vector;

public class MyBoxListView extends ListActivity
{
	/**
	 * Built in onCreate over convMOList. Because updateMyBoxCount replaces convMOList with a new
	 * list, the receiver and deleteStudy pass the new list in with setConvList before notifying.
	 */
	private MyBoxListAdapter adapter;
	private UserMO userMO;
	/**
	 * Shared local database instance, used from the UI thread and from the worker threads started
	 * by this screen.
	 */
	private DBAdapter mHelper;
	/**
	 * Replaced with a new list on each updateMyBoxCount call, so any other holder of the old
	 * reference keeps stale rows until given the new one.
	 */
	private ArrayList<ConversationMO> convMOList;
	/**
	 * Progress dialog shared by the tap handler, the search and the notification load. It is shown
	 * on the UI thread and dismissed from worker threads or the receiver, and it may be null.
	 */
	private ProgressDialog dialog;
	/**
	 * Set on the worker thread from the tapped row and read by the logout and read-marking steps
	 * in that same thread.
	 */
	private ConversationMO selectedConvMO;
	/**
	 * selectedConv holds the tapped row position so the worker thread started by the click
	 * listener can read it.
	 */
	int selectedConv, currentPage;
	/**
	 * Reused by every tap path; each path sets its own title, message and button before showing
	 * it.
	 */
	private AlertDialog alertDialog;
	/**
	 * Generic error dialog. Several paths overwrite its title, message and button, so what it
	 * shows depends on the last path that set it.
	 */
	private AlertDialog alertDialogError;
	private AlertDialog alertDialogDeleteError;
	/**
	 * Non-null only between registration in onResume and unregistration in onPause; the null check
	 * in onResume prevents registering twice.
	 */
	private BroadcastReceiver mReceiver;
	private Intent getPendingEventsServiceIntent;
	/**
	 * Set in onOptionsItemSelected just before executeSearch reads it on its worker thread.
	 */
	private StudySearchCriteriaMO searchCriteria;
	private Context context;
	private ListView listView;
	/**
	 * Comma-joined server conversation ids built by logNotificationClick and sent by
	 * LogNotificationClickRunnable.
	 */
	private String clickedConversationIds;
	/**
	 * False only when the user's roles contain "ROLE_PATIENT"; a missing user or missing roles
	 * counts as a physician.
	 */
	private boolean isPhysician;

	/**
	 * Scans every running service (Integer.MAX_VALUE is the list limit) and returns true at the
	 * first one whose class name matches the pending-event service by string.
	 */
	private boolean isMyServiceRunning()
	{
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if ("com.ralvetro.base.service.GetPendingEventService".equals(service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Order matters: the user must be read before the role is decided, and updateMyBoxCount must
	 * fill convMOList before the adapter is built over it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		context = this;
		mHelper = DBAdapter.getInstance(MyApplication.getAppContext());

		alertDialogDeleteError = new AlertDialog.Builder(this).create();
		alertDialogError = new AlertDialog.Builder(this).create();

		// As set here, OK on the error dialog also closes this screen. The ClassNotFoundException
		// path and the search paths replace the button, after which OK only dismisses.
		alertDialogError.setTitle("Unexpected Error!");
		alertDialogError.setMessage("Please try again in a few seconds");
		alertDialogError.setButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				alertDialogError.dismiss();
				finish();
			}
		});

		// If the stored user cannot be read, the error dialog is shown and onCreate returns early,
		// so adapter, listView and the click listener are never set up.
		try
		{
			userMO = SettingManager.getInstance().getUserMO();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					alertDialogError.show();
				}
			});
			return;
		}

		// Starts the crash-reporting session and tags reports with the user name, or "-" when
		// there is no user.
		BugSenseHandler.initAndStartSession(this, "BUGSENSE_API_KEY");

		if (userMO != null)
		{
			BugSenseHandler.addCrashExtraData("USER", userMO.getUserName());
		}
		else
		{
			BugSenseHandler.addCrashExtraData("USER", "-");
		}
		
		
		// Every thread without its own handler now sends uncaught exceptions to ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		context = this;
		if (userMO != null)
		{
			if (userMO.getRoles() != null)
			{
				if (userMO.getRoles().contains("ROLE_PATIENT"))
				{
					isPhysician = false;
				}
				else
				{
					isPhysician = true;
				}
			}
			else
			{
				isPhysician = true;
			}
		}
		else
		{
			isPhysician = true;
		}

		try
		{
			// Creates convMOList and sets the title; it must run before the adapter is constructed
			// below.
			updateMyBoxCount();

			if (dialog != null)
				dialog.dismiss();
			alertDialog = new AlertDialog.Builder(this).create();
			adapter = new MyBoxListAdapter(convMOList, this);
			listView = getListView();
			listView.setAdapter(adapter);
			listView.refreshDrawableState();
			// The cache colour hint matches the background so the list keeps that colour while
			// scrolling.
			listView.setBackgroundColor(Color.parseColor("#F1F1EF"));
			listView.setCacheColorHint(Color.parseColor("#F1F1EF"));

			// A long press on a row now calls onCreateContextMenu for that row.
			registerForContextMenu(listView);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
				{
					// The progress dialog is shown on the UI thread before the worker starts; the
					// worker does the network and database work and dismisses it.
					selectedConv = position;
					dialog = ProgressDialog.show(MyBoxListView.this, "", "Searching. Please wait...", true);
					Thread ProgressThread = new Thread()
					{
						public void run()
						{
							try
							{
								JSONManager jsonMan = JSONManager.getInstance();
								selectedConvMO = adapter.getItem(selectedConv);
								// An image study, a report or a MyBox message opens its screen. Any
								// other type leaves the progress dialog open.
								if (selectedConvMO.getMedicalObjectType() == MedicalMobileObjectType.IMAGE_STUDY)
								{
									// The conversation stores the key of its linked study; it is
									// turned into a string for the database lookup.
									ImageStudyMedO study = mHelper.fetchImageStudyMedO(selectedConvMO.getMedicalObjectPersistenceKey() + "");
									// With the study's Pfp flag set, the server is first asked
									// whether the study's images are available; without it, the
									// series list opens directly.
									if (study.isPfpActivated())
									{

										boolean allJpgAvailableStatus = false;
										// A reply of "LOGOUT" leads to the re-login dialog, "TRUE"
										// opens the series list, and any other reply shows the
										// "not available" alert. In that last case the flag stays
										// set, so the next tap checks again.
										String resp = jsonMan.getJPGAvailableStatus(study.getStudyUID());
										if (resp.equalsIgnoreCase("LOGOUT"))
										{
											dialog.dismiss();
											alertDialog.setTitle("Invalid User. Please login again.");
											alertDialog.setMessage(null);
											// OK logs out on the server, sets the salutation to
											// "NO", saves the user, clears the saved login and
											// opens Login, finishing this screen. A failure in
											// these steps is only printed, and the dialog is still
											// dismissed.
											alertDialog.setButton("OK", new DialogInterface.OnClickListener()
											{
												public void onClick(DialogInterface dialog, int which)
												{
													try
													{
														JSONManager jsonManager = JSONManager.getInstance();
														jsonManager.executeHttpGet(jsonManager.getLogoutUrl());

														// onResume treats a salutation of "NO" as signed out
														// and sends the user back to Login.
														userMO.setSalutation("NO");
														SettingManager.getInstance().updateUserMO(userMO);

														// Removing "RalveTroUser" from "UserDetailsFile" clears
														// the saved login. The same three steps appear in
														// every logout path and in onResume.
														SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
														SharedPreferences.Editor editor = settings.edit();
														editor.remove("RalveTroUser");
														editor.commit();

														Intent mIntent = new Intent(MyBoxListView.this, Login.class);
														startActivity(mIntent);
														finish();
													}
													catch (Exception ex)
													{
														ex.printStackTrace();
													}
													alertDialog.dismiss();
												}

											});
											runOnUiThread(new Runnable()
											{
												public void run()
												{
													alertDialog.show();
												}
											});
										}
										else if (resp.equalsIgnoreCase("TRUE"))
										{
											allJpgAvailableStatus = true;
										}

										if (allJpgAvailableStatus)
										{
											selectedConvMO.setAllSeriesImageExists(true);
											// An unread conversation with a server id is marked
											// read locally only if the server accepts; one without
											// a server id is marked read locally at once. In the
											// study branches the conversation is saved whether or
											// not it changed.
											if (!selectedConvMO.isRead())
											{
												if (selectedConvMO.getConvId() != null)
												{
													if (jsonMan.markConvAsRead(selectedConvMO.getConvId()))
														selectedConvMO.setRead(true);
												}
												else
													selectedConvMO.setRead(true);
											}
											mHelper.createOrUpdateConversationMO(selectedConvMO);

											Bundle bundle = new Bundle();
											bundle.putLong("CURRENT_SELECTED_STUDY", study.getPersistenceKey());
											bundle.putLong("CURRENT_SELECTED_CONV", selectedConvMO.getPersistenceKey());
											bundle.putInt("CURRENT_SELECTED_STUDY_TYPE", MedicalMobileObjectType.IMAGE_STUDY);
											// Clearing the flag and saving the study makes later
											// taps open the series list without asking the server.
											study.setPfpActivated(false);
											mHelper.createOrUpdateImageStudyMedO(study);
											dialog.dismiss();

											Intent mIntent = new Intent(MyBoxListView.this, SeriesListListView.class);
											mIntent.putExtras(bundle);
											startActivity(mIntent);
										}
										else if (!resp.equalsIgnoreCase("LOGOUT"))
										{
											selectedConvMO.setAllSeriesImageExists(false);
											if (!selectedConvMO.isRead())
											{
												if (selectedConvMO.getConvId() != null)
												{
													if (jsonMan.markConvAsRead(selectedConvMO.getConvId()))
														selectedConvMO.setRead(true);
												}
												else
													selectedConvMO.setRead(true);
											}
											mHelper.createOrUpdateConversationMO(selectedConvMO);
											dialog.dismiss();
											alertDialog.setTitle("Images not available. Please wait for a few more seconds");
											alertDialog.setMessage(null);
											alertDialog.setButton("Ok", new DialogInterface.OnClickListener()
											{
												public void onClick(DialogInterface dialog, int which)
												{
													alertDialog.dismiss();
												}
											});
											runOnUiThread(new Runnable()
											{
												public void run()
												{
													alertDialog.show();
												}
											});
										}
									}
									else
									{
										// Same read-marking and save as above, then the series
										// list opens without any availability check.
										if (!selectedConvMO.isRead())
										{
											if (selectedConvMO.getConvId() != null)
											{
												if (jsonMan.markConvAsRead(selectedConvMO.getConvId()))
													selectedConvMO.setRead(true);
											}
											else
												selectedConvMO.setRead(true);
										}
										mHelper.createOrUpdateConversationMO(selectedConvMO);

										Bundle bundle = new Bundle();
										bundle.putLong("CURRENT_SELECTED_STUDY", study.getPersistenceKey());
										bundle.putLong("CURRENT_SELECTED_CONV", selectedConvMO.getPersistenceKey());
										bundle.putInt("CURRENT_SELECTED_STUDY_TYPE", MedicalMobileObjectType.IMAGE_STUDY);
										dialog.dismiss();

										Intent mIntent = new Intent(MyBoxListView.this, SeriesListListView.class);
										mIntent.putExtras(bundle);
										startActivity(mIntent);
									}

								}
								else if (selectedConvMO.getMedicalObjectType() == MedicalMobileObjectType.LAB_REPORT
										|| selectedConvMO.getMedicalObjectType() == MedicalMobileObjectType.RAD_REPORT
										|| selectedConvMO.getMedicalObjectType() == MedicalMobileObjectType.MEDICAL_REPORT)
								{
									LabReportMedO report = mHelper.fetchLabReportMedO(selectedConvMO.getMedicalObjectPersistenceKey() + "");
									dialog.dismiss();

									// The order id is passed to the summary screen as a string.
									String selectedOrderId = report.getOrderId() + "";
									// "Lab" opens the summary with ParentClass "MyBox". "Rad" with
									// a result2 opens the summary as if from Search. "Rad" without
									// one opens the series list as a lab report. Any other report
									// type opens nothing, though the progress dialog is already
									// dismissed.
									if (report.getReportType().equals("Lab"))
									{
										Bundle bundle = new Bundle();
										bundle.putLong("CURRENT_SELECTED_REPORT_IS_SR", 0);
										bundle.putLong("CURRENT_SELECTED_REPORT", report.getPersistenceKey());
										bundle.putString("SelectedOrderId", selectedOrderId);
										bundle.putString("ParentClass", "MyBox");

										// In the report branches the conversation is saved only
										// when it becomes read here, unlike the study and message
										// branches, which save it every time.
										if (!selectedConvMO.isRead())
										{
											if (selectedConvMO.getConvId() != null)
											{
												if (jsonMan.markConvAsRead(selectedConvMO.getConvId()))
												{
													selectedConvMO.setRead(true);
													mHelper.createOrUpdateConversationMO(selectedConvMO);
												}
											}
											else
											{
												selectedConvMO.setRead(true);
												mHelper.createOrUpdateConversationMO(selectedConvMO);
											}
										}
										Intent mIntent = new Intent(MyBoxListView.this, HTML5LabReportSummaryView.class);
										mIntent.putExtras(bundle);
										startActivity(mIntent);
									}
									else if (report.getReportType().equals("Rad"))
									{
										if (report.getResult2() != null)
										{
											if (!selectedConvMO.isRead())
											{
												if (selectedConvMO.getConvId() != null)
												{
													if (jsonMan.markConvAsRead(selectedConvMO.getConvId()))
													{
														selectedConvMO.setRead(true);
														mHelper.createOrUpdateConversationMO(selectedConvMO);
													}
												}
												else
												{
													selectedConvMO.setRead(true);
													mHelper.createOrUpdateConversationMO(selectedConvMO);
												}
											}
											Bundle bundle = new Bundle();
											bundle.putLong("CURRENT_SELECTED_REPORT_IS_SR", 0);
											bundle.putLong("CURRENT_SELECTED_REPORT", report.getPersistenceKey());
											bundle.putString("SelectedOrderId", selectedOrderId);
											bundle.putString("ParentClass", "Search");
											bundle.putString("ParentReportType", "Rad");

											Intent mIntent = new Intent(MyBoxListView.this, HTML5LabReportSummaryView.class);
											mIntent.putExtras(bundle);
											startActivity(mIntent);
										}
										else
										{
											// A "Rad" report without a second result opens the
											// series list, passing the report key as the study key
											// with type LAB_REPORT.
											Bundle bundle = new Bundle();
											bundle.putLong("CURRENT_SELECTED_STUDY", report.getPersistenceKey());
											bundle.putLong("CURRENT_SELECTED_CONV", selectedConvMO.getPersistenceKey());
											bundle.putInt("CURRENT_SELECTED_STUDY_TYPE", MedicalMobileObjectType.LAB_REPORT);

											if (!selectedConvMO.isRead())
											{
												if (selectedConvMO.getConvId() != null)
												{
													if (jsonMan.markConvAsRead(selectedConvMO.getConvId()))
													{
														selectedConvMO.setRead(true);
														mHelper.createOrUpdateConversationMO(selectedConvMO);
													}
												}
												else
												{
													selectedConvMO.setRead(true);
													mHelper.createOrUpdateConversationMO(selectedConvMO);
												}
											}
											Intent mIntent = new Intent(MyBoxListView.this, SeriesListListView.class);
											mIntent.putExtras(bundle);
											startActivity(mIntent);
										}
									}
								}
								else if (selectedConvMO.getMedicalObjectType() == MedicalMobileObjectType.MYBOX_MESSAGE)
								{
									// Posts a reload of the list and the unread count in the title
									// to the UI thread.
									runOnUiThread(new Runnable() { public void run() { updateMyBoxCount(); } });

									if (!selectedConvMO.isRead())
									{
										if (selectedConvMO.getConvId() != null)
										{
											if (jsonMan.markConvAsRead(selectedConvMO.getConvId()))
												selectedConvMO.setRead(true);
										}
										else
											selectedConvMO.setRead(true);
									}

									System.out.println("persistence key in thread -->" + selectedConvMO.getPersistenceKey());
									// The message branch always saves the conversation, read or
									// not, before opening the detail screen.
									mHelper.createOrUpdateConversationMO(selectedConvMO);

									Bundle bundle = new Bundle();
									bundle.putLong("CURRENT_SELECTED_CONV", selectedConvMO.getPersistenceKey());
									bundle.putInt("CURRENT_SELECTED_STUDY_TYPE", MedicalMobileObjectType.MYBOX_MESSAGE);
									// Dismissed only after the save, just before the detail screen
									// starts.
									dialog.dismiss();

									Intent mIntent = new Intent(MyBoxListView.this, MyBoxMessageDetail.class);
									mIntent.putExtras(bundle);
									startActivity(mIntent);
								}
							}

							catch (ClassNotFoundException e)
							{
								// Covers a ClassNotFoundException raised anywhere in the tap work;
								// it replaces the error dialog's button so OK only dismisses and
								// this screen stays open.
								dialog.dismiss();
								LogManager.getInstance().writeToLog("Exception in ProgressThread in SearchResultListView");
								e.printStackTrace();
								alertDialogError.setTitle("Unexpected Error!");
								alertDialogError
										.setMessage("Due to a major version upgrade, the records in MyBox might not be accessible. Please do a fresh search to view these records.");

								alertDialogError.setButton("OK", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										alertDialogError.dismiss();
									}
								});
								runOnUiThread(new Runnable()
								{
									public void run()
									{
										alertDialogError.show();
									}
								});
							}
							catch (Exception e)
							{
								// Any other failure shows the error dialog with whatever title,
								// message and button it last held.
								dialog.dismiss();
								LogManager.getInstance().writeToLog("Exception in ProgressThread in SearchResultListView");
								e.printStackTrace();
								runOnUiThread(new Runnable()
								{
									public void run()
									{
										alertDialogError.show();
									}
								});
							}
						}
					};
					ProgressThread.start();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reloads the user and rebuilds convMOList from its conversation keys, skipping keys with no
	 * stored conversation and counting unread ones. For example, 5 keys with 4 stored and 3 unread
	 * give 4 rows and a title of the MyBox label followed by " (3)"; with 0 unread the label
	 * stands alone.
	 */
	private void updateMyBoxCount()
	{
		try
		{
			userMO = SettingManager.getInstance().getUserMO();

			// A null user throws before convMOList is replaced, so the old list stays; a key that
			// fails Long.parseLong throws after it is replaced, leaving only the rows read so far.
			// Either way the catch sets the plain title.
			Vector<String> convKeyList = userMO.getConversationKeyList();
			convMOList = new ArrayList<ConversationMO>();
			int countOfUnreadConversations = 0;
			Long key;
			ConversationMO storedConv;

			for (int i = 0; i < convKeyList.size(); i++)
			{
				key = Long.parseLong(convKeyList.get(i));
				storedConv = mHelper.fetchConversationMO(key + "");
				if (storedConv != null)
				{
					if (!storedConv.isRead())
						countOfUnreadConversations++;
					convMOList.add(storedConv);
				}
			}
			// Order comes from ConversationMO's natural ordering.
			Collections.sort(convMOList);
			if (countOfUnreadConversations != 0)
				super.setTitle(getString(R.string.menuOptionLabelMyBox) + " (" + countOfUnreadConversations + ")");
			else
				super.setTitle(getString(R.string.menuOptionLabelMyBox));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			super.setTitle(getString(R.string.menuOptionLabelMyBox));
		}
	}

	protected boolean onLongListItemClick(View v, int pos, long id)
	{
		LogManager.getInstance().writeToLog("onLongListItemClick id=" + id);
		return true;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Stamps the in-memory user with the current time in milliseconds; nothing in this method
		// saves it.
		MyApplication.activityPaused();
		if (userMO != null)
			userMO.setLastAuthenticatedTime(Calendar.getInstance().getTime().getTime());
		try
		{
			if (mReceiver != null)
			{
				// Setting the field to null lets the next onResume register a fresh receiver.
				unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		}
		catch (Exception e)
		{
			System.out.println("Caught Exception - " + e.getMessage());
			e.printStackTrace();
		}
	}

	private boolean isPendingServiceRunning()
	{
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if ("com.ralvetro.base.service.GetPendingEventService".equals(service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the login check, the service start, the foreground token upload and then either a
	 * return to Login or receiver registration and a list refresh, in that order.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		try
		{
			userMO = SettingManager.getInstance().getUserMO();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}

		try
		{
			// With a null user this throws, and the catch below only logs it; the later check on
			// userMO == null then sends the user to Login.
			if (userMO.getSalutation().equalsIgnoreCase("NO"))
			{
				SettingManager.getInstance().updateUserMO(userMO);
				SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.remove("RalveTroUser");
				editor.commit();

				Intent mIntent = new Intent(this, Login.class);
				startActivity(mIntent);
				finish();
				return;
			}

			getPendingEventsServiceIntent = new Intent(this, GetPendingEventService.class);
			// The running-service check and startService run on a separate thread; the service is
			// started only when it is not found among running services.
			Thread startPendingEventsServiceThread = new Thread()
			{
				public void run()
				{
					if (isMyServiceRunning())
					{
						System.out.println("GetPendingEventService Service already running");
					}
					else
					{
						startService(getPendingEventsServiceIntent);
					}
				}
			};
			startPendingEventsServiceThread.start();

			// After a push notification, shows a loading dialog that the broadcast receiver
			// dismisses once it refreshes the list, then clears the flag and saves the user.
			if (userMO.isNotification())
			{
				dialog = null;
				dialog = ProgressDialog.show(this, "", "Loading...", true);
				userMO.setNotification(false);
				SettingManager.getInstance().updateUserMO(userMO);
				System.out.println("Notify the Push is receiving here." + "");
			}
		}
		catch (Exception e)
		{
			LogManager.getInstance().writeToLog("Exception at start of GetPendingEvent Service: " + e);
			e.printStackTrace();
		}

		// The device token is uploaded on a worker thread only when MyApplication reports the app
		// as not visible; activityResumed is called first.
		if (!MyApplication.isActivityVisible())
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
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			};
			uploadToken.start();
		}

		// The same sign-out test as above, repeated so that a null user also reaches Login.
		if (userMO == null || userMO.getSalutation().equalsIgnoreCase("NO"))
		{
			SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("RalveTroUser");
			editor.commit();
			Intent mIntent = new Intent(this, Login.class);
			startActivity(mIntent);
			finish();
		}
		else
		{
			if (mReceiver == null)
			{
				// The receiver reacts to ACTION_MAIN broadcasts: it posts a list reload to the UI
				// thread, hands convMOList to the adapter, refreshes the view and dismisses any
				// progress dialog.
				IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
				mReceiver = new BroadcastReceiver()
				{
					public void onReceive(Context context, Intent intent)
					{
						String msg_for_me = intent.getStringExtra("some_msg");
						System.out.println("Received Message from Broadcasting Intent :" + msg_for_me);

						runOnUiThread(new Runnable()
						{
							public void run()
							{
								updateMyBoxCount();
							}
						});
						adapter.setConvList(convMOList);
						adapter.notifyDataSetChanged();
						listView.refreshDrawableState();
						if (dialog != null)
							dialog.dismiss();
					}
				};
				registerReceiver(mReceiver, intentFilter);
			}
			
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
			listView.invalidate();
			listView.refreshDrawableState();
			// Runs on every resume while the launching intent still carries the notification
			// extra.
			logNotificationClick();
		}
	}

	/**
	 * Reads comma-separated conversation keys from the "NOTIFICATION_MYBOX_CONV" extra. Each
	 * stored conversation has its key removed from the user's notification list and its server id
	 * appended. For example, "12,15" with both stored gives "id12,id15", and the user is then
	 * saved. It then sends the ids on a worker thread; a null user throws, is printed, and nothing
	 * is sent.
	 */
	private void logNotificationClick()
	{
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			String selectedConvPersistenceKeys = extras.getString("NOTIFICATION_MYBOX_CONV");
			if (selectedConvPersistenceKeys != null)
			{
				try
				{
					SettingManager settingManager = SettingManager.getInstance();
					userMO = settingManager.getUserMO();
					if (userMO != null)
					{
						Vector<String> notificationConvsKeyList = userMO.getNotificationConvsKeyList();
						String[] convPersistenceKeysArray = selectedConvPersistenceKeys.split(",");
						String convIds = "";
						for (int i = 0; i < convPersistenceKeysArray.length; i++)
						{
							ConversationMO conv = mHelper.fetchConversationMO(convPersistenceKeysArray[i]);
							if (conv != null)
							{
								notificationConvsKeyList.remove(convPersistenceKeysArray[i]);
								if (i == 0)
									convIds = conv.getConvId();
								else
									convIds += "," + conv.getConvId();
							}
						}
						clickedConversationIds = convIds;
						userMO.setNotificationConvsKeyList(notificationConvsKeyList);
						settingManager.updateUserMO(userMO);
					}
					else
					{
						throw new Exception("Could not fetch User from Local DB");
					}
					Thread LogNotificationClickRunnableThread = new Thread(new LogNotificationClickRunnable());
					LogNotificationClickRunnableThread.start();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Delete Actions");

		// The row comes from the long-pressed position; each title matches one that
		// onContextItemSelected checks. Other object types get only the header.
		ConversationMO convMO = (ConversationMO) listView.getAdapter().getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		if (convMO.getMedicalObjectType() == MedicalMobileObjectType.IMAGE_STUDY)
		{
			menu.add(0, v.getId(), 0, "Delete Study");

		}
		else if (convMO.getMedicalObjectType() == MedicalMobileObjectType.LAB_REPORT
				|| convMO.getMedicalObjectType() == MedicalMobileObjectType.RAD_REPORT
				|| convMO.getMedicalObjectType() == MedicalMobileObjectType.MEDICAL_REPORT)
		{
			menu.add(0, v.getId(), 0, "Delete Report");
		}
		else if (convMO.getMedicalObjectType() == MedicalMobileObjectType.MYBOX_MESSAGE)
		{
			menu.add(0, v.getId(), 0, "Delete Message");
		}
	}

	/**
	 * Deletes the long-pressed row's entry for the three delete titles; any other item returns
	 * false and is left to the framework.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		ConversationMO selectedConvMO = (ConversationMO) listView.getAdapter().getItem(menuInfo.position);
		if (item.getTitle() == "Delete Study" || item.getTitle() == "Delete Report" || item.getTitle() == "Delete Message")
		{
			deleteStudy(selectedConvMO, menuInfo.position);
		}
		else if (item.getTitle() == "Delete All Studies")
		{
			deleteAllStudies();
		}
		else
		{
			return false;
		}
		return true;
	}

	private void deleteAllStudies()
	{
		LogManager.getInstance().writeToLog("This is deleting all studies");
	}

	/**
	 * Runs on the UI thread from the context menu. It deletes the linked data first, then the
	 * conversation itself, then reloads the list. A failure at any stage shows the error dialog
	 * and returns, leaving the earlier deletions in place.
	 */
	private void deleteStudy(ConversationMO convMO, int position)
	{
		LogManager.getInstance().writeToLog("This is deleting one study");
		if (convMO.getMedicalObjectType() == MedicalMobileObjectType.IMAGE_STUDY)
		{
			ImageStudyMedO study;
			// Delete calls take placeholder objects that carry only the persistence key, while the
			// full records are fetched separately to find their children.
			ImageStudyMedO dummy = new ImageStudyMedO();
			dummy.setPersistenceKey(convMO.getMedicalObjectPersistenceKey());
			try
			{
				study = mHelper.fetchImageStudyMedO(convMO.getMedicalObjectPersistenceKey() + "");
			}
			catch (Exception e)
			{
				e.printStackTrace();
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						alertDialogError.show();
					}
				});
				return;
			}
			if (study != null)
			{
				try
				{
					Vector<String> seriesIdsList = study.getSeriesIdList();
					if (seriesIdsList != null)
					{
						for (int i = 0; i < seriesIdsList.size(); i++)
						{
							String pKey = seriesIdsList.get(i);
							ImageSeriesMedO dummySeries = new ImageSeriesMedO();
							dummySeries.setPersistenceKey(Long.parseLong(pKey));
							ImageSeriesMedO series = mHelper.fetchImageSeriesMedO(pKey + "");
							if (series != null)
							{
								ArrayList<ImageMMO> imagesList = new ArrayList<ImageMMO>();
								Vector<Long> imagesKeyList = series.getImageMMOs();
								if (imagesKeyList != null)
								{
									for (Long key : imagesKeyList)
									{
										ImageMMO image = mHelper.fetchImageMMO(key + "");
										if (image != null)
										{
											imagesList.add(image);
										}
									}
								}
								if (imagesList != null)
								{
									for (int j = 0; j < imagesList.size(); j++)
									{
										ImageMMO imageMMO = imagesList.get(j);
										// Each image file is resolved to an absolute path. Its
										// database record is removed only if the file was deleted;
										// otherwise the record stays and a log line is written.
										File file = new File(getFullPath(imageMMO.getLocalFilePath()));
										if (file.delete())
										{
											ImageMMO dummyImage = new ImageMMO();
											dummyImage.setPersistenceKey(imageMMO.getPersistenceKey());
											mHelper.deleteImageMMO(dummyImage);
										}
										else
										{
											LogManager.getInstance().writeToLog("File could not be deleted");
										}
									}
								}
							}
							// The series record is deleted even when some of its images could not
							// be removed, and also when the series itself was not found.
							mHelper.deleteImageSeriesMedO(dummySeries);
						}
					}

					mHelper.deleteImageStudyMedO(dummy);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							alertDialogError.show();
						}
					});
					return;
				}
			}
		}
		else if (convMO.getMedicalObjectType() == MedicalMobileObjectType.LAB_REPORT
				|| convMO.getMedicalObjectType() == MedicalMobileObjectType.RAD_REPORT
				|| convMO.getMedicalObjectType() == MedicalMobileObjectType.MEDICAL_REPORT)
		{
			LabReportMedO report;
			LabReportMedO dummy = new LabReportMedO();
			dummy.setPersistenceKey(convMO.getMedicalObjectPersistenceKey());
			try
			{
				report = mHelper.fetchLabReportMedO(convMO.getMedicalObjectPersistenceKey() + "");
			}
			catch (Exception e)
			{
				e.printStackTrace();
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						alertDialogError.show();
					}
				});
				return;
			}
			if (report != null)
			{
				try
				{
					// Report children are removed from the bottom up: every parameter of a test
					// group, then the group, then the report.
					if (report.getTestGroupsList() != null)
					{
						for (LabTestGroupMedO test : report.getTestGroupsList())
						{
							if (test.getParamsList() != null)
							{
								for (LabReportParamMedO param : test.getParamsList())
									mHelper.deleteLabReportParamMedO(param);
							}
							mHelper.deleteLabTestGroupMedO(test);
						}
					}
					mHelper.deleteLabReportMedO(dummy);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							alertDialogError.show();
						}
					});
					return;
				}
			}
		}
		else if (convMO.getMedicalObjectType() == MedicalMobileObjectType.MYBOX_MESSAGE)
		{
			System.out.println("Deleting Marketing Messages");
		}
		try
		{
			// The conversation is removed from the in-memory list and from the user's key list,
			// the user is saved, and then the conversation record is deleted.
			convMOList.remove(convMO);
			userMO.getConversationKeyList().remove(convMO.getPersistenceKey() + "");
			SettingManager.getInstance().updateUserMO(userMO);
			ConversationMO dummyConv = new ConversationMO();
			dummyConv.setPersistenceKey(convMO.getPersistenceKey());
			mHelper.deleteConversationMO(dummyConv);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					alertDialogError.show();
				}
			});
			return;
		}
		// updateMyBoxCount reads the user back from SettingManager, so the rebuilt list and title
		// reflect the saved key removal.
		updateMyBoxCount();
		if (adapter != null)
		{
			adapter.setConvList(convMOList);
			adapter.notifyDataSetChanged();
			listView.refreshDrawableState();

		}
	}

	// to inflate menu , function overriding to create options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mybox_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Items are picked by position in mybox_menu: index 1 is shown only to physicians and
		// index 2 only to patients, so reordering that menu resource changes which item is hidden.
		if (isPhysician == true)
		{
			menu.getItem(2).setEnabled(false);
			menu.getItem(2).setVisible(false);
			menu.getItem(1).setEnabled(true);
			menu.getItem(1).setVisible(true);
		}
		else
		{
			menu.getItem(2).setEnabled(true);
			menu.getItem(2).setVisible(true);
			menu.getItem(1).setEnabled(false);
			menu.getItem(1).setVisible(false);
		}
		return true;
	}

	// function call back when an item selected from menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Home finishes this screen, while Search leaves it on the back stack. Studies runs a
		// blank search behind a progress dialog. An exception in any branch falls through to
		// return false.
		if (item.getItemId() == R.id.miHome)
		{
			try
			{
				Intent mIntent = new Intent(this, Home.class);
				startActivity(mIntent);
				finish();
				return true;
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
		else if (item.getItemId() == R.id.miSearch)
		{
			try
			{
				Intent mIntent = new Intent(this, Search.class);
				startActivity(mIntent);
				return true;
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
		else if (item.getItemId() == R.id.miStudies)
		{
			try
			{
				searchCriteria = getSearchCriteria();
				dialog = ProgressDialog.show(this, "", "Searching. Please wait...", true);
				executeSearch();
				return true;
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
		return false;
	}

	// This method is to get full (absolute) path for a file
	public String getFullPath(String fileName)
	{
		return AndroidUtils.getFullPath(fileName);
	}

	/**
	 * Builds a blank study-and-report search: every text field is empty, the page is 1 and the
	 * type is "SEARCH". The persistence key is the hashCode of a fixed string, so it is the same
	 * on every call.
	 */
	private StudySearchCriteriaMO getSearchCriteria()
	{

		StudySearchCriteriaMO searchCr = new StudySearchCriteriaMO();
		searchCr.setPatientId(""); // patient id
		searchCr.setPatientName("");
		searchCr.setStudyId("");
		searchCr.setDateRange("");
		searchCr.setFromDate("");
		searchCr.setToDate("");
		searchCr.setModality("");
		/* paging */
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
	 * Runs the search on a worker thread. A null result or a reply of "NULL", "ZERO" or
	 * "EXCEPTION" shows a matching alert, "LOGOUT" shows the re-login dialog, and a result without
	 * criteria shows a connection error; otherwise it opens the results screen. Each of these
	 * branches dismisses the progress dialog first.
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
						JSONManager jsonManager = JSONManager.getInstance();

						SearchResultsBean searchResultsBean = jsonManager.getMedicalObjectSearchResults(searchCriteria, mHelper);

						if (searchResultsBean == null)
						{
							dialog.dismiss();
							alertDialogError.setTitle(R.string.no_results_alert_title);
							alertDialogError.setMessage(context.getString(R.string.no_results_alert_message));
							alertDialogError.setButton("Ok", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									alertDialogError.dismiss();
								}
							});
							runOnUiThread(new Runnable()
							{
								public void run()
								{
									alertDialogError.show();
								}
							});
						}
						else if (searchResultsBean.getJsonRespString().equalsIgnoreCase("NULL")
								|| searchResultsBean.getJsonRespString().equalsIgnoreCase("ZERO")
								|| searchResultsBean.getJsonRespString().equalsIgnoreCase("EXCEPTION"))
						{
							if (searchResultsBean.getJsonRespString().equalsIgnoreCase("NULL"))
							{
								alertDialogError.setTitle("No Response!");
								alertDialogError.setMessage("No response while searching. Please try after a few seconds.");
							}
							else if (searchResultsBean.getJsonRespString().equalsIgnoreCase("EXCEPTION"))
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
							alertDialogError.setButton("Ok", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									alertDialogError.dismiss();
								}
							});
							runOnUiThread(new Runnable()
							{
								public void run()
								{
									alertDialogError.show();
								}
							});
						}
						else if (searchResultsBean.getJsonRespString().equalsIgnoreCase("LOGOUT"))
						{
							dialog.dismiss();
							alertDialogError.setTitle("Invalid User. Please login again.");
							alertDialogError.setMessage(null);
							alertDialogError.setButton("Ok", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									try
									{
										JSONManager jsManager = JSONManager.getInstance();
										jsManager.executeHttpGet(jsManager.getLogoutUrl());
										userMO.setSalutation("NO");
										SettingManager.getInstance().updateUserMO(userMO);
										SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
										SharedPreferences.Editor editor = settings.edit();
										editor.remove("RalveTroUser");
										editor.commit();

										Intent mIntent = new Intent(MyBoxListView.this, Login.class);
										startActivity(mIntent);
										finish();
									}
									catch (Exception ex)
									{
										ex.printStackTrace();
									}
									alertDialogError.dismiss();
								}
							});
							runOnUiThread(new Runnable()
							{
								public void run()
								{
									alertDialogError.show();
								}
							});
						}
						else
						{
							if (searchResultsBean.getSearchCriteria() == null)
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
								runOnUiThread(new Runnable()
								{
									public void run()
									{
										alertDialogError.show();
									}
								});
							}
							else
							{
								dialog.dismiss();
								Intent mIntent = new Intent(context, SearchResultsListView.class);
								startActivity(mIntent);
							}
						}
					}
					catch (Exception e)
					{
						// An exception here is only printed; no branch above has dismissed the
						// progress dialog at that point.
						e.printStackTrace();
					}
				}
			};
			SearchThread.start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Sends clickedConversationIds to the server. Only a "LOGOUT" reply is acted on, with the same
	 * re-login dialog used elsewhere; other replies are ignored, and failures are only printed.
	 */
	private class LogNotificationClickRunnable implements Runnable
	{
		public void run()
		{
			try
			{
				JSONManager jsonMan = JSONManager.getInstance();
				if (jsonMan.logNotificationClick(clickedConversationIds).equalsIgnoreCase("LOGOUT"))
				{
					dialog.dismiss();
					alertDialogError.setTitle("Invalid User. Please login again.");
					alertDialogError.setMessage(null);
					alertDialogError.setButton("Ok", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							try
							{
								JSONManager jsManager = JSONManager.getInstance();
								jsManager.executeHttpGet(jsManager.getLogoutUrl());
								userMO.setSalutation("NO");
								SettingManager.getInstance().updateUserMO(userMO);
								SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.remove("RalveTroUser");
								editor.commit();
								Intent mIntent = new Intent(MyBoxListView.this, Login.class);
								startActivity(mIntent);
								finish();
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
							alertDialogError.dismiss();
						}
					});
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							alertDialogError.show();
						}
					});
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
