/*
 * Shows one lab or radiology report as HTML in a WebView, picking the page layout from the
 * launching intent's extras and loading the records through DBAdapter. onCreate prepares the error
 * dialog, the user and the crash reporting, and then hands off to initView, which wires the
 * WebView and builds the HTML. initView also installs a chrome client that swaps the whole screen
 * for an embedded VideoView and rebuilds the screen when playback ends. onResume and onPause keep
 * the shared login and foreground state in MyApplication. The options menu passes either an order
 * id or a study UID to ShareReportView for sharing or faxing.
 */
package com.ralvetro.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.bugsense.trace.BugSenseHandler;
import com.ralvetro.base.exception.ExceptionHandler;
import com.ralvetro.base.medO.ImageSeriesMedO;
import com.ralvetro.base.medO.ImageStudyMedO;
import com.ralvetro.base.medO.LabReportMedO;
import com.ralvetro.base.mo.ConversationMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.SettingManager;

import java.net.URLEncoder;
import java.util.Calendar;

public class ReportHTMLScreen extends Activity {
	private LabReportMedO selectedReport;
	private WebView wvReportHTML;
	private AlertDialog alertDialog;
	private Context context;
	int currentPage;
	int selectedConv;
	private DBAdapter mHelper;
	private UserMO userMO;
	private Activity activity;
	private ImageStudyMedO selectedStudy;
	/**
	 * Read from the extras as a long; the value 1 selects the structured radiology path and makes
	 * Fax send the study instead of the lab order.
	 */
	private Long isReportSR;
	private VideoView video;
	/**
	 * Shared by every failure path; its Ok button dismisses it and finishes the activity.
	 */
	private AlertDialog alertDialogError;
	

	FrameLayout.LayoutParams LayoutParameters = new FrameLayout.LayoutParams(768, 512);

	/**
	 * The FrameLayout that WebView passes to onShowCustomView; the playing VideoView is taken out
	 * of it.
	 */
	private FrameLayout mCustomViewContainer;

