/*
 * Runs the search screen, where a logged-in user fills in a normal search form or, if their roles
 * allow it, a patient lookup form, and then runs the query on a worker thread. Spinner listeners
 * write the chosen search type, modality, report type and test status into static fields. Date
 * picker listeners write the chosen dates into instance strings. getSearchCriteria reads all of
 * these, along with the text fields, into one StudySearchCriteriaMO when Search is tapped. The
 * worker thread passes that object to JSONManager and then shows an alert, forces a logout or
 * opens the results list, based on the response. onCreate wires every view, and onResume sends the
 * user back to Login when the session is gone.
 */
package com.ralvetro.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.ralvetro.base.beans.MedicalMobileObjectType;
import com.ralvetro.base.beans.SearchResultsBean;
import com.ralvetro.base.exception.ExceptionHandler;
import com.ralvetro.base.mo.StudySearchCriteriaMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.SettingManager;
import com.ralvetro.base.utils.AndroidUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Listener fields are built before onCreate runs but only touch views on user events, which come
 * after onCreate has looked up and assigned those views.
 */
public class Search extends Activity {
	private static final String TAG = "Search";

	/**
	 * Name of the private SharedPreferences file whose "RalveTroUser" entry is removed whenever
	 * the session is found invalid, both in the LOGOUT branch and in onResume.
	 */
	public static final String USER_DETAILS = "UserDetailsFile";
	/**
	 * These three IDs are passed to showDialog and switched on in onCreateDialog, and each selects
	 * its own date listener.
	 */
	static final int TO_DATE_DIALOG_ID = 1;
	static final int FROM_DATE_DIALOG_ID = 0;
	static final int DOB_DATE_DIALOG_ID = 2;
	
	/**
	 * Rebuilt on the UI thread on every valid Search tap, then read by the worker thread that runs
	 * the query.
	 */
	private StudySearchCriteriaMO searchCriteria;
	/**
	 * Text of the chosen date-range item. "All Dates" disables both date buttons and skips the
	 * check that both dates are filled.
	 */
	private String selecteddateRangeChoice;
	/**
	 * Indeterminate progress dialog shown while searching; each result branch of the worker thread
	 * dismisses it.
	 */
	private ProgressDialog dialog;
	private RadioButton lookUpRadBtn, searchRadBtn, maleRadBtn,femaleRadBtn;
	/**
	 * Shared alert. It is created in onCreate and replaced by most branches, but the
	 * NULL/ZERO/EXCEPTION branch reconfigures whichever instance is current instead of building a
	 * new one.
	 */
	private AlertDialog alertDialog;
	/**
	 * The date buttons double as displays: their text is the chosen date, or "Select" when none is
	 * chosen.
	 */
	private Button resetLookupButton, mPickFromDate, mPickToDate, searchButton, lookUpSearchButton, resetButton, pickDateOfBirth, cleanUpButton, mLogoutButton;
	private EditText patientName, patientId, firstName, lastName, accNo, orderId, testName;
	private Spinner dateRangespinner, searchTypeSpinner, modalitySpinner, testStatusSpinner;
	private TextView mFromDateDisplay, mToDateDisplay,modalityPromptLabel;

	/**
	 * True only when the user's roles contain the lookup role string checked in onCreate. It gates
	 * the lookup validation and the DOB reset in the date-range listener.
	 */
	private Boolean hasLookUp = false;
	private LinearLayout lookUpLayout,searchViewLayout;
	/**
	 * From and to dates, stored as unpadded day/month/year (for example "5/3/2020"); an empty
	 * string means not yet picked.
	 */
	private String fromDateSelected;
	private String toDateSelected;
	/**
	 * Date of birth for lookup, stored as MM/dd/yyyy; it is empty until picked and cleared on
	 * reset.
	 */
	private String dateOfBirth;
	/**
	 * Starting date for all three pickers, taken once in onCreate from the current calendar.
	 */
	private int mDay, mMonth, mYear;
	private DBAdapter mHelper;
	private UserMO userMO;

	/**
	 * Static selection values written by the spinner listeners and read by getSearchCriteria.
	 * searchTypeValue must be non-null before the modality listener or getSearchCriteria runs,
	 * since both call equalsIgnoreCase on it.
	 */
	protected static String modalityValue;
	protected static String reportTypeValue;
	protected static String searchTypeValue;
	protected static String testStatusValue;
	
	private Context context;



	/**
	 * Switches between the search form and the lookup form. Choosing lookup shows the user
	 * agreement every time it is tapped. Accept swaps the layouts, and Reject puts the radio back
	 * on search. Either answer is reported to the server.
	 */
	OnClickListener searchRadOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// searchViewLayout is never looked up in onCreate, so it is found on the first click
			// and cached in the field.
			if(searchViewLayout==null)
				searchViewLayout = (LinearLayout) findViewById(R.id.searchView);
			
