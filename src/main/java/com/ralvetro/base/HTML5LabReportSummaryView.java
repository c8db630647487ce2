/*
 * Shows one lab report as HTML in a WebView and offers actions on it from an options menu that is
 * kept open. onCreate reads the report from the local database using the key in the intent extras.
 * It renders the report in one of three ways: the radiology text field, HTML fetched from the
 * server and cached back into the report, or HTML already cached. The report, the user object, the
 * request URL and several shared dialogs are fields that the menu handlers and their worker
 * threads reuse. Network and database work in the menu handlers runs on plain threads, and every
 * UI change is posted back with runOnUiThread.
 */
package com.ralvetro.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.bugsense.trace.BugSenseHandler;
import com.ralvetro.base.constants.ConnectionConstants;
import com.ralvetro.base.exception.ExceptionHandler;
import com.ralvetro.base.medO.LabReportMedO;
import com.ralvetro.base.mo.ConfigurationMO;
import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.SettingManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class HTML5LabReportSummaryView extends Activity {

	/**
	 * Log tag used by the WebView client callbacks.
	 */
	private static final String TAG = "Main";
	private WebView webview;
	/**
	 * screenRef and parentReportType come from the ParentClass and ParentReportType extras and
	 * choose both the rendering path and whether Refresh is offered. selectedOrderId is the
	 * report's order id as text, parsed back to an int whenever it is handed to another screen.
	 */
	private String postURL, screenRef, parentReportType, selectedOrderId;
	/**
	 * alertDialogError is built in onCreate with an OK button that finishes the activity. Later
	 * handlers call setButton again and replace that listener, so after a Refresh failure its OK
	 * only dismisses it.
	 */
	private AlertDialog alertDialogError, alertDialog, viewReportEmailAlert;
	private DBAdapter dbAdapter;
	String selectedHtmlContent ;
	private EditText emailID;

	/**
	 * Loaded in onCreate and reloaded by Refresh; the Refresh worker thread writes new HTML into
	 * this object before saving it.
	 */
	private LabReportMedO report;
	/**
	 * The full-screen Loading spinner; onPageFinished and the Refresh callbacks dismiss it once
	 * content is shown.
	 */
	private ProgressDialog dialog;
	private UserMO userMO;
	/**
	 * Spinner for server calls made from menu actions; each success or failure path dismisses it
	 * before showing its own dialog.
	 */
	private ProgressDialog pleaseWaitDialog;
	private Context context;

	/**
	 * Reloads the signed-in user on every resume, so pages opened in between see current roles and
	 * status. If there is no user, or the salutation is NO, the saved login is cleared and the
	 * screen is replaced by Login.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try{
			userMO = SettingManager.getInstance().getUserMO();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// The visibility flag means the device token upload runs once per return to the
		// foreground, not on every resume of this screen.
		if(!MyApplication.isActivityVisible()){
			MyApplication.activityResumed();
			Thread thread=new Thread(){
				public void run(){
					try {
						JSONManager jsonManager=JSONManager.getInstance();
						jsonManager.uploadDeviceToken(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}
		// Clearing the RalveTroUser preference before starting Login means the login screen cannot
		// silently reuse the old credentials.
		if(userMO == null || userMO.getSalutation().equalsIgnoreCase("NO")){
			SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("RalveTroUser");
			editor.commit();
			Intent mIntent=new Intent(this, Login.class);
			startActivity(mIntent);
			finish();
		}
	}

	/**
	 * Stamps the user with the current time in epoch milliseconds as the last authentication time,
	 * then marks the application as not visible. onResume checks that flag to decide on a token
	 * upload.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (userMO != null)
			userMO.setLastAuthenticatedTime(Calendar.getInstance().getTime().getTime());
		MyApplication.activityPaused();
	}
	/**
	 * Steps must stay in this order. context is used by worker threads; dbAdapter and postURL must
	 * be ready before updateLabReportMedO, which reads both; report must be loaded before
	 * selectedOrderId is derived from it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		if(userMO!=null){
			BugSenseHandler.addCrashExtraData("USER", userMO.getUserName());
		}else{
			BugSenseHandler.addCrashExtraData("USER", "-");
		}
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		context=this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.html_screen);

		alertDialogError = new AlertDialog.Builder(this).create();
		alertDialogError.setTitle("Unexpected Error!");
		alertDialogError.setMessage("Please try again in a few seconds");		
		alertDialogError.setButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialogError.dismiss();
				finish();
			}
		});

		Bundle in = getIntent().getExtras();
		// The report key arrives as a long and is turned into a string, so a missing extra becomes
		// "0".
		String persistenceKey = "" + in.getLong("CURRENT_SELECTED_REPORT");
		screenRef = in.getString("ParentClass");
		parentReportType =  in.getString("ParentReportType");

		System.out.println("Sel Report Persistence Key " + persistenceKey);

		webview = (WebView) findViewById(R.id.wvHTMLScreen);

		webview.setScrollBarStyle(webview.SCROLLBARS_OUTSIDE_OVERLAY);
		// Pages rendered in this WebView reach the app through the object named Android, which
		// receives the report key and the full intent extras.
		webview.addJavascriptInterface(new JavaScriptInterface(this, persistenceKey, in), "Android");
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setPluginsEnabled(true);

		webview.setWebChromeClient(new WebChromeClient()); 
		alertDialog = new AlertDialog.Builder(this).create();
		// Shown before loading starts and dismissed by onPageFinished, so it covers the fetch as
		// well as the rendering.
		dialog = ProgressDialog.show(HTML5LabReportSummaryView.this, "", "Loading...", true);
		dbAdapter=DBAdapter.getInstance(MyApplication.getAppContext());
		postURL = getPostUrl();		
		updateLabReportMedO(persistenceKey, webview, screenRef);
		// report must be non-null here; if the load in updateLabReportMedO failed, this line
		// throws.
		selectedOrderId = "" + report.getOrderId();
	}

	/**
	 * Builds the menu from the user's roles. onOptionsItemSelected matches items by title,
	 * ignoring case, so a title changed here must also change there.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.report_screen_menu, menu);
		// View Full Report needs both the PDF role and a non-zero HSP location on the report.
		if (userMO.getRoles().contains("ROLE_MOBILE_DOWNLOAD_PDF") && report.getHspLocationId()!=0)
			menu.add("View Full Report");

		if (userMO.getRoles().contains("ROLE_MOBILE_SHARE")		) {
			menu.add("Share Report");
		}
		
		if (userMO.getRoles().contains("ROLE_MOBILE_FAX")) 
			menu.add("Fax Report");

		// Refresh is offered only when opened from MyBox and the report is not radiology, because
		// radiology content never comes from the HTML endpoint.
		if(screenRef.equalsIgnoreCase("MyBox") &&
				(parentReportType == null 
				|| !parentReportType.equalsIgnoreCase("Rad"))){
			
			menu.add("Refresh");
		}
		
		return true;
	}

	/**
	 * Dispatches on item title. Share and Fax open ShareReportView with the same extras except
	 * Action. View Full Report may first run the email activation flow. Refresh refetches the HTML
	 * in the background. A failed order id parse falls through to return false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getTitle().toString().equalsIgnoreCase("Share Report")) {		
			try {
				Bundle in2 = new Bundle();
				in2.putInt("OrderId", Integer.parseInt(selectedOrderId.toString()));
				in2.putString("Share", "REPORT");
				in2.putString("Action", "SHARE");
				Intent mIntent = new Intent(HTML5LabReportSummaryView.this ,ShareReportView.class);
				mIntent.putExtras(in2);
				startActivity(mIntent);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (item.getTitle().toString().equalsIgnoreCase("Fax Report")) {
			try {
				Bundle in2 = new Bundle();
				in2.putInt("OrderId", Integer.parseInt(selectedOrderId.toString()));
				in2.putString("Share", "REPORT");
				in2.putString("Action", "FAX");
				Intent mIntent = new Intent(HTML5LabReportSummaryView.this ,ShareReportView.class);
				mIntent.putExtras(in2);
				startActivity(mIntent);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(item.getTitle().toString().equalsIgnoreCase("Print Report")) {
			return true;
		} else if(item.getTitle().toString().equalsIgnoreCase("View Full Report")) {

			try {
				if(userMO == null){
					try{
						userMO = SettingManager.getInstance().getUserMO();
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				String viewFullReportEmailStatus = userMO.getViewFullReportEmailStatus();
				// Example: a status of Y opens the report at once, while null or N goes through
				// the activation flow on a worker thread.
				if (viewFullReportEmailStatus != null &&
						(viewFullReportEmailStatus == null|| !viewFullReportEmailStatus.equals("N"))) {					

					Bundle in2 = new Bundle();
					in2.putInt("OrderId", Integer.parseInt(selectedOrderId.toString()));

					Intent mIntent = new Intent(HTML5LabReportSummaryView.this ,JPGLabReportView.class);
					mIntent.putExtras(in2);
					startActivity(mIntent);
					finish();

				} else {
					// The flow dismisses this spinner itself after re-authenticating, before it
					// decides whether to show the email dialog.
					pleaseWaitDialog = ProgressDialog.show(context, "", "Connecting. Please wait...", true);
					Thread updateUserMOThread = new Thread() {
						public void run() {
							try {

								boolean isAPIflowCompleted = sendAccountActivationRequestFlow();

								// false means no activation dialog was shown, either because the
								// flow is disabled or because the status was just set to Y, so the
								// report opens directly.
								if(!isAPIflowCompleted){
									Bundle in2 = new Bundle();
									in2.putInt("OrderId", Integer.parseInt(selectedOrderId.toString()));

									Intent mIntent = new Intent(context ,JPGLabReportView.class);
									mIntent.putExtras(in2);
									startActivity(mIntent);
									finish();
								}

							} catch (Exception e) {
								e.printStackTrace();
								pleaseWaitDialog.dismiss();
								alertDialog.setTitle("Connection Error!");
								alertDialog.setMessage("Please check your internet connection and try again.");
								alertDialog.setButton("Ok",
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										alertDialog.dismiss();
									}
								});
								runOnUiThread(new Runnable() {
									public void run() {
										alertDialog.show();
									}
								});
							}			
						}
					};					
					updateUserMOThread.start();


				}
				return true;
			} catch (Exception ex) { 
				ex.printStackTrace();
				pleaseWaitDialog.dismiss();
				alertDialog.setTitle("Connection Error!");
				alertDialog.setMessage("Please check your internet connection and try again.");
				alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
				runOnUiThread(new Runnable() {
					public void run() {
						alertDialog.show();
					}
				});
			}

		}
		else if (item.getTitle().toString().equalsIgnoreCase("Refresh")) {
			// Fetching the Data from the Server
			try {
				// Repeats the onCreate setup for a fresh load: new alert and spinner, URL rebuilt
				// from current settings, and the report reloaded from the database before the
				// fetch.
				Bundle in = getIntent().getExtras();
				String persistenceKey = "" + in.getLong("CURRENT_SELECTED_REPORT");

				alertDialog = new AlertDialog.Builder(this).create();
				dialog = ProgressDialog.show(HTML5LabReportSummaryView.this, "", "Loading...", true);
				dbAdapter=DBAdapter.getInstance(MyApplication.getAppContext());
				postURL = getPostUrl();		
				report = dbAdapter.fetchLabReportMedO(persistenceKey);
				pleaseWaitDialog = ProgressDialog.show(context, "", "Connecting. Please wait...", true);
				// Fetches off the UI thread. It stores the HTML in the report and the database,
				// then posts the WebView reload and dismisses both spinners.
				Thread AccountActivationThread = new Thread() {
					public void run() {
						try {
							selectedHtmlContent = getURLContent(postURL);
							// Only null, empty or bodies exactly equal, ignoring case, to Apache
							// Tomcat or temporarily down count as failed; any other body is cached
							// and shown as the report.
							if (selectedHtmlContent == null 
									|| (selectedHtmlContent!= null && selectedHtmlContent.equals(""))
									|| (selectedHtmlContent!= null && selectedHtmlContent.equalsIgnoreCase("Apache Tomcat"))
									|| (selectedHtmlContent!= null && selectedHtmlContent.equalsIgnoreCase("temporarily down"))) {
								throw new Exception("Could not fetch HTML from the getHTML5LabReportSummary API Call");
							}else{

								report.setHtmlContent(selectedHtmlContent);
								dbAdapter.createOrUpdateLabReportMedO(report);

								runOnUiThread(new Runnable() {
									public void run() {
										// Update the UI with the new HTML Data
										if(pleaseWaitDialog != null){
											pleaseWaitDialog.dismiss();
										}

										if(dialog != null){
											dialog.dismiss();
										}
										setWebClientForLoading(webview);
										// The android_asset base URL lets relative links in the
										// server HTML resolve to files bundled in the app.
										webview.loadDataWithBaseURL("file:///android_asset/", selectedHtmlContent, "text/html", "utf-8", null);
									}
								});
							}

						} catch (Exception e) {
							e.printStackTrace();							
							runOnUiThread(new Runnable() {
								public void run() {
									if(pleaseWaitDialog != null){
										pleaseWaitDialog.dismiss();
									}
									alertDialogError.setTitle("Unexpected Error!");
									alertDialogError.setMessage("Please check your internet connection and try again.");
									alertDialogError.setButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											alertDialogError.dismiss();
										}
									});
									if(dialog != null){
										dialog.dismiss();
									}
									alertDialogError.show();
								}
							});
						}										
					}
				};		
				AccountActivationThread.start();
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						if(pleaseWaitDialog != null){
							pleaseWaitDialog.dismiss();
						}
						alertDialogError.setTitle("Unexpected Error!");
						alertDialogError.setMessage("Please check your internet connection and try again.");
						alertDialogError.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialogError.dismiss();
							}
						});
						if(dialog != null){
							dialog.dismiss();
						}
						alertDialogError.show();
					}
				});
				return true;
			}
		}
		return false;
	}

	/**
	 * Opening the menu here and again in onOptionsMenuClosed keeps the action menu on screen for
	 * as long as the activity is shown.
	 */
	@Override
	public void onAttachedToWindow(){
		super.onAttachedToWindow();
		openOptionsMenu();
	}

	public void onOptionsMenuClosed(Menu menu){
		super.onOptionsMenuClosed(menu);
		openOptionsMenu();
	}

	/**
	 * Runs on a worker thread. It re-authenticates with the stored name and password, copies the
	 * server's user fields into userMO and saves them, then decides on the email activation step.
	 * It returns true only when the email dialog was posted; the caller opens the report itself on
	 * false.
	 */
	private boolean sendAccountActivationRequestFlow() throws Exception {
		boolean result = false;
		JSONManager jsonManager = JSONManager.getInstance();
		//read user info
		UserMO userMONow = jsonManager.authenticateUser(userMO.getUserName(), userMO.getPassword());

		// userMO keeps its identity; only these fields are overwritten, so any others keep their
		// local values.
		userMO.setFirstName(userMONow.getFirstName());
		userMO.setPassword(userMONow.getPassword());
		userMO.setUserName(userMONow.getUserName());
		userMO.setRoles(userMONow.getRoles());


		userMO.setOsType(userMONow.getOsType());
		userMO.setDeviceType(userMONow.getDeviceType());
		userMO.setAppVersion(userMONow.getAppVersion());
		userMO.setShowUserAgreement(userMONow.getShowUserAgreement());
		
		userMO.setUserAgreementText(userMONow.getUserAgreementText());
		userMO.setUserAgreementID(userMONow.getUserAgreementID());

		userMO.setViewFullReportEmailStatus(userMONow.getViewFullReportEmailStatus());

		userMO.setViewFullReportEmailID(userMONow.getViewFullReportEmailID());

		
		userMO.setSenderId(userMONow.getSenderId());
		userMO.setPasswordNeedToBeChanged(userMONow.getPasswordNeedToBeChanged());

		dbAdapter.createOrUpdateUserMO(userMO);

		// Dismissed before the config check because the activation dialog may follow and needs the
		// screen free.
		runOnUiThread(new Runnable() {
			public void run() {
				pleaseWaitDialog.dismiss();				
			}
		});

		ConfigurationMO configMO = SettingManager.getInstance().getConfigurationMO();

		String enableViewReportAccountActivationFlowFlag = configMO.getEnableViewReportAccountActivationFlow();
		String viewFullReportEmailStatus = userMO.getViewFullReportEmailStatus();
		

		// A null or N flag skips everything and returns false, leaving the stored status
		// unchanged.
		if(enableViewReportAccountActivationFlowFlag != null &&
				(enableViewReportAccountActivationFlowFlag == null || 
				!enableViewReportAccountActivationFlowFlag.equalsIgnoreCase("N"))){

			// Example: flag Y with status null or N shows the email dialog. Flag Y with status Y,
			// or a flag such as X with any status, takes the else branch, sets status Y and
			// returns false.
			if((enableViewReportAccountActivationFlowFlag != null && 
					enableViewReportAccountActivationFlowFlag.equalsIgnoreCase("Y")) &&
					(viewFullReportEmailStatus == null ||(viewFullReportEmailStatus != null && viewFullReportEmailStatus.equals("N")) 
							)){

				runOnUiThread(new Runnable() {
					public void run() {
						try {
							LayoutInflater factory = LayoutInflater.from(context);
							View alertDialogLayout = factory.inflate(R.layout.view_full_report_activation_alert, null);
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

							alertDialogBuilder.setView(alertDialogLayout);
							emailID = (EditText) alertDialogLayout.findViewById(R.id.etEmailID);
							// Placeholder text that a saved address replaces, so an unedited field
							// submits this text as the email.
							emailID.setText("Enter email (xxx@xxx.xxx)");
							// userMO is reloaded from SettingManager on the UI thread, and the
							// Confirm thread below updates that object.
							userMO = SettingManager.getInstance().getUserMO();
							String userMOViewFullReportEmailID = userMO.getViewFullReportEmailID();
							if(userMOViewFullReportEmailID != null){
								emailID.setText(userMOViewFullReportEmailID);
							}

							alertDialogBuilder.setCancelable(false)
							.setPositiveButton("Confirm",
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									viewReportEmailAlert.dismiss();

									pleaseWaitDialog = ProgressDialog.show(context, "",
											"Connecting. Please wait...", true);
									Thread AccountActivationThread = new Thread() {
										public void run() {
											try {
												JSONManager jsonManager = JSONManager.getInstance();	
												// The request goes out with whatever the field
												// holds. The entered address is then stored and the
												// status set to N whether or not the server accepted
												// it.
												boolean apiStatus = jsonManager
														.sendAccountActivationRequest(emailID.getText()
																.toString());
												if(emailID.getText() != null){
													userMO.setViewFullReportEmailID(emailID.getText()
															.toString());
												}
												userMO.setViewFullReportEmailStatus("N");
												dbAdapter.createOrUpdateUserMO(userMO);

												// false from the API gets the connection error
												// dialog; true tells the user to follow the emailed
												// link and come back.
												if (!apiStatus) {
													System.out
													.println("HTML5LabReportSummaryView: | sendAccountActivationRequest API returned FALSE");
													pleaseWaitDialog.dismiss();
													alertDialog
													.setTitle("Connection Error!");
													alertDialog
													.setMessage("Please check your internet connection and try again.");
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
													pleaseWaitDialog.dismiss();
													alertDialog.setTitle("Please activate your Email account");
													alertDialog.setMessage( "- Please click on the link sent to your Email address." +
													"\n" +
													"- Please return to the app after this process.");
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
												}
											} catch (Exception e) {
												e.printStackTrace();
												System.out.println("HTML5LabReportSummaryView: | Exception in sendAccountActivationRequest API - " + e);
												pleaseWaitDialog.dismiss();
												alertDialog
												.setTitle("Connection Error!");
												alertDialog
												.setMessage("Please check your internet connection and try again.");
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
											}

										}
									};
									AccountActivationThread.start();
								}
							})
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// if this button is clicked, just log it
									// and let the dialog box close
									System.out.println("HTML5LabReportSummaryView: | Cancel button tapped on View Full Report");
								}
							});

							viewReportEmailAlert = alertDialogBuilder.create();
							// Show the Alert Dialog box
							viewReportEmailAlert.show();
						}catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});

				// Tells the caller the dialog is handling the rest, so it must not open the report
				// as well.
				result = true;
			}else{
				// Status Y records that no activation is needed, so the next View Full Report
				// opens directly.
				userMO.setViewFullReportEmailID(userMO.getViewFullReportEmailID());
				userMO.setViewFullReportEmailStatus("Y");
				dbAdapter.createOrUpdateUserMO(userMO);
			}

		}
		return result;
	}

	/**
	 * Runs DownloadFileAsync on a fixed URL; the result goes to the external pdf folder.
	 */
	private void startDownload() {
		String url = "http://192.168.1.11:8180/connectwebapp/api/getLabReportPDF?username=test1&password=YOUR_PASSWORD&orderId=331";
		new DownloadFileAsync().execute(url);
	}

	/**
	 * Installs the client that handles link clicks, ends the Loading spinner on finish and reports
	 * load errors. Every render path calls it before loading content.
	 */
	private void setWebClientForLoading(WebView webview){
		webview.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url){
				Log.i(TAG, "Processing webview url click...");
				// Only the server's own pages load here, where scripts and the app's bridge run;
				// any other address opens outside the app.
				try {
					if (url.startsWith(ConnectionConstants.getRalveTroConnectUrl()))
						view.loadUrl(url);
					else
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				Log.i(TAG, "Finished loading URL: " +url);
				// dialog is the spinner from onCreate or Refresh; checking isShowing makes
				// repeated page finishes harmless.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			// Shows the WebView's error description in the shared alertDialog; its OK button only
			// closes it and leaves the page as it is.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.e(TAG, "Error: " + description);

				alertDialog.setTitle("Error");
				alertDialog.setMessage(description);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						return;
					}
				});
				alertDialog.show();
			}
		});	
	}

	/**
	 * Loads the report by key and renders it. Radiology reports use result2. Reports opened from
	 * Search, or with no cached HTML, are fetched synchronously from postURL and cached.
	 * Everything else renders the cached HTML. Any failure shows an error whose OK finishes the
	 * activity.
	 */
	private void updateLabReportMedO(String persistenceKey, WebView webview, String screenReference){
		try{		

			report = dbAdapter.fetchLabReportMedO(persistenceKey);

			String htmlData = report.getHtmlContent();

			if(parentReportType != null && parentReportType.equalsIgnoreCase("Rad")){
				setWebClientForLoading(webview);
				// Unescapes \" to a plain quote and drops newlines before encoding.
				String result2 = report.getResult2().replaceAll("\\\\\"", "\"").replaceAll("\n","");

				// URLEncoder encodes spaces as plus signs, which loadData would show literally.
				// Example: "a b" becomes "a+b" and is turned back into "a b".
				String html = URLEncoder.encode(result2, "utf-8").replaceAll("\\+", " ");
				webview.loadData(html, "text/html", "utf-8");

			} else if (screenReference.equals("Search") ||
					htmlData == null) {

				System.out.println("Updating Lab Report HTML Content");
				// Blocks the calling thread until the server replies; getURLContent returns an
				// empty string on any failure, which the check below rejects.
				String htmlContent=getURLContent(postURL);

				if (htmlContent == null 
						|| (htmlContent!= null && htmlContent.equals(""))
						|| (htmlContent!= null && htmlContent.equalsIgnoreCase("Apache Tomcat"))
						|| (htmlContent!= null && htmlContent.equalsIgnoreCase("temporarily down"))) {

					throw new Exception("Could not fetch HTML from the getHTML5LabReportSummary API Call");
				}else{

					report.setHtmlContent(htmlContent);
					dbAdapter.createOrUpdateLabReportMedO(report);

					setWebClientForLoading(webview);
					htmlData = null;
					// htmlData is nulled so the history URL argument is null, as in the cached
					// branch.
					webview.loadDataWithBaseURL("file:///android_asset/", htmlContent, "text/html", "utf-8", htmlData);
				}				
			} else {
				System.out.println("Fetch Lab Report HTML Content from Database");
				setWebClientForLoading(webview);				
				webview.loadDataWithBaseURL("file:///android_asset/", htmlData, "text/html", "utf-8", null);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {

					alertDialogError.setTitle("Unexpected Error!");
					alertDialogError.setMessage("Please check your internet connection and try again.");
					alertDialogError.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialogError.dismiss();
							finish();
						}
					});
					alertDialogError.show();
								
				}
			});
		}
	}


	private void showLabReport(WebView reportWebView){
		setWebClientForLoading(reportWebView);
		reportWebView.loadUrl(postURL);	
	}

	/**
	 * Builds the report summary URL from the server IP, port and HTTPS setting, the
	 * SelectedOrderId extra and the stored credentials. Only the password is URL-encoded. A
	 * missing order id is concatenated as the text null. On any exception it returns a plain
	 * message instead of a URL.
	 */
	private String getPostUrl() {
		SettingMO setMO = null;
		String post_url = null;

		try {
			Bundle in = getIntent().getExtras();
			String orderId = in.getString("SelectedOrderId");

			SettingManager settingManager = SettingManager.getInstance();
			setMO = settingManager.getSettings();
			UserMO userMO = SettingManager.getInstance().getUserMO();
			boolean useHTTPS = setMO.isUseHTTPS();

			// Both branches build the same path and query; only the scheme changes.
			if (useHTTPS)
				post_url = "https://" + setMO.getServerIP() + ":"
						+ setMO.getServerPort()
						+ "/connectwebapp/api/getHTML5LabReportSummary?orderId="
						+ orderId + "&username=" + userMO.getUserName()
						+ "&password=" + URLEncoder.encode(userMO.getPassword(), "UTF-8") + "&deviceType=Android";
			else
				post_url = "http://" + setMO.getServerIP() + ":"
						+ setMO.getServerPort()
						+ "/connectwebapp/api/getHTML5LabReportSummary?orderId="
						+ orderId + "&username=" + userMO.getUserName()
						+ "&password=" + URLEncoder.encode(userMO.getPassword(), "UTF-8") + "&deviceType=Android";

		} catch (Exception e) {
			e.printStackTrace();
			post_url = "Exception in preparing URL for SelectedOrderId";
		}
		return post_url;
	}


	/**
	 * Fetches the body with a blocking GET. Every exception, including BasicResponseHandler's
	 * error for status codes of 300 and above, leaves the empty string, so callers must treat ""
	 * as failure.
	 */
	private String getURLContent(String url){
		String content="";
		try {
			// Getting the HTML Content
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			ResponseHandler<String> resHandler = new BasicResponseHandler();
			content = httpClient.execute(httpGet, resHandler);
		} catch (ClientProtocolException e) {
		} catch (Exception e) {
		}
		return content;
	}


	/**
	 * Name of the app-private file used by writeToFile.
	 */
	private static final String FILENAME = "myFile.txt";
	/**
	 * MODE_PRIVATE replaces any previous content of the file rather than appending to it.
	 */
	private void writeToFile(String data) {
		try {
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput(FILENAME,
					Context.MODE_PRIVATE));
			outputStreamWriter.write(data);
			outputStreamWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Clears stored HTML data through the shared adapter; errors are only printed.
	 */
	private void deleteHtmlContent(){
		try {
			dbAdapter=DBAdapter.getInstance(MyApplication.getAppContext());
			dbAdapter.deleteHtmlData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches HTML from url and stores it under the fixed key 123. It returns the HTML, or the
	 * word Error after showing an error dialog whose OK finishes the activity.
	 */
	private String saveHTMLContent(String url){	
		String htmlContent;
		try {
			htmlContent = getURLContent(url);		

			if (htmlContent == null 
					|| (htmlContent!= null && htmlContent.equals(""))
					|| (htmlContent!= null && htmlContent.equalsIgnoreCase("Apache Tomcat"))
					|| (htmlContent!= null && htmlContent.equalsIgnoreCase("temporarily down"))) {
				throw new Exception("Could not fetch HTML from the getHTML5LabReportSummary API Call");
			}else{
				// Updating the database
				String primaryKey = "123"; 
				System.out.println("HTML obtain -->" + htmlContent);	

				dbAdapter=DBAdapter.getInstance(MyApplication.getAppContext());
				dbAdapter.createOrUpdateHtmlData(htmlContent, primaryKey);	
			}			
		} catch (Exception e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {

					alertDialogError.setTitle("Unexpected Error!");
					alertDialogError.setMessage("Please check your internet connection and try again.");
					alertDialogError.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialogError.dismiss();
							finish();
						}
					});
					alertDialogError.show();
								
				}
			});
			htmlContent = "Error";
			}

		return htmlContent;
	}

	/**
	 * Reads stored HTML by key. A database failure returns an error message string, which callers
	 * cannot tell apart from HTML by type.
	 */
	private String fetchHtmlContent(String persistenceKey){
		String resultHtmlData;
		try {
			dbAdapter=DBAdapter.getInstance(MyApplication.getAppContext());
			resultHtmlData = dbAdapter.fetchHtmlData(persistenceKey);	
		} catch (Exception e) {
			e.printStackTrace();
			resultHtmlData = "Error fetching the Html Content";
		}
		return resultHtmlData;
	}


	/**
	 * Reads a bundled asset whole into one buffer sized by available(), and returns an error
	 * message string if the read fails.
	 */
	private String readHTMLFile(String fileName){
		String result = "";
		try {			
			InputStream stream = getAssets().open(fileName);
			int size = stream.available();
			byte[] buffer = new byte[size];
			stream.read(buffer);
			stream.close();

			// Decodes with the platform default charset.
			String s = new String(buffer);
			result = s;
			System.out.println("readed Html String -->" + result);			
		} catch (IOException e) {
			e.printStackTrace();
			result = "Error reading HTML File :" + fileName;
		}

		return result;
	}

	/**
	 * Stores the given HTML under the fixed key 007, overwriting what that key held.
	 */
	private void saveHTMLFileData(String htmlData){
		try {
			dbAdapter=DBAdapter.getInstance(MyApplication.getAppContext());
			dbAdapter.createOrUpdateHtmlData(htmlData,"007");			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders the bundled source.html asset through the usual WebView client.
	 */
	private void executePOC(WebView webview, String persistenceKey){
		setWebClientForLoading(webview);
		webview.loadUrl("file:///android_asset/source.html");
	}

	/**
	 * Shows the managed download dialog, writes the file on a background thread, then dismisses
	 * the dialog. onProgressUpdate expects integer strings and needs mProgressDialog, which
	 * onCreateDialog creates.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		@Override
		protected String doInBackground(String... aurl) {
			try {
				String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
				File folder = new File(extStorageDirectory, "pdf");
				// mkdir and createNewFile just return false when the folder or file already
				// exists, so repeat downloads overwrite Read.pdf.
				folder.mkdir();

				File file = new File(folder, "Read.pdf");

				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				DownloadFile(aurl[0], file);
				System.out.println("Downloading File:");

			} catch (Exception e) {}
			return null;
		}

		protected void onProgressUpdate(String... progress) {
			Log.d("ANDRO_ASYNC",progress[0]);
			System.out.println("Showing Progrss :" + progress[0]);
			// A non-numeric progress value would throw NumberFormatException here.
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String unused) {
			System.out.println("Dismissing Progress :");
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
		}
	}

	/**
	 * Streams the GET response into the given file, despite the parameter name, in 1 KB chunks.
	 * Errors are only printed.
	 */
	public static void DownloadFile(String fileURL, File directory) {
		try {
			FileOutputStream f = new FileOutputStream(directory);
			URL u = new URL(fileURL);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.setDoOutput(true);
			c.connect();

			InputStream in = c.getInputStream();

			byte[] buffer = new byte[1024];
			int len1 = 0;
			// read returns -1 at end of stream, which stops the loop; with a 1024-byte buffer it
			// never returns 0.
			while ((len1 = in.read(buffer)) > 0) {
				f.write(buffer, 0, len1);
			}
			f.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set only by onCreateDialog and used for progress updates.
	 */
	private ProgressDialog mProgressDialog;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	/**
	 * Called by showDialog for DIALOG_DOWNLOAD_PROGRESS. It creates a non-cancelable horizontal
	 * progress dialog; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Downloading file..");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			return mProgressDialog;
		default:
			return null;
		}
	}
}
