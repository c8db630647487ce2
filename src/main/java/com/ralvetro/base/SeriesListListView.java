/*
 * Shows the contents of one stored record picked elsewhere. For an image study it lists the
 * study's series, with at most one structured-report series first; for any other record type it
 * lists a lab report's test-group names. onCreate reads the record and conversation keys from the
 * intent extras, loads them through DBAdapter, builds the matching adapter and sets a click
 * listener. Each click runs its network and database work on a worker thread behind a progress
 * dialog, then opens ReportHTMLScreen, ThumbnailActivity or ImageSwitcher, or offers a
 * pull-from-PACS request when a series has no images. A "LOGOUT" reply, or a user whose salutation
 * is "NO", clears the stored user entry and returns to Login.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bugsense.trace.BugSenseHandler;
import com.ralvetro.base.adapters.SeriesListListAdapter;
import com.ralvetro.base.adapters.TestGroupsListAdapter;
import com.ralvetro.base.beans.MedicalMobileObjectType;
import com.ralvetro.base.beans.SearchResultsBean;
import com.ralvetro.base.exception.ExceptionHandler;
import com.ralvetro.base.medO.ImageSeriesMedO;
import com.ralvetro.base.medO.ImageStudyMedO;
import com.ralvetro.base.medO.LabReportMedO;
import com.ralvetro.base.medO.LabTestGroupMedO;
import com.ralvetro.base.medO.ReportHTMLResponse;
import com.ralvetro.base.mo.ConversationMO;
import com.ralvetro.base.mo.StudySearchCriteriaMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.ImageDownloadUtils;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.LogManager;
import com.ralvetro.base.platform.SearchManager;
import com.ralvetro.base.platform.SettingManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class SeriesListListView extends ListActivity {
	/**
	 * Database singleton obtained in onCreate from the application context; every fetch and
	 * createOrUpdate call in this activity goes through it, including those made on worker
	 * threads.
	 */
	DBAdapter mHelper;
	/**
	 * Conversation tied to the selected record, loaded by key in onCreate or, if that finds
	 * nothing, taken from SearchManager. Before a viewer opens, its key is added to the user's
	 * conversation list and its flags are set and persisted.
	 */
	private ConversationMO conv;

	private Context context;
	/**
	 * Backs the image-study list; on the lab-report path reportAdapter is set instead, and one
	 * onCreate call only sets one of the two.
	 */
	private SeriesListListAdapter adapter;
	private TestGroupsListAdapter reportAdapter;

	/**
	 * These dialogs are created once in onCreate and reused; title, message and buttons are set
	 * again before each show, so a later use overwrites an earlier setup.
	 */
	private AlertDialog alertDialog;
	private AlertDialog alertDialog2;
	private AlertDialog alertDialog3;
	private AlertDialog alertDialog4;
	private AlertDialog alertDialog5;
	private AlertDialog alertDialog6;
	private AlertDialog alertDialog7;
	/**
	 * Built first in onCreate so it can be shown if loading the user fails; its default Ok also
	 * finishes the activity. Later branches replace its title, message and button before showing
	 * it.
	 */
	private AlertDialog alertDialogError;
	private AlertDialog alertDialogRadReport;
	private AlertDialog alertDialogNullStudy;

	/**
	 * False only when the user's roles contain ROLE_PATIENT; a null user or a null role list
	 * counts as physician.
	 */
	private boolean isPhysician;
	/**
	 * Passed to JSONManager.getMedicalObjectSearchResults by executeSearch.
	 */
	private StudySearchCriteriaMO searchCriteria;
	private ImageStudyMedO selectedStudy;
	private LabReportMedO selectedLabReport;
	/**
	 * List position of the last tapped series, written on the UI thread and read by the worker
	 * thread through adapter.getItem.
	 */
	int selectedSeries;
	/**
	 * List position of the last tapped test-group name, read by the lab worker thread through
	 * reportAdapter.getItem.
	 */
	int selectedTestGroupId;
	/**
	 * Set to true after a pull request succeeds in this activity; each later tap then shows
	 * "Images requested!" and makes no request, even before the study row is read again.
	 */
	private boolean pfpActivated;
	/**
	 * Outcome of the latest pull request parse; decides whether the study is saved with its pull
	 * flag on or off.
	 */
	private boolean pfpActive;
	/**
	 * Progress dialog dismissed by executeSearch on each of its result branches.
	 */
	private ProgressDialog dialog;
	/**
	 * Progress dialog shown on the UI thread for a tap, before its worker thread starts; the
	 * worker dismisses it before it shows an outcome or opens a screen.
	 */
	private ProgressDialog dialogAlert;
	/**
	 * Second progress dialog, shown while a pull-from-PACS request runs and dismissed once the
	 * outcome dialog has been queued.
	 */
	private ProgressDialog dialogAlert2;

	/**
	 * Series reloaded by the last image tap's worker; getStudySeriesImagesThread reads it later,
	 * after the viewer has been started.
	 */
	private ImageSeriesMedO selectedSeriesMedO;

	/**
	 * Set by the pull reply parse to "Success", "Error" or "Unexpected Error"; these are the three
	 * values the outcome dialogs compare against.
	 */
	private String createStatus;
	
	/**
	 * Current user, read again from SettingManager in each onResume; the logout handlers change
	 * its salutation and persist it.
	 */
	private UserMO userMO;

	/**
	 * Reloads the user, uploads the device token when the app returns from the background, and
	 * sends the user to Login when there is no session. If getUserMO throws, userMO keeps the
	 * value it had before.
	 */
	protected void onResume() {
		super.onResume();
		try {
			userMO = SettingManager.getInstance().getUserMO();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The token upload happens only when MyApplication.isActivityVisible() reports false;
		// activityResumed() is called before the thread starts, and onPause calls
		// activityPaused().
		if (!MyApplication.isActivityVisible()) {
			MyApplication.activityResumed();
			Thread uploadToken = new Thread() {
				@Override
				public void run() {
					try {
						JSONManager jsonManager = JSONManager.getInstance();
						// context is set in onCreate, which runs before onResume, so it is not
						// null here.
						jsonManager.uploadDeviceToken(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			uploadToken.start();
		}
		// Salutation "NO" is the marker written by each logout handler in this class; finding it,
		// or no user at all, removes the stored "RalveTroUser" entry, starts Login and finishes
		// this activity.
		if (userMO == null || userMO.getSalutation().equalsIgnoreCase("NO")) {
			SharedPreferences settings =getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("RalveTroUser");
			editor.commit();
			Intent mIntent = new Intent(SeriesListListView.this, Login.class);
			startActivity(mIntent);
			SeriesListListView.this.finish();
		}
	}

	protected void onPause() {
		super.onPause();
		// Records the pause time as the user's last authenticated time on the in-memory user
		// object; this method does not persist it.
		if (userMO != null)
			userMO
				.setLastAuthenticatedTime(Calendar.getInstance().getTime()
						.getTime());
		MyApplication.activityPaused();
	}
	
	/**
	 * Builds the list for one record. Steps run in this order: error dialog, user load,
	 * crash-report session, role check, the other dialogs, then the extras and the chosen path.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = DBAdapter.getInstance(MyApplication.getAppContext());
		context=this;
		pfpActivated = false;
		// Created before the user is loaded so the catch below has a dialog to show.
		alertDialogError = new AlertDialog.Builder(SeriesListListView.this)
				.create();
		alertDialogError.setTitle("Unexpected Error!");
		alertDialogError.setMessage("Please try again in a few seconds.");
		alertDialogError.setButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialogError.dismiss();
						SeriesListListView.this.finish();
					}
				});
		try{
			userMO = SettingManager.getInstance().getUserMO();
		}catch(Exception e){
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					alertDialogError.show();
				}
			});
			// Returns without an adapter; the error dialog's Ok finishes the activity.
			return;

		}
		// Starts the BugSenseHandler crash session and tags crash reports with the user name, or
		// "-" when there is no user.
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		if (userMO != null)
			BugSenseHandler.addCrashExtraData("USER", userMO.getUserName());
		else
			BugSenseHandler.addCrashExtraData("USER", "-");
		// Replaces the default uncaught-exception handler, so worker threads started later in this
		// class also report through ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));


		if (userMO != null && userMO.getRoles()!=null && userMO.getRoles().contains("ROLE_PATIENT"))
			isPhysician = false;
		else
			isPhysician = true;

		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog2 = new AlertDialog.Builder(this).create();
		alertDialog3 = new AlertDialog.Builder(this).create();
		alertDialog4 = new AlertDialog.Builder(this).create();
		alertDialog5 = new AlertDialog.Builder(this).create();
		alertDialog6 = new AlertDialog.Builder(this).create();
		alertDialog7 = new AlertDialog.Builder(this).create();
		alertDialogRadReport = new AlertDialog.Builder(this).create();
		alertDialogNullStudy = new AlertDialog.Builder(this).create();
		
		getListView().setBackgroundColor(Color.WHITE);
		getListView().setCacheColorHint(Color.WHITE);
		
		// Reads the record key and type from the intent extras; both are needed to choose a path
		// below.
		Bundle extras = getIntent().getExtras();

		// An image study takes the image-study path; any other value is handled as a lab
		// report. A missing key reads as 0.
		Long selectedStudyPersistenceKey = extras.getLong("CURRENT_SELECTED_STUDY");
		int selectedStudyType = extras.getInt("CURRENT_SELECTED_STUDY_TYPE");

		try{
			// A missing conversation key reads as 0. The keys are turned into strings by appending
			// "" before each DBAdapter fetch.
			Long selectedConversationPersistenceKey = extras.getLong("CURRENT_SELECTED_CONV");
			conv = mHelper.fetchConversationMO(selectedConversationPersistenceKey + "");
			if(selectedStudyType == MedicalMobileObjectType.IMAGE_STUDY) {
				selectedStudy = mHelper.fetchImageStudyMedO(selectedStudyPersistenceKey + "");
				
				SearchManager searchMan = SearchManager.getInstance();
				// SearchManager supplies the conversation when none is stored under the passed
				// key.
				if(conv == null) {
					conv = searchMan.getConversation(selectedStudy);
				}
				// Builds the displayed series list in two passes over the study's series keys,
				// fetching each series from the database.
				Vector<String> idsList = selectedStudy.getSeriesIdList();
				ArrayList<ImageSeriesMedO>list=new ArrayList<ImageSeriesMedO>();
				// A structured report series, if the study has a report, is listed first
				for(int i=0; i<idsList.size(); i++){
					String pKey=idsList.get(i);
					ImageSeriesMedO seriesL = mHelper.fetchImageSeriesMedO(pKey);
					// An SR series is taken only if the study reports having a report, and the
					// break keeps at most one. For example, with keys [A(SR), B(CT), C(SR)] and
					// hasReport true the list starts [A]; with hasReport false no SR series is
					// added.
					if(seriesL!=null && seriesL.getModality().equalsIgnoreCase("SR") && selectedStudy.isHasReport())
					{
						list.add(seriesL);
						break;
					}
				}
				// Adds every non-SR series in key order and skips keys that fetch null, so SR
				// series beyond the first never appear. Continuing the example, the final list is
				// [A, B].
				for(int i=0; i<idsList.size(); i++){
					String pKey=idsList.get(i);
					ImageSeriesMedO seriesL = mHelper.fetchImageSeriesMedO(pKey);
					if(seriesL!=null && !seriesL.getModality().equalsIgnoreCase("SR"))
					{
						list.add(seriesL);
					}
				}
				
				// Title shape: "Series List for <name> (<sex>/<age>)".
				super.setTitle("Series List for "+selectedStudy.getPatientFullName()+" (" +selectedStudy.getPatientSex()+"/"+selectedStudy.getPatientAge()+")");
				adapter = new SeriesListListAdapter(list, this);
				ListView listView = getListView();
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long ar3) {
							// Stored in a field because the worker thread below reads the position
							// after this method returns.
							selectedSeries = position;

						ImageStudyMedO savedStudy;
						// Reads the study again from the database so that a study removed since
						// the list was built is caught before any work starts.
						try{
							savedStudy = mHelper.fetchImageStudyMedO(selectedStudy
									.getPersistenceKey()
									+ "");
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									alertDialogError.show();
								}
							});
							return;
						}
							// A missing study row stops here and asks the user to search again; no
							// progress dialog has been shown yet.
							if (savedStudy == null) {
								alertDialogNullStudy
										.setTitle("Study unavailable!");
								alertDialogNullStudy
										.setMessage("Please execute the search again for this study.");
								alertDialogNullStudy.setButton("Ok",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												alertDialogNullStudy
														.dismiss();
											}
										});
								runOnUiThread(new Runnable() {
									public void run() {
										alertDialogNullStudy.show();
									}
								});
								return;
							}

							// A pull already requested, whether flagged on the stored study or in
							// this activity's pfpActivated, only shows a notice; no worker thread
							// starts.
							if (savedStudy.isPfpActivated() || pfpActivated) {
								alertDialog.setTitle("Images requested!");
								alertDialog.setMessage("This study will be available in MyBox in a few minutes.");
								alertDialog.setButton("Ok",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												alertDialog.dismiss();
											}
										});
								runOnUiThread(new Runnable() {
									public void run() {
										alertDialog.show();
									}
								});

							} else {
								dialogAlert = ProgressDialog
										.show(SeriesListListView.this, "",
												"Searching. Please wait...",
												true);
								Thread ProgressThread = new Thread() {
									public void run() {
										try {
											// adapter.getItem is read with the position stored at
											// tap time; the series is then fetched again from the
											// database by its key.
											ImageSeriesMedO series=adapter
											.getItem(selectedSeries);
											LogManager.getInstance().writeToLog("Image Screen left now");
											ImageSeriesMedO dummy = new ImageSeriesMedO();
											dummy.setPersistenceKey(series.getPersistenceKey());
											// From here to the end of run() the name
											// selectedSeries means this local series object, not
											// the int position field it shadows.
											ImageSeriesMedO selectedSeries=mHelper.fetchImageSeriesMedO(series.getPersistenceKey()+"");
											selectedSeriesMedO = selectedSeries;
											// An SR series opens as an HTML report; every other
											// modality follows the image or video branch below.
											if(selectedSeriesMedO.getModality().equalsIgnoreCase("SR")) {
												String reportHTML = null;
												
												// HTML already stored on the series is used again;
												// otherwise it is requested from the server by study
												// UID.
												if(selectedSeriesMedO.getHtmlReport() != null) {
													reportHTML = selectedSeriesMedO.getHtmlReport();
												} else {
													JSONManager jsonManager = JSONManager.getInstance();
													reportHTML = jsonManager.getRadReportHTML(selectedStudy.getStudyUID());
												}
												// "LOGOUT" means the server refused the session; the
												// dialog's OK runs the logout steps described in the
												// handler.
												if("LOGOUT".equalsIgnoreCase(reportHTML)) {
													dialogAlert.dismiss();
													alertDialogError
															.setTitle("Invalid User. Please login again.");
													alertDialogError
															.setMessage(null);
													alertDialogError
															.setButton("OK",
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			// Logout order: call the logout URL, mark the user
																			// with salutation "NO", persist the user, remove the
																			// stored "RalveTroUser" entry, then return to Login.
																			// onResume treats "NO" the same way.
																			try {
																				JSONManager jsManager = JSONManager
																						.getInstance();
																				jsManager
																						.executeHttpGet(
																								jsManager
																										.getLogoutUrl());
																				userMO
																						.setSalutation("NO");
																				SettingManager
																						.getInstance()
																						.updateUserMO(
																								userMO);
																				SharedPreferences settings = getSharedPreferences(
																						"UserDetailsFile",
																						MODE_PRIVATE);
																				SharedPreferences.Editor editor = settings
																						.edit();
																				editor
																						.remove("RalveTroUser");
																				editor
																						.commit();
																				Intent mIntent = new Intent(
																						SeriesListListView.this,
																						Login.class);
																				startActivity(mIntent);
																				SeriesListListView.this
																						.finish();
																			} catch (Exception ex) {
																				ex
																						.printStackTrace();
																			}
																			// Runs after the logout steps whether or not one of
																			// them threw.
																			alertDialogError
																					.dismiss();
																		}
																	});
													runOnUiThread(new Runnable() {
														public void run() {
															alertDialogError
																	.show();
														}
													});
												} else {
												// Non-null HTML is stored on the series and
												// persisted, so a later tap on this series takes the
												// cached branch above and makes no request.
												if(reportHTML != null ) {
													String s = "<html><body style='font-family: sans-serif;font-size:6px'><h4 align='center'> "+selectedStudy.getPatientFullName()+"("+selectedStudy.getPatientSex()+"/"+selectedStudy.getPatientAge()+") </h4><b>Patient ID : "+selectedStudy.getPatientId()+"</b> <br> <b>Report Created : "+conv.getTimeStamp()+" </b><br><b>Report Type : <i>Radiology Report</i> </b><br><b>Description : <i>"+selectedStudy.getStudyDescription()+"</i> </b> <hr></body></html>";
													
													selectedSeriesMedO.setHtmlReport(reportHTML);
													mHelper.createOrUpdateImageSeriesMedO(selectedSeriesMedO);
													
													// The user's conversation key list is created on
													// first use; the conversation key is added as a
													// string only if absent, and the user is then
													// persisted.
													if (userMO
															.getConversationKeyList() == null) {
														userMO
																.setConversationKeyList(new Vector<String>());
													}
													Vector<String> userConvList = userMO
															.getConversationKeyList();
													if (!userConvList
															.contains(conv
																	.getPersistenceKey()
																	+ "")) {
														userConvList
																.addElement(conv
																		.getPersistenceKey()
																		+ "");
														userMO
																.setConversationKeyList(userConvList);
													}
													SettingManager.getInstance()
													.updateUserMO(userMO);
													
												{
													// Marks the conversation downloaded and read,
													// persists it, then opens ReportHTMLScreen with the
													// series, study and conversation keys.
													dialogAlert.dismiss();
													conv.setDownloadedFlag(true);
													conv.setRead(true);
													mHelper.createOrUpdateConversationMO(conv);
													Bundle bundle = new Bundle();
													// A value of 1 marks the SR report keys; the lab
													// path sends 0 and its own keys.
													bundle.putLong(
															"CURRENT_SELECTED_REPORT_IS_SR",(long)1);
													bundle
															.putLong(
																	"CURRENT_SELECTED_SR_REPORT",
																	selectedSeriesMedO.getPersistenceKey());
													bundle
															.putLong(
																	"CURRENT_SELECTED_SR_REPORT_STUDY",
																	selectedStudy.getPersistenceKey());
													bundle
															.putLong(
																	"CURRENT_SELECTED_SR_REPORT_CONV",
																	conv.getPersistenceKey());
													Intent mIntent = new Intent(context,ReportHTMLScreen.class);
													mIntent.putExtras(bundle);
													startActivity(mIntent);
												}
												} else {
													// A null HTML result, from the cache check and the
													// server both, shows "Report unavailable!".
													dialogAlert.dismiss();
													alertDialogRadReport.setTitle("Report unavailable!");
													alertDialogRadReport.setMessage("Error retrieving report. Please try again after a few minutes.");
													alertDialogRadReport.setButton("Ok",
															new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog, int which) {
																	alertDialogRadReport.dismiss();
																}
															});
													runOnUiThread(new Runnable() {
														public void run() {
															alertDialogRadReport.show();
														}
													});															
												}
												}
											}
											else
											{
											// Video series open ThumbnailActivity and return; if
											// building or starting that intent throws, the method
											// goes on to the image checks below.
											if (selectedSeriesMedO
													.isHasVideo()) {
												try {
													Bundle bundle = new Bundle();
													bundle
															.putString(
																	"SelectedPersistenceKey",
																	selectedSeriesMedO
																			.getPersistenceKey()
																			+ "");
													dialogAlert.dismiss();
													Intent mIntent = new Intent(
															context,
															ThumbnailActivity.class);
													mIntent
															.putExtras(bundle);
													startActivity(mIntent);
													return;
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
											// A series with no image paths, null or empty, is
											// offered for a pull from PACS; Cancel only closes the
											// prompt.
											if (selectedSeries!= null
													&& (selectedSeries.getImagePaths()== null 
													|| selectedSeries.getImagePaths().size()==0)) {
												alertDialog2
														.setTitle("Images not available!");
												alertDialog2
														.setMessage("This study will be added to MyBox. You can view images when this study in MyBox appears as unread.");
												alertDialog2
														.setButton(
																"Ok",
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		LogManager
																				.getInstance()
																				.writeToLog(
																						"User clicked ok");
																		alertDialog2
																				.dismiss();
																		dialogAlert
																				.dismiss();
																		// On Ok the first progress dialog is closed and a
																		// second one covers the pull request, which runs on
																		// its own thread.
																		dialogAlert2 = ProgressDialog
																				.show(
																						SeriesListListView.this,
																						"",
																						"Searching. Please wait...",
																						true);
																		Thread PullFromPACSThread = new Thread() {
																			public void run() {
																				JSONManager jsonMan = JSONManager
																						.getInstance();
																				String pullFromPacsURL = null;
																				try {
																					pullFromPacsURL = jsonMan
																							.getPullFromPacsURL(
																									selectedSeriesMedO
																											.getStudyUID(),
																									"");
																				} catch (Exception e) {
																					e
																							.printStackTrace();
																				}
																				String httpRespJSON = jsonMan
																						.executeHttpGet(pullFromPacsURL);

																				// No reply shows a connection error and stops; that
																				// dialog's Ok also closes the second progress
																				// dialog.
																				if (httpRespJSON == null) {
																					alertDialog3
																							.setTitle("Unexpected Error!");
																					alertDialog3
																							.setMessage("Error connecting to the Medivue server. Please try again in a few minutes");
																					alertDialog3
																							.setButton(
																									"Ok",
																									new DialogInterface.OnClickListener() {
																										public void onClick(
																												DialogInterface dialog,
																												int which) {
																											alertDialog3
																													.dismiss();
																											dialogAlert2
																													.dismiss();
																										}
																									});
																					runOnUiThread(new Runnable() {
																						public void run() {
																							alertDialog3
																									.show();
																						}
																					});
																					return;
																				}

																				// The reply is classified by which array it holds:
																				// "success" gives Success, otherwise "error" gives
																				// Error, and neither gives Unexpected Error. If the
																				// text is not JSON, replyObj stays null; reading
																				// "error" then throws a non-JSON exception, which
																				// the inner catch turns into "Error".
																				JSONObject replyObj = null;
																				try {

																					replyObj = new JSONObject(
																							httpRespJSON);

																					replyObj
																							.getJSONArray("success");

																					createStatus = "Success";
																					pfpActive = true;

																				} catch (JSONException e) {
																					LogManager
																							.getInstance()
																							.writeToLog(
																									"Pull From PACS API : Error parsing JSON : success not found");
																					try {

																						replyObj
																								.getJSONArray("error");
																						createStatus = "Error";
																						pfpActive = false;
																					} catch (JSONException e1) {
																						LogManager
																								.getInstance()
																								.writeToLog(
																										"Pull From PACS API : Error parsing JSON: error not found");
																						createStatus = "Unexpected Error";
																						pfpActive = false;
																					} catch (Exception ex) {
																						LogManager
																								.getInstance()
																								.writeToLog(
																										"Pull From PACS API : Exception thrown : "
																												+ ex
																														.getMessage());
																						createStatus = "Error";
																						pfpActive = false;
																					}
																				} catch (Exception e) {
																					LogManager
																							.getInstance()
																							.writeToLog(
																									"Pull From PACS API : Exception thrown : "
																											+ e
																													.getMessage());
																					pfpActive = false;
																				}

																				// Both outcomes store the current time as the
																				// added-to-MyBox timestamp and persist the study;
																				// only success sets the study's pull flag and this
																				// activity's pfpActivated to true.
																				try {
																					long currentTimeStamp = Calendar
																							.getInstance()
																							.getTime()
																							.getTime();
																					if (pfpActive) {
																						pfpActivated = true;
																						selectedStudy
																								.setPfpActivated(true);
																						selectedStudy
																								.setAddedToMyBoxTimeStamp(currentTimeStamp);
																						mHelper
																								.createOrUpdateImageStudyMedO(selectedStudy);

																					} else {
																						selectedStudy
																								.setPfpActivated(false);
																						selectedStudy
																								.setAddedToMyBoxTimeStamp(currentTimeStamp);
																						mHelper
																								.createOrUpdateImageStudyMedO(selectedStudy);
																					}

																				} catch (Exception e) {
																					e
																							.printStackTrace();
																					runOnUiThread(new Runnable() {
																						public void run() {
																							alertDialogError
																									.show();
																							dialogAlert2
																									.dismiss();
																						}
																					});
																					return;
																				}

																				// One outcome dialog for each createStatus value;
																				// both failure values use the title "Pull
																				// initiated!" with an error message.
																				if (createStatus
																						.equals("Success")) {
																					alertDialog4
																							.setTitle("Pull initiated!");
																					alertDialog4
																							.setMessage("This study will be available in MyBox in a few minutes.");
																					alertDialog4
																							.setButton(
																									"Ok",
																									new DialogInterface.OnClickListener() {
																										public void onClick(
																												DialogInterface dialog,
																												int which) {
																											LogManager
																													.getInstance()
																													.writeToLog(
																															"User clicked ok");
																											alertDialog4
																													.dismiss();

																										}
																									});
																					runOnUiThread(new Runnable() {
																						public void run() {
																							alertDialog4
																									.show();
																						}
																					});
																				} else if (createStatus
																						.equals("Error")) {
																					LogManager
																							.getInstance()
																							.writeToLog(
																									"Pull From PACS API : Failed Error ");
																					alertDialog5
																							.setTitle("Pull initiated!");
																					alertDialog5
																							.setMessage("Error! Please try again later.");
																					alertDialog5
																							.setButton(
																									"Ok",
																									new DialogInterface.OnClickListener() {
																										public void onClick(
																												DialogInterface dialog,
																												int which) {
																											LogManager
																													.getInstance()
																													.writeToLog(
																															"User clicked ok");
																											alertDialog5
																													.dismiss();

																										}
																									});
																					runOnUiThread(new Runnable() {
																						public void run() {
																							alertDialog5
																									.show();
																						}
																					});
																				} else if (createStatus
																						.equals("Unexpected Error")) {
																					LogManager
																							.getInstance()
																							.writeToLog(
																									"Pull From PACS API : Unexpected Error");
																					alertDialog6
																							.setTitle("Pull initiated!");
																					alertDialog6
																							.setMessage("Error! Please try again later.");
																					alertDialog6
																							.setButton(
																									"Ok",
																									new DialogInterface.OnClickListener() {
																										public void onClick(
																												DialogInterface dialog,
																												int which) {
																											LogManager
																													.getInstance()
																													.writeToLog(
																															"User clicked ok");
																											alertDialog6
																													.dismiss();

																										}
																									});
																					runOnUiThread(new Runnable() {
																						public void run() {
																							alertDialog6
																									.show();
																						}
																					});

																				}

																				dialogAlert2
																						.dismiss();
																			}
																		};
																		PullFromPACSThread
																				.start();

																	}
																});
												alertDialog2
														.setButton2("Cancel",
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		LogManager
																				.getInstance()
																				.writeToLog(
																						"User clicked cancel");
																		alertDialog2
																				.dismiss();
																	}
																});
												runOnUiThread(new Runnable() {
													public void run() {
														alertDialog2.show();
													}
												});
												// The prompt is posted to the UI thread first, then
												// the first progress dialog is dismissed from this
												// worker.
												dialogAlert.dismiss();
											}
											else
											 {
												// When the configuration requires it and the series
												// is not yet marked as having images on the server,
												// the server is asked for JPG availability before
												// the viewer opens.
												if (SettingManager
														.getInstance()
														.getConfigurationMO()
														.isJPGUpdatedFlagRequired()) {
													if (!selectedSeries.isImagesExistOnServer()){
														
														JSONManager jsonManager = JSONManager
																.getInstance();
														String resp = jsonManager
																.getSeriesJPGAvailableStatus(
																		selectedSeries
																				.getStudyUID(),
																		selectedSeries
																				.getSeriesUID());
														boolean isImageExists = false;
														// "LOGOUT" queues the logout prompt on alertDialog.
														// "TRUE" marks the images as present; any other
														// reply leaves isImageExists false.
														if (resp.equalsIgnoreCase("LOGOUT")) {
																dialogAlert.dismiss();
																alertDialog
																		.setTitle("Invalid User. Please login again.");
																alertDialog
																		.setMessage(null);
																alertDialog
																		.setButton(
																				"OK",
																				new DialogInterface.OnClickListener() {
																					public void onClick(
																							DialogInterface dialog,
																							int which) {
																						try {
																							JSONManager jsonManager = JSONManager
																									.getInstance();
																							jsonManager
																									.executeHttpGet(jsonManager
																											.getLogoutUrl());
																							userMO
																									.setSalutation("NO");
																							SettingManager
																									.getInstance()
																									.updateUserMO(
																											userMO);
																							SharedPreferences settings = getSharedPreferences(
																									"UserDetailsFile",
																									MODE_PRIVATE);
																							SharedPreferences.Editor editor = settings
																									.edit();
																							editor
																									.remove("RalveTroUser");
																							editor
																									.commit();
																							Intent mIntent = new Intent(SeriesListListView.this, Login.class);
																							startActivity(mIntent);
																							SeriesListListView.this
																									.finish();
																						} catch (Exception ex) {
																							ex
																									.printStackTrace();
																						}
																						alertDialog
																								.dismiss();
																					}
																				});
																runOnUiThread(new Runnable() {
																	public void run() {
																		alertDialog
																				.show();
																	}
																});
														} else if(resp.equalsIgnoreCase("TRUE")){
															isImageExists = true;
														}
														
														// When images are not ready the tap ends here with a
														// notice, and no viewer or conversation update
														// happens.
														if(!isImageExists){
															alertDialog7
																.setTitle("Images not available!");
															alertDialog7
																.setMessage("This series images are not yet available. Please wait for a few more minutes.");
															alertDialog7
																.setButton(
																		"Ok",
																		new DialogInterface.OnClickListener() {
																			public void onClick(
																					DialogInterface dialog,
																					int which) {
																				LogManager
																						.getInstance()
																						.writeToLog(
																								"User clicked ok");
																				alertDialog7
																						.dismiss();
																			}
																		});
														runOnUiThread(new Runnable() {
															public void run() {
																alertDialog7
																		.show();
															}
														});
														dialogAlert.dismiss();
														return;	
														}else{
															// Set on the in-memory series; it reaches the
															// database when the series is persisted further
															// down.
															selectedSeries.setImagesExistOnServer(true);
														}
													}
												}
												// Called on this worker thread before the bundle is
												// built and before ImageSwitcher starts.
												new ImageDownloadUtils(context,selectedSeries).getImageMMOList();
												
												// Uses the adapter item's key, which is the same key
												// as the series fetched above.
												Bundle bundle = new Bundle();
												bundle
														.putLong(
																"CURRENT_SELECTED_SERIES",
																series.getPersistenceKey());
												if (userMO
														.getConversationKeyList() == null) {
													userMO
															.setConversationKeyList(new Vector<String>());
												}
												Vector<String> userConvList = userMO
														.getConversationKeyList();
												if (!userConvList
														.contains(conv
																.getPersistenceKey()
																+ "")) {
													userConvList
															.addElement(conv
																	.getPersistenceKey()
																	+ "");
													userMO
															.setConversationKeyList(userConvList);
												}
												SettingManager.getInstance()
														.updateUserMO(userMO);
												
												// All conversation image flags plus downloaded and
												// read are set true and persisted before the viewer
												// opens, and the series is marked as having an image
												// on the device.
												dialogAlert.dismiss();
												conv.setAtleastOneSeriesImageExists(true);
												conv.setAtleastOneSeriesImageExistsOnDevice(true);
												conv.setAllSeriesImageExists(true);
												conv.setDownloadedFlag(true);
												conv.setRead(true);
												mHelper.createOrUpdateConversationMO(conv);

												selectedSeries.setAtleastOneImageExistsOnDevice(true);
												mHelper.createOrUpdateImageSeriesMedO(selectedSeries);
												// Starts the server image-result call on a separate
												// thread; it reads selectedSeriesMedO, which was set
												// earlier in this run.
												new Thread(getStudySeriesImagesThread).start();
												// ImageSwitcher receives only the series key under
												// CURRENT_SELECTED_SERIES.
												Intent mIntent = new Intent(context,ImageSwitcher.class);
												mIntent.putExtras(bundle);
												startActivity(mIntent);
											}
											}
										} catch (Exception e) {
											LogManager
													.getInstance()
													.writeToLog(
															"Exception in ProgressThread in SeriesListListView");
											e.printStackTrace();
											runOnUiThread(new Runnable() {
												public void run() {
													alertDialogError.setTitle("Unexpected Error!");
													alertDialogError.setMessage(
																	"Please try again or do a fresh search for this record.");
													alertDialogError.setButton("Ok",
															new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog,int which) {
																	alertDialogError.dismiss();
																	SeriesListListView.this.finish();
																}
															});
													alertDialogError.show();
												}
											});
										}
									}
								};
								ProgressThread.start();
							}
					}
				});
			} else {
				// Lab-report path: the record key is read as a lab report.
				selectedLabReport = mHelper.fetchLabReportMedO(selectedStudyPersistenceKey + "");

				SearchManager searchMan = SearchManager.getInstance();
				if(conv == null) {
					conv = searchMan.getConversation(selectedLabReport, 8);				
				}
				// Builds the name list: "All" first, then each distinct test name in order of
				// first appearance. For example, groups named [CBC, Lipid, CBC] give [All, CBC,
				// Lipid].
				Vector<LabTestGroupMedO> seriesList = selectedLabReport.getTestGroupsList();
				Vector<String> testGroupsGroupedNameList = new Vector<String>();
				
				testGroupsGroupedNameList.add("All");
				for(LabTestGroupMedO ob : seriesList){
					if(!testGroupsGroupedNameList.contains(ob.getTestName())) {
						testGroupsGroupedNameList.addElement(ob.getTestName());
					}
				}
				// The name list is stored on the report and persisted before the adapter is built.
				selectedLabReport.setTestGroupsNameList(testGroupsGroupedNameList);
				mHelper.createOrUpdateLabReportMedO(selectedLabReport);
				super.setTitle("Test Groups for "+selectedLabReport.getPatientFullName()+" (" +selectedLabReport.getPatientSex()+"/"+selectedLabReport.getPatientAge()+")");
				reportAdapter = new TestGroupsListAdapter(testGroupsGroupedNameList, this);
				ListView listView = getListView();
				listView.setAdapter(reportAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
							// Position kept in a field for the worker thread; the progress dialog
							// is shown before that thread starts.
							selectedTestGroupId = position;
							 dialogAlert = ProgressDialog.show(SeriesListListView.this, "", "Searching. Please wait...", true);
							 Thread ProgressThread = new Thread()
							 {
								 public void run()
								 {
									 try {
										 
										 String selectedTestGroupName = reportAdapter.getItem(selectedTestGroupId);
										 // Cache key is the group name with spaces, "&" and "/"
										 // removed, then hashed with String.hashCode. For example,
										 // "Liver & Kidney/Panel" becomes "LiverKidneyPanel", and
										 // "All" stays "All".
										 String modifiedTestName = selectedTestGroupName.replaceAll(" ", "").replaceAll("&", "").replaceAll("/", "");
										 boolean isAlreadySearchReportTestGroup = false;
										 if(selectedLabReport.getTestGroupReportHTMLMap() != null) {
											String htmlString = selectedLabReport.getTestGroupReportHTMLMap().get(modifiedTestName.hashCode()); 
											// A non-empty cached HTML string for this group skips
											// the server request.
											if(htmlString != null && !"".equalsIgnoreCase(htmlString)) {
												isAlreadySearchReportTestGroup = true;
											}
										 }
										 if(!isAlreadySearchReportTestGroup) {
											 JSONManager jsonManager = JSONManager.getInstance();

											 // The current HTML map is passed along, and the map
											 // in the response replaces the report's map below.
											 ReportHTMLResponse reportHTMLResponse = jsonManager.getLabReportHTML(selectedLabReport.getOrderId()+"", selectedTestGroupName,selectedLabReport.getTestGroupReportHTMLMap());
											 
											 // A null response shows the generic error dialog; a
											 // "LOGOUT" reply shows the logout prompt. Both return
											 // before the conversation is touched.
											 if(reportHTMLResponse == null || reportHTMLResponse.getJsRespString().equalsIgnoreCase("LOGOUT"))
											 {
												 if(reportHTMLResponse != null) {
													 {
														 dialogAlert.dismiss();
														 alertDialogError.setTitle("Invalid User. Please login again.");
														 alertDialogError.setMessage(null);
														 alertDialogError.setButton("OK",			  
														 new DialogInterface.OnClickListener() {
														 public void onClick(DialogInterface dialog, int which) {
														 try {
															 JSONManager jsManager = JSONManager.getInstance();
															 jsManager.executeHttpGet(jsManager.getLogoutUrl());
															 userMO.setSalutation("NO");
															 SettingManager.getInstance().updateUserMO(userMO);
															 SharedPreferences settings =  getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
															 SharedPreferences.Editor editor = settings.edit();
															 editor.remove("RalveTroUser");
															 editor.commit();				
															 Intent mIntent = new Intent(
															 SeriesListListView.this,Login.class);
															 startActivity(mIntent);
															 SeriesListListView.this.finish();
														 } catch (Exception ex) {
														 ex.printStackTrace();
														 }
														 alertDialogError.dismiss();
														 }});
														 runOnUiThread(new Runnable() {
														 public void run() {
														 alertDialogError.show();
														 }});
														 return;
													 }
												 } else { 
												 dialogAlert.dismiss();
												 runOnUiThread(new Runnable() {
													 public void run() {
													 alertDialogError.show();
												 }});
												 return;
												 }
											 }else
											 {
												 // A fresh response stores its map and the current
												 // time on the report and persists it.
												 long currentTimeStamp = Calendar.getInstance().getTime().getTime();
												 selectedLabReport.setTestGroupReportHTMLMap(reportHTMLResponse.getTestGroupHTMLDetailMap());
												 selectedLabReport.setAddedToMyBoxTimeStamp(currentTimeStamp);
												 mHelper.createOrUpdateLabReportMedO(selectedLabReport);
											 }
										 }
										 // The conversation key is added to the user's list once,
										 // as a string, and the user is persisted, the same way as
										 // on the image path.
										 if (userMO
													.getConversationKeyList() == null) {
												userMO
														.setConversationKeyList(new Vector<String>());
											}
											Vector<String> userConvList = userMO
													.getConversationKeyList();
											if (!userConvList
													.contains(conv
															.getPersistenceKey()
															+ "")) {
												userConvList
														.addElement(conv
																.getPersistenceKey()
																+ "");
												userMO
														.setConversationKeyList(userConvList);
											}
											SettingManager.getInstance()
													.updateUserMO(userMO);
											 dialogAlert.dismiss();
											 conv.setDownloadedFlag(true);
											 conv.setRead(true);
											 mHelper.createOrUpdateConversationMO(conv);
											 // Report flag 0 tells ReportHTMLScreen to use the
											 // test-group name and lab report key instead of the
											 // SR keys.
											 Bundle bundle = new Bundle();
											 bundle.putLong("CURRENT_SELECTED_REPORT_IS_SR",(long)0);
											 bundle.putString("CURRENT_SELECTED_TESTGROUP", selectedTestGroupName);
											 bundle.putLong("CURRENT_SELECTED_REPORT",selectedLabReport.getPersistenceKey());
											 Intent mIntent = new Intent(context,ReportHTMLScreen.class);
											 mIntent.putExtras(bundle);
											 startActivity(mIntent);
									 
									 }
									 catch (Exception e) {
										 // Shows the error dialog with whatever title and button
										 // it currently holds.
										 LogManager.getInstance().writeToLog("Exception in ProgressThread in SeriesListListView");
										 e.printStackTrace();
										 runOnUiThread(new Runnable() {
										 public void run() {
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
			LogManager.getInstance().writeToLog("Retrieved everything successfully...man!!!!");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on its own thread after ImageSwitcher has been started. It asks the server for the
	 * study series images result of selectedSeriesMedO and does nothing when no series has been
	 * loaded. "LOGOUT" shows the logout prompt, "TRUE" is logged as success, and any other reply
	 * is logged as an error.
	 */
	Runnable getStudySeriesImagesThread = new Runnable() {
		@Override
		public void run() {
			if (selectedSeriesMedO != null) {
				JSONManager jsonMan = JSONManager.getInstance();
				String respString = jsonMan
						.getStudySeriesImagesResult(selectedSeriesMedO.getStudyUID(),
								selectedSeriesMedO.getSeriesUID());
				if (respString.equalsIgnoreCase("LOGOUT")) {
					alertDialogError.setTitle("Invalid User. Please login again.");
					alertDialogError.setMessage(null);
					alertDialogError.setButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									try {
										JSONManager jsonManager = JSONManager
												.getInstance();
										jsonManager
												.executeHttpGet(jsonManager
														.getLogoutUrl());
										userMO.setSalutation("NO");
										SettingManager.getInstance()
												.updateUserMO(userMO);
										SharedPreferences settings = getSharedPreferences(
												"UserDetailsFile", MODE_PRIVATE);
										SharedPreferences.Editor editor = settings
												.edit();
										editor.remove("RalveTroUser");
										editor.commit();
										Intent mIntent = new Intent(
												SeriesListListView.this,
												Login.class);
										startActivity(mIntent);
										SeriesListListView.this.finish();
									} catch (Exception ex) {
										ex.printStackTrace();
									}
									alertDialogError.dismiss();
								}
							});
					runOnUiThread(new Runnable() {
						public void run() {
							alertDialogError.show();
						}
					});
					LogManager
							.getInstance()
							.writeToLog(
									"getStudySeriesList api call returned LOGOUT for StudyUID:"
											+ selectedSeriesMedO
													.getStudyUID()
											+ " and seriesUID:"
											+ selectedSeriesMedO
													.getSeriesUID());
				} else if (respString.equalsIgnoreCase("TRUE")) {
					LogManager
							.getInstance()
							.writeToLog(
									"getStudySeriesList api call invoked successfully for StudyUID:"
											+ selectedSeriesMedO
													.getStudyUID()
											+ " and seriesUID:"
											+ selectedSeriesMedO
													.getSeriesUID());
				} else {
					LogManager
							.getInstance()
							.writeToLog(
									"getStudySeriesList api call returned ERROR for StudyUID:"
											+ selectedSeriesMedO
													.getStudyUID()
											+ " and seriesUID:"
											+ selectedSeriesMedO
													.getSeriesUID());

				}
			}
		}
	};

	/**
	 * Inflates report_screen_menu and adds a "Share" item only for users whose roles contain
	 * ROLE_MOBILE_SHARE.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.report_screen_menu, menu);
		if(userMO != null && userMO.getRoles() != null && userMO.getRoles().contains("ROLE_MOBILE_SHARE"))
		{
			menu.add("Share");
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		 	// The item is matched by its title text, not by an id. It opens ShareReportView with
		 	// the selected study's UID; any exception while doing so is printed and the method
		 	// returns false.
		 	if (item.getTitle().toString().equalsIgnoreCase("Share")) { 
		 		try {
					Bundle bundle = new Bundle();
					bundle.putString("StudyIuid", selectedStudy.getStudyUID());
					bundle.putString("Share", "STUDY");
					bundle.putString("Action", "SHARE");
					Intent mIntent = new Intent(this, ShareReportView.class);
					mIntent.putExtras(bundle);
					startActivity(mIntent);
		 	return true; 
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
		 	return false;			 			
	}
	
	/**
	 * Returns criteria with every text field blank, page 1, search type "SEARCH" and type
	 * STUDY_AND_REPORT. The persistence key is the fixed hash of "CURRENT_SEARCH_CRITERIA", so
	 * each call produces the same key.
	 */
	private StudySearchCriteriaMO getSearchCriteria() {
		StudySearchCriteriaMO searchCr = new StudySearchCriteriaMO();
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
		searchCr.setPersistenceKey(("CURRENT_SEARCH_CRITERIA").hashCode());
		searchCr.setMedicalObjectType(MedicalMobileObjectType.STUDY_AND_REPORT);
		return searchCr;
	}
	
	

	/**
	 * Runs the search for searchCriteria on a worker thread. Each result branch dismisses the
	 * dialog field, so that progress dialog must be showing before this is called.
	 */
	private void executeSearch() {
		try {
			Thread SearchThread = new Thread() {
				public void run() {
					try {
						JSONManager jsonManager = JSONManager.getInstance();
						SearchResultsBean searchResultsBean = jsonManager
								.getMedicalObjectSearchResults(searchCriteria, mHelper);
						// Outcomes are checked in this order: no bean, a "NULL", "ZERO" or
						// "EXCEPTION" reply text, "LOGOUT", then missing criteria in the bean.
						// Only a bean that passes all of these opens SearchResultsListView.
						if (searchResultsBean == null) {
							dialog.dismiss();
							alertDialogError.setTitle(R.string.no_results_alert_title);
							alertDialogError
									.setMessage(context.getString(R.string.no_results_alert_message));
							alertDialogError.setButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											alertDialogError.dismiss();
										}
									});
							runOnUiThread(new Runnable() {
								public void run() {
									alertDialogError.show();
								}
							});
						} else if (searchResultsBean.getJsonRespString().equalsIgnoreCase("NULL")
								|| searchResultsBean.getJsonRespString().equalsIgnoreCase("ZERO")
								|| searchResultsBean.getJsonRespString().equalsIgnoreCase("EXCEPTION")) {
							// Each of the three reply markers gets its own title and message;
							// "ZERO" uses the same string resources as the no-bean case.
							if (searchResultsBean.getJsonRespString().equalsIgnoreCase("NULL")) {
								alertDialogError.setTitle("No Response!");
								alertDialogError
										.setMessage("No response while searching. Please try after a few seconds.");
							} else if (searchResultsBean.getJsonRespString().equalsIgnoreCase("EXCEPTION")) {
								alertDialogError.setTitle("Unexpected Error!");
								alertDialogError
										.setMessage("Unexpected Error while searching. Please try again.");
							} else if (searchResultsBean.getJsonRespString().equalsIgnoreCase("ZERO")) {
								alertDialogError.setTitle(context.getString(R.string.no_results_alert_title));
								alertDialogError
										.setMessage(context.getString(R.string.no_results_alert_message));
							}
							dialog.dismiss();
							alertDialogError.setButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											alertDialogError.dismiss();
										}
									});
							runOnUiThread(new Runnable() {
								public void run() {
									alertDialogError.show();
								}
							});
						} 
						else if (searchResultsBean.getJsonRespString().equalsIgnoreCase("LOGOUT")) { 
							dialog.dismiss();
							alertDialogError
									.setTitle("Invalid User. Please login again.");
							alertDialogError.setMessage(null);
							alertDialogError.setButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											try {
												JSONManager jsManager = JSONManager
														.getInstance();
												jsManager.executeHttpGet(jsManager
														.getLogoutUrl());
												userMO.setSalutation("NO");
												SettingManager.getInstance()
														.updateUserMO(userMO);
												SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
												SharedPreferences.Editor editor = settings.edit();
												editor.remove("RalveTroUser");
												editor.commit();
												Intent mIntent = new Intent(SeriesListListView.this, Login.class);
												startActivity(mIntent);
												SeriesListListView.this.finish();
											} catch (Exception ex) {
												ex.printStackTrace();
											}
											alertDialogError.dismiss();
										}
									});
							runOnUiThread(new Runnable() {
								public void run() {
									alertDialogError.show();
								}
							});
						} 
						else if (searchResultsBean.getSearchCriteria() == null) {
							dialog.dismiss();
							alertDialogError.setTitle("Connection Error!");
							alertDialogError
									.setMessage("Please check your internet connection and try again.");
							alertDialogError.setButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											alertDialogError.dismiss();
										}
									});
							runOnUiThread(new Runnable() {
								public void run() {
									alertDialogError.show();
								}
							});
						} else {
							// Successful results are handed on by starting SearchResultsListView
							// without extras.
							dialog.dismiss();

							Intent mIntent = new Intent(context,
									SearchResultsListView.class);
							startActivity(mIntent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			SearchThread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	
}
