/*
 * Shows a web page of video and image content for the signed-in user, and moves any HTML5 video it
 * plays into a fixed-size box laid over the page. onCreate builds an error dialog, reads the user
 * from SettingManager and calls initView. initView sets up the WebView clients and loads the page
 * with the user's credentials. When the page's video finishes or fails, the layout is rebuilt and
 * initView runs again, so the page reloads from scratch. onResume and onPause keep MyApplication's
 * visibility flag up to date, and onResume sends the user back to Login when no valid user is
 * stored.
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
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.bugsense.trace.BugSenseHandler;
import com.ralvetro.base.constants.ConnectionConstants;
import com.ralvetro.base.exception.ExceptionHandler;
import com.ralvetro.base.medO.LabReportMedO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.SettingManager;

import java.net.URLEncoder;
import java.util.Calendar;

public class VideoHTMLScreen extends Activity {
	private AlertDialog alertDialog;
	private AlertDialog alertDialogError;
	private WebView wvReportHTML;
	private FrameLayout mCustomViewContainer;
	/**
	 * Kept so the completion listener can tell the WebView that the custom video view has been
	 * closed.
	 */
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	/**
	 * Fixed 768 by 512 pixel size for the video box; onShowCustomView sets its margins each time
	 * before adding the box.
	 */
	FrameLayout.LayoutParams LayoutParameters = new FrameLayout.LayoutParams(768, 512);
	private LabReportMedO selectedReport;
	int selectedConv;
	int currentPage;
	private Context context;
	private Activity activity;
	private UserMO userMO;
	private DBAdapter mHelper;
	private VideoView video;

	@Override
	protected void onResume() {
		super.onResume();
		try {
			userMO = SettingManager.getInstance().getUserMO();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Only an activity resumed while the flag is cleared starts the device token upload, so it
		// runs once per return to the foreground; it runs on its own thread so it does not block
		// the UI thread.
		if (!MyApplication.isActivityVisible()) {
			MyApplication.activityResumed();
			Thread uploadToken = new Thread() {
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

		// A missing user, or a salutation of "NO" in any case, counts as signed out: the stored
		// user entry is removed, Login is started and this screen finishes.
		if (userMO == null || userMO.getSalutation().equalsIgnoreCase("NO")) {
			SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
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
		if (userMO != null)
			userMO.setLastAuthenticatedTime(Calendar.getInstance().getTime().getTime());
		MyApplication.activityPaused();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.report_html_screen);
		context = this;
		activity = this;
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, "BUGSENSE_API_KEY");
		if (userMO != null)
			BugSenseHandler.addCrashExtraData("USER", userMO.getUserName());
		else
			BugSenseHandler.addCrashExtraData("USER", "-");
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		mHelper = DBAdapter.getInstance(MyApplication.getAppContext());

		// Built before the user is read, so both the failure below and later page or video errors
		// can show it; its button closes the dialog and finishes the activity.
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
		} catch (Exception e1) {
			e1.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					alertDialogError.show();
				}
			});
			// Stops setup here, so initView never runs and the screen shows only the error dialog.
			return;
		}
		alertDialog = new AlertDialog.Builder(this).create();

		wvReportHTML = (WebView) findViewById(R.id.wvReportHTML);
		initView();
	}

	private void initView() {
		wvReportHTML.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				mCustomViewCallback = callback;
				mCustomViewContainer = (FrameLayout) view;
				if (view instanceof FrameLayout) {
					if (mCustomViewContainer.getFocusedChild() instanceof VideoView) {
						video = (VideoView) mCustomViewContainer.getFocusedChild();
						mCustomViewContainer.setVisibility(View.VISIBLE);
						// Place the video container over the web view with fixed offsets
						int width = wvReportHTML.getWidth();
						// The page is treated as a centred area 1024 pixels wide, and the box sits
						// 256 pixels in from that area's left edge, so its 768-pixel width ends at
						// the area's right edge. With a 1280-pixel WebView, left is 128, the
						// margin is 384 and the box spans 384 to 1152.
						int left = (width - 1024) / 2;
						LayoutParameters.leftMargin = left + 256;
						LayoutParameters.topMargin = 128;
						// Adds the container on top of the current content instead of letting the
						// WebView show it full screen.
						activity.addContentView(mCustomViewContainer, LayoutParameters);
						video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							public void onCompletion(MediaPlayer mp) {
								video.stopPlayback();
								// Re-inflating the layout drops the added video box. The new
								// WebView must be looked up again and set up by initView, which
								// reloads the page, before the old callback is told the custom
								// view is gone.
								activity.setContentView(R.layout.report_html_screen);
								wvReportHTML = (WebView) findViewById(R.id.wvReportHTML);
								((VideoHTMLScreen) activity).initView();
								mCustomViewCallback.onCustomViewHidden();
							}
						});
						video.setOnFocusChangeListener(new View.OnFocusChangeListener() {

							public void onFocusChange(View v, boolean hasFocus) {
								video.stopPlayback();
							}
						});

						video.setOnErrorListener(new MediaPlayer.OnErrorListener() {

							public boolean onError(MediaPlayer mp, int what, int extra) {
								runOnUiThread(new Runnable() {
									public void run() {
										alertDialogError.show();
									}
								});
								// Returning false makes MediaPlayer also call the completion
								// listener, so after an error the layout is reset just as it is
								// when playback ends.
								return false;
							}
						});

						
						video.start();
					}
				}
			}
		});

		wvReportHTML.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps link navigation inside this WebView instead of handing it
				// to another app.
				return false;
			}
		});
		wvReportHTML.getSettings().setJavaScriptEnabled(true);

		wvReportHTML.getSettings().setPluginsEnabled(true);

		context = this;
		super.setTitle("");
		try {
			// The password is URL-encoded as UTF-8; an exception while building the URL, for
			// instance from a null user, shows the error dialog.
			wvReportHTML.loadUrl(ConnectionConstants.getRalveTroConnectApiUrl() + "getHTML5VideoAndImageTemplateForMobile?username=" + userMO.getUserName() + "&password=" + URLEncoder.encode(userMO.getPassword(), "UTF-8") + "&studyIuid=1.2.840.113619.2.297.21281.1332832259.0.2734&seriesIuid=1.2.840.113619.2.297.21281.1332832259.0.2735");
		} catch (Exception e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					alertDialogError.show();
				}
			});
		}

	}

}
