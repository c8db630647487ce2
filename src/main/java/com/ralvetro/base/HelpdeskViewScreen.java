/*
 * Shows one of two forms, chosen by the app name string: a help desk request form (spinner of
 * desks, phone, comments) or a feedback form (three radio ratings, source, comments, mobile). Both
 * submit handlers check the active network, validate on the UI thread and show a progress dialog,
 * then call JSONManager on a background thread and map its reply string ("LOGOUT", "NULL",
 * "SUCCESS") to one shared AlertDialog. The phoneNumber field is shared by the spinner listener,
 * the reset handler and the call button, while the rating ints are written by the radio listeners
 * and read at submit time. onResume sets the role flag that onPrepareOptionsMenu reads and sends a
 * logged-out user to Login, and the options menu either navigates or runs a default study search
 * in the background.
 */
package com.ralvetro.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.bugsense.trace.BugSenseHandler;
import com.ralvetro.base.beans.MedicalMobileObjectType;
import com.ralvetro.base.beans.SearchResultsBean;
import com.ralvetro.base.exception.ExceptionHandler;
import com.ralvetro.base.mo.ConfigurationMO;
import com.ralvetro.base.mo.StudySearchCriteriaMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.SettingManager;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

public class HelpdeskViewScreen extends Activity {
	private LinearLayout helpdeskLayout, feedbackLayout;
	private Context context;
	private Spinner helpDeskSpinner;
	Button callButton, resetButton, sendButton, submitButton;
	private ProgressDialog dialog;
	/**
	 * Keys are the desk names shown in the spinner and values are the numbers to dial. Being a
	 * LinkedHashMap, its iteration order is insertion order, so the first key in every array built
	 * from it is the same entry.
	 */
	private LinkedHashMap<String, String> helpDeskHashmap;
	private ArrayAdapter<String> helpDeskAdapter;
	/**
	 * Number the call button dials. The spinner listener and the reset handler replace it, and the
	 * value "---" makes the call button do nothing.
	 */
	private String phoneNumber;
	private DBAdapter mHelper;
	private StudySearchCriteriaMO searchCriteria;
	EditText srcAwarenessText, commentFeedBackText, mobileNoText, commentText, phoneText;
	/**
	 * True when the feedback form is shown. The reset handler uses it to choose which set of
	 * fields to clear.
	 */
	boolean isLPL = false;
	/**
	 * Ratings sent with feedback, as codes set by the radio listeners: 0 to 2 for the two
	 * three-choice groups, and 0 or 1 for the report group. The default of 0 matches "Excellent"
	 * and "Yes".
	 */
	private int timetaken = 0, staffcourtesy = 0, reportOnTime = 0;
	/**
	 * One dialog is reused for every message on this screen. Each use sets its title, message and
	 * button again before showing it, so an earlier text never carries over.
	 */
	private AlertDialog alertDialog;
	/**
	 * Read by onPrepareOptionsMenu to choose which of the two role-specific menu items is shown.
	 */
	private boolean isPhysician;
	private UserMO userMO;

