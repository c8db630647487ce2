/*
 * Displays a lab report image for one order in a zoomable WebView. onCreate asks JSONManager for
 * the download URL of the order id passed in the intent, fetches it once to check that the server
 * answers with usable content, and only then lets the WebView load the same URL, closing the
 * spinner when the page finishes. onResume and onPause handle visibility, device token upload and
 * the redirect to Login as HTML5LabReportHistoryView does.
 */
package com.ralvetro.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bugsense.trace.BugSenseHandler;
import com.ralvetro.base.exception.ExceptionHandler;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.SettingManager;

import java.io.IOException;
import java.util.Calendar;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class JPGLabReportView extends Activity {
	private AlertDialog alertDialog;
	private static final String TAG = "Main";
	private ProgressDialog dialog;
	private String selectedOrderId;
	private String postURL;
	private Context context;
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
		// Uploads the device token on a separate thread only when the app becomes visible again.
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
		// Clears the stored "RalveTroUser" preference and switches to Login when no user is loaded
		// or the salutation is "NO".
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
		// Saves the pause time in epoch milliseconds as the last authenticated time.
		if (userMO != null)
			userMO.setLastAuthenticatedTime(Calendar.getInstance().getTime().getTime());
		MyApplication.activityPaused();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
	BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
	if(userMO != null)
		BugSenseHandler.addCrashExtraData("USER", userMO.getUserName());
	else
		BugSenseHandler.addCrashExtraData("USER", "-");
	Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
	
	context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView (R.layout.jpg_html_report);
		
		 Bundle extras = getIntent().getExtras();
			// getLong returns 0 when CURRENT_SELECTED_REPORT is absent, giving "0"; the key is
			// only printed here.
			String persistenceKey = new StringBuilder().append(extras.getLong("CURRENT_SELECTED_REPORT")).toString();
			extras.getString("ParentClass");
			System.out.println("Sel Report Persistence Key "+persistenceKey);
		
		WebView webview = (WebView) findViewById(R.id.jpgLabHTMLScreen);
		// Starts at 30 percent scale; the wide viewport and built-in zoom controls let the user
		// enlarge the image.
		webview.setInitialScale(30);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setPluginsEnabled(true);
		
		webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setSupportZoom(true);
       webview.getSettings().setUseWideViewPort(true);

		alertDialog = new AlertDialog.Builder(this).create();
		dialog = ProgressDialog.show( this, "", 
              "Loading...", true);
		Bundle bundle = getIntent().getExtras();
	    // The order id arrives as an int extra; a missing value gives 0, which is still passed to
	    // getDownloadJPGUrl.
	    selectedOrderId = new StringBuilder().append(bundle.getInt("OrderId")).toString();
	    
		try {
			JSONManager jsonManager = JSONManager.getInstance();
			 postURL = jsonManager.getDownloadJPGUrl(selectedOrderId);
			 System.out.println("Download Image Url-->"+postURL);
			 // This download only checks the response; its body is discarded and the WebView
			 // requests the URL again below.
			 String htmlContent = getURLContent(postURL);
			 // An empty body, which is also what getURLContent returns on any failure, or one
			 // equal to "Apache Tomcat" or "temporarily down", stops loading and shows the alert.
			 if(htmlContent == null || (htmlContent!= null && htmlContent.equals(""))||(htmlContent!= null && htmlContent.equalsIgnoreCase("Apache Tomcat"))||(htmlContent!= null && htmlContent.equalsIgnoreCase("temporarily down")))
				{
					throw new Exception("Could not fetch HTML from the getHTML5LabReportSummary API Call");
				}
			 setWebClientForLoading(webview);
				webview.loadUrl(postURL);
		} catch (Exception e1) {
			e1.printStackTrace();
			// The spinner is closed here because onPageFinished will not run when no page was
			// loaded; this alert has no button.
			dialog.dismiss();
			runOnUiThread(new Runnable() {
				public void run() {
					alertDialog.setTitle("Unexpected Error!");
					alertDialog.setMessage("Please check your internet connection and try again.");
					alertDialog.show();
				}
			});
		}
		
	}
	/**
	 * Blocking GET on the calling thread; statuses of 300 and above and all protocol or I/O errors
	 * yield an empty string.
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
	 * Keeps every followed link inside this WebView, closes the spinner when a page finishes and
	 * shows load errors in the shared alert.
	 */
	private void setWebClientForLoading(WebView webview)
	{
		webview.setWebViewClient(new WebViewClient()
		{
			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url)
			{    
				Log.i( TAG, "Processing webview url click...");
			    view.loadUrl(url);
		        return true;
	        }
			
			@Override
			public void onPageFinished(WebView view, String url)
			{
				Log.i( TAG, "Finished loading URL: " + url );
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				Log.e( TAG, "Error: " + description );
				
				alertDialog.setTitle("Error");
				alertDialog.setMessage(description);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener()   {
					public void onClick(DialogInterface dialog, int which)
					{
		            }   
				}); 
				alertDialog.show();   
			}
	    });
	}
	
	
}
