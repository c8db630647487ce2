/*
 * Shows one page of saved medical search results as a list, opens the item the user taps, and
 * pages through the results from the options menu. onCreate reads the current results bean and its
 * criteria from DBAdapter under the key "CURRENT_SEARCH_RESULTS".hashCode(), titles the screen
 * with the page numbers and binds the items to the list. A tap runs a worker thread that saves the
 * chosen study or report, may add its conversation to the user, starts a background server request
 * for its series or test groups, and opens the matching detail screen. Paging moves the saved
 * criteria one page, fetches through JSONManager, and on success restarts this activity so
 * onCreate reloads; on failure it puts the page back. Worker threads share selectedStudy,
 * selectedStudyUID, selectedOrderId, criteria, userMO and the dialogs, and a LOGOUT answer or a
 * salutation of "NO" clears the saved user entry and sends the user to Login.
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
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bugsense.trace.BugSenseHandler;
import com.ralvetro.base.adapters.SearchResultsMedicalObjectListAdapter;
import com.ralvetro.base.beans.MedicalMobileObjectType;
import com.ralvetro.base.beans.SearchResultsBean;
import com.ralvetro.base.exception.ExceptionHandler;
import com.ralvetro.base.medO.ImageStudyMedO;
import com.ralvetro.base.medO.LabReportMedO;
import com.ralvetro.base.medO.MedicalObject;
import com.ralvetro.base.medO.RadReportMedO;
import com.ralvetro.base.mo.ConversationMO;
import com.ralvetro.base.mo.StudySearchCriteriaMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.LogManager;
import com.ralvetro.base.platform.SearchManager;
import com.ralvetro.base.platform.SettingManager;

import java.util.Calendar;
import java.util.Vector;

public class SearchResultsListView extends ListActivity 
{
	/**
	 * Page number shown on this screen, copied from the criteria in onCreate. Paging computes the
	 * requested page from it (showing 3 asks for 2 or 4) and writes it back into the criteria when
	 * a fetch fails.
	 */
	int currentPage;
	/**
	 * Criteria of the loaded results bean. Worker threads read its object type and page counts,
	 * and paging changes and saves its current page.
	 */
	StudySearchCriteriaMO criteria;
	/**
	 * Dialogs are created once and their title, message and button are set again before each show.
	 * alertDialogError's OK finishes this activity until a LOGOUT answer in a background request
	 * installs a logout handler on it.
	 */
	private AlertDialog alertDialog, alertDialog2, alertDialog3, alertDialogError;
	/**
	 * Progress dialog for the running tap or page fetch. onPause dismisses it and sets it to null,
	 * so code that may run after a pause has to check it for null first.
	 */
	private ProgressDialog dialog;
	/**
	 * Adapter over the bean's item list; the tap worker reads the item at selectedStudy from it.
	 */
	ListAdapter adapter;
	/**
	 * Row position of the last tap, written on the UI thread just before the worker thread that
	 * reads it is started.
	 */
	int selectedStudy;
	/**
	 * StudyUID read by getStudySeriesListThread; it is set before that runnable's thread is
	 * started.
	 */
	private String selectedStudyUID;
	private Context context;
	/**
	 * Order id as a decimal string, read by getLabReportTestGroupsListThread; it is set before
	 * that runnable's thread is started.
	 */
	private String selectedOrderId;
	DBAdapter mHelper;
	/**
	 * Current user from SettingManager, reloaded on every resume. Conversation keys and salutation
	 * changes made here are saved back through updateUserMO.
	 */
	private UserMO userMO;
	


	/**
	 * Reloads the user on every resume so a salutation changed through SettingManager is seen
	 * here. A failure to load only prints the trace and leaves the user loaded earlier in place.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		try{
			userMO = SettingManager.getInstance().getUserMO();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		// When the application-wide flag says no activity is visible, this resume sets it again
		// and uploads the device token once on a worker thread. Resumes while the flag is already
		// set skip the upload.
		if(MyApplication.isActivityVisible() == false){
			MyApplication.activityResumed();

			//-----Upload Device Token-----
			Thread uploadToken = new Thread() {
	            public void run() {
	                try {
	        			JSONManager jsonManager = JSONManager.getInstance();
	        			// context is this activity, set in onCreate, which always runs before
	        			// onResume.
	        			jsonManager.uploadDeviceToken(context);
	                } catch(Exception e) {
	                	e.printStackTrace();
	                }
	            }
	        };
	        uploadToken.start();
		}
		
		// Salutation "NO" is written by the logout handlers in this class. Seeing it on resume
		// clears the saved "RalveTroUser" entry and replaces this screen with Login.
		if(userMO == null || userMO.getSalutation().equalsIgnoreCase("NO")){
			//----- Getting the spref file & removing the saved data ----- 
			SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
			// commit writes the removal synchronously, so the entry is gone before Login starts.
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("RalveTroUser");
			editor.commit();
			
			Intent mIntent = new Intent(this, Login.class);
			startActivity(mIntent);
			// Finishing removes this screen from the back stack, so Back from Login does not
			// return to the results.
			finish();
		}
	}
	
	/**
	 * Stamps the user's last authenticated time with the current epoch milliseconds and clears the
	 * app-wide visible flag, which the next onResume reads to decide on the token upload.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		//----- Update the Last Authenticated Time ----
		if (userMO != null)
			userMO.setLastAuthenticatedTime(Calendar.getInstance().getTime().getTime());
		MyApplication.activityPaused();
		
		// Dismissing and clearing the progress dialog keeps no dialog window attached to the
		// paused screen. Threads still running afterwards see null and must not call dismiss on
		// it.
		if (dialog != null)
		{
			dialog.dismiss();
			dialog=null;
		}
	}

	
	/**
	 * Loads the user, sets up crash reporting and the default exception handler, then builds the
	 * list from the saved results bean. Any exception while reading the bean or building the list
	 * is only printed, which leaves an untitled, empty screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Kept for worker threads and listener classes that need a Context and cannot use this.
		context = this;

		mHelper = DBAdapter.getInstance(MyApplication.getAppContext());
		// Built before anything else so both the early return below and later failures can show
		// it; its OK closes the screen.
		alertDialogError = new AlertDialog.Builder(this).create();
		alertDialogError.setTitle("Unexpected Error!");
		alertDialogError.setMessage("Please try again in a few seconds");
		alertDialogError.setButton("Ok",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialogError.dismiss();
				finish();
			}
		});

        // Get UserMO
		try {
			// If loading the user throws, the error dialog is queued and onCreate returns before
			// crash reporting, the exception handler and the list are set up, so the screen stays
			// empty until OK finishes it.
			userMO = SettingManager.getInstance().getUserMO();
		} catch(Exception e1) {
			e1.printStackTrace();
			runOnUiThread(new Runnable() { 
     			public void run() { 
     				alertDialogError.show();
     			}
			});
			return;
		}
        BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");

        // The crash session is tagged with the user name, or "-" when no user is stored.
        if(userMO != null) {
        	BugSenseHandler.addCrashExtraData("USER", userMO.getUserName());
        } else {
        	BugSenseHandler.addCrashExtraData("USER", "-");
        }
		// Installs ExceptionHandler as the default for every thread in the process that has no
		// handler of its own, which includes the worker threads started in this class.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
		try
		{
			SearchResultsBean	searchResultsBeanDummy = new SearchResultsBean();
			searchResultsBeanDummy.setPersistenceKey("CURRENT_SEARCH_RESULTS".hashCode());
			
			// The bean is looked up by the decimal string of "CURRENT_SEARCH_RESULTS".hashCode().
			// Paging restarts this activity so that this same lookup loads the new page.
			SearchResultsBean	searchResultsBean =   mHelper.fetchSearchResultsBean(new StringBuilder().append("CURRENT_SEARCH_RESULTS".hashCode()).toString());
			criteria = searchResultsBean.getSearchCriteria();
			// The page is captured once here; paging offsets are taken from this copy, not from
			// the criteria, which the paging threads change.
			currentPage = criteria.getCurrentPage();
			
			// Created once and reconfigured by the paging threads before each show.
			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog2 = new AlertDialog.Builder(this).create();
			alertDialog3 = new AlertDialog.Builder(this).create();
			
			// For page 2 of 5 the title reads "Search Results (Page 2 Of 5)".
			super.setTitle("Search Results" + " (Page " + criteria.getCurrentPage()+" "+"Of " + criteria.getNoOfPages()+ ")");
		
			
			// Without an item list nothing is bound and the error dialog is shown, whose OK closes
			// the screen.
			if (searchResultsBean.getMedicalObjectList() != null) 
			{
				adapter = new SearchResultsMedicalObjectListAdapter(searchResultsBean.getMedicalObjectList(),this);
				ListView listView = getListView();
				listView.setAdapter(adapter);
				listView.setBackgroundColor(Color.WHITE);
				// A cache color hint equal to the background keeps the list white while it
				// scrolls.
				listView.setCacheColorHint(Color.WHITE);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Select Study
						
						selectedStudy  = position;
						// The progress dialog is shown on the UI thread before the worker starts.
						// On success each branch dismisses it before opening the next screen.
						dialog= ProgressDialog.show(SearchResultsListView.this, "","Searching. Please wait...", true);
						Thread  ProgressThread =new Thread(){
							public void run(){
								
								try{
									// With STUDY_AND_REPORT the list can hold mixed item classes,
									// so the branch is chosen by runtime class. For other types the
									// class follows from the type alone: a lab, rad or medical report
									// gives LabReportMedO, and anything else gives ImageStudyMedO.
									if(criteria.getMedicalObjectType() == MedicalMobileObjectType.STUDY_AND_REPORT)
									{
										// The item class picks the branch; the same position is
										// read again below with the concrete cast.
										MedicalObject medObject =(MedicalObject)adapter.getItem(selectedStudy);
										
										if(medObject instanceof ImageStudyMedO)
										{
											ImageStudyMedO study = (ImageStudyMedO) adapter.getItem(selectedStudy);
											
											Bundle bundle = new Bundle();
											// SeriesListListView receives the study's persistence
											// key and the image-study type.
											bundle.putLong("CURRENT_SELECTED_STUDY", study.getPersistenceKey());
											bundle.putInt("CURRENT_SELECTED_STUDY_TYPE", MedicalMobileObjectType.IMAGE_STUDY);
											
											//	fetching out if that study was downloaded earlier and was the PFP activated or not.
											ImageStudyMedO savedStudy = mHelper.fetchImageStudyMedO(""+study.getPersistenceKey());
											if(savedStudy != null){
												study.setPfpActivated(savedStudy.isPfpActivated());
											}
											
											// Saving after the PFP flag is copied keeps an earlier
											// activation instead of the default from the freshly
											// listed study.
											mHelper.createOrUpdateImageStudyMedO(study);
											// The dialog is dismissed before the series request
											// starts, so that request never touches it.
											dialog.dismiss();
											
											// New Thread Added to make api call and call the server for that study.
											selectedStudyUID = study.getStudyUID();
											// 	Starting Thread to get the series list.
											Thread logThread = new Thread(getStudySeriesListThread);
											// The server request and the series screen are started
											// independently; the screen may open before the
											// request returns.
											logThread.start();
											Intent mIntent = new Intent(SearchResultsListView.this, SeriesListListView.class);
											mIntent.putExtras(bundle);
											startActivity(mIntent);
										}
										else if(medObject instanceof com.ralvetro.base.medO.LabReportMedO)
										{
											LabReportMedO report = (LabReportMedO) adapter.getItem(selectedStudy);
											// The key is generated first because it is used for
											// the lookup, the save and the bundle that follow.
											report.generatePersistenceKey();
											mHelper.fetchLabReportMedO(new StringBuilder().append(report.getPersistenceKey()).toString());
		
											mHelper.createOrUpdateLabReportMedO(report);
											
											selectedOrderId = new StringBuilder().append(report.getOrderId()).toString();
											// A "Lab" report opens the HTML5 summary; a "Rad"
											// report goes by whether it has result2.
											if(report.getReportType().equals("Lab"))
											{
												// The conversation for this report is looked up
												// through SearchManager before being linked to the
												// user.
												ConversationMO conv = SearchManager.getInstance().getConversation(report,8); 
												if(userMO.getConversationKeyList() == null)	{
													userMO.setConversationKeyList(new Vector<String>());
												}
												
												// Add conversation in user Mo list , if conversation is not present in list
												Vector<String> userConvList = userMO.getConversationKeyList(); 
												// Keys are stored as decimal strings and added only
												// if absent; a key of 12345 is added as "12345"
												// once, however often the report is opened.
												if(!userConvList.contains(new StringBuilder().append(conv.getPersistenceKey()).toString()))	{
													userConvList.addElement(new StringBuilder().append(conv.getPersistenceKey()).toString());
													userMO.setConversationKeyList(userConvList);
												}
												
												// Saves the user so the updated conversation key
												// list persists through SettingManager.
												SettingManager.getInstance().updateUserMO(userMO);
												
												// The conversation is marked downloaded and read
												// before it is saved.
												conv.setDownloadedFlag(true);
												conv.setRead(true);
												mHelper.createOrUpdateConversationMO(conv);
												
												Bundle bundle = new Bundle();
												// CURRENT_SELECTED_REPORT_IS_SR is put as the long
												// 0.
												bundle.putLong("CURRENT_SELECTED_REPORT_IS_SR", 0);
												bundle.putLong("CURRENT_SELECTED_REPORT", report.getPersistenceKey());
												bundle.putString("SelectedOrderId", selectedOrderId);
												bundle.putString("ParentClass", "Search");
												
												dialog.dismiss();
												Intent mIntent = new Intent(SearchResultsListView.this, HTML5LabReportSummaryView.class);
												mIntent.putExtras(bundle);
												startActivity(mIntent);
												
											}
											else if(report.getReportType().equals("Rad"))
											{
												// Dismissed before both sub-branches, so neither of
												// them dismisses it again.
												dialog.dismiss();
												
												// With result2 the report opens its HTML screen;
												// without it the test groups are requested and the
												// test-group list opens.
												if(report.getResult2() != null)
												{
													ConversationMO conv = SearchManager.getInstance().getConversation(report,8); 
													if(userMO.getConversationKeyList() == null)	{
														userMO.setConversationKeyList(new Vector<String>());
													}
													
													// Add conversation in user Mo list , if conversation is not present in list
													Vector<String> userConvList = userMO.getConversationKeyList(); 
													if(!userConvList.contains(new StringBuilder().append(conv.getPersistenceKey()).toString()))	{
														userConvList.addElement(new StringBuilder().append(conv.getPersistenceKey()).toString());
														userMO.setConversationKeyList(userConvList);
													}
													
													SettingManager.getInstance().updateUserMO(userMO);
													
													
													conv.setDownloadedFlag(true);
													conv.setRead(true);
													mHelper.createOrUpdateConversationMO(conv);
													
													
													Bundle bundle = new Bundle();
													
													// Inside this branch the criteria type is
													// STUDY_AND_REPORT, so SHOW_RAW_HTML is set to 2
													// here.
													if(criteria.getMedicalObjectType() == MedicalMobileObjectType.LAB_REPORT)
													{
														bundle.putInt("SHOW_RAW_HTML", 1);
													}
													else if(criteria.getMedicalObjectType() == MedicalMobileObjectType.RAD_REPORT)
													{
														bundle.putInt("SHOW_RAW_HTML", 2);
													}
													else if(criteria.getMedicalObjectType() == MedicalMobileObjectType.STUDY_AND_REPORT)
													{
														bundle.putInt("SHOW_RAW_HTML", 2);	
													}
													else if(criteria.getMedicalObjectType() == MedicalMobileObjectType.MEDICAL_REPORT)
													{
														bundle.putInt("SHOW_RAW_HTML", 2);
													}
														
													bundle.putLong("CURRENT_SELECTED_REPORT_IS_SR", 0);
													bundle.putLong("CURRENT_SELECTED_REPORT", report.getPersistenceKey());
													bundle.putString("SelectedOrderId", selectedOrderId);
													
													// In a mixed search a Rad report with result2 opens
													// ReportHTMLScreen; in a report-only search it opens
													// HTML5LabReportSummaryView instead.
													Intent mIntent = new Intent(SearchResultsListView.this, ReportHTMLScreen.class);
													mIntent.putExtras(bundle);
													startActivity(mIntent);
												}
												else
												{
													// Without result2, the test groups are requested in
													// the background while the test-group list opens at once. It
													// opens as a medical report with SHOW_RAW_HTML 0. The
													// request and the screen are not ordered.
													Thread logThread = new Thread(getLabReportTestGroupsListThread);
													logThread.start();
													
													Bundle bundle = new Bundle();
													bundle.putLong("CURRENT_SELECTED_STUDY", report.getPersistenceKey());
													bundle.putInt("CURRENT_SELECTED_STUDY_TYPE", MedicalMobileObjectType.MEDICAL_REPORT);
													bundle.putInt("SHOW_RAW_HTML", 0);
													bundle.putString("SelectedOrderId", selectedOrderId);
													bundle.putString("ParentClass", "Search");
													
													Intent mIntent = new Intent(SearchResultsListView.this, SeriesListListView.class);
													mIntent.putExtras(bundle);
													startActivity(mIntent);
													
												}
												
											}
										}
										else if(medObject instanceof com.ralvetro.base.medO.RadReportMedO)
										{
											// A RadReportMedO in a mixed search is saved and
											// opened in SeriesListListView as a medical report,
											// with no conversation handling.
											RadReportMedO report = (RadReportMedO) adapter.getItem(selectedStudy);
											report.generatePersistenceKey();
										
											Bundle bundle = new Bundle();
											bundle.putLong("CURRENT_SELECTED_STUDY", report.getPersistenceKey());
											bundle.putInt("CURRENT_SELECTED_STUDY_TYPE", MedicalMobileObjectType.MEDICAL_REPORT);
											
											
											mHelper.createOrUpdateRadReportMedO(report);
											// Dismissed after the save, so a failing save reaches
											// the catch block with the dialog still showing.
											dialog.dismiss();
											
											Intent mIntent = new Intent(SearchResultsListView.this, SeriesListListView.class);
											mIntent.putExtras(bundle);
											startActivity(mIntent);
										}
									}
									else 
									{
										int searchType = criteria.getMedicalObjectType();
										// For these three types every item is cast to
										// LabReportMedO; any other type treats items as
										// ImageStudyMedO. An item of another class throws here and
										// ends in the catch block's error dialog.
										if(criteria.getMedicalObjectType() == MedicalMobileObjectType.LAB_REPORT
												|| criteria.getMedicalObjectType() == MedicalMobileObjectType.RAD_REPORT 
												|| criteria.getMedicalObjectType() == MedicalMobileObjectType.MEDICAL_REPORT){
											
											LabReportMedO report = (LabReportMedO) adapter.getItem(selectedStudy);
											report.generatePersistenceKey();
											// The key set above is the one used for this lookup,
											// the save and the bundle.
											mHelper.fetchLabReportMedO(new StringBuilder().append(report.getPersistenceKey()).toString());
		
											mHelper.createOrUpdateLabReportMedO(report);
											
											// Must be set before getLabReportTestGroupsListThread
											// starts, since that runnable reads it.
											selectedOrderId = new StringBuilder().append(report.getOrderId()).toString();
											if(report.getReportType().equals("Lab"))
											{	
												
												ConversationMO conv = SearchManager.getInstance().getConversation(report,8); 
												if(userMO.getConversationKeyList() == null)	{
													userMO.setConversationKeyList(new Vector<String>());
												}
												
												// Add conversation in user Mo list , if conversation is not present in list
												Vector<String> userConvList = userMO.getConversationKeyList(); 
												if(!userConvList.contains(new StringBuilder().append(conv.getPersistenceKey()).toString()))	{
													userConvList.addElement(new StringBuilder().append(conv.getPersistenceKey()).toString());
													userMO.setConversationKeyList(userConvList);
												}
												
												// Persists the user's updated conversation key list.
												SettingManager.getInstance().updateUserMO(userMO);
												
												conv.setDownloadedFlag(true);
												conv.setRead(true);
												mHelper.createOrUpdateConversationMO(conv);
												
												
												Bundle bundle = new Bundle();
												// Same bundle as the Lab case of the mixed search.
												bundle.putLong("CURRENT_SELECTED_REPORT_IS_SR", 0);
												bundle.putLong("CURRENT_SELECTED_REPORT", report.getPersistenceKey());
												bundle.putString("SelectedOrderId", selectedOrderId);
												bundle.putString("ParentClass", "Search");
												
												dialog.dismiss();
												Intent mIntent = new Intent(SearchResultsListView.this, HTML5LabReportSummaryView.class);
												mIntent.putExtras(bundle);
												startActivity(mIntent);
												
											}
											else if(report.getReportType().equals("Rad"))
											{
												// Dismissed before both sub-branches, so neither of
												// them dismisses it again.
												dialog.dismiss();
												
												if(report.getResult2() != null)
												{
													ConversationMO conv = SearchManager.getInstance().getConversation(report,8); 
													if(userMO.getConversationKeyList() == null)	{
														userMO.setConversationKeyList(new Vector<String>());
													}
													
													// Add conversation in user Mo list , if conversation is not present in list
													Vector<String> userConvList = userMO.getConversationKeyList(); 
													if(!userConvList.contains(new StringBuilder().append(conv.getPersistenceKey()).toString()))	{
														userConvList.addElement(new StringBuilder().append(conv.getPersistenceKey()).toString());
														userMO.setConversationKeyList(userConvList);
													}
													
													SettingManager.getInstance().updateUserMO(userMO);
													
													conv.setDownloadedFlag(true);
													conv.setRead(true);
													mHelper.createOrUpdateConversationMO(conv);
													
													
													Bundle bundle = new Bundle();
													bundle.putLong("CURRENT_SELECTED_REPORT_IS_SR", 0);
													bundle.putLong("CURRENT_SELECTED_REPORT", report.getPersistenceKey());
													bundle.putString("SelectedOrderId", selectedOrderId);
													bundle.putString("ParentClass", "Search");
													// ParentReportType "Rad" is the only key that
													// differs from the Lab bundle above.
													bundle.putString("ParentReportType", "Rad");
													
													Intent mIntent = new Intent(SearchResultsListView.this, HTML5LabReportSummaryView.class);
													mIntent.putExtras(bundle);
													startActivity(mIntent);
											
												}
												else
												{
													// As in the mixed search, the test-group request and
													// the screen below are not ordered.
													Thread logThread = new Thread(getLabReportTestGroupsListThread);
													logThread.start();
													
													Bundle bundle = new Bundle();
													bundle.putLong("CURRENT_SELECTED_STUDY", report.getPersistenceKey());
													bundle.putInt("CURRENT_SELECTED_STUDY_TYPE", MedicalMobileObjectType.MEDICAL_REPORT);
													// SHOW_RAW_HTML 0 marks this opening as the
													// test-group list.
													bundle.putInt("SHOW_RAW_HTML", 0);
													bundle.putString("SelectedOrderId", selectedOrderId);
													bundle.putString("ParentClass", "Search");
													
													Intent mIntent = new Intent(SearchResultsListView.this, SeriesListListView.class);
													mIntent.putExtras(bundle);
													startActivity(mIntent);
													
												}
												
											}
										}
										else
										{
										
											// Any type other than the three report types is
											// handled as an image study.
											ImageStudyMedO study = (ImageStudyMedO) adapter.getItem(selectedStudy);							
											Bundle bundle = new Bundle();
											bundle.putLong("CURRENT_SELECTED_STUDY", study.getPersistenceKey());
											bundle.putInt("CURRENT_SELECTED_STUDY_TYPE", MedicalMobileObjectType.IMAGE_STUDY);
											
											//	fetching out if that study was downloaded earlier and was the PFP activated or not.
											ImageStudyMedO savedStudy = mHelper.fetchImageStudyMedO(""+study.getPersistenceKey());
											if(savedStudy != null){
												study.setPfpActivated(savedStudy.isPfpActivated());
											}
											
											// Saved after the PFP flag is copied, so an earlier
											// activation is kept.
											mHelper.createOrUpdateImageStudyMedO(study);
											dialog.dismiss();
											
											// New Thread Added to make api call and call the server for that study.
											selectedStudyUID = study.getStudyUID();
											// 	Starting Thread to get the series list.
											Thread logThread = new Thread(getStudySeriesListThread);
											// The request runs while SeriesListListView opens; the
											// two are not ordered.
											logThread.start();
											
											Intent mIntent = new Intent(SearchResultsListView.this, SeriesListListView.class);
											mIntent.putExtras(bundle);
											startActivity(mIntent);
										}
										
									}
								} catch(Exception e){
									// Any failure while opening an item dismisses the progress
									// dialog, unless a pause has already dropped it, and shows the
									// error dialog. Its OK then finishes this activity.
									if (dialog != null)
										dialog.dismiss();
									// The log line names the worker; the trace goes to standard
									// error.
									LogManager.getInstance().writeToLog("Exception in ProgressThread in SearchResultListView");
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
				
				LogManager.getInstance().writeToLog("Retrieved everything successfully...man!!!!");
			}
			else
			{
				runOnUiThread(new Runnable() { 
         			public void run() { 
         				alertDialogError.show();
         			}
				});
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			
		}
	}
	
	/**
	 * Fills the menu from search_result_menu, which supplies the previousPage and nextPage items
	 * handled below.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.search_result_menu, menu);

		return true;
	}
	
	/**
	 * Each paging item starts a worker thread and returns true at once; the thread reports its
	 * result through dialogs or a restart of this screen. Any other item returns false so the
	 * platform handles it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.previousPage) {
			
			// The progress dialog is shown on the UI thread before the search thread starts.
			dialog = ProgressDialog.show(SearchResultsListView.this, "","Searching. Please wait...", true);
			Thread SearchThread = new Thread()
			{
				public void run()
				{
					try
					{
						// Show the data on previous page.
						mHelper = DBAdapter.getInstance(MyApplication.getAppContext());
						
						// Checking if the current page is the first page then show dialog else go to the previous page and get the data and show it.
						if(criteria.getCurrentPage() == 1)
						{
							// On page 1 nothing is fetched or saved; only "No More Results!" is
							// shown.
							dialog.dismiss();
							alertDialog.setTitle("No More Results!");
							
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which)
								{
									alertDialog.dismiss();
								}
							});
							runOnUiThread(new Runnable() { 
			         			public void run() { 
			         				alertDialog.show();
			         			}
							});
						}
						else
						{
							//	Updating the db as the user has requested the previous page in the search results.
							criteria.setCurrentPage(currentPage-1);
							// The criteria are saved with the earlier page before the fetch;
							// showing page 3 saves page 2.
							mHelper.createOrUpdateStudySearchCriteriaMO(criteria);
						
							JSONManager jsonManager = JSONManager.getInstance();
							// The fetch uses the saved criteria and the same DBAdapter.
							SearchResultsBean searchResultsBean = jsonManager.getMedicalObjectSearchResults(criteria,mHelper);
							
							if(searchResultsBean == null)
							{
								// A null bean puts the shown page back into the criteria and saves
								// it, then shows the no-results dialog.
								criteria.setCurrentPage(currentPage);
								mHelper.createOrUpdateStudySearchCriteriaMO(criteria);
								
								dialog.dismiss();
								alertDialog2.setTitle(R.string.no_results_alert_title);
								alertDialog2.setMessage(context.getString(R.string.no_results_alert_message));
								alertDialog2.setButton("Ok", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which)
									{
										alertDialog2.dismiss();
									}
								});

								runOnUiThread(new Runnable() { 
				         			public void run() { 
				         				alertDialog2.show();
				         			}
								});
							}
							else if(searchResultsBean.getJsonRespString().equalsIgnoreCase("NULL") || searchResultsBean.getJsonRespString().equalsIgnoreCase("ZERO") || searchResultsBean.getJsonRespString().equalsIgnoreCase("EXCEPTION"))
							{
								// The page stays the one shown.
								criteria.setCurrentPage(currentPage);
								// The restored page is saved before the message is chosen.
								mHelper.createOrUpdateStudySearchCriteriaMO(criteria);
								if(searchResultsBean.getJsonRespString().equalsIgnoreCase("NULL"))
								{
									alertDialog2.setTitle("No Response!");
									alertDialog2.setMessage("No response while searching. Please try after a few seconds.");
								}
								else if(searchResultsBean.getJsonRespString().equalsIgnoreCase("EXCEPTION"))
								{
									alertDialog2.setTitle("Unexpected Error!");
									alertDialog2.setMessage("Unexpected Error while searching. Please try again.");
								}
								else if(searchResultsBean.getJsonRespString().equalsIgnoreCase("ZERO"))
								{
									alertDialog2.setTitle(context.getString(R.string.no_results_alert_title));
									alertDialog2.setMessage(context.getString(R.string.no_results_alert_message));
								}
								
								// One dismiss and one OK handler serve all three answers.
								dialog.dismiss();
								alertDialog2.setButton("Ok", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which)
									{
										alertDialog2.dismiss();
									}
								});
								
								runOnUiThread(new Runnable() { 
				         			public void run() { 
				         				alertDialog2.show();
				         			}
								});
							}
							else if(searchResultsBean.getJsonRespString().equalsIgnoreCase("LOGOUT"))
							{
								// A LOGOUT answer keeps the criteria at the earlier page; only the
								// dialog and the logout follow.
								dialog.dismiss();
								alertDialog.setTitle("Invalid User. Please login again.");
								alertDialog.setMessage(null);
								// OK calls the server logout URL, marks the user with salutation
								// "NO", removes the saved "RalveTroUser" entry and opens Login. An
								// exception in any step is only printed, and the remaining steps
								// are skipped.
								alertDialog.setButton("OK",
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										try{
											JSONManager jsonManager = JSONManager.getInstance();
											jsonManager.executeHttpGet(jsonManager.getLogoutUrl());
											
											// "NO" is the salutation onResume checks to send the
											// user back to Login.
											userMO.setSalutation("NO");
											SettingManager.getInstance().updateUserMO(userMO);
											
											
											SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
											SharedPreferences.Editor editor = settings.edit();
											editor.remove("RalveTroUser");
											editor.commit();
											
											Intent mIntent = new Intent(SearchResultsListView.this, Login.class);
											startActivity(mIntent);
											finish();
										}catch(Exception ex){
											ex.printStackTrace();
										}
									}
								});
								runOnUiThread(new Runnable() { 
				         			public void run() { 
				         				alertDialog.show();
				         			}
								});
							}
							else
							{
								// A bean without criteria counts as a failed search: the page is
								// put back and a connection error is shown.
								if(searchResultsBean.getSearchCriteria() == null)
								{
									//	Search was not successful.
									criteria.setCurrentPage(currentPage);
									mHelper.createOrUpdateStudySearchCriteriaMO(criteria);
									dialog.dismiss();
									alertDialog3.setTitle("Connection Error!");
									alertDialog3.setMessage("Please check your internet connection and try again.");
									alertDialog3.setButton("Ok", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which)
										{
											alertDialog3.dismiss();
										}
									});
										
									// Displaying the Connection error message to the user.
									runOnUiThread(new Runnable() { 
					         			public void run() { 
					         				alertDialog3.show();
					         			}
									});
									
								}
								else
								{
									// On success this screen is restarted; the new instance's
									// onCreate reads the bean under the same key and shows its
									// page, and finish removes the old instance.
									Intent mIntent = new Intent(context, SearchResultsListView.class);
									startActivity(mIntent);
									finish();
								}
							}
						}
					}
					catch(Exception ex)
					{
						// Any exception ends here with the error dialog, whose OK closes the
						// screen; the criteria keep whatever page was last saved.
						ex.printStackTrace();
						
						dialog.dismiss();
						
						runOnUiThread(new Runnable() { 
		         			public void run() { 
		         				alertDialogError.show();
		         			}
						});
					}
				}
			};
			SearchThread.start();
			
		} // if previous page.
		else if (item.getItemId() == R.id.nextPage) {
			
			dialog = ProgressDialog.show(SearchResultsListView.this, "","Searching. Please wait...", true);
			Thread SearchNextThread = new Thread()
			{
				public void run()
				{
					try
					{
						// On the last page nothing is fetched; with page 5 of 5 only "No More
						// Results" is shown.
						if(criteria.getCurrentPage() == criteria.getNoOfPages())
						{
							dialog.dismiss();
							alertDialog.setTitle("No More Results");
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which)
								{
									alertDialog.dismiss();
								}
							});
							runOnUiThread(new Runnable() { 
			         			public void run() { 
			         				alertDialog.show();
			         			}
							});
						}
						else
						{
							//	Updating the db as the user has requested the next page in the search results.
							criteria.setCurrentPage(currentPage+1);
							// The criteria are saved with the next page before the fetch; showing
							// page 3 of 5 saves page 4.
							mHelper.createOrUpdateStudySearchCriteriaMO(criteria);
						
							JSONManager jsonManagerNext = JSONManager.getInstance();
							// The fetch uses the saved criteria and the same DBAdapter.
							SearchResultsBean nextSearchResultsBean = jsonManagerNext.getMedicalObjectSearchResults(criteria,mHelper);
				
							if(nextSearchResultsBean == null)
							{
								// A null bean puts the shown page back into the criteria and saves
								// it, then shows the no-results dialog.
								criteria.setCurrentPage(currentPage);
								mHelper.createOrUpdateStudySearchCriteriaMO(criteria);
								
								dialog.dismiss();
								alertDialog2.setTitle(R.string.no_results_alert_title);
								alertDialog2.setMessage(context.getString(R.string.no_results_alert_message));
								alertDialog2.setButton("Ok", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which)
									{
										alertDialog2.dismiss();
									}
								});
								runOnUiThread(new Runnable() { 
				         			public void run() { 
				         				alertDialog2.show();
				         			}
								});
							}
							else if(nextSearchResultsBean.getJsonRespString().equalsIgnoreCase("NULL") || nextSearchResultsBean.getJsonRespString().equalsIgnoreCase("ZERO") || nextSearchResultsBean.getJsonRespString().equalsIgnoreCase("EXCEPTION"))
							{
								// The page stays the one shown.
								criteria.setCurrentPage(currentPage);
								// The restored page is saved before the message is chosen.
								mHelper.createOrUpdateStudySearchCriteriaMO(criteria);
								if(nextSearchResultsBean.getJsonRespString().equalsIgnoreCase("NULL"))
								{	
									alertDialog2.setTitle("No Response!");
									alertDialog2.setMessage("No response while searching. Please try after a few seconds.");
								}
								else if(nextSearchResultsBean.getJsonRespString().equalsIgnoreCase("EXCEPTION"))
								{
									alertDialog2.setTitle("Unexpected Error!");
									alertDialog2.setMessage("Unexpected Error while searching. Please try again.");
								}
								else if(nextSearchResultsBean.getJsonRespString().equalsIgnoreCase("ZERO"))
								{
									alertDialog2.setTitle(context.getString(R.string.no_results_alert_title));
									alertDialog2.setMessage(context.getString(R.string.no_results_alert_message));
								}
								
								// One dismiss and one OK handler serve all three answers.
								dialog.dismiss();
								alertDialog2.setButton("Ok", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which)
									{
										alertDialog2.dismiss();
									}
								});
								
								runOnUiThread(new Runnable() { 
				         			public void run() { 
				         				alertDialog2.show();
				         			}
								});
							}
							else
							{
								// Unlike previous-page, there is no LOGOUT branch here: such an
								// answer falls through to this check.
								if(nextSearchResultsBean.getSearchCriteria() == null)
								{
									//	Search was not successful.
									criteria.setCurrentPage(currentPage);
									mHelper.createOrUpdateStudySearchCriteriaMO(criteria);
									dialog.dismiss();
									alertDialog3.setTitle("Connection Error!");
									alertDialog3.setMessage("Please check your internet connection and try again.");
									alertDialog3.setButton("Ok", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which)
										{
											alertDialog3.dismiss();
										}
									});
										
									// Displaying the Connection error message to the user.
									runOnUiThread(new Runnable() { 
					         			public void run() { 
					         				alertDialog3.show();
					         			}
									});
								}
								else
								{
									// On success this screen is restarted, and the new instance's
									// onCreate loads the page under the same key.
									Intent mIntent = new Intent(context, SearchResultsListView.class);
									startActivity(mIntent);	
									finish();
								}
							}
						}
					}
					catch(Exception ex)
					{
						// Any exception ends here with the error dialog, whose OK closes the
						// screen.
						ex.printStackTrace();
						
						dialog.dismiss();
						runOnUiThread(new Runnable() { 
		         			public void run() { 
		         				alertDialogError.show();
		         			}
						});
					}
				}
			};
			SearchNextThread.start();
			
		}// if next page 
		else {
			// Returning false lets the platform handle menu items not handled here.
			result = false;
		}

		return result;
	}
	
	/**
	 * Asks the server for the test groups of selectedOrderId on a worker thread and only logs the
	 * outcome. A LOGOUT answer turns the shared error dialog into a logout prompt.
	 */
	Runnable getLabReportTestGroupsListThread = new Runnable() {
		@Override
		public void run() {
			boolean result = false;
			JSONManager jsonMan = JSONManager.getInstance();
			// Reads selectedOrderId, which the tap worker set before starting this runnable's
			// thread.
			String respString = jsonMan.getLabReportTestGroupsListResult(selectedOrderId);
			
			if(respString.equalsIgnoreCase("LOGOUT"))
			{
				// A pause, when the report's screen opens, may have dropped the dialog already.
				if (dialog != null)
					dialog.dismiss();
				alertDialogError.setTitle("Invalid User. Please login again.");
				alertDialogError.setMessage(null);
				// This replaces the OK handler of the shared error dialog, so every later show of
				// it in this instance logs out instead of only finishing the screen.
				alertDialogError.setButton("Ok",new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,int which) {

						try{
							JSONManager jsonManager = JSONManager.getInstance();
							jsonManager.executeHttpGet(jsonManager.getLogoutUrl());
							
							userMO.setSalutation("NO");
							SettingManager.getInstance().updateUserMO(userMO);
							
							SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.remove("RalveTroUser");
							editor.commit();
							
							Intent mIntent = new Intent(SearchResultsListView.this, Login.class);
							startActivity(mIntent);
							finish();

						}catch(Exception ex){
							ex.printStackTrace();
						}

						// The dialog is dismissed even when a logout step throws.
						alertDialogError.dismiss();
					}
				});
				
				runOnUiThread(new Runnable() { 
         			public void run() { 
         				alertDialogError.show();
         			}
				});
			}
			else if(respString.equalsIgnoreCase("TRUE")) {
				// Only "TRUE" counts as success; "LOGOUT" and any other answer log the error line.
				result = true;
			}
			
			if(result)
				LogManager.getInstance().writeToLog("getLabReportTestGroupsListResult api call invoked successfully for OrderId:"+selectedOrderId);
			else
				LogManager.getInstance().writeToLog("getLabReportTestGroupsListResult api call returned error for OrderId:"+selectedOrderId);
		}
	};
	
	/**
	 * Asks the server for the series of selectedStudyUID on a worker thread and only logs the
	 * outcome. A LOGOUT answer turns the shared error dialog into a logout prompt.
	 */
	Runnable getStudySeriesListThread = new Runnable() {
		@Override
		public void run() {
			JSONManager jsonMan = JSONManager.getInstance();
			// Reads selectedStudyUID, which the tap worker set before starting this runnable's
			// thread.
			String respString = jsonMan.getStudySeriesListResult(selectedStudyUID);
			
			// The tap worker dismisses the progress dialog before this thread starts, so this
			// branch only shows the error dialog.
			if(respString.equalsIgnoreCase("LOGOUT"))
			{
				
				alertDialogError.setTitle("Invalid User. Please login again.");
				alertDialogError.setMessage(null);
				// As with the test-group request, this replaces the shared error dialog's OK
				// handler for the rest of this instance.
				alertDialogError.setButton("Ok",new DialogInterface.OnClickListener() 
				{

					public void onClick(DialogInterface dialog,int which) 
					{
						try
						{
							JSONManager jsonManager = JSONManager.getInstance();
							jsonManager.executeHttpGet(jsonManager.getLogoutUrl());
							
							userMO.setSalutation("NO");
							SettingManager.getInstance().updateUserMO(userMO);
							
							
							
							SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.remove("RalveTroUser");
							editor.commit();
							
							Intent mIntent = new Intent(SearchResultsListView.this, Login.class);
							startActivity(mIntent);
							finish();

						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						
						// The dialog is dismissed even when a logout step throws.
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
				
				// A LOGOUT answer is logged after the dialog is queued, along with the StudyUID.
				LogManager.getInstance().writeToLog("getStudySeriesList api call returned LOGOUT for StudyUID:"+selectedStudyUID);
			}
			else if(respString.equalsIgnoreCase("TRUE")) {
				// Only "TRUE" logs success; any other answer but "LOGOUT" logs the error line.
				LogManager.getInstance().writeToLog("getStudySeriesList api call invoked successfully for StudyUID:"+selectedStudyUID);
			}
			else
				LogManager.getInstance().writeToLog("getStudySeriesList api call returned ERROR for StudyUID:"+selectedStudyUID);
		}
	};
}