	@Override
	protected void onResume() {
		super.onResume();

		// If reading the user fails, the exception is printed and userMO keeps whatever value it
		// had before.
		try {
			userMO = SettingManager.getInstance().getUserMO();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only a user whose roles contain "ROLE_PATIENT" counts as a patient. A null user or null
		// roles both count as a physician.
		if (userMO == null || userMO.getRoles() == null || (!userMO.getRoles().contains("ROLE_PATIENT"))) {
			isPhysician = true;
		} else {
			isPhysician = false;
		}

		// The device token upload runs only when the app goes from not visible to visible, not on
		// every resume. It runs off the UI thread and uses the context set in onCreate.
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
		// A salutation of "NO" marks a logged-out user; the logout handlers on this screen set it.
		// Here the stored "RalveTroUser" entry is removed and the user is sent to Login, and finish()
		// keeps Back from returning to this screen.
		if (userMO == null || userMO.getSalutation().equalsIgnoreCase("NO")) {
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

		// Stamps the time of leaving the screen in epoch milliseconds, skipped when no user is
		// loaded.
		if (userMO != null)
			userMO.setLastAuthenticatedTime(Calendar.getInstance().getTime().getTime());
		// Pairs with the activityResumed call in onResume, so the next resume after a pause
		// uploads the token again.
		MyApplication.activityPaused();
	}

	/**
	 * Returns true as soon as any network known to the ConnectivityManager reports CONNECTED, and
	 * false if the service or its list is null or none is connected.
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Checks only the active network. Both submit handlers call this before showing any progress
	 * dialog.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		if (userMO != null) {
			BugSenseHandler.addCrashExtraData("USER", this.userMO.getUserName());
		} else {
			BugSenseHandler.addCrashExtraData("USER", "-");
		}
		// Becomes the handler for uncaught exceptions on any thread that has no handler of its
		// own, including the background threads this screen starts.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.help);
		// The context field must be set here, before any listener runs, because
		// isNetworkAvailable, the token upload and the search thread all read it.
		this.context = this;
		this.alertDialog = new AlertDialog.Builder(this).create();
		this.mHelper = DBAdapter.getInstance(MyApplication.getAppContext());
		if (helpdeskLayout == null) {
			helpdeskLayout = (LinearLayout) findViewById(R.id.helpDeskLayout);
		}
		if (feedbackLayout == null) {
			feedbackLayout = (LinearLayout) findViewById(R.id.feedbackLayout);
		}
		ConfigurationMO configMO = SettingManager.getInstance().getConfigurationMO();
		helpDeskHashmap = configMO.getHelpDeskHashmap();
		// Copies the desk names in map order. If the first key were "Select HelpDesk" mapped to
		// "---", this would give keyStrArray[0] = "Select HelpDesk" and a phoneNumber of "---", so
		// the call button would not dial until a real desk is picked.
		String[] keyStrArray = new String[helpDeskHashmap.size()];
		int i = 0;
		for (Map.Entry<String, String> entry : helpDeskHashmap.entrySet()) {
			keyStrArray[i] = entry.getKey();
			i++;
		}
		// With an empty map the array is empty and phoneNumber stays null.
		if (keyStrArray.length != 0) {
			phoneNumber = helpDeskHashmap.get(keyStrArray[0]);
		}

		// This app variant shows the feedback form instead of the help desk form
		if (getString(R.string.app_name).equals("Test Report")) {
			helpdeskLayout.setVisibility(View.GONE);

			isLPL = true;
			// The feedback form dials the number of the second map entry instead of the first.
			phoneNumber = helpDeskHashmap.get(keyStrArray[1]);
			callButton = (Button) findViewById(R.id.customerCareButton);
			callButton.setText("Click to Call - " + phoneNumber);
			callButton.setTextColor(Color.RED);
			resetButton = (Button) findViewById(R.id.resetFeedBackButton);
			RadioGroup timeTakenGroup = (RadioGroup) findViewById(R.id.waitingTimeGroup);
			// Both three-choice groups share one listener, which tells them apart by the id of the
			// group that changed.
			timeTakenGroup.setOnCheckedChangeListener(threeRadioCheckListener);
			RadioGroup staffCourtesyGroup = (RadioGroup) findViewById(R.id.staffCourtesyGroup);
			staffCourtesyGroup.setOnCheckedChangeListener(threeRadioCheckListener);
			RadioGroup receivedReportGroup = (RadioGroup) findViewById(R.id.receivedReportGroup);
			receivedReportGroup.setOnCheckedChangeListener(twoRadioCheckListener);
			srcAwarenessText = (EditText) findViewById(R.id.aboutFeedback);
			commentFeedBackText = (EditText) findViewById(R.id.commentsFeedback);
			mobileNoText = (EditText) findViewById(R.id.phoneNoFeedback);
			submitButton = (Button) findViewById(R.id.submitButton);

			submitButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (isNetworkAvailable()) {
						try {
							// The progress dialog is shown before validation, and each failing
							// check dismisses it again, so only one dialog is up at a time.
							dialog = ProgressDialog.show(HelpdeskViewScreen.this, "", "Connecting to Server\nPlease Wait ...",
									true);
							// Checks run in order (source of awareness, comments, mobile number)
							// and only the first failure is reported. Text made only of spaces
							// counts as empty.
							if (srcAwarenessText.getText() == null
									|| (srcAwarenessText.getText() != null && srcAwarenessText.getText().toString().trim()
											.equalsIgnoreCase(""))) {
								dialog.dismiss();
								alertDialog.setTitle("Incomplete data");
								alertDialog.setMessage("Please enter the source of awareness to proceed.");
								alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										alertDialog.dismiss();
									}
								});

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										alertDialog.show();
									}

								});

							} else if (commentFeedBackText.getText() == null
									|| (commentFeedBackText.getText() != null && commentFeedBackText.getText().toString().trim()
											.equalsIgnoreCase(""))) {
								dialog.dismiss();
								alertDialog.setTitle("Incomplete data");
								alertDialog.setMessage("Please enter your comments to proceed.");
								alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										alertDialog.dismiss();
									}
								});

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										alertDialog.show();
									}

								});
							} else if (mobileNoText.getText().toString().trim().length() < 1) {
								dialog.dismiss();
								alertDialog.setTitle("Invalid Mobile Number!");
								alertDialog.setMessage("Please enter a valid mobile number.");
								alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										alertDialog.dismiss();
									}
								});

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										alertDialog.show();
									}

								});
							} else if (mobileNoText.getText().toString().trim().length() < 1) {
								dialog.dismiss();
								alertDialog.setTitle("Invalid Mobile Number!");
								alertDialog.setMessage("Please enter a valid mobile number.");
								alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										alertDialog.dismiss();
									}
								});

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										alertDialog.show();
									}

								});
							} else {

								// The request runs off the UI thread. Each result alert is shown
								// through runOnUiThread.
								Thread HelpThread = new Thread() {
									public void run() {
										try {
											// Each text field is URL-encoded as UTF-8 before being
											// passed on. The ratings go as decimal strings, so a
											// "Good" courtesy rating is sent as "1".
											String encodedMobileNo = URLEncoder.encode(mobileNoText.getText().toString(),
													"UTF-8");
											String encodedInfoText = URLEncoder.encode(srcAwarenessText.getText()
													.toString(), "UTF-8");
											String encodedCommentText = URLEncoder.encode(commentFeedBackText.getText()
													.toString(), "UTF-8");
											JSONManager jsonManager = JSONManager.getInstance();
											String respStr = jsonManager.submitFeedBack(encodedMobileNo, encodedInfoText,
													encodedCommentText, timetaken + "", staffcourtesy + "", reportOnTime + "");
											// A "LOGOUT" reply ends the session when OK is tapped,
											// "NULL" reports a connection error and "SUCCESS"
											// confirms. Any other reply only closes the progress
											// dialog and shows no message.
											if (respStr.equals("LOGOUT")) {
												dialog.dismiss();
												alertDialog.setTitle("Invalid User. Please login again.");
												alertDialog.setMessage(null);
												alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														try {
															JSONManager jsManager = JSONManager.getInstance();
															jsManager.executeHttpGet(jsManager.getLogoutUrl());
															// Saving salutation "NO" through SettingManager
															// makes any later onResume on this screen also
															// return to Login. The stored "RalveTroUser" entry is
															// then removed so it is not used again.
															userMO.setSalutation("NO");
															SettingManager.getInstance().updateUserMO(userMO);
															SharedPreferences settings = getSharedPreferences("UserDetailsFile",
																	Context.MODE_PRIVATE);
															SharedPreferences.Editor editor = settings.edit();
															editor.remove("RalveTroUser");
															editor.commit();
															Intent mIntent = new Intent(HelpdeskViewScreen.this, Login.class);
															startActivity(mIntent);
															finish();
														} catch (Exception ex) {
															ex.printStackTrace();
														}
														// The alert is dismissed even when one of the logout
														// steps above throws, because the exception is
														// caught and printed first.
														alertDialog.dismiss();
													}
												});

												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														alertDialog.show();
													}

												});
											} else if (respStr.equals("NULL")) {
												dialog.dismiss();
												alertDialog.setTitle("Connection Error!");
												alertDialog
														.setMessage("Unable to process the request. Please try again.");
												alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														alertDialog.dismiss();
													}
												});

												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														alertDialog.show();
													}

												});
											} else if (respStr.equals("SUCCESS")) {
												dialog.dismiss();
												alertDialog.setTitle("Success");
												alertDialog.setMessage("Feedback submitted successfully.");
												alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														alertDialog.dismiss();
													}
												});

												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														alertDialog.show();
													}

												});
											} else {
												dialog.dismiss();
											}
										} catch (Exception e) {
											// An encoding or request failure is printed, and the
											// progress dialog is closed with no message shown.
											e.printStackTrace();
											dialog.dismiss();
										}

									}
								};
								HelpThread.start();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					} else {
						alertDialog.setTitle("Warning!");
						alertDialog.setMessage("Sorry, No internet connectivity found.");

						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();
							}
						});
						alertDialog.show();
					}
				}
			});

		} else {
			feedbackLayout.setVisibility(View.GONE);
			helpDeskSpinner = (Spinner) findViewById(R.id.helpSpinner);
			// The spinner lists the desk names in map order. The adapter is kept in a field so the
			// reset handler can attach it again.
			helpDeskAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, keyStrArray);
			helpDeskAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			helpDeskSpinner.setAdapter(helpDeskAdapter);

			// Picking a desk replaces phoneNumber and the call button label with that desk's
			// number.
			helpDeskSpinner.setOnItemSelectedListener(new OnHelpDeskItemSelectedListener());

			commentText = (EditText) findViewById(R.id.comments_help);
			phoneText = (EditText) findViewById(R.id.phoneNo_help);
			callButton = (Button) findViewById(R.id.callButton);
			callButton.setText("Call " + phoneNumber);
			resetButton = (Button) findViewById(R.id.resetButton);
			sendButton = (Button) findViewById(R.id.sendButton);

			sendButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (isNetworkAvailable()) {
						try {
							dialog = ProgressDialog.show(HelpdeskViewScreen.this, "", "Connecting to Server\nPlease Wait ...",
									true);
							// A desk label equal to "Select HelpDesk", in any case, is rejected
							// before the other checks run.
							if (helpDeskSpinner.getSelectedItem().toString().equalsIgnoreCase("Select HelpDesk")) {
								dialog.dismiss();
								alertDialog.setTitle("Invalid input!");
								alertDialog.setMessage("Please select a HelpDesk option and then proceed.");
								alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										alertDialog.dismiss();
									}
								});

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										alertDialog.show();
									}

								});
							} else if (phoneText.getText().toString().length() > 1
									&& phoneText.getText().toString().length() < 10) {
								dialog.dismiss();
								alertDialog.setTitle("Invalid Phone Number!");
								alertDialog.setMessage("Please enter a valid Phone number.");
								alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										alertDialog.dismiss();
									}
								});

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										alertDialog.show();
									}

								});
							} else if (commentText.getText().toString().trim().length() < 1) {
								dialog.dismiss();
								alertDialog.setTitle("Invalid Information!");
								alertDialog.setMessage("Please enter valid comments to send your request.");
								alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										alertDialog.dismiss();
									}
								});

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										alertDialog.show();
									}

								});
							} else {

								Thread HelpThread = new Thread() {
									public void run() {
										try {
											// The selected spinner text is sent as the desk name,
											// together with the URL-encoded phone number and
											// comments.
											String encodedHelpDesk = URLEncoder.encode(helpDeskSpinner.getSelectedItem()
													.toString(), "UTF-8");
											String encodedPhoneNo = URLEncoder.encode(phoneText.getText().toString(),
													"UTF-8");
											String encodedInputText = URLEncoder.encode(commentText.getText().toString(),
													"UTF-8");

											JSONManager jsonManager = JSONManager.getInstance();
											String respStr = jsonManager.sendHelpDeskIssue(encodedHelpDesk, encodedPhoneNo,
													encodedInputText);
											// The replies are handled the same way as in the
											// feedback form, and only the success message differs.
											if (respStr.equals("LOGOUT")) {
												dialog.dismiss();
												alertDialog.setTitle("Invalid User. Please login again.");
												alertDialog.setMessage(null);
												alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														try {
															JSONManager jsManager = JSONManager.getInstance();
															jsManager.executeHttpGet(jsManager.getLogoutUrl());
															userMO.setSalutation("NO");
															SettingManager.getInstance().updateUserMO(userMO);
															SharedPreferences settings = getSharedPreferences("UserDetailsFile",
																	Context.MODE_PRIVATE);
															SharedPreferences.Editor editor = settings.edit();
															editor.remove("RalveTroUser");
															editor.commit();
															Intent mIntent = new Intent(HelpdeskViewScreen.this, Login.class);
															startActivity(mIntent);
															finish();
														} catch (Exception ex) {
															ex.printStackTrace();
														}
														alertDialog.dismiss();
													}
												});

												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														alertDialog.show();
													}

												});
											} else if (respStr.equals("NULL")) {
												dialog.dismiss();
												alertDialog.setTitle("Connection Error!");
												alertDialog
														.setMessage("Unable to process the request. Please try again.");
												alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														alertDialog.dismiss();
													}
												});

												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														alertDialog.show();
													}

												});
											} else if (respStr.equals("SUCCESS")) {
												dialog.dismiss();
												alertDialog.setTitle("Success");
												alertDialog.setMessage("Request processed successfully.");
												alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														alertDialog.dismiss();
													}
												});

												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														alertDialog.show();
													}

												});
											} else {
												// Any reply other than "LOGOUT", "NULL" or "SUCCESS"
												// is silent apart from closing the progress dialog.
												dialog.dismiss();
											}

										} catch (Exception e) {
											e.printStackTrace();
											dialog.dismiss();
										}

									}
								};
								HelpThread.start();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					} else {
						alertDialog.setTitle("Warning!");
						alertDialog.setMessage("Sorry, No internet connectivity found.");

						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();
							}
						});
						alertDialog.show();
					}
				}
			});
		}

		// Both forms share this call button. ACTION_CALL dials straight away instead of opening
		// the dialer. Any exception from starting the call, or from a null phoneNumber, is caught
		// and printed.
		callButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					if (!phoneNumber.equalsIgnoreCase("---")) {
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:" + phoneNumber));
						startActivity(callIntent);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		});

		// For the help form this puts the spinner, number and text fields back to their first
		// state. For the feedback form it checks the default radio buttons, which fires the radio
		// listeners and so resets the rating codes to 0.
		resetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isLPL) {
					// The key array is rebuilt only so the first key can be read. For example,
					// with keys ["A", "B"] the number becomes the value stored for "A".
					String[] helpdeskStrArray = new String[helpDeskHashmap.size()];
					int i = 0;
					for (Map.Entry<String, String> entry : helpDeskHashmap.entrySet()) {
						helpdeskStrArray[i] = entry.getKey();
						i++;
					}
					// Setting the adapter again returns the spinner selection to position 0, which
					// matches the number set on the next line.
					helpDeskSpinner.setAdapter(helpDeskAdapter);
					phoneNumber = helpDeskHashmap.get(helpdeskStrArray[0]);
					callButton.setText("Call " + phoneNumber);
					commentText.setText("");
					phoneText.setText("");
				} else {
					RadioGroup timeTakenGroup = (RadioGroup) findViewById(R.id.waitingTimeGroup);
					timeTakenGroup.check(R.id.excellent);
					RadioGroup staffCourtesy = (RadioGroup) findViewById(R.id.staffCourtesyGroup);
					staffCourtesy.check(R.id.excellent);
					RadioGroup reportOnTime = (RadioGroup) findViewById(R.id.receivedReportGroup);
					reportOnTime.check(R.id.receivedYes);
					srcAwarenessText.setText("");
					commentFeedBackText.setText("");
					mobileNoText.setText("");
				}

			}
		});
	}

	/**
	 * Maps the checked button's label to a code: "Excellent" is 0, "Good" is 1 and "Poor" is 2,
	 * and any other label gives 0. The group id is compared with the two known groups to decide
	 * whether the code goes into timetaken or staffcourtesy.
	 */
	RadioGroup.OnCheckedChangeListener threeRadioCheckListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			// The button is looked up from the group's current checked id rather than from the
			// checkedId parameter.
			RadioButton rb = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
			String selectedRB = rb.getText().toString();
			int rspValue = 0;

			if (selectedRB.equals("Excellent")) {
				rspValue = 0;
			} else if (selectedRB.equals("Good")) {
				rspValue = 1;
			} else if (selectedRB.equals("Poor")) {
				rspValue = 2;
			}

			if (radioGroup.getId() == findViewById(R.id.waitingTimeGroup).getId()) {
				timetaken = rspValue;
			} else if (radioGroup.getId() == findViewById(R.id.staffCourtesyGroup).getId()) {
				staffcourtesy = rspValue;
			}

			// Prints both current codes to standard output after every change.
			System.out.println("Time Taken -->" + timetaken);
			System.out.println("Staff Courtesy -->" + staffcourtesy);
		}
	};

