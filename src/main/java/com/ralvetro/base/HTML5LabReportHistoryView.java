/*
 * Shows a patient's lab result history for one parameter as server-built HTML in a WebView, and
 * lets links in that page open a single lab report. onCreate builds the history request from the
 * intent extras and stored settings, fetches the HTML on the main thread, loads it into the
 * WebView and caches it on the LabReportMedO found by the persistence key. A custom WebViewClient
 * handles every link: links containing "myRalveTroApp" start a background lookup by order id and
 * open HTML5LabReportSummaryView, and the rest load in place or outside the app. onResume and
 * onPause track visibility and send users without a valid login back to Login.
 */
package com.ralvetro.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bugsense.trace.BugSenseHandler;
import com.ralvetro.base.constants.ConnectionConstants;
import com.ralvetro.base.exception.ExceptionHandler;
import com.ralvetro.base.medO.LabReportMedO;
import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.SettingManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class HTML5LabReportHistoryView extends Activity {
	private AlertDialog alertDialog;
	private static final String TAG = "Main";
	private ProgressDialog dialog;
	private DBAdapter dbAdapter;
	private Context context;
	/**
	 * Holds the last intercepted drill-down link so the background thread started from the
	 * WebViewClient can read it; each click overwrites it.
	 */
	private String drillDownUrl = "";
	/**
	 * Loaded in onResume from SettingManager; null means no logged-in user and triggers the
	 * redirect to Login.
	 */
	private UserMO userMO;
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			userMO = SettingManager.getInstance().getUserMO();
		} 
		catch(Exception e){
			e.printStackTrace();
		}
		// The device token is uploaded only when the app becomes visible again, so moving between
		// its own activities does not resend it, and the upload runs on its own thread.
		if(!MyApplication.isActivityVisible()) {
				MyApplication.activityResumed();
			Thread uploadToken = new Thread()
			{
				public void run() {
					try {
						JSONManager jsonManager = JSONManager.getInstance();
						jsonManager.uploadDeviceToken(context );
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			uploadToken.start();
		}
		// A salutation of "NO" counts the same as having no user: the stored "RalveTroUser"
		// preference is removed before Login starts and this activity finishes.
		if(userMO == null || userMO.getSalutation().equalsIgnoreCase("NO")) {
			//if user is not an authenticated user redirect him to Login Page
			SharedPreferences settings = getSharedPreferences("UserDetailsFile", Context.MODE_PRIVATE);    	
        	SharedPreferences.Editor editor = settings.edit();
        	editor.remove("RalveTroUser");
        	editor.commit();
        	Intent mIntent = new Intent(this, Login.class);
        	startActivity(mIntent);
        	finish();
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Records the pause moment in epoch milliseconds as the user's last authenticated time
		// before the visibility flag is cleared.
		if (userMO != null)
			userMO.setLastAuthenticatedTime(Calendar.getInstance().getTime().getTime());
		MyApplication.activityPaused();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
	// Attaches the user name to crash reports, or "-" when userMO has not been loaded.
	if(userMO != null)
		BugSenseHandler.addCrashExtraData("USER", userMO.getUserName());
	else
		BugSenseHandler.addCrashExtraData("USER", "-");
	// From here on, uncaught exceptions on any thread in the process go to ExceptionHandler.
	Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
	
	context = this;
		setContentView(R.layout.next_html_screen);
		String postURL;
		

	    
		WebView webview = (WebView) findViewById(R.id.wvNextHTMLScreen);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setPluginsEnabled(true);
		alertDialog = new AlertDialog.Builder(this).create();
		// This spinner is dismissed in onPageFinished once the history page has loaded.
		dialog = ProgressDialog.show( this, "", 
                "Loading...", true);
		Bundle extras = getIntent().getExtras();
		extras.getString("ParentClass");
		String paramName = extras.getString("ParameterName");
		String persistenceKey = extras.getString("PersistenceKey");

	    try
	    {
	    	
	    	dbAdapter = DBAdapter.getInstance(MyApplication.getAppContext());
	    	// The cached report is fetched first so the downloaded HTML can be stored on it at the
	    	// end of onCreate.
	    	LabReportMedO report = dbAdapter.fetchLabReportMedO(persistenceKey); 
	    	String patientId = extras.getString("PatientId");
	    	String patientPK = extras.getString("PatientPk");
	    	postURL = getPostUrl(patientId,paramName,patientPK);
	    	String htmlContent = getURLContent(postURL);
			// getURLContent returns an empty string on any HTTP or I/O failure, so the empty check
			// covers those; bodies equal to "Apache Tomcat" or "temporarily down", ignoring case,
			// are also rejected, and the throw sends control to the catch below.
			if(htmlContent == null || (htmlContent!= null && htmlContent.equals(""))||(htmlContent!= null && htmlContent.equalsIgnoreCase("Apache Tomcat"))||(htmlContent!= null && htmlContent.equalsIgnoreCase("temporarily down")))
			{
				throw new Exception("Could not fetch HTML from the getHTML5LabReportSummary API Call");
			}
			
			
		    webview.setWebViewClient(new WebViewClient()
			{
				@Override
		        public boolean shouldOverrideUrlLoading(WebView view, String url)
				{ 
					Log.i( TAG, "Processing webview url click..." );

					// Links containing "myRalveTroApp" start a drill-down into a single report
					// instead of navigating.
					if(url.contains("myRalveTroApp"))
					{
						Bundle extras = getIntent().getExtras();
						String persistenceKey = new StringBuilder().append(extras.getLong("CURRENT_SELECTED_REPORT")).toString();
						extras.putString("myRalveTroApp", "DRILLDOWN");
						
						// Kept in a field because the thread below reads it after this callback
						// has returned.
						drillDownUrl = url;
				 		dialog = ProgressDialog.show( HTML5LabReportHistoryView.this, "", 
					                "Loading...", true);
					 	
						Thread ProgressThread = new Thread(){
							public void run(){
								
								try{
									// Splitting on "://" drops the scheme so only the rest is
									// parsed; a link without "://" fails at index 1 and lands in
									// the catch, which shows the alert.
									String[] partiallyEncodedStr = drillDownUrl.split("://");
									String postURL = fetchLabReportUrl(partiallyEncodedStr[1]);
									// the query string carries the user's credentials, so only the base URL is printed
									System.out.println("Post url for lapreport drilldown-->"+postURL.split("\\?")[0]);
									JSONManager jsonMan = JSONManager.getInstance();
									
									
									// A null result means no report was found for the order id;
									// the spinner closes and the user stays on this page.
									LabReportMedO labReport = jsonMan.getLabReportWithOrderId(postURL);
									if(labReport==null)
										dialog.dismiss();
									else{
										// The activity's own extras are amended, so the summary
										// screen gets the original keys plus the chosen report's
										// persistence key, order id and parent class.
										Bundle bundle = getIntent().getExtras();
										bundle.putLong("CURRENT_SELECTED_REPORT", labReport.getPersistenceKey());
										bundle.putString("SelectedOrderId", new StringBuilder().append(labReport.getOrderId()).toString());
										bundle.putString("ParentClass", "HTML5LabReportSummaryView");
										dialog.dismiss();
										Intent mIntent = new Intent(HTML5LabReportHistoryView.this, HTML5LabReportSummaryView.class);
										mIntent.putExtras(bundle);
										startActivity(mIntent);
										
									}
									
								}
								catch(Exception e){
									dialog.dismiss();
									System.out.println("Exception in Progress Thread in HTML5LabReportHistory");
									e.printStackTrace();
									
									// Dialogs must be shown on the UI thread, so the alert is
									// posted there from this worker thread.
									runOnUiThread(new Runnable() {
										public void run() {
											alertDialog.setTitle("Unexpected Error!");
											alertDialog.setMessage("Please check your internet connection and try again.");
											alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													alertDialog.dismiss();
												}
											});
											alertDialog.show();
										}
									});			
									
								}
			
								
								
							}
						};
						ProgressThread.start();
						extras.putString("", "SelectedOrderId");
						// Registers a JavaScriptInterface under the name "Android", built from the
						// key read from CURRENT_SELECTED_REPORT and the amended extras.
						webview.addJavascriptInterface(new JavaScriptInterface(HTML5LabReportHistoryView.this,persistenceKey,extras),"Android");
						
					}
					else
					{
						// Only the server's own pages load here, where scripts and the app's
						// bridge run; any other address opens outside the app.
						try {
							if (url.startsWith(ConnectionConstants.getRalveTroConnectUrl()))
								view.loadUrl( url );
							else
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (Exception e) {
							// A failure to start the outside viewer, such as when no app handles
							// the address, is only printed.
							e.printStackTrace();
						}
					}
					
			        // Always true, so the WebView never follows a link by itself; in-place loading
			        // is done explicitly above.
			        return true;
		        }
				
				@Override
				public void onPageFinished(WebView view, String url)
				{
					Log.i( TAG, "Finished loading URL: " + url );

					// Runs for every page load, including ones after the spinner has already
					// closed, hence the isShowing check.
					if (dialog.isShowing())
					{
						dialog.dismiss();
					}
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
				{
					Log.e( TAG, "Error: " + description );
					
					// Reuses the activity's single AlertDialog; its OK button only closes the
					// dialog.
					alertDialog.setTitle("Error!");
					alertDialog.setMessage(description);
					alertDialog.setButton("OK", new DialogInterface.OnClickListener()   {
						public void onClick(DialogInterface dialog, int which)
						{
			            }   
					}); 
					alertDialog.show();   
				}
		    });
			
			webview.loadDataWithBaseURL("file:///android_asset/", htmlContent, "text/html", "utf-8", null);
			System.out.println("Obtained Persistence Key:"+persistenceKey);
		    saveHTMLToLabReportMap(report,htmlContent,paramName);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Unlike the drill-down alert, OK here also finishes the activity, since no history
			// page was loaded.
			runOnUiThread(new Runnable() {
				public void run() {
					alertDialog.setTitle("Unexpected Error!");
					alertDialog.setMessage("Please check your internet connection and try again.");
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {
							alertDialog.dismiss();
							finish();
						}
					});
					alertDialog.show();
				}
			});
		}
		
		
	}
	/**
	 * Pulls the order id out of a drill-down link and builds the report lookup URL. For
	 * "host/page?orderId=123&patientId=9" the first split keeps "host/page?orderId=123", the
	 * second yields "123", which goes to getReportAPICallURLWithOrderId. A link without "orderId="
	 * fails at index 1 and the exception reaches the drill-down thread's catch.
	 */
	private String fetchLabReportUrl(String urlString) {
		String[] splitString = urlString.split("&patientId");
		String[] secondSplit = splitString[0].split("orderId=");
		String orderIdFromJS = secondSplit[1];
		return getReportAPICallURLWithOrderId(orderIdFromJS);
	}
	/**
	 * Builds the searchReports URL from the stored server settings and the current user's
	 * credentials, URL-encoding only the password. On any failure the exception is printed and an
	 * empty string is returned.
	 */
	private String getReportAPICallURLWithOrderId(String orderId)
	{
			String urlString="";
			try {
				SettingManager settingManager = SettingManager.getInstance();
				SettingMO setMO = settingManager.getSettings();
				UserMO userMO = SettingManager.getInstance().getUserMO();
				boolean useHTTPS = setMO.isUseHTTPS();
				String httpProtocol;
				if (useHTTPS) {
					httpProtocol = "https://";
				} else {
					httpProtocol = "http://";
				}
				
				urlString = httpProtocol + setMO.getServerIP() // server
																// IP
								+ ":"
								+ setMO.getServerPort() // port
								+ "/connectwebapp/api"
								+ "/searchReports?orderPk="
								+ orderId + "&username="
								+ userMO.getUserName()
								+ "&password="
								+ URLEncoder.encode(userMO.getPassword(), "UTF-8")
								+ "&showDescriptiveResults=false&deviceType=Android";

			} catch (Exception ex) {
				ex.printStackTrace();

			}

			return urlString; 
		}
	/**
	 * Stores the history HTML in the report's group map under the parameter name, replacing any
	 * earlier entry for that name, then writes the whole report back through DBAdapter. A missing
	 * map is replaced by a new one; a null report or failed write is only printed.
	 */
	private void saveHTMLToLabReportMap(LabReportMedO report,String htmlContent,String paramName)
	{
		try
		{
			HashMap<String,String> groupReportHTMLMap = report.getGroupReportHTMLMap();
			if(groupReportHTMLMap == null)
			{
				System.out.println("Report Map is NULL");
				groupReportHTMLMap = new HashMap<String, String>();
			}
			System.out.println("Updating Lab Report HTML MAP Content");
			groupReportHTMLMap.put(paramName,htmlContent);
			report.setGroupReportHTMLMap(groupReportHTMLMap);
			dbAdapter.createOrUpdateLabReportMedO(report);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the getHTML5LabReportHistory URL asking for the last 5 results (historyType NUMBER)
	 * for the patient and parameter, with the user's credentials in the query. The password and
	 * parameter name are URL-encoded; any remaining spaces become %20.
	 */
	private String getPostUrl(String patientId,String paramName,String patientPK)
	{
		try
		{
			SettingManager settingManager = SettingManager.getInstance();
			SettingMO setMO = settingManager.getSettings();
			UserMO userMO = SettingManager.getInstance().getUserMO();
			String postUrl;
			
			boolean useHTTPS = setMO.isUseHTTPS();
			if (useHTTPS) 
			{ 
				postUrl = "https://" + setMO.getServerIP() + ":" + setMO.getServerPort()
						+ "/connectwebapp/api/getHTML5LabReportHistory"
						+"?historyType=NUMBER"
						+"&historyNumber=5"
						+ "&username="
						+ userMO.getUserName() + "&password="
						+ URLEncoder.encode(userMO.getPassword(), "UTF-8")+"&patientId="+patientId
						+"&patientPk="+patientPK+"&parameterName="+URLEncoder.encode(paramName);
			}
			else
			{
				postUrl = "http://" + setMO.getServerIP() + ":" + setMO.getServerPort()
						+ "/connectwebapp/api/getHTML5LabReportHistory"
						+"?historyType=NUMBER"
						+"&historyNumber=5"
						+ "&username="
						+ userMO.getUserName() + "&password="
						+ URLEncoder.encode(userMO.getPassword(), "UTF-8")+"&patientId="+patientId
						+"&patientPk="+patientPK+"&parameterName="+URLEncoder.encode(paramName);
			}
			postUrl = postUrl.replace(" ", "%20");
			// the query string carries the user's credentials, so only the base URL is printed
			System.out.println("Post Url-->"+postUrl.split("\\?")[0]);
			return postUrl;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Returned only when building the URL threw; this text is not a valid address, so the
		// request made from it fails and onCreate shows the error alert.
		return "Exception in preparing URL for SelectedOrderId";
	}
	/**
	 * Performs a blocking GET and returns the body. BasicResponseHandler rejects statuses of 300
	 * and above, and protocol and I/O errors are swallowed, so every such failure comes back as an
	 * empty string.
	 */
	private String getURLContent(String url)
	{
		String s = "";
		try {
		    DefaultHttpClient httpClient = new DefaultHttpClient();
		    HttpGet httpGet = new HttpGet(url);

		    
		    ResponseHandler<String> resHandler = new BasicResponseHandler();
		    s = httpClient.execute(httpGet, resHandler);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return s;
	}

	/**
	 * Stores a fixed HTML snippet under the key "007" through DBAdapter, reads it back and
	 * displays it, leaving links to the WebView's default handling since shouldOverrideUrlLoading
	 * returns false.
	 */
	private void executePOC(WebView webview)
	{
		webview.setWebViewClient(new WebViewClient()
		{
			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url)
			{        
		        return false;
	        }
	    });
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setPluginsEnabled(true);
		
		String htmlData = "<!DOCTYPE html><html><body><h1>My First Heading</h1><p>My first paragraph.</p></body></html>";
		dbAdapter = DBAdapter.getInstance(MyApplication.getAppContext());
		createOrUpdateHtmlData(htmlData);
		String resultHtmlData = "";
		try 
		{
			resultHtmlData = dbAdapter.fetchHtmlData("007");
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		webview.loadData(resultHtmlData, "text/html", "utf-8");
		System.out.println("Html String -->"+resultHtmlData);
	}
	/**
	 * Writes under the same "007" key that executePOC reads; a failed write is only printed, and
	 * executePOC then shows whatever fetchHtmlData returns.
	 */
	private void createOrUpdateHtmlData(String htmlStr)
	{
		try
		{
			dbAdapter.createOrUpdateHtmlData(htmlStr,"007");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
