/*
 * Builds a small form as list rows for either faxing or e-mailing an order or study, and sends it
 * to the server when the Send row is tapped. getCount and getView pick the rows by position. For
 * FAX the rows are country code, fax number, an image row and Send. For SHARE they are recipient,
 * six-digit PIN, validity radio group, message and Send. getView keeps the input views it inflates
 * in fields, and the Send handler reads them later, so the Send row relies on the earlier rows
 * having been built. Each send method builds a query URL from SettingManager settings and the
 * user's credentials, calls JSONManager on a new thread, and reports the result through the shared
 * alertDialog, shown on the UI thread of the ShareReportView host.
 */
package com.ralvetro.base.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvetro.base.R;
import com.ralvetro.base.ShareReportView;
import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.SettingManager;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareReportListAdapter extends BaseAdapter {
	/**
	 * Input of the second row: the fax number for FAX or the secret PIN for SHARE; the Send
	 * handler reads it as pinText.
	 */
	private EditText			pinEditText;
	/**
	 * Validity radio-group row for SHARE, set when position 2 is built; the Send handler finds the
	 * checked button inside it.
	 */
	private LinearLayout		radioItemLayout;
	/**
	 * Input of the first row: the country code for FAX or the recipient address for SHARE; the
	 * Send handler reads it as toText.
	 */
	private EditText			toEditText;
	/**
	 * Message input, set only for SHARE at position 3; its text is URL-encoded before it is passed
	 * to a send method.
	 */
	private EditText			msgEditText;
	/**
	 * Checked validity button id; the Send handler reads it again from the radio group before
	 * sending.
	 */
	private int					selectedId;
	private RadioButton			firstRadBtn;
	private RadioButton			secondRadBtn;
	private RadioButton			thirdRadBtn;
	/**
	 * Written by a send method just before it starts its thread, and read by that thread; a later
	 * send replaces it.
	 */
	private String				postURL;
	/**
	 * Identifier placed in the URL as studyId, orderId, studyIuid or hisOrder, depending on the
	 * action and shareType.
	 */
	private String				orderId;
	/**
	 * Static, so every instance shares it; initializeQuantity replaces it with a fresh array.
	 */
	public static String[]		quantity;
	private String				validityStr;
	/**
	 * Shown before a request starts; the worker thread dismisses it on success, on error and on
	 * exception.
	 */
	private ProgressDialog		dialog;
	/**
	 * Recreated on every getView call, so the Send handler and worker threads use the dialog from
	 * the most recently built row.
	 */
	private AlertDialog			alertDialog;
	/**
	 * Chooses the endpoint, compared ignoring case: RAD_REPORT or REPORT for fax, REPORT or STUDY
	 * for share.
	 */
	private String				shareType;
	/**
	 * FAX or SHARE, compared ignoring case; it decides both the row count and the content of each
	 * row.
	 */
	private String				actionName;
	/** Context the rows are inflated with and dialogs are shown in */
	private Context				context;
	int							color_blue		= Color.BLUE;
	int							color_gray		= Color.GRAY;
	int							color_black		= Color.BLACK;
	/**
	 * Whenever the selection changes, copies the checked button id into selectedId.
	 */
	RadioGroup.OnCheckedChangeListener	validityRadOnCheckListener	= new RadioGroup.OnCheckedChangeListener() {
																		public void onCheckedChanged(RadioGroup group, int checkedId) {
																			group.check(checkedId);
																			selectedId = group.getCheckedRadioButtonId();
																		}
																	};

	// OnClickListener while clicking on radio button
	View.OnClickListener								validityRadOnClickListener	= new View.OnClickListener() {

		public void onClick(View v) {
		}
	};

	/**
	 * Only stores the host context and the request parameters; no view is inflated until getView
	 * runs.
	 */
	public ShareReportListAdapter(Context context, String reportOrderId, String shareType, String action) {
		this.context = context;
		this.orderId = reportOrderId;
		this.shareType = shareType;
		this.actionName = action;
	}

	/**
	 * Resets the shared array to five empty strings, so entries read later are never null.
	 */
	public static void initializeQuantity() {
		int listSize = 5;
		quantity = new String[listSize];
		for (int index = 0; index < listSize; index++) {
			quantity[index] = "";
		}
	}

	@Override
	public int getCount() {
		// One row by default, four for FAX (code, number, image, Send) and five for SHARE (to,
		// PIN, validity, message, Send).
		int count = 1;
		if (actionName.equalsIgnoreCase("FAX")) {
			count = 4;
		}
		else if (actionName.equalsIgnoreCase("SHARE")) {
			count = 5;
		}
		return count;
	}

	/**
	 * Rows carry no data objects, so the item and id are fixed placeholders.
	 */
	@Override
	public Object getItem(int arg0) {
		return "";
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Ignores rowView and inflates a new row on every call. Each call overwrites the field that
	 * points at that position's input, so the Send handler always reads the views built last.
	 */
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		LinearLayout layout = null;

		alertDialog = new AlertDialog.Builder(this.context).create();
		try {
			// share_report supplies the label and text field used by the plain rows; position 2
			// swaps in another layout and returns early.
			layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.share_report, parent, false);
			layout.setBackgroundResource(R.xml.mybox_row);

			TextView textVal = (TextView) layout.findViewById(R.id.LabelText);
			EditText inputText = (EditText) layout.findViewById(R.id.fieldText);

			LinearLayout.LayoutParams radioLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			if (position == 0) {
				if (actionName.equalsIgnoreCase("FAX")) {
					textVal.setText("Country Code :");
					// Pre-filled with +1; the plus sign is stripped before sending.
					inputText.setText("+1");
					inputText.setTag(position + "");
					toEditText = inputText;
					toEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
				else if (actionName.equalsIgnoreCase("SHARE")) {
					textVal.setText("To :");
					inputText.setHint(R.string.hint_report_to);
					inputText.setTag(position + "");
					toEditText = inputText;
					toEditText.setText(inputText.getText());
				}
				toEditText.setTextColor(color_blue);
			}
			else if (position == 1) {
				if (actionName.equalsIgnoreCase("FAX")) {
					textVal.setText("Fax Number :");
					inputText.setTag(position + "");
					pinEditText = inputText;
					pinEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
				else if (actionName.equalsIgnoreCase("SHARE")) {
					textVal.setText(("Secret Pin (6 digits):"));
					inputText.setHint(R.string.hint_report_secretPin);
					inputText.setTag(position + "");
					pinEditText = inputText;
					pinEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
					// Masks the PIN while it is typed; the numeric input type keeps the entry to
					// digits.
					pinEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

				}
				pinEditText.setTextColor(color_blue);
			}
			else if (position == 2) {
				if (actionName.equalsIgnoreCase("FAX")) {// Fax Option
					// Returned at once, so the label and field setup below never touches this
					// image row.
					layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.fax_image_row, parent, false);
					layout.setBackgroundResource(R.xml.mybox_row);
					return layout;
				}
				else if (actionName.equalsIgnoreCase("SHARE")) { // Share option
					// Kept in a field because the Send handler looks up the checked validity
					// button inside this layout.
					radioItemLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.share_report_radio_row, parent, false);
					radioItemLayout.setBackgroundResource(R.xml.mybox_row);
					return radioItemLayout;
				}
			}
			else if (position == 3) {
				if (actionName.equalsIgnoreCase("FAX")) {
					// For FAX the Send button sits at position 3, since the list has only four
					// rows.
					drawSendButtonCell(textVal, inputText, layout);
				}
				else if (actionName.equalsIgnoreCase("SHARE")) {// Share

					textVal.setVisibility(View.GONE);
					inputText.setTag(position + "");
					msgEditText = inputText;
					ViewGroup.LayoutParams msg_layoutParam = msgEditText.getLayoutParams();
					// Fixed pixel heights give the message room for several lines: 200 for the
					// field and 300 for the whole row.
					msg_layoutParam.height = 200;
					ViewGroup.LayoutParams layoutParam = layout.getLayoutParams();
					layoutParam.height = 300;
					msgEditText.setTextColor(color_blue);
				}
			}
			else if (position == 4) {
				drawSendButtonCell(textVal, inputText, layout);
			}

		}
		catch (Exception e) {
			// A failure while building a row is printed, and whatever layout was reached is still
			// returned.
			e.printStackTrace();
		}
		return layout;
	}

	/**
	 * Hides the row's label and field, then adds a centered button 200 pixels wide. Its click
	 * handler checks the inputs held in the fields and starts the request that matches the action
	 * and shareType.
	 */
	private void drawSendButtonCell(TextView textVal, EditText inputText, LinearLayout layout) {
		textVal.setVisibility(View.GONE);
		inputText.setVisibility(View.GONE);
		Button sendButton = new Button(context);
		sendButton.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		sendButton.setText("Send");
		sendButton.getLayoutParams().width = 200;
		sendButton.setId(7);
		sendButton.setGravity(Gravity.CENTER);
		layout.setGravity(Gravity.CENTER);
		layout.addView(sendButton);
		// Send Button Click Listener
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try {
					String toText = toEditText.getText().toString();
					String pinText = pinEditText.getText().toString();
					// Joined with a space, so for FAX the number becomes country code followed by
					// fax number once the separators are removed.
					String completeStr = toText + " " + pinText;

					if (actionName.equalsIgnoreCase("FAX")) {
						// Removes plus signs, dashes and spaces: "+1" and "555-123-4567" give
						// "15551234567".
						completeStr = completeStr.replace("+", "").replace("-", "").replace(" ", "");
						// Each failed check shows the shared alert and returns without a request;
						// the first failing check wins.
						if (toText.length() < 1) {
							alertDialog.setTitle("Error!");
							alertDialog.setMessage("Please enter a valid Country code.");
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									alertDialog.dismiss();
								}
							});
							alertDialog.show();
						}
						else if (pinText.length() < 10) {
							alertDialog.setTitle("Error!");
							alertDialog.setMessage("Please enter a valid Fax number.");
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									alertDialog.dismiss();
								}
							});
							alertDialog.show();
						}
						else {
							dialog = ProgressDialog.show(context, "", "Loading...", true);
							sendFaxRequest(completeStr);
						}
					}
					else if (actionName.equalsIgnoreCase("SHARE")) {

						// The address must match isEmailValid; an empty field fails, because the
						// pattern needs at least one character before the @.
						if (toText != null && (!isEmailValid(toText))) {
							alertDialog.setTitle("Error!");
							alertDialog.setMessage("Please provide a valid E-mail address.");
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									alertDialog.dismiss();
								}
							});
							alertDialog.show();
						}
						else {
							System.out.println("PinText length:" + pinText.length());
							// Only the length is checked here; "12345" or "1234567" is rejected,
							// and any six typed characters pass.
							if (pinText == null || pinText.equalsIgnoreCase("") || pinText.length() != 6) {
								alertDialog.setTitle("Error!");
								alertDialog.setMessage("Please provide six digit numeric Pin.");
								alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										alertDialog.dismiss();
									}
								});
								alertDialog.show();
							}
							else {
								// The progress dialog opens before the validity lookup, and a send
								// method later dismisses it from its thread.
								dialog = ProgressDialog.show(context, "", "Loading...", true);
								selectedId = ((RadioGroup) radioItemLayout.findViewById(R.id.segmentedRadioGroup)).getCheckedRadioButtonId();
								final RadioButton radioSelButton = (RadioButton) radioItemLayout.findViewById(selectedId);
								// The checked button's label text is sent as the validity value.
								String validityText = radioSelButton.getText().toString();
								// Encoded once here, and the send methods append it without
								// encoding it again, whereas they encode the address and validity
								// themselves.
								String encodedText = URLEncoder.encode(msgEditText.getText().toString(), "utf-8");
								System.out.println("To -- >" + toText);
								System.out.println("Validity Selected -->" + validityText);
								// Only REPORT and STUDY lead to a share request.
								if (shareType.equalsIgnoreCase("REPORT")) {
									sendShareReportRequest(toText, pinText, validityText, encodedText);
								}
								else if (shareType.equalsIgnoreCase("STUDY")) {
									sendShareStudyRequest(toText, pinText, validityText, encodedText);
								}
							}
						}
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		});
	}

	/**
	 * Builds the fax URL from the settings and the stripped number, then queries the server on a
	 * new thread. The reply counts as success when its text contains "Success".
	 */
	private void sendFaxRequest(final String phoneNumber) {
		try {
			SettingManager settingManager = SettingManager.getInstance();
			SettingMO setMO = settingManager.getSettings();
			UserMO userMO = SettingManager.getInstance().getUserMO();
			// The scheme follows the HTTPS setting, and the server IP and port come from the same
			// SettingMO.
			boolean useHTTPS = setMO.isUseHTTPS();
			String httpStr = "https://";
			if (!useHTTPS) {
				httpStr = "http://";
			}

			// RAD_REPORT sends the id as studyId to getRadiologyReport; REPORT sends it as orderId
			// to getLabReport. The password is URL-encoded, while the user name and number are
			// appended as they are.
			if (shareType.equalsIgnoreCase("RAD_REPORT"))
				postURL = httpStr + setMO.getServerIP() + ":" + setMO.getServerPort() + "/connectwebapp/api" + "/getRadiologyReport?studyId=" + orderId + "&faxNumber=" + phoneNumber + "&viewType=Fax" + "&username=" + userMO.getUserName() + "&password=" + URLEncoder.encode(userMO.getPassword(), "UTF-8");
			else if (shareType.equalsIgnoreCase("REPORT")) {
				postURL = httpStr + setMO.getServerIP() + ":" + setMO.getServerPort() + "/connectwebapp/api" + "/getLabReport?orderId=" + orderId + "&faxNumber=" + phoneNumber + "&viewType=Fax" + "&username=" + userMO.getUserName() + "&password=" + URLEncoder.encode(userMO.getPassword(), "UTF-8");
			}

			// Runs the network call off the UI thread. Each outcome dismisses the progress dialog,
			// fills in alertDialog and posts only its show() to the UI thread, which requires
			// context to be a ShareReportView.
			Thread FaxThread = new Thread() {
				public void run() {
					try {
						System.out.println("Sending Fax request");
						JSONManager jsonManager = JSONManager.getInstance();
						String respStr = jsonManager.getShareReport(postURL);

						System.out.println("Response of Fax Report -->" + respStr);
						// Success is a substring test on the reply, so any reply containing
						// "Success" anywhere counts.
						if (respStr.contains("Success")) {
							dialog.dismiss();
							alertDialog.setTitle("Success!");
							alertDialog.setMessage("Fax transmitted successfully.");
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									alertDialog.dismiss();
								}
							});

							ShareReportView activity = (ShareReportView) context;
							activity.runOnUiThread(new Runnable() {
								public void run() {
									alertDialog.show();
								}
							});
						}
						else {
							dialog.dismiss();
							alertDialog.setTitle("Error!");
							alertDialog.setMessage("Error transmitting fax.\nPlease verify information provided and try again.");
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									alertDialog.dismiss();
								}
							});

							final ShareReportView activity = (ShareReportView) context;
							activity.runOnUiThread(new Runnable() {
								public void run() {
									alertDialog.show();
								}
							});
						}
					}
					catch (Exception ex) {
						ex.printStackTrace();
						System.out.println("Exception Occur during Sending Fax Report");

						dialog.dismiss();
						alertDialog.setTitle("Unexpected Error!");
						alertDialog.setMessage("Unexpected error in sending fax. Please try again.");
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();
							}
						});

						final ShareReportView activity = (ShareReportView) context;
						activity.runOnUiThread(new Runnable() {
							public void run() {
								alertDialog.show();
							}
						});
					}
				}
			};
			FaxThread.start();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Follows the same flow as sendFaxRequest, but calls createConversation with the id as
	 * studyIuid and adds the recipient, PIN, validity and the message that arrives already
	 * encoded.
	 */
	private void sendShareStudyRequest(final String emailId, final String pinNumber, final String validity, final String encodedInputText) {
		try {
			SettingManager settingManager = SettingManager.getInstance();
			SettingMO setMO = settingManager.getSettings();
			UserMO userMO = SettingManager.getInstance().getUserMO();

			boolean useHTTPS = setMO.isUseHTTPS();
			String httpStr = "https://";
			if (!useHTTPS) {
				httpStr = "http://";
			}

			// URLEncoder turns spaces into plus signs, so a validity label such as "1 Week" is
			// sent as "1+Week".
			postURL = httpStr + setMO.getServerIP() + ":" + setMO.getServerPort() + "/connectwebapp/api" + "/createConversation?studyIuid=" + orderId + "&adhocEmails=" + URLEncoder.encode(emailId, "utf-8") + "&adhocPin=" + pinNumber + "&adhocValidFor=" + URLEncoder.encode(validity, "utf-8") + "&message=" + encodedInputText + "&username=" + userMO.getUserName() + "&password=" + URLEncoder.encode(userMO.getPassword(), "UTF-8");

			Thread ShareStudyThread = new Thread() {
				public void run() {
					try {
						System.out.println("Sharing Study request");
						JSONManager jsonManager = JSONManager.getInstance();
						String respStr = jsonManager.getShareReport(postURL);

						System.out.println("Response of Sharing Study -->" + respStr);
						// The reply is judged only by whether it contains "Success"; any other
						// reply shows the error dialog.
						if (respStr.contains("Success")) {

							dialog.dismiss();
							alertDialog.setTitle("Success!");
							alertDialog.setMessage("Study shared successfully.");
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									alertDialog.dismiss();
								}
							});

							ShareReportView activity = (ShareReportView) context;
							activity.runOnUiThread(new Runnable() {
								public void run() {
									alertDialog.show();
								}
							});

						}
						else {
							dialog.dismiss();
							alertDialog.setTitle("Error!");
							alertDialog.setMessage("Error in sharing report. Please try again.");
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									alertDialog.dismiss();
								}
							});

							final ShareReportView activity = (ShareReportView) context;
							activity.runOnUiThread(new Runnable() {
								public void run() {
									alertDialog.show();
								}
							});
						}
					}
					catch (Exception e) {
						e.printStackTrace();
						System.out.println("Exception Occur during Sharing Report");

						dialog.dismiss();
						alertDialog.setTitle("Unexpected Error!");
						alertDialog.setMessage("Unexpected error in sharing report. Please try again.");
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();
							}
						});

						final ShareReportView activity = (ShareReportView) context;
						activity.runOnUiThread(new Runnable() {
							public void run() {
								alertDialog.show();
							}
						});
					}
				}
			};

			ShareStudyThread.start();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same as sendShareStudyRequest except that the id goes in hisOrder and the messages refer to
	 * a report.
	 */
	private void sendShareReportRequest(final String emailId, final String pinNumber, final String validity, final String encodedInputText) {
		try {
			SettingManager settingManager = SettingManager.getInstance();
			SettingMO setMO = settingManager.getSettings();
			UserMO userMO = SettingManager.getInstance().getUserMO();

			boolean useHTTPS = setMO.isUseHTTPS();
			String httpStr = "https://";
			if (!useHTTPS) {
				httpStr = "http://";
			}

			// Takes the same parameters as the study share, with only the id parameter name
			// changed.
			postURL = httpStr + setMO.getServerIP() + ":" + setMO.getServerPort() + "/connectwebapp/api" + "/createConversation?hisOrder=" + orderId + "&adhocEmails=" + URLEncoder.encode(emailId, "utf-8") + "&adhocPin=" + pinNumber + "&adhocValidFor=" + URLEncoder.encode(validity, "utf-8") + "&message=" + encodedInputText + "&username=" + userMO.getUserName() + "&password=" + URLEncoder.encode(userMO.getPassword(), "UTF-8");

			Thread ShareReportThread = new Thread() {
				public void run() {
					try {
						System.out.println("Sharing Report request");
						JSONManager jsonManager = JSONManager.getInstance();
						String respStr = jsonManager.getShareReport(postURL);

						System.out.println("Response of Sharing Report -->" + respStr);

						// As with the other requests, the reply counts as success only when it
						// contains "Success".
						if (respStr.contains("Success")) {

							dialog.dismiss();
							alertDialog.setTitle("Success!");
							alertDialog.setMessage("Report shared successfully.");
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									alertDialog.dismiss();
								}
							});

							ShareReportView activity = (ShareReportView) context;
							activity.runOnUiThread(new Runnable() {
								public void run() {
									alertDialog.show();
								}
							});
						}
						else {
							dialog.dismiss();
							alertDialog.setTitle("Error");
							alertDialog.setMessage("Error in sharing report. Please try again.");
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									alertDialog.dismiss();
								}
							});

							final ShareReportView activity = (ShareReportView) context;
							activity.runOnUiThread(new Runnable() {
								public void run() {
									alertDialog.show();
								}
							});
						}
					}
					catch (Exception e) {
						e.printStackTrace();
						System.out.println("Exception Occur during Sharing Report");

						dialog.dismiss();
						alertDialog.setTitle("Unexpected Error!");
						alertDialog.setMessage("Unexpected error in sharing report. Please try again.");
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();
							}
						});

						final ShareReportView activity = (ShareReportView) context;
						activity.runOnUiThread(new Runnable() {
							public void run() {
								alertDialog.show();
							}
						});
					}
				}
			};
			ShareReportThread.start();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static boolean isEmailValid(String email) {
		boolean isValid = false;

		String expression = "^[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}$";
		CharSequence inputStr = email;

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}
}