	/**
	 * Maps "Yes" to 0 and "No" to 1, with any other label giving 0, and stores the result in
	 * reportOnTime.
	 */
	RadioGroup.OnCheckedChangeListener twoRadioCheckListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			RadioButton rb = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
			String selectedRB = rb.getText().toString();
			int rspValue = 0;

			if (selectedRB.equals("Yes")) {
				rspValue = 0;
			} else if (selectedRB.equals("No")) {
				rspValue = 1;
			}

			reportOnTime = rspValue;

			System.out.println("Report On Time -->" + reportOnTime);
		}
	};

	/**
	 * Looks up the selected desk name in helpDeskHashmap, so the spinner labels and the map keys
	 * must match exactly.
	 */
	public class OnHelpDeskItemSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			String helpDeskSelected = parent.getItemAtPosition(pos).toString();
			phoneNumber = helpDeskHashmap.get(helpDeskSelected);
			callButton.setText("Call " + phoneNumber);

		}

		/**
		 * When nothing is selected, the previous phoneNumber and button label are kept.
		 */
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	// onCreateOptionsMenu for menu options
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.help_screen_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Menu positions 2 and 3 are swapped by role: a physician sees item 3 and a patient sees
		// item 2. This relies on the item order in help_screen_menu.
		if (isPhysician) {
			menu.getItem(2).setEnabled(false);
			menu.getItem(2).setVisible(false);
			menu.getItem(3).setEnabled(true);
			menu.getItem(3).setVisible(true);
		} else {
			menu.getItem(2).setEnabled(true);
			menu.getItem(2).setVisible(true);
			menu.getItem(3).setEnabled(false);
			menu.getItem(3).setVisible(false);
		}

		return true;
	}

	// Menu Options Event Handlers
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The method returns false for an unknown item or when starting the target screen throws.
		// Only the Home item also finishes this screen.
		boolean handled = true;
		if (item.getItemId() == R.id.miHome) {
			try {
				Intent mIntent = new Intent(this, Home.class);
				startActivity(mIntent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				handled = false;
			}

		} else if (item.getItemId() == R.id.miMyBox) {
			try {
				Intent mIntent = new Intent(this, MyBoxListView.class);
				startActivity(mIntent);
			} catch (Exception e) {
				e.printStackTrace();
				handled = false;
			}

		} else if (item.getItemId() == R.id.miSearch) {
			try {
				Intent mIntent = new Intent(this, Search.class);
				startActivity(mIntent);
			} catch (Exception e) {
				e.printStackTrace();
				handled = false;
			}

		} else if (item.getItemId() == R.id.miStudies) {
			try {
				// searchCriteria must be assigned before executeSearch, because the background
				// thread reads this field rather than taking a parameter.
				this.searchCriteria = getSearchCriteria();
				dialog = ProgressDialog.show(this, "", "Searching. Please wait...", true);
				executeSearch();
			} catch (Exception e) {
				e.printStackTrace();
				handled = false;
			}

		} else {
			handled = false;
		}

		return handled;
	}

	/**
	 * Builds an unfiltered first-page study-and-report search: every text filter is empty, the
	 * page is 1 and the type is "SEARCH". The persistence key is the hash of a fixed string, so
	 * every call yields the same key.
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
		searchCr.setPersistenceKey("CURRENT_SEARCH_CRITERIA".hashCode());
		searchCr.setMedicalObjectType(MedicalMobileObjectType.STUDY_AND_REPORT);
		return searchCr;
	}

	/**
	 * Runs the search on a background thread. Outcomes are checked in order: a null bean, then the
	 * reply codes "NULL", "ZERO" and "EXCEPTION", then "LOGOUT", then a bean without criteria.
	 * Only when all of these pass is the results list opened.
	 */
	private void executeSearch() {
		try {
			Thread SearchThread = new Thread() {
				public void run() {
					try {
						JSONManager jsonManager = JSONManager.getInstance();
						SearchResultsBean searchResultsBean = jsonManager.getMedicalObjectSearchResults(searchCriteria,
								mHelper);
						// The null check has to come first, because every later branch calls
						// methods on the bean.
						if (searchResultsBean == null) {
							dialog.dismiss();
							alertDialog.setTitle(R.string.no_results_alert_title);
							alertDialog.setMessage(context.getString(R.string.no_results_alert_message));
							alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									alertDialog.dismiss();
								}
							});

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									alertDialog.show();
								}

							});
						} else if (searchResultsBean.getJsonRespString().equalsIgnoreCase("NULL")
								|| searchResultsBean.getJsonRespString().equalsIgnoreCase("ZERO")
								|| searchResultsBean.getJsonRespString().equalsIgnoreCase("EXCEPTION")) {
							// One branch covers the three failure codes, with the title and
							// message chosen per code using a case-insensitive match.
							if (searchResultsBean.getJsonRespString().equalsIgnoreCase("NULL")) {
								alertDialog.setTitle("No Response!");
								alertDialog.setMessage("No response while searching. Please try after a few seconds.");
							} else if (searchResultsBean.getJsonRespString().equalsIgnoreCase("EXCEPTION")) {
								alertDialog.setTitle("Unexpected Error!");
								alertDialog.setMessage("Unexpected Error while searching. Please try again.");
							} else if (searchResultsBean.getJsonRespString().equalsIgnoreCase("ZERO")) {
								alertDialog.setTitle(context.getString(R.string.no_results_alert_title));
								alertDialog.setMessage(context.getString(R.string.no_results_alert_message));
							}
							dialog.dismiss();
							alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									alertDialog.dismiss();
								}
							});

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									alertDialog.show();
								}

							});
						} else if (searchResultsBean.getJsonRespString().equalsIgnoreCase("LOGOUT")) {
							dialog.dismiss();
							alertDialog.setTitle("Invalid User. Please login again.");
							alertDialog.setMessage(null);
							alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									try {
										JSONManager jsManager = JSONManager.getInstance();
										jsManager.executeHttpGet(jsManager.getLogoutUrl());
										// Same logout sequence as the submit handlers: the session
										// is marked with "NO", the stored entry is removed and
										// Login is opened.
										userMO.setSalutation("NO");
										SettingManager.getInstance().updateUserMO(userMO);
										SharedPreferences settings = getSharedPreferences("UserDetailsFile",
												Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = settings.edit();
										editor.remove("RalveTroUser");
										editor.commit();
										Intent mIntent = new Intent(HelpdeskViewScreen.this, Login.class);
										startActivity(mIntent);
										finish();
									} catch (Exception ex) {
										ex.printStackTrace();
									}
									alertDialog.dismiss();
								}
							});

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									alertDialog.show();
								}

							});
						} else if (searchResultsBean.getSearchCriteria() == null) {
							// A bean whose reply is not one of the codes above but which carries
							// no search criteria is reported as a connection error.
							dialog.dismiss();
							alertDialog.setTitle("Connection Error!");
							alertDialog.setMessage("Please check your internet connection and try again.");
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									alertDialog.dismiss();
								}
							});

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									alertDialog.show();
								}

							});
						} else {
							dialog.dismiss();
							// The results list is opened on top of this screen, which stays on the
							// back stack because finish is not called.
							Intent mIntent = new Intent(context, SearchResultsListView.class);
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