	    /** To hold Callback object */
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	/**
	 * Reloads the user on every resume. When no activity was visible, the app counts as returning
	 * to the foreground, so it is marked resumed and the device token is uploaded on a background
	 * thread to keep the network call off the UI thread.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			userMO = SettingManager.getInstance().getUserMO();
		} catch (Exception e) {
			e.printStackTrace();
		}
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
		// A missing user, or a salutation of "NO", removes the stored user entry and sends the
		// user to Login. finish() stops Back from returning here.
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
	 * Stamps the last authentication time in epoch milliseconds before marking the app paused, so
	 * the next resumed screen can tell whether the app came back from the background.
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
		setContentView(R.layout.report_html_screen);
		activity = this;
		super.onCreate(savedInstanceState);
		mHelper = DBAdapter.getInstance(MyApplication.getAppContext());
		
		// Built before anything that can fail, so a SettingManager failure just below can already
		// show it.
		alertDialogError = new AlertDialog.Builder(this).create();
		alertDialogError.setTitle("Unexpected Error!");
		alertDialogError.setMessage("Please try again in a few seconds");
		alertDialogError.setButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialogError.dismiss();
				finish();
			}
		});
		
		try {
			userMO = SettingManager.getInstance().getUserMO();
		} catch (Exception e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					alertDialogError.show();
				}
			});
			// Returning here skips initView, so only the empty layout sits behind the error dialog
			// until Ok closes the screen.
			return;
		}
		
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		
		if(userMO != null){
			BugSenseHandler.addCrashExtraData("USER", userMO.getUserName());
		} else {
			BugSenseHandler.addCrashExtraData("USER", "-");
		}
		
		// Replaces the default handler for every thread in the process, not just this screen.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
		alertDialog = new AlertDialog.Builder(this).create();
		wvReportHTML = (WebView) findViewById(R.id.wvReportHTML);
		wvReportHTML.getSettings().setSupportZoom(true);
        wvReportHTML.getSettings().setBuiltInZoomControls(true);
		// Needs wvReportHTML and mHelper set above, because it configures the view and fetches
		// records from the database.
		initView();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.report_screen_menu, menu);
        // Fax is added only for users with ROLE_MOBILE_FAX. Menu items are matched by title in
        // onOptionsItemSelected, so the titles must match exactly, ignoring case.
        if(userMO.getRoles().contains("ROLE_MOBILE_FAX")){
			menu.add("Fax Report");
		}
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	// Share always sends the lab report's order id. If anything throws, the stack trace is
    	// printed and the method falls through to return false.
    	if (item.getTitle().toString().equalsIgnoreCase("Share Report")) {
		    try {
				Bundle bundle = new Bundle();
				
				bundle.putInt("OrderId", selectedReport.getOrderId());
				bundle.putString("Share", "REPORT");
				bundle.putString("Action", "SHARE");
				Intent mIntent = new Intent(this, ShareReportView.class);
				mIntent.putExtras(bundle);

				startActivity(mIntent);
				return true;
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		} else if (item.getTitle().toString().equalsIgnoreCase("Fax Report")) {
			try {
				Bundle bundle = new Bundle();
				
				// Radiology reports are faxed by StudyIuid with Share "RAD_REPORT"; all others go
				// by OrderId with "REPORT". Action tells ShareReportView which flow to run.
				if (isReportSR == 1) {
					bundle.putString("StudyIuid", selectedStudy.getStudyUID());
					bundle.putString("Share", "RAD_REPORT");
				}else {
					bundle.putInt("OrderId", selectedReport.getOrderId());
					bundle.putString("Share", "REPORT");
				}
				bundle.putString("Action", "FAX");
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
	 * Runs from onCreate and again after a video finishes, so it must tolerate being rerun: it
	 * reinstalls both clients and reloads the content from the same intent extras.
	 */
	private void initView() {
		wvReportHTML.setWebChromeClient(new WebChromeClient() {
	        @Override
	        public void onShowCustomView(View view, CustomViewCallback callback) {

	        	// Saved so the completion listener can later tell WebView that the custom view is
	        	// hidden.
	        	mCustomViewCallback = callback;
	            
	            if (view instanceof FrameLayout) {
	                // Add the custom view to its container.
	                mCustomViewContainer = (FrameLayout) view;

	                // Only a focused VideoView child is handled; any other custom view is accepted
	                // but nothing on screen changes.
	                if (mCustomViewContainer.getFocusedChild() instanceof VideoView) {
	                    video = (VideoView) mCustomViewContainer.getFocusedChild();
    				    
	                    // A view can have only one parent, so it must leave the container before
	                    // it can become the activity's content.
	                    mCustomViewContainer.removeView(video);

	                    activity.setContentView(video);
	                    video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							
							@Override
							public void onCompletion(MediaPlayer mp) {
								// Restores the layout, looks the WebView up again because the old
								// instance was detached, rebuilds it with initView, and only then
								// releases the custom view.
								video.stopPlayback();
								
								activity.setContentView(R.layout.report_html_screen);
								wvReportHTML = (WebView) findViewById(R.id.wvReportHTML);
								((ReportHTMLScreen) activity).initView();
								mCustomViewCallback.onCustomViewHidden();
							}
						});
	                    // Any focus change, gained or lost, stops playback.
	                    video.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							public void onFocusChange(View v, boolean hasFocus) {
								video.stopPlayback();
							}
						});
	                    video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
							public boolean onError(MediaPlayer mp, int what, int extra) {
								
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										alertDialogError.show();
									}
								});
								// Returning false makes MediaPlayer also call the completion
								// listener, so the report layout is restored behind the error
								// dialog.
								return false;
							}
						});
	                    video.start();
	                }
	            }
	        };
	    });
	    WebViewClient ignoreSslWebViewClient = new WebViewClient() {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps link navigation inside this WebView instead of handing it
				// to another app.
				return false;
	        }
	    };
	    wvReportHTML.setWebViewClient(ignoreSslWebViewClient);
	    // JavaScript and plugins are turned on so that scripted report HTML and embedded video can
	    // run.
	    wvReportHTML.getSettings().setJavaScriptEnabled(true);
	    wvReportHTML.getSettings().setPluginsEnabled(true);
		context = this;
		super.setTitle("Report Details");
	      
		try {
			Bundle extras = getIntent().getExtras();
			
			// Bundle getters return 0 for missing keys, so an intent without these extras falls to
			// the test-group path. A null bundle throws here and ends in the error dialog.
			isReportSR = extras.getLong("CURRENT_SELECTED_REPORT_IS_SR");
			
			// 1 wraps the raw result in a viewport page, 2 adds a patient header as well, and any
			// other value defers to the SR flag.
			int showRawHTML = extras.getInt("SHOW_RAW_HTML");
			
			if (showRawHTML == 1) {
				Long selectedReportPersistenceKey = extras.getLong("CURRENT_SELECTED_REPORT");
				
				selectedReport = mHelper.fetchLabReportMedO(selectedReportPersistenceKey + "");
				
				String htmlStart = "<html><head><meta name='viewport' content='width=device-width, initial-scale=1.0' /></head><body>";
				String htmlEnd = "</body></html>";
				// The regex removes the backslash before escaped quotes and drops newlines, e.g.
				// <a href=\"x\"> becomes <a href="x">.
				String finalHTML = htmlStart + selectedReport.getResult2().replaceAll("\\\\\"", "\"").replaceAll("\n", "") + htmlEnd;
				
				// URLEncoder turns spaces into '+', which loadData would show literally, so they
				// are turned back into spaces. A literal '+' was already encoded as %2B, so it
				// survives: "a b+c" becomes "a+b%2Bc" and then "a b%2Bc".
				wvReportHTML.loadData(URLEncoder.encode(finalHTML,"utf-8").replaceAll("\\+", " "), "text/html", "utf-8");
			}
			else if (showRawHTML == 2) {
				Long selectedReportPersistenceKey = extras.getLong("CURRENT_SELECTED_REPORT");
				
				selectedReport = mHelper.fetchLabReportMedO(selectedReportPersistenceKey + "");
				
				// Same as the raw page, but a centred name with sex/age, the patient id, the
				// creation time and the description come before a rule.
				String htmlStart = "<html><head><meta name='viewport' content='width=device-width, initial-scale=1.0' /></head><body style='font-family: sans-serif;font-size:8px'><h4 align='center'> " + selectedReport.getPatientFullName() + "(" + selectedReport.getPatientSex() + "/" + selectedReport.getPatientAge() + ") </h4><b>Patient ID : " + selectedReport.getPatientId() + "</b> <br> <b>Report Created : " + selectedReport.getTimeStamp() + " </b><br><b>Description : <i>" + selectedReport.getReportDescription() + "</i> </b> <hr>";
				String htmlEnd = "</body></html>";
				String finalHTML = htmlStart + selectedReport.getResult2().replaceAll("\\\\\"", "\"").replaceAll("\n", "") + htmlEnd;
				
				wvReportHTML.loadData(URLEncoder.encode(finalHTML,"utf-8").replaceAll("\\+", " "), "text/html", "utf-8");
			}
			else if (isReportSR == 1) {
				
				Long selectedSeriesPersistenceKey = extras.getLong("CURRENT_SELECTED_SR_REPORT");
				
				// The series supplies the report HTML, the study supplies the patient fields and
				// is kept for Fax, and the conversation supplies the timestamp.
				ImageSeriesMedO selectedSeries = mHelper.fetchImageSeriesMedO(selectedSeriesPersistenceKey + "");
				
				Long selectedStudyPersistenceKey = extras.getLong("CURRENT_SELECTED_SR_REPORT_STUDY");
				
				selectedStudy = mHelper.fetchImageStudyMedO(selectedStudyPersistenceKey + "");
				Long selectedConvPersistenceKey = extras.getLong("CURRENT_SELECTED_SR_REPORT_CONV");
				
				ConversationMO selectedConv = mHelper.fetchConversationMO(selectedConvPersistenceKey + "");
				
				// A complete small document; the series HTML is appended after its closing html
				// tag.
				String patientHTML = "<html><body style='font-family: sans-serif;font-size:6px'><h4 align='center'> " + selectedStudy.getPatientFullName() + "(" + selectedStudy.getPatientSex() + "/" + selectedStudy.getPatientAge() + ") </h4><b>Patient ID : " + selectedStudy.getPatientId() + "</b> <br> <b>Report Created : " + selectedConv.getTimeStamp() + " </b><br><b>Report Type : <i>Radiology Report</i> </b><br><b>Description : <i>" + selectedStudy.getStudyDescription() + "</i> </b> <hr></body></html>"; 

				String selectedReportHTML = patientHTML + selectedSeries.getHtmlReport();
				
				wvReportHTML.loadData(URLEncoder.encode(selectedReportHTML, "utf-8").replaceAll("\\+", " "), "text/html", "utf-8");
			} else {
				Long selectedReportPersistenceKey = extras.getLong("CURRENT_SELECTED_REPORT");
				String selectedTestGroupName = extras.getString("CURRENT_SELECTED_TESTGROUP");
				
				selectedReport = mHelper.fetchLabReportMedO(selectedReportPersistenceKey + "");

				// Sections are looked up by String.hashCode() of their names. The test group name
				// first loses spaces, '&' and '/', so "Liver & Kidney" is looked up as
				// "LiverKidney". A missing section comes back null and is concatenated as the text
				// "null".
				String patientHTML = selectedReport.getTestGroupReportHTMLMap().get("PatientDetail".hashCode());
				String reportHTML = selectedReport.getTestGroupReportHTMLMap().get(selectedTestGroupName.replaceAll(" ", "").replaceAll("&", "").replaceAll("/", "").hashCode());
				String postReportHTML = selectedReport.getTestGroupReportHTMLMap().get("PostReportData".hashCode());
				String htmlString = patientHTML + "<hr/>" + reportHTML + postReportHTML;
				
				// For a single group, only the first "Complete Report" in the page is renamed to
				// that group's name.
				if (!selectedTestGroupName.equals("All")) {
					htmlString = htmlString.replaceFirst("Complete Report", selectedTestGroupName);
				}
				wvReportHTML.loadData(URLEncoder.encode(htmlString,"utf-8").replaceAll("\\+", " "), "text/html", "utf-8");
			}
		}catch (final Exception e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					alertDialogError.show();					
				}
			});
		}
	}
}
