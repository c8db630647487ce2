/*
 * Shows a change-password or forgot-password web page from the configured server inside a WebView.
 * onCreate reads the username, password and redirect flag from the launching intent, builds the
 * URL with getForgotPostUrl or getPostUrl from the SettingManager settings, then installs a
 * WebViewClient before loading it. A progress dialog opened in onCreate stays up until a page
 * finishes, and one shared alert dialog reports load errors. onResume and onPause report
 * visibility to MyApplication, and onPause also stamps the user's last authenticated time.
 */
package com.ralvetro.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bugsense.trace.BugSenseHandler;
import com.ralvetro.base.exception.ExceptionHandler;
import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.platform.SettingManager;

import java.net.URLEncoder;
import java.util.Calendar;

public class ChangePasswordView extends Activity {

	private String username;
	private String password;
	private String postURL;
	private AlertDialog alertDialog;
	private ProgressDialog dialog;

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.activityResumed();

	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Stored as epoch milliseconds; if this call throws, activityPaused below is skipped
			// as well.
			SettingManager.getInstance().getUserMO()
					.setLastAuthenticatedTime(Calendar.getInstance().getTime().getTime());
			MyApplication.activityPaused();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the process-wide default handler, so it covers every thread without its own
		// handler, not only this screen.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.change_password_screen);
		// The extras must be present and hold "Username", "Password" and "RedirectScreen"; a
		// missing RedirectScreen fails at the equalsIgnoreCase call below.
		final Bundle data = getIntent().getExtras();
		username = data.getString("Username");
		password = data.getString("Password");

		WebView wv = (WebView) findViewById(R.id.wvChangePasswordScreen);
		wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		// Page scripts reach this object as the global "Android", and it gets the same extras
		// bundle.
		wv.addJavascriptInterface(new JavaScriptInterface(this, "", data), "Android");

		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setPluginsEnabled(true);
		wv.setWebChromeClient(new WebChromeClient());

		BugSenseHandler.initAndStartSession(ChangePasswordView.this, CommonUtilities.BUGSENSE_API_KEY);
		BugSenseHandler.addCrashExtraData("USER", username);

		alertDialog = new AlertDialog.Builder(this).create();

		dialog = ProgressDialog.show(this, "", "Loading...", true);
		// Any letter case of "FORGOT" picks the forgot-password page; every other value picks the
		// change-password call.
		if (data.getString("RedirectScreen").equalsIgnoreCase("FORGOT"))
			postURL = getForgotPostUrl();
		else
			postURL = getPostUrl();
		// Set before loadUrl so the first page's finish and error callbacks reach this client.
		setWebClientForLoading(wv);

		wv.loadUrl(postURL);

	}

	private String getForgotPostUrl() {
		String changePassUrl = "";
		try {
			SettingManager settingManager = SettingManager.getInstance();
			SettingMO setMO = settingManager.getSettings();

			boolean useHTTPS = setMO.isUseHTTPS();

			if (useHTTPS) {
				changePassUrl = "https://" + setMO.getServerIP() + ":" + setMO.getServerPort()
						+ "/connectwebapp/login/forgotPassword?&deviceType=Android";

			} else {
				changePassUrl = "http://" + setMO.getServerIP() + ":" + setMO.getServerPort()
						+ "/connectwebapp/login/forgotPassword?&deviceType=Android";

			}
			System.out.println("Post Url-->" + changePassUrl);

		} catch (Exception e) {
			e.printStackTrace();
			// This fixed text takes the place of the URL and is what onCreate then passes to
			// loadUrl.
			changePassUrl = "Exception in preparing URL for SelectedOrderId";
		}
		return changePassUrl;
	}

	private String getPostUrl() {

		String changePassUrl = "";

		try {
			SettingManager settingManager = SettingManager.getInstance();
			SettingMO setMO = settingManager.getSettings();

			boolean useHTTPS = setMO.isUseHTTPS();

			if (useHTTPS) {
				changePassUrl = "https://" + setMO.getServerIP() + ":" + setMO.getServerPort()
						+ "/connectwebapp/api/changePassword?&username=" + username + "&" + "password=" + URLEncoder.encode(password, "UTF-8")
						+ "&deviceType=Android";

			} else {
				changePassUrl = "http://" + setMO.getServerIP() + ":" + setMO.getServerPort()
						+ "/connectwebapp/api/changePassword?&username=" + username + "&" + "password=" + URLEncoder.encode(password, "UTF-8")
						+ "&deviceType=Android";

			}
			// Keep the password out of the log output
			System.out.println("Post Url-->" + changePassUrl.replace("password=" + URLEncoder.encode(password, "UTF-8"), "password=****"));
		} catch (Exception e) {
			e.printStackTrace();
			changePassUrl = "Exception in preparing URL for SelectedOrderId";
		}
		return changePassUrl;

	}

	private void setWebClientForLoading(WebView wv) {
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Guarded because onPageFinished can run again for later pages after the dialog is
				// already closed.
				if (dialog.isShowing())
					dialog.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Each error overwrites the title and message of the single dialog created in
				// onCreate.
				alertDialog.setTitle("Error");
				alertDialog.setMessage(description);
				// An empty listener is enough because an AlertDialog button closes the dialog
				// after its click.
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();

			}

		});
	}

}