			// The visibility test stops the layouts from being swapped again when Search is tapped
			// while the search form is already showing.
			if (searchRadBtn.isChecked() && searchViewLayout.getVisibility()!=View.VISIBLE) {
				if(lookUpLayout==null)
					lookUpLayout = (LinearLayout) findViewById(R.id.lookUpLayout);
				lookUpLayout.setVisibility(View.GONE);
				searchViewLayout.setVisibility(View.VISIBLE);
			} else if (lookUpRadBtn.isChecked()) {
				// The agreement view is inflated fresh for each dialog, and its text comes from
				// the logged-in user's userMO.
				LayoutInflater li = LayoutInflater.from(context);
				View agreementView = li.inflate(R.layout.agreement, null);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				alertDialogBuilder.setView(agreementView);

				TextView text = (TextView) agreementView.findViewById(R.id.agreementTextView);
				text.setText(userMO.getUserAgreementText());

				// Making the dialog non-cancelable forces a choice between Accept and Reject, so
				// the radio state and the visible layout cannot drift apart through a back press.
				alertDialogBuilder.setCancelable(false).setPositiveButton("Accept", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						searchViewLayout.setVisibility(View.GONE);
						lookUpLayout.setVisibility(View.VISIBLE);

						// The status is sent on its own thread to keep network work off the UI
						// thread. A false result or an exception is only logged, and the UI has
						// already switched by then.
						Thread sendUserAgreementStatusForLookupEtcThread = new Thread() {
							public void run() {
								try {
									JSONManager jsonManager = JSONManager.getInstance();
									// The first flag is "true" here and "false" in the Reject
									// handler; the other two flags are the same in both calls.
									if (!jsonManager.sendUserAgreementStatusForLookupEtc("true", "true", "false")) {
										System.out.println("Unable to sendUserAgreementStatusForLookupEtc for logged in user - " + userMO.getUserName());
									}
								} catch (Exception e) {
									e.printStackTrace();
									System.out.println("Exception in sendUserAgreementStatusForLookupEtc for logged in user - " + userMO.getUserName() + " -Exception -" + e.getMessage());
								}
							}
						};
						sendUserAgreementStatusForLookupEtcThread.start();

					}
				}).setNegativeButton("Reject", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Checking the search radio through its RadioGroup does not fire this
						// click listener. The search layout was never hidden, so it stays on
						// screen.
						RadioGroup searchGroup = (RadioGroup) findViewById(R.id.segmentedGroup);
						searchGroup.check(R.id.radioSearch);
						dialog.cancel();
						Thread sendUserAgreementStatusForLookupEtcThread = new Thread() {
							public void run() {
								try {
									JSONManager jsonManager = JSONManager.getInstance();
									if (!jsonManager.sendUserAgreementStatusForLookupEtc("false", "true", "false")) {
										System.out.println("Unable to sendUserAgreementStatusForLookupEtc for logged in user - " + userMO.getUserName());
									}
								} catch (Exception e) {
									e.printStackTrace();
									System.out.println("Exception in sendUserAgreementStatusForLookupEtc for logged in user - " + userMO.getUserName() + " -Exception -" + e.getMessage());
								}
							}
						};
						sendUserAgreementStatusForLookupEtcThread.start();
					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();

			}
		}
	};
	/**
	 * Runs the picked date through a d/M/yyyy parse to get a Date, then stores it as MM/dd/yyyy
	 * and shows it as dd MMM yyyy. For example, 5 March 2020 arrives with monthOfYear 2 and
	 * becomes "5/3/2020", then dateOfBirth "03/05/2020" and button text "05 Mar 2020" in an
	 * English locale. If parsing fails, unpadded fallbacks are used instead.
	 */
	private DatePickerDialog.OnDateSetListener dobDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy"); // set your format here
				// DatePicker months are 0-based, so 1 is added before building the string to
				// parse.
				String formattedString = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
				Date date = sdf.parse(formattedString);

				SimpleDateFormat sdfLookup = new SimpleDateFormat("MM/dd/yyyy"); // set your format here
				formattedString = sdfLookup.format(date);
				SimpleDateFormat sdfNew = new SimpleDateFormat("dd MMM yyyy"); // set your format here
				String finalDateFormatString = sdfNew.format(date);
				updateDisplay(pickDateOfBirth, finalDateFormatString);
				dateOfBirth = formattedString;
			} catch (ParseException e) {
				e.printStackTrace();
				updateDisplay(pickDateOfBirth, year, monthOfYear, dayOfMonth);
				dateOfBirth = (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;
			}
		}
	};
	/**
	 * Unlike the DOB listener, this stores the unpadded d/M/yyyy string it parsed (for example
	 * "5/3/2020"), not a reformatted one. Only the button text is reformatted to dd MMM yyyy.
	 */
	private DatePickerDialog.OnDateSetListener mFromDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy"); // set your format here
				String formattedString = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
				Date date = sdf.parse(formattedString);
				SimpleDateFormat sdfNew = new SimpleDateFormat("dd MMM yyyy"); // set your format here
				String finalDateFormatString = sdfNew.format(date);
				updateDisplay(mPickFromDate, finalDateFormatString);
				fromDateSelected = formattedString;
			} catch (ParseException e) {
				e.printStackTrace();
				updateDisplay(mPickFromDate, year, monthOfYear, dayOfMonth);
				fromDateSelected = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
			}
		}
	};
	/**
	 * Mirrors the from-date listener for the to-date button and toDateSelected, using the same
	 * d/M/yyyy storage format.
	 */
	private DatePickerDialog.OnDateSetListener mToDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy"); // set your format here
				String formattedString = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
				Date date = sdf.parse(formattedString);
				SimpleDateFormat sdfNew = new SimpleDateFormat("dd MMM yyyy"); // set your format here
				String finalDateFormatString = sdfNew.format(date);
				updateDisplay(mPickToDate, finalDateFormatString);
				toDateSelected = formattedString;
			} catch (ParseException e) {
				e.printStackTrace();
				updateDisplay(mPickToDate, year, monthOfYear, dayOfMonth);
				toDateSelected = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
			}
		}
	};
	/**
	 * Checks run in a fixed order: lookup mandatory fields first, then date completeness, and only
	 * then the progress dialog and worker thread. A failed check shows an alert and never starts a
	 * search.
	 */
	OnClickListener searchOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				// hasLookUp is tested first, and dateOfBirth is set to "" in onCreate only when
				// hasLookUp is true. This short-circuit keeps equalsIgnoreCase from being called
				// on a null dateOfBirth.
				if (hasLookUp && lookUpRadBtn.isChecked() && (firstName.getText().toString().trim().equalsIgnoreCase("") || lastName.getText().toString().trim().equalsIgnoreCase("") || dateOfBirth.equalsIgnoreCase(""))) {
					alertDialog = new AlertDialog.Builder(context).create();
					alertDialog.setTitle("Warning!");
					alertDialog.setMessage("All fields are mandatory in LookUp Search.");
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
						}
					});
					alertDialog.show();
				} else {
					// The criteria are built here on the UI thread because getSearchCriteria reads
					// views; the worker thread only reads the finished object.
					searchCriteria = getSearchCriteria();
					// The from and to dates stay "" until a picker sets them, so choosing any
					// range other than "All Dates" without picking both dates lands here.
					if (!selecteddateRangeChoice.equalsIgnoreCase("All Dates") && (searchCriteria.getFromDate().trim().equals("") || searchCriteria.getToDate().trim().equals(""))) {
						alertDialog = new AlertDialog.Builder(context).create();
						alertDialog.setTitle("Incomplete Date!");
						alertDialog.setMessage("Please select both From Date and To Date.");
						alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();
							}
						});
						alertDialog.show();
					} else {
						dialog = ProgressDialog.show(Search.this, "", "Searching. Please wait...", true);
						Thread SearchThread = new Thread() {

							@Override
							public void run() {
								try {
									JSONManager jsonManager = JSONManager.getInstance();
									SearchResultsBean searchResultsBean;
									// Every branch makes the same call, so the object type reaches
									// the server only through the criteria passed in.
									if (searchCriteria.getMedicalObjectType() != MedicalMobileObjectType.RAD_REPORT && searchCriteria.getMedicalObjectType() != MedicalMobileObjectType.LAB_REPORT && searchCriteria.getMedicalObjectType() != MedicalMobileObjectType.MEDICAL_REPORT) {
										if (searchCriteria.getMedicalObjectType() == MedicalMobileObjectType.STUDY_AND_REPORT) {
											searchResultsBean = jsonManager.getMedicalObjectSearchResults(searchCriteria, mHelper);
										} else {
											searchResultsBean = jsonManager.getMedicalObjectSearchResults(searchCriteria, mHelper);
										}
									} else {
										searchResultsBean = jsonManager.getMedicalObjectSearchResults(searchCriteria, mHelper);
									}

									// A null bean is treated as no results, and the alert is built
									// on the UI thread. Both app-name branches show the same title
									// and message.
									if (searchResultsBean == null) {
										runOnUiThread(new Runnable() {

											public void run() {
												if (context.getString(R.string.app_name).equals("Test Report")) {
													alertDialog = new AlertDialog.Builder(context).create();
													alertDialog.setTitle(R.string.no_results_alert_title);
													alertDialog.setMessage(context.getString(R.string.no_results_alert_message));
												} else {
													alertDialog = new AlertDialog.Builder(context).create();
													alertDialog.setTitle(R.string.no_results_alert_title);
													alertDialog.setMessage(context.getString(R.string.no_results_alert_message));
												}
												alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														alertDialog.dismiss();
													}
												});
												dialog.dismiss();
												alertDialog.show();
											}
										});
									} else if (searchResultsBean.getJsonRespString().equalsIgnoreCase("NULL") || searchResultsBean.getJsonRespString().equalsIgnoreCase("ZERO") || searchResultsBean.getJsonRespString().equalsIgnoreCase("EXCEPTION")) {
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
											public void run() {
												alertDialog.show();
											}
										});
									} else if (searchResultsBean.getJsonRespString().equalsIgnoreCase("LOGOUT")) {
										dialog.dismiss();
										// A dialog can only be built on the UI thread.
										runOnUiThread(new Runnable() {
											public void run() {
												alertDialog = new AlertDialog.Builder(context).create();
												alertDialog.setTitle("Invalid User. Please login again.");
												alertDialog.setMessage(null);
												alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														try {
															JSONManager jsonManager = JSONManager.getInstance();
															jsonManager.executeHttpGet(jsonManager.getLogoutUrl());
															// A salutation of "NO" is the same marker onResume
															// checks to force a return to Login.
															userMO.setSalutation("NO");
															SettingManager.getInstance().updateUserMO(userMO);
															SharedPreferences settings = getSharedPreferences(USER_DETAILS, MODE_PRIVATE);
															SharedPreferences.Editor editor = settings.edit();
															editor.remove("RalveTroUser");
															editor.commit();
															
															Intent mIntent = new Intent(Search.this, Login.class);
															startActivity(mIntent);
															finish();
														} catch (Exception ex) {
															ex.printStackTrace();
														}

														alertDialog.dismiss();
													}
												});
												alertDialog.show();
											}
										});
									} else if (searchResultsBean.getSearchCriteria() == null) {
										dialog.dismiss();
										runOnUiThread(new Runnable() {
											public void run() {
												alertDialog = new AlertDialog.Builder(context).create();
												alertDialog.setTitle("Connection Error!");
												alertDialog.setMessage("Please check your internet connection and try again.");
												alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														alertDialog.dismiss();
													}
												});
												alertDialog.show();
											}
										});
									} else {
										// Only a bean with a plain response and non-null criteria
										// gets here. The results screen is started with no extras
										// in the intent.
										dialog.dismiss();
										Intent mIntent = new Intent(context, SearchResultsListView.class);
										startActivity(mIntent);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						SearchThread.start();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Resets both forms to their defaults: search type, modality adapter, status and range
	 * spinners, text fields, sex, date range, both dates and the date of birth.
	 */
	OnClickListener searchResetOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				// searchTypeValue is set directly, so it holds "All" even before any spinner
				// callback runs after setSelection.
				searchTypeValue = "All";
				searchTypeSpinner.setSelection(0);

				//Convert padding in DP to pixels
				float scale = getResources().getDisplayMetrics().density;
	        	int padding_5dp = (int) (5 * scale + 0.5f);
	        	int padding_18dp = (int)(18 * scale + 0.5f);
	        	int padding_30dp = (int)(30 * scale + 0.5f);
				
				ArrayAdapter<CharSequence> modalityAdapter = ArrayAdapter.createFromResource(context, R.array.modality_array, android.R.layout.simple_spinner_item);
				modalityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				if (modalitySpinner != null) {
					if (modalitySpinner.getSelectedView() != null) {
						// When the app name resource equals this specific value, the modality
						// spinner and its selected view are shown disabled; otherwise both are
						// enabled.
						if (context.getString(R.string.app_name).equals("Example Clinic")) { // Show modality spinner as disabled
							modalitySpinner.getSelectedView().setEnabled(false);
						} else {
							modalitySpinner.getSelectedView().setEnabled(true);
						}
					}
					if (context.getString(R.string.app_name).equals("Example Clinic")) {
						modalitySpinner.setEnabled(false);
					} else {
						modalitySpinner.setEnabled(true);
					}
					modalitySpinner.setClickable(true);
					// The adapter goes back to modality_array because the search-type listener may
					// have loaded the report-type list into this same spinner.
					modalitySpinner.setAdapter(modalityAdapter);
					modalitySpinner.setSelection(0);
					modalitySpinner.setPrompt("Modality");
				}
				testStatusSpinner.setSelection(0);
				dateRangespinner.setSelection(0);
				
				// Restores the padding and text the modality label uses, undoing the "Report Type"
				// label set by the search-type listener.
				modalityPromptLabel.setPadding(padding_30dp, 0, padding_30dp, 0);
				modalityPromptLabel.setText("Modality");
				
				testName.setText("");
				accNo.setText("");
				orderId.setText("");
				firstName.setText("");
				lastName.setText("");
				patientId.setText("");
				patientName.setText("");
				// Male is the default sex for lookup, and getSearchCriteria sends "F" only when
				// male is unchecked.
				maleRadBtn.setChecked(true);
				femaleRadBtn.setSelected(true);
				// Set directly to match the "All Dates" branch of the date-range listener: both
				// date buttons disabled, dates cleared and labels back to "Select".
				selecteddateRangeChoice = "All Dates";
				
				mPickFromDate.setEnabled(false);
				mPickToDate.setEnabled(false);
				fromDateSelected = "";
				toDateSelected = "";
				mPickFromDate.setText("Select");
				mPickToDate.setText("Select");
				// Clearing the date of birth means lookup validation will demand a fresh pick.
				dateOfBirth = "";
				pickDateOfBirth.setText("Select");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Reloads the user on every resume. It starts a device-token upload only when the app was not
	 * marked visible, and sends the user to Login when there is no user or the user is marked
	 * logged out.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			userMO = SettingManager.getInstance().getUserMO();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The visibility flag is paired with activityPaused in onPause, so the upload runs when
		// coming back from the background rather than on every resume.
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
		
		
		// The user is cleared from preferences before Login starts, and finish() removes this
		// screen from the back stack.
		if (userMO == null || userMO.getSalutation().equalsIgnoreCase("NO")) {
			SharedPreferences settings = getSharedPreferences(USER_DETAILS, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("RalveTroUser");
			editor.commit();
			
			Intent mIntent = new Intent(this, Login.class);
			startActivity(mIntent);
			finish();
		}
	}

	/**
	 * Stamps the user with the current time in milliseconds since the epoch, then marks the app
	 * paused for the visibility check in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (userMO != null)
			userMO.setLastAuthenticatedTime(Calendar.getInstance().getTime().getTime());
		MyApplication.activityPaused();
	}
	
	/**
	 * setContentView must come before any findViewById. The role check decides whether the
	 * Search/Lookup toggle appears, and the app name decides which search fields are shown. Date
	 * buttons start disabled, and crash reporting and the default exception handler are installed
	 * last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.search);
		setTitle(R.string.searchTitle);
		context = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		try {
			String compareStr = "ROLE_LOOKUP_PATIENT";
			// On first creation onResume has not run yet, so the user is loaded here for the role
			// check below.
			if (userMO == null) {
				userMO = SettingManager.getInstance().getUserMO();
			}

			searchRadBtn = (RadioButton) findViewById(R.id.radioSearch);
			lookUpRadBtn = (RadioButton) findViewById(R.id.radioLookup);
			searchRadBtn.setOnClickListener(searchRadOnClickListener);
			lookUpRadBtn.setOnClickListener(searchRadOnClickListener);

			lookUpSearchButton = (Button) findViewById(R.id.searchButton);
			lookUpSearchButton.setOnClickListener(searchOnClickListener);
			firstName = (EditText) findViewById(R.id.firstName);
			lastName = (EditText) findViewById(R.id.lastName);

			pickDateOfBirth = (Button) findViewById(R.id.dateOfBirth);
			pickDateOfBirth.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showDialog(DOB_DATE_DIALOG_ID);
				}
			});
			maleRadBtn = (RadioButton) findViewById(R.id.radioMale);
			femaleRadBtn = (RadioButton) findViewById(R.id.radioFemale);

			LinearLayout segmentLayout = (LinearLayout) findViewById(R.id.segmentLayout);
			// Without the lookup role the segmented toggle is hidden, hasLookUp stays false, and
			// dateOfBirth stays null.
			if (userMO.getRoles().contains(compareStr)) {
				hasLookUp = true;
				dateOfBirth = "";
			} else {
				segmentLayout.setVisibility(View.GONE);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		lookUpLayout = (LinearLayout) findViewById(R.id.lookUpLayout);
		lookUpLayout.setVisibility(View.GONE);

		fromDateSelected = "";
		toDateSelected = "";
		patientName = (EditText) findViewById(R.id.patientName);
		patientId = (EditText) findViewById(R.id.patientId);

		mHelper = DBAdapter.getInstance(MyApplication.getAppContext());

		// Created up front so that the branches which reconfigure the existing alert instead of
		// building one always find an instance.
		alertDialog = new AlertDialog.Builder(this).create();
		accNo = (EditText) findViewById(R.id.accessionNo);
		orderId = (EditText) findViewById(R.id.orderNo);
		
		testName = (EditText) findViewById(R.id.testName);
		
		testStatusSpinner = (Spinner) findViewById(R.id.testStatusSpinner);
		//For setting values in Test Status spinner
		String testStatusString = SettingManager.getInstance().getConfigurationMO().getTestStatuses();
		// With no configured list the statuses come from resources. Otherwise the configured
		// string is split on commas without trimming, so "Final, Pending" gives "Final" and "
		// Pending", with a leading space.
		if(testStatusString==null) {
			ArrayAdapter<CharSequence> testStatusAdapter = ArrayAdapter.createFromResource(this, R.array.testStatus_array,
					android.R.layout.simple_spinner_item);
			testStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			testStatusSpinner.setAdapter(testStatusAdapter);
		} else {
			String[] testStatusArray = testStatusString.split(",");
			ArrayAdapter<String> testStatusStringAdapter = new ArrayAdapter<String>(this,
			            android.R.layout.simple_spinner_item, testStatusArray);
			testStatusStringAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			testStatusSpinner.setAdapter(testStatusStringAdapter);
		}
		testStatusSpinner.setOnItemSelectedListener(new OnTestStatusItemSelectedListener());

		LinearLayout searchTypeLayout = (LinearLayout) findViewById(R.id.searchTypeFieldLayout);
		LinearLayout modalityLayout = (LinearLayout) findViewById(R.id.modalityFieldLayout);
		modalityPromptLabel = (TextView) findViewById(R.id.modality_prompt_label); 
		
		searchTypeSpinner = (Spinner) findViewById(R.id.searchTypeSpinner);
		LinearLayout accNoLayout = (LinearLayout) findViewById(R.id.accNoFieldLayout);
		LinearLayout orderNoLayout = (LinearLayout) findViewById(R.id.orderNoFieldLayout);
		LinearLayout testNameLayout = (LinearLayout) findViewById(R.id.testNameFieldLayout);
		LinearLayout testStatusLayout = (LinearLayout) findViewById(R.id.testStatusFieldLayout);
		
		ArrayAdapter<CharSequence> searchTypeAdapter = ArrayAdapter.createFromResource(this, R.array.searchtype_array,
				android.R.layout.simple_spinner_item);
		searchTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		searchTypeSpinner.setAdapter(searchTypeAdapter);
		searchTypeSpinner.setOnItemSelectedListener(new OnSearchTypeItemSelectedListener());

		modalitySpinner = (Spinner) findViewById(R.id.modalitySpinner);
		ArrayAdapter<CharSequence> modalityAdapter = ArrayAdapter.createFromResource(this, R.array.modality_array,
				android.R.layout.simple_spinner_item);
		modalityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modalitySpinner.setAdapter(modalityAdapter);
		modalitySpinner.setOnItemSelectedListener(new OnModalityItemSelectedListener());

		// For this app name, the accession, order and test fields are shown, search type and
		// modality are hidden, and the static type values are fixed to "All". Otherwise those four
		// fields are hidden.
		if(getString(R.string.app_name).equals("Example Clinicsss")){
			patientName.setHint("Last , First");
			searchTypeValue = "All";
			reportTypeValue = "All";
			searchTypeLayout.setVisibility(View.GONE);
			modalityLayout.setVisibility(View.GONE);
			modalityPromptLabel.setVisibility(View.GONE);
			searchTypeSpinner.setVisibility(View.GONE);
		} else {
			accNoLayout.setVisibility(View.GONE);
			orderNoLayout.setVisibility(View.GONE);
			testNameLayout.setVisibility(View.GONE);
			testStatusLayout.setVisibility(View.GONE);
		}

		dateRangespinner = (Spinner) findViewById(R.id.dateRangeSpinner);
		ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(this, R.array.daterange_array,
				android.R.layout.simple_spinner_item);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dateRangespinner.setAdapter(arrayAdapter);
		dateRangespinner.setOnItemSelectedListener(new OnDateRangeItemSelectedListener());

		mFromDateDisplay = (TextView) findViewById(R.id.fromDateDisplay);
		mPickFromDate = (Button) findViewById(R.id.pickFromDate);
		mPickFromDate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(FROM_DATE_DIALOG_ID);
			}
		});

		mToDateDisplay = (TextView) findViewById(R.id.toDateDisplay);
		mPickToDate = (Button) findViewById(R.id.pickToDate);
		mPickToDate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(TO_DATE_DIALOG_ID);
			}
		});
		// Both date buttons stay disabled until the date-range spinner reports a choice other than
		// "All Dates".
		mPickFromDate.setEnabled(false);
		mPickToDate.setEnabled(false);

		// Today's date is read once here and used as the starting value of all three pickers.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		searchButton = (Button) findViewById(R.id.phySearchButton);
		searchButton.setOnClickListener(searchOnClickListener);
		resetButton = (Button) findViewById(R.id.resetSearchButton);
		resetButton.setOnClickListener(searchResetOnClickListener);

		resetLookupButton = (Button) findViewById(R.id.resetLookUpButton);
		resetLookupButton.setOnClickListener(searchResetOnClickListener);
		
		
		super.onCreate(savedInstanceState);

		// Starts the crash-reporting session and attaches the user name, or "-" when no user is
		// loaded.
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");

		if (userMO != null)
			BugSenseHandler.addCrashExtraData("USER", userMO.getUserName());
		else
			BugSenseHandler.addCrashExtraData("USER", "-");

		// This replaces the default handler for every thread in the process, including the search
		// and upload threads.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
	} // End of onCreate method
	/**
	 * Resolves a file name through AndroidUtils and returns its result unchanged.
	 */
	public String getFullPath(String fileName) {
		return AndroidUtils.getFullPath(fileName);
	}

	/**
	 * In lookup mode a range change only clears the date of birth. Otherwise it stores the choice
	 * and enables the date buttons unless "All Dates" is chosen. Both range branches clear the
	 * picked dates, so a new range always needs fresh dates.
	 */
	public class OnDateRangeItemSelectedListener implements OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			if (hasLookUp && lookUpRadBtn.isChecked()) {
				pickDateOfBirth.setText("Select");
				dateOfBirth = "";
			} else {
				selecteddateRangeChoice = parent.getItemAtPosition(pos).toString();
				if (selecteddateRangeChoice.equalsIgnoreCase("All Dates")) {
					mPickFromDate.setEnabled(false);
					mPickToDate.setEnabled(false);
					fromDateSelected = "";
					toDateSelected = "";
					mPickFromDate.setText("Select");
					mPickToDate.setText("Select");
				} else {
					mPickFromDate.setEnabled(true);
					mPickToDate.setEnabled(true);
					fromDateSelected = "";
					toDateSelected = "";
					mPickFromDate.setText("Select");
					mPickToDate.setText("Select");
				}
			}
		}

		public void onNothingSelected(AdapterView parent) {
		}
	}
	

	/**
	 * The same spinner lists report types when the search type is "Reports", so the pick goes to
	 * reportTypeValue; otherwise it goes to modalityValue.
	 */
	public class OnModalityItemSelectedListener implements OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			if(searchTypeValue.equalsIgnoreCase("Reports")) {
				reportTypeValue = parent.getItemAtPosition(pos).toString();
			}
			else {
				modalityValue = parent.getItemAtPosition(pos).toString();
			}
		}
		public void onNothingSelected(AdapterView parent) {
		}
	}

	/**
	 * Stores the text of the chosen status; getSearchCriteria sends "" while this is still null.
	 */
	public class OnTestStatusItemSelectedListener implements OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			testStatusValue = parent.getItemAtPosition(pos).toString();
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	/**
	 * Reloads the second spinner to match the chosen search type: report types with a "Report
	 * Type" label for "Reports", and modalities with a "Modality" label for any other type. The
	 * label padding changes to fit each label.
	 */
	public class OnSearchTypeItemSelectedListener implements OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			searchTypeValue = parent.getItemAtPosition(pos).toString();
			
			//Convert padding in DP to pixels
			float scale = getResources().getDisplayMetrics().density;
        	int padding_5dp = (int) (5 * scale + 0.5f);
        	int padding_18dp = (int)(18 * scale + 0.5f);
        	int padding_30dp = (int)(30 * scale + 0.5f);
        	
			// Label padding is 18dp for the longer "Report Type" text and 30dp for "Modality", on
			// both sides.
			if(searchTypeValue.equalsIgnoreCase("Reports")) {
				ArrayAdapter<CharSequence> reportTypeAdapter = ArrayAdapter.createFromResource(context, R.array.reporttype_array,
							android.R.layout.simple_spinner_item);
				reportTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
				if (context.getString(R.string.app_name).equals("Example Clinic")) {
					modalitySpinner.getSelectedView().setEnabled(false);
					modalitySpinner.setEnabled(false);
				} else {
					modalitySpinner.getSelectedView().setEnabled(true);
					modalitySpinner.setEnabled(true);
				}
				modalitySpinner.setClickable(true);
				modalitySpinner.setAdapter(reportTypeAdapter);
				modalitySpinner.setPrompt("Report Type");
				
				modalityPromptLabel.setPadding(padding_18dp, 0, padding_18dp, 0);
				modalityPromptLabel.setText("Report Type");
			}
			else if(searchTypeValue.equalsIgnoreCase("Images Studies")){
				ArrayAdapter<CharSequence> modalityAdapter = ArrayAdapter.createFromResource(context, R.array.modality_array,
						android.R.layout.simple_spinner_item);
				modalityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
				if (context.getString(R.string.app_name).equals("Example Clinic")) {
					modalitySpinner.getSelectedView().setEnabled(false);
					modalitySpinner.setEnabled(false);
				} else {
					modalitySpinner.getSelectedView().setEnabled(true);
					modalitySpinner.setEnabled(true);
				}
				modalitySpinner.setClickable(true);
				modalitySpinner.setAdapter(modalityAdapter);
				modalitySpinner.setPrompt("Modality");
				
				modalityPromptLabel.setPadding(padding_30dp, 0, padding_30dp, 0);
				modalityPromptLabel.setText("Modality");
			}
			else {
				ArrayAdapter<CharSequence> modalityAdapter = ArrayAdapter.createFromResource(context, R.array.modality_array,
						android.R.layout.simple_spinner_item);
				modalityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
				if (context.getString(R.string.app_name).equals("Example Clinic")) {
					modalitySpinner.getSelectedView().setEnabled(false);
					modalitySpinner.setEnabled(false);
				} else {
					modalitySpinner.getSelectedView().setEnabled(true);
					modalitySpinner.setEnabled(true);
				}
				modalitySpinner.setClickable(true);
				modalitySpinner.setAdapter(modalityAdapter);
				modalitySpinner.setPrompt("Modality");
				
				modalityPromptLabel.setPadding(padding_30dp, 0, padding_30dp, 0);
				modalityPromptLabel.setText("Modality");
			}
			// Cleared after every change of search type, so a modality picked under one type is
			// not sent under another until the modality spinner reports a new pick.
			modalityValue = "";
		}

		public void onNothingSelected(AdapterView parent) {
		}
	}

	// updates the date in the custom date Dialog
	private void updateDisplay(Button dateDisplay, int year, int month, int day) {
		// Used only as the parse-failure fallback. It builds unpadded day/month/year text, so year
		// 2020, month 2 and day 5 give "5/3/2020".
		dateDisplay.setText(new StringBuilder()
		// Month is 0 based so add 1
				.append(day).append("/").append(month + 1).append("/").append(year).append(""));
	}

	// updates the date in the custom date Dialog
	private void updateDisplay(Button dateDisplay, String dateString) {
		// Shows a date string that the caller has already formatted.
		dateDisplay.setText(dateString);
	}

	/**
	 * Takes a snapshot of the whole form into a new criteria object for page 1. It must run on the
	 * UI thread because it reads views, and searchTypeValue must already be set.
	 */
	private StudySearchCriteriaMO getSearchCriteria() {
		StudySearchCriteriaMO searchCr = new StudySearchCriteriaMO();

		searchCr.setPatientId(patientId.getText().toString());
		searchCr.setPatientName(patientName.getText().toString());

		searchCr.setStudyId("");
		searchCr.setDateRange("");
		searchCr.setFromDate(fromDateSelected);
		searchCr.setToDate(toDateSelected);
		searchCr.setModality(modalityValue);

		searchCr.setCurrentPage(1);

		// The lookup radio decides whether the search type is "LOOKUP" with the patient's names,
		// date of birth and sex, or "SEARCH" with those fields blank.
		if (lookUpRadBtn.isChecked()) {
			searchCr.setPatientFirstName(firstName.getText().toString());
			searchCr.setPatientLastName(lastName.getText().toString());
			searchCr.setPatientDOB(dateOfBirth);
			if (maleRadBtn.isChecked())
				searchCr.setPatientSex("M");
			else
				searchCr.setPatientSex("F");
			searchCr.setSearchType("LOOKUP");
		} else { // Set these fields to blank in case of normal search
			searchCr.setPatientFirstName("");
			searchCr.setPatientLastName("");
			searchCr.setPatientDOB("");
			searchCr.setPatientSex("");
			searchCr.setSearchType("SEARCH");
		}
		
		// These null checks fall back to empty strings when the views were not found.
		searchCr.setAccNoOrName((accNo==null) ? "" : accNo.getText().toString());
		searchCr.setTestName((testName==null) ? "" : testName.getText().toString());

		searchCr.setTestStatus((testStatusValue==null) ? "" : testStatusValue);
		
		if(getString(R.string.app_name).equals("Example Clinicsss")){
			searchCr.setAccType("LABS ONLY");
		} else {
			searchCr.setAccType("DEFAULT");
		}

		// String.hashCode is deterministic, so every criteria object gets the same persistence
		// key.
		searchCr.setPersistenceKey("CURRENT_SEARCH_CRITERIA".hashCode());
		
		// For any other combination no type is set. reportTypeValue must be non-null when the type
		// is "Reports".
		if (searchTypeValue.equalsIgnoreCase("Image Studies")) {
			searchCr.setMedicalObjectType(MedicalMobileObjectType.IMAGE_STUDY);
		} else if (searchTypeValue.equalsIgnoreCase("All")) {
			searchCr.setMedicalObjectType(MedicalMobileObjectType.STUDY_AND_REPORT);
		} else if (searchTypeValue.equalsIgnoreCase("Reports") && reportTypeValue.equalsIgnoreCase("Radiology Report")) {
			searchCr.setMedicalObjectType(MedicalMobileObjectType.RAD_REPORT);
		} else if (searchTypeValue.equalsIgnoreCase("Reports") && reportTypeValue.equalsIgnoreCase("Lab Report")) {
			searchCr.setMedicalObjectType(MedicalMobileObjectType.LAB_REPORT);
		} else if (searchTypeValue.equalsIgnoreCase("Reports") && reportTypeValue.equalsIgnoreCase("All")) {
			searchCr.setMedicalObjectType(MedicalMobileObjectType.MEDICAL_REPORT);
		}
		

		return searchCr;

	}

	/**
	 * Maps each picker ID to a DatePickerDialog with its listener, and returns null for any other
	 * ID. Managed dialogs are created once per ID and then reused, so each picker opens on today's
	 * date only the first time.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case FROM_DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mFromDateSetListener, mYear, mMonth, mDay);
			break;
		case TO_DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mToDateSetListener, mYear, mMonth, mDay);
			break;
		case DOB_DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, dobDateSetListener, mYear, mMonth, mDay);
			break;
		}
		return dialog;
	}
	
	/**
	 * Inflates the search screen's menu and returns true so the menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.search_screen_menu, menu);
		return true;
	}

	/**
	 * Home opens the home screen and finishes this one, while MyBox opens its list and keeps this
	 * screen on the back stack. Any other item, or an exception while starting either screen,
	 * returns false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if(item.getItemId() == R.id.miHome) {
			try {
				Intent mIntent = new Intent(this, Home.class);
				startActivity(mIntent);
				finish();
				return handled;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else if(item.getItemId() == R.id.miMyBox) {
			try {
				Intent mIntent = new Intent(this, MyBoxListView.class);
				startActivity(mIntent);
				return handled;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return false;
	}
	
}
