/*
 * Talks to a medical imaging and report server by building GET URLs, sending them through
 * executeHttpGet, and turning the JSON or HTML replies into user, study, series, report and
 * conversation objects. Most public methods follow one path: a private URL builder adds the stored
 * user name and URL-encoded password, one blocking HTTP call runs, the raw text is checked for
 * markers such as "Invalid Login", and then the reply is parsed with the getString/getInt helpers,
 * which strip surrounding brackets. Parsed studies, series, reports, configuration and search
 * results are written through DBAdapter. Earlier saved rows are read back by persistence key, so
 * stored image keys and activation flags carry over to the new objects. One shared instance holds
 * the database helper and the conversation ID used by the mark-as-read thread. Most builders need
 * a user already stored in SettingManager, so authenticateUser normally runs first.
 */
package com.ralvetro.base.platform;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.ralvetro.base.MyApplication;
import com.ralvetro.base.beans.MedicalMobileObjectType;
import com.ralvetro.base.beans.SearchResultsBean;
import com.ralvetro.base.constants.ConnectionConstants;
import com.ralvetro.base.medO.ImageSeriesMedO;
import com.ralvetro.base.medO.ImageStudyMedO;
import com.ralvetro.base.medO.LabReportMedO;
import com.ralvetro.base.medO.LabReportParamMedO;
import com.ralvetro.base.medO.LabTestGroupMedO;
import com.ralvetro.base.medO.MedicalObject;
import com.ralvetro.base.medO.ReportHTMLResponse;
import com.ralvetro.base.mmo.ImageMMO;
import com.ralvetro.base.mo.ConfigurationMO;
import com.ralvetro.base.mo.ConversationMO;
import com.ralvetro.base.mo.MessageActivityMO;
import com.ralvetro.base.mo.StudySearchCriteriaMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.utils.AndroidUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outcomes are mostly returned as marker strings such as "TRUE", "FALSE", "LOGOUT", "SUCCESS",
 * "ZERO" or "NULL", not as exceptions, and callers branch on those exact texts.
 */
public class JSONManager {

	/**
	 * The single instance. It is created on the first getInstance call and every later call
	 * returns it.
	 */
	private static JSONManager manager;
	private UserMO userMO;
	String authenticationResponse = "";
	/**
	 * Database helper shared by the parsing methods. authenticateUser, getLabReport, getRadReport
	 * and getStudy assign it directly, while other methods fill it from the application context
	 * only when it is still null.
	 */
	private DBAdapter mHelper;
	/**
	 * Conversation ID handed to the mark-as-read thread. The thread reads this field when it runs,
	 * not when it is started, so the ID it sends is whatever the field holds at that moment.
	 */
	String selectedConvId;
	private String deviceToken;

	/**
	 * @return the deviceToken
	 */
	public String getDeviceToken() {
		return deviceToken;
	}

	/**
	 * @param deviceToken the deviceToken to set
	 */
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	/**
	 * Creates the instance lazily on first use. The protected constructor means code outside this
	 * package and its subclasses cannot make a second instance.
	 */
	public static JSONManager getInstance() {
		if (manager == null) {
			manager = new JSONManager();
		}
		return manager;
	}

	protected JSONManager() {
		// Exists only to defeat instantiation.
	}

	/**
	 * Reads the logged-in user from SettingManager on every call and rethrows any failure after
	 * printing it. Each URL builder that adds credentials calls this, usually twice, so all of
	 * them fail with the same exception when no user is stored.
	 */
	public UserMO getUser() throws Exception {
		try {
			return SettingManager.getInstance().getUserMO();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Uploading goes through GCM registration. When the device already holds a registration ID the
	 * token is sent at once; otherwise only a registration request is started here.
	 */
	public void uploadDeviceToken(Context context) {

		registerWithGCM(context);

	}

	/**
	 * Sends the push token with the OS release and the device model, both URL-encoded, so a model
	 * name containing a space reaches the server with a plus sign in its place. The device type
	 * becomes "Android:" followed by that encoded model. Every failure is printed and swallowed,
	 * so callers get no signal.
	 */
	public void uploadAndroidDeviceToken(String token, String username,
			String password) {
		try {
			String Str = null, JSONString = null;

			String osType = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
			String deviceType = "Android:"
					+ URLEncoder.encode(Build.MODEL, "UTF-8");
			String appVersion = "5.31";

			Str = uploadToken(token, username, password, osType, deviceType,
					appVersion);
			// The reply is only printed. The upload counts as done whatever the server answers,
			// and a null reply is printed as the text null.
			JSONString = executeHttpGet(Str);

			System.out.println("Resp of upload Device TOken" + JSONString);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	// JSONParsing of updateUserAgreementStatus
	public boolean updateUserAgreementStatus() throws Exception {
		String Str = null, JSONString = null;
		Boolean userAgreementUpdated = false;
		try {
			JSONObject successObj = null;
			JSONObject eachSuccessObj = null;
			JSONArray successObjArray = null;

			// getUser throws when no user is stored, and the catch below turns that into a false
			// result instead of passing it on.
			Str = updateUserAgreementStatusURL(getUser().getUserAgreementID());

			JSONString = executeHttpGet(Str);

			if (JSONString != null) {
				successObj = new JSONObject(JSONString);

				successObjArray = successObj.getJSONArray("success");
				// Only the first success entry is checked
				if (successObjArray.length() > 0) {
					eachSuccessObj = successObjArray.getJSONObject(0);
					// The code is compared as text. getString coerces a numeric 0 in the JSON to
					// "0", so both forms match.
					if (eachSuccessObj.getString("code").equals("0")) {
						userAgreementUpdated = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return userAgreementUpdated;
	}

	// JSONParsing of acceptedUserAgreement
	public boolean sendUserAgreementStatusForLookupEtc(String acceptedStatus, String forPatientLookup, String forShowAllRecords) throws Exception {
		String Str = null, JSONString = null;
		boolean userAgreementUpdated = false;
		try {
			JSONObject successObj = null;
			JSONObject eachSuccessObj = null;
			JSONArray successObjArray = null;

			Str = acceptedUserAgreementURL(acceptedStatus, forPatientLookup, forShowAllRecords);

			JSONString = executeHttpGet(Str);

			if (JSONString != null) {
				successObj = new JSONObject(JSONString);

				successObjArray = successObj.getJSONArray("success");
				// Only the first success entry is checked
				if (successObjArray.length() > 0) {
					eachSuccessObj = successObjArray.getJSONObject(0);
					if (eachSuccessObj.getString("code").equals("0")) {
						userAgreementUpdated = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return userAgreementUpdated;
	}

	/**
	 * GCMRegistrar's checks run first. They throw when the device or the manifest cannot use GCM,
	 * and that exception leaves this method before any registration ID is read.
	 */
	private void registerWithGCM(Context context) {
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);
		final String regId = GCMRegistrar.getRegistrationId(context);
		// GCMRegistrar reports an unregistered device with an empty ID. register only starts the
		// request, so no token is uploaded on this path.
		if (regId.equals("")) {

			GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");

		} else {
			System.out.println("Already registered, regId:" + regId);
			// Device is already registered on GCM, upload the token to our server.
			Log.v("Registration", "Already registered, regId: " + regId);

			try {
				// Credentials come from the stored user, so a user must already be saved in
				// SettingManager. Any failure here is printed, and the method still finishes
				// normally.
				UserMO userMO = SettingManager.getInstance().getUserMO();
				uploadAndroidDeviceToken(regId, userMO.getUserName(),
						userMO.getPassword());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		System.out.println("regId --->" + regId);

	}

	// JSONParsing of Authentication
	public UserMO authenticateUser(String userName, String password) throws Exception{
		String Str = null, JSONString = null;

		UserMO user = null;
		JSONObject respObj = null;
		JSONArray userObjArray = null;
		JSONObject userObj = null;
		JSONArray errorObjArray = null;
		JSONObject configObj = null;

		JSONArray configObjArray = null;
		JSONArray helpDeskObjArray = null;

		String osType = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
		// In the login URL the device type is "Android" joined directly to the encoded model, with
		// no separator.
		String deviceType = "Android" + URLEncoder.encode(Build.MODEL, "UTF-8");
		String appVersion = "5.31";
		Str = getUserDetails(userName, password, osType, deviceType, appVersion);
		JSONString = executeHttpGet(Str);

		// A null reply means the request failed or had no body. The log entry is written before
		// the exception, so the app log records the failed attempt.
		if (JSONString == null) {
			LogManager.getInstance().writeToLog("Not authenticated as null str or not pulsating");
			throw new Exception("Null Response");
		}
		respObj = new JSONObject(JSONString);

		// check if its a successful response

		try {
			// getJSONArray throws when the key is missing, and that is the normal case for a
			// successful login. The catch only prints, so errorObjArray stays null.
			errorObjArray = respObj.getJSONArray("error");
		} catch (JSONException e1) {
			System.out.println("In getUserDetails JSON Response - Exception - " + e1.getMessage());
		}
		// Any "error" array rejects the login, even an empty one.
		if (errorObjArray != null) {
			throw new Exception("Invalid Login");
		}

		// Only the first entry of "user" and of "config" is used. An empty array throws here and
		// the login fails.
		userObjArray = respObj.getJSONArray("user");
		userObj = userObjArray.getJSONObject(0);
		configObjArray = respObj.getJSONArray("config");
		configObj = configObjArray.getJSONObject(0);

		if (userObj == null) {
			user = null;
		} else {
			user = new UserMO();
			user.setFirstName(getString(userObj, "name"));
			// Password and user name are taken from the arguments, not from the reply. The stored
			// user can then rebuild authenticated URLs later.
			user.setPassword(password);
			user.setUserName(userName);
			user.setRoles(getString(userObj, "roles"));
			user.setOsType(osType);
			user.setDeviceType(deviceType);
			user.setAppVersion(appVersion);

			
			user.setShowUserAgreement(getString(userObj, "showUserAgreement"));
			user.setUserAgreementText(getString(userObj, "userAgreementText"));
			user.setUserAgreementID(getString(userObj, "userAgreementId"));
			
			
			// getString already catches a missing key and returns null, so these two fields simply
			// become null when the reply lacks them.
			try {
				user.setViewFullReportEmailStatus(getString(userObj, "activationEmailStatus"));
				user.setViewFullReportEmailID(getString(userObj, "email"));
			}
			catch (Exception e) {
				e.printStackTrace();
				System.out.println("Exception when extracting 'View Full Report' feature parameters - " + e);
			}
			
			// senderId is read from the top level of the reply, not from the user object. A fixed
			// default is used when it is absent.
			if(respObj.has("senderId")){
				user.setSenderId(getString(respObj, "senderId"));
			}else{
				 user.setSenderId("YOUR_DEFAULT_GCM_SENDER_ID");
			}

			// Only Y, in any case, gives "Y". Any other value and a missing key both give "N".
			if (userObj.has("passwordNeedsToBeChanged")) {
				if (getString(userObj, "passwordNeedsToBeChanged").equalsIgnoreCase("Y")) {
					System.out.println("Password Needs To be changed called.");
					user.setPasswordNeedToBeChanged("Y");
				}
				else {
					user.setPasswordNeedToBeChanged("N");
				}
			}
			else {
				user.setPasswordNeedToBeChanged("N");
			}

			// Get HelpDesk List from JSON Response
			LinkedHashMap<String, String> helpDeskMap = new LinkedHashMap<String, String>();
			// The placeholder entry goes in first. LinkedHashMap keeps insertion order, so it
			// stays ahead of the help desks taken from the reply.
			helpDeskMap.put("Select HelpDesk", "---");
			if (respObj.has("helpDesk")) {
				helpDeskObjArray = respObj.getJSONArray("helpDesk");
				// Only the first helpDesk object is read. Each of its keys becomes a map entry
				// with its string value, in the order the object's key iterator returns them.
				JSONObject helpDeskObj = helpDeskObjArray.getJSONObject(0);

				if(helpDeskObj != null) {
					for(Iterator<String> iterator = helpDeskObj.keys(); iterator.hasNext();) {
					    String key = iterator.next();
					    helpDeskMap.put(key, helpDeskObj.getString(key)); 
					}
				}
			}

			/*
			 * Read Test Statuses from Settings via JSON Response
			 */
			String testStatusString = null;
			// A missing testStatuses is printed and leaves null, and that null is still written
			// into the configuration.
			try {
				testStatusString = configObj.getString("testStatuses");
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			/*
			 * Read View Full Report Feature Values from Settings via JSON Response
			 */
			String enableViewReportAccountActivationFlow = null;
			try {
				enableViewReportAccountActivationFlow = configObj.getString("enableViewReportAccountActivationFlow");
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			// The existing configuration object is changed in place and then saved, so settings
			// not touched here keep their earlier values.
			ConfigurationMO configMO = SettingManager.getInstance().getConfigurationMO();
			configMO.setHelpDeskHashmap(helpDeskMap);
			configMO.setTestStatuses(testStatusString);
			configMO.setEnableViewReportAccountActivationFlow(enableViewReportAccountActivationFlow);


			// This read has no guard of its own. A missing key ends the login with a JSONException
			// before the configuration is saved.
			String isJPGUpdatedFlagRequired = configObj.getString("isJPGUpdatedFlagRequired");

			// Only Y, in any case, turns the flag on. getStudyMedO and getStudySearchResults later
			// read the flag to decide whether a series counts as having images.
			if (isJPGUpdatedFlagRequired != null && isJPGUpdatedFlagRequired.equalsIgnoreCase("Y")) {
				configMO.setJPGUpdatedFlagRequired(true);
			}
			else {
				configMO.setJPGUpdatedFlagRequired(false);
			}
			
			// The helper is kept in the shared field, so later methods that fill the field only
			// when it is null reuse this one.
			mHelper = DBAdapter.getInstance(MyApplication.getAppContext());
			mHelper.createOrUpdateConfigurationMO(configMO);
		}
		return user;

	}

	// JSONParsing of Ping Method

	public boolean checkPingResponse() {
		String ConnectionUrl = null;
		boolean urlIsReachable = false;
		try {

			ConnectionUrl = getConnectionStatusUrl();

			urlIsReachable = getHttpGetStatus(ConnectionUrl);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return urlIsReachable;
	}

	// Log the fact that notification is clicked by user
	public String logNotificationClick(String conversationIds) {

		String Str = null, JSONString = null, notificationClickLogStatus = "FALSE";
		try {
			// check if its a successful response
			JSONObject successObj = null;
			JSONArray successObjArray = null;
			JSONObject eachSuccessObj = null;

			Str = getNotificationClickedAPICallUrl(conversationIds);
			JSONString = executeHttpGet(Str);

			// The login check comes before parsing, so an "Invalid Login" reply that is not JSON
			// never reaches the JSONObject constructor.
			if (JSONString != null && JSONString.contains("Invalid Login")){
				notificationClickLogStatus = "LOGOUT" ;		
			}
			else {
				if (JSONString == null) {
					notificationClickLogStatus = "FALSE" ;
				}
				else {
					successObj = new JSONObject(JSONString);
					successObjArray = successObj.getJSONArray("success");
					// Only the first success entry is checked
					if (successObjArray.length() > 0) {
						eachSuccessObj = successObjArray.getJSONObject(0);
						if (eachSuccessObj.getString("code").equals("0")) {
							notificationClickLogStatus = "TRUE" ;		
						} else {
							notificationClickLogStatus = "FALSE" ;		
						}
						notificationClickLogStatus = "TRUE" ;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			notificationClickLogStatus = "FALSE" ;
		}
		return notificationClickLogStatus;
	}


	/**************** Start of URL Creation Methods ******************/
	public String getLogoutUrl() throws Exception {
		// Builds the logout address from the API base URL alone, without credentials.
		String Url = null;
		Url = ConnectionConstants.getRalveTroConnectApiUrl() + "logout";
		return Url;

	}

	/**
	 * In these builders only the password goes through URLEncoder. User names and other values are
	 * inserted as they are, so characters such as & or a space in them reach the query unchanged.
	 */
	private String getPingUrl() throws Exception {
		String markProcessedServlet = "ping";
		return ConnectionConstants.getRalveTroConnectApiUrl() + markProcessedServlet + "?username=" + getUser().getUserName() + "&password="+ URLEncoder.encode(getUser().getPassword(), "UTF-8");

	}
	/**
	 * Uses the plain connection URL rather than the API URL, so the ping needs no stored user.
	 */
	private String getConnectionStatusUrl() throws Exception {
		return ConnectionConstants.getRalveTroConnectUrl();

	}

	private String getNotificationClickedAPICallUrl(final String conversationIds) throws Exception {
		final String markProcessedServlet = "notificationClickedForConversation";
		// The conversation IDs are placed in the query as given, so the caller must pass them
		// already joined in the form the server expects.
		return ConnectionConstants.getRalveTroConnectApiUrl() + markProcessedServlet + "?convIds=" +conversationIds + "&username="+ getUser().getUserName() + "&password="+ URLEncoder.encode(getUser().getPassword(), "UTF-8");
	}

	private String getMarkProcessedUrl(String activityIds) throws Exception {
		String markProcessedServlet = "markEventsProcessed";
		// The IDs are wrapped in square brackets, so passing "12,15" sends activityIds=[12,15].
		return ConnectionConstants.getRalveTroConnectApiUrl() + markProcessedServlet + "?activityIds=[" + activityIds + "]&username="+ getUser().getUserName() + "&password="+ URLEncoder.encode(getUser().getPassword(), "UTF-8");
	}

	private String getResetPasswordURL(String username) throws Exception {
		String markProcessedServlet = "resetPasswordRequest/createResetPasswordRequest";
		// Uses the non-API base URL and sends only the user name, so it works before anyone has
		// logged in.
		return ConnectionConstants.getRalveTroConnectUrl() + markProcessedServlet + "?username=" + username;
	}

	private String getSendIssueUrl(String helpDesk, String phoneNo, String inputText)throws Exception {
		// The help desk name, phone number and message text are inserted unencoded, in that order,
		// ahead of the credentials.
		return ConnectionConstants.getRalveTroConnectApiUrl()
				+ "saveHelpDeskIssue?helpDeskName=" + helpDesk + "&userNumber="
				+ phoneNo + "&message=" + inputText + "&username="
				+ getUser().getUserName() + "&password="
				+ URLEncoder.encode(getUser().getPassword(), "UTF-8");
	}

	private String getSubmitFeedbackUrl(String mobileStr, String info, String comment, String timeTaken, String staffCourtesy, String reportOnTime)throws Exception {

		return ConnectionConstants.getRalveTroConnectApiUrl()
				+ "sendFeedBack?username=" + getUser().getUserName()
				+ "&password=" + URLEncoder.encode(getUser().getPassword(), "UTF-8") + "&timeTaken="
				+ timeTaken + "&staffCourtesy=" + staffCourtesy
				+ "&reportOnTime=" + reportOnTime + "&sourceInfo=" + info
				+ "&comment=" + comment + "&mobileNo=" + mobileStr;
	}

	/**
	 * Poster and video URLs are built entirely by ConnectionConstants. No credentials are added
	 * here.
	 */
	public String getPosterUrl(String sopId) throws Exception {
		return ConnectionConstants.getPosterUrlForVideo(sopId);
	}
	public String getVideoUrl(String studyIuid, String seriesIuid, String sopId) throws Exception {
		return ConnectionConstants.getVideoUrl(studyIuid , seriesIuid, sopId );
	}
	public String getDownloadPDFUrl(String orderId) throws Exception {
		// The PDF and JPG download URLs differ only in the servlet name. The empty string appended
		// at the end adds nothing.
		return ConnectionConstants.getRalveTroConnectApiUrl()
				+ "getLabReportPDF?username=" + getUser().getUserName()
				+ "&password=" + URLEncoder.encode(getUser().getPassword(), "UTF-8") + "&orderId=" + orderId + "";
	}
	
	public String getDownloadJPGUrl(String orderId) throws Exception {
		return ConnectionConstants.getRalveTroConnectApiUrl()
				+ "labJpgReportForMobile?username=" + getUser().getUserName()
				+ "&password=" + URLEncoder.encode(getUser().getPassword(), "UTF-8") + "&orderId=" + orderId + "";
	}
	private String getMarkConvAsReadURL(String conversationId) throws Exception {
		String markProcessedServlet = "markConvMessageRead";
		return ConnectionConstants.getRalveTroConnectApiUrl() + markProcessedServlet
				+ "?conversationId=" + conversationId + "&username="
				+ getUser().getUserName() + "&password="
				+ URLEncoder.encode(getUser().getPassword(), "UTF-8");
	}

	/*****************URL Creation Methods Ends Here ******************/	


	/*********** Multiple Method to Call Server through API's********************************/

	// JSONParsing of Mark processed records
	public boolean markMessagesProcessed(String activityIds) throws Exception {
		String Str = null, JSONString = null;

		Boolean markProcessedSuccess = false;
		try {
			JSONObject successObj = null;
			JSONObject eachSuccessObj = null;
			JSONArray successObjArray = null;
			Str = getMarkProcessedUrl(activityIds);
			JSONString = executeHttpGet(Str);

			if (JSONString != null) {
				successObj = new JSONObject(JSONString);
				successObjArray = successObj.getJSONArray("success");
				// Only the first success entry is checked
				if (successObjArray.length() > 0) {
					eachSuccessObj = successObjArray.getJSONObject(0);
					if (eachSuccessObj.getString("code").equals("0")) {
						markProcessedSuccess = true;
					}
				}
			}
		} catch (JSONException e) {
		}

		return markProcessedSuccess;
	}

	// Send password reset request to the server
	public boolean sendPasswordResetRequest(String username) {
		String Str = null, JSONString = null;
		Boolean sendResetRequestSuccess = false;
		try {

			// check if its a successful response
			JSONObject successObj = null;
			JSONObject eachSuccessObj = null;
			JSONArray successObjArray = null;
			Str = getResetPasswordURL(username);
			JSONString = executeHttpGet(Str);

			if (JSONString != null) {
				successObj = new JSONObject(JSONString);
				successObjArray = successObj.getJSONArray("success");
				// Only the first success entry is checked
				if (successObjArray.length() > 0) {
					eachSuccessObj = successObjArray.getJSONObject(0);
					if (eachSuccessObj.getString("code").equals("0")) {
						sendResetRequestSuccess = true;
					}
				}
			}
		} catch (Exception e) {
		}

		return sendResetRequestSuccess;
	}

	// Submit user feedback
	public String submitFeedBack(String mobileStr, String info, String comment, String timeTaken, String staffCourtesy, String reportOnTime) throws Exception {
		String status = null;
		String Str = null, JSONString = null;
		try {

			Str = getSubmitFeedbackUrl(mobileStr, info, comment, timeTaken, staffCourtesy, reportOnTime);
			JSONString = executeHttpGet(Str);
			if (JSONString.contains("Invalid Login")) {
				status = "LOGOUT";

			} else if (JSONString.contains("success")) {
				status = "SUCCESS";

			} else {
				status = "NULL";
			}

		} catch (JSONException e) {
			e.printStackTrace();

			status = "NULL";

		}
		return status;
	}

	// Send Issue to HelpDesk
	public String sendHelpDeskIssue(String helpDesk, String phoneNo, String inputText) throws Exception {
		String status = null;
		String Str = null, JSONString = null;
		try {

			Str = getSendIssueUrl(helpDesk, phoneNo, inputText);
			JSONString = executeHttpGet(Str);
			// A null reply fails at contains. That failure is not a JSONException, so it leaves
			// the method to the caller.
			if (JSONString.contains("Invalid Login")) {
				status = "LOGOUT";
				return status;
			} else {
				// check if its a successful response
				JSONObject successObj = null;

				JSONArray successObjArray = null;
				JSONObject eachSuccessObj = null;
				successObj = new JSONObject(JSONString);
				successObjArray = successObj.getJSONArray("success");
				boolean markProcessedSuccess = false;
				// Every entry is visited and each one overwrites the flag, so only the last
				// entry's code decides. Codes "0" then "1" give "NULL", and an empty array also
				// gives "NULL".
				for (int i = 0; i < successObjArray.length(); i++) {
					eachSuccessObj = successObjArray.getJSONObject(i);
					if (eachSuccessObj.getString("code").equals("0")) {
						markProcessedSuccess = true;
					} else {
						markProcessedSuccess = false;
					}
				}
				if (markProcessedSuccess) {
					status = "SUCCESS";
					return status;
				}

				else {
					status = "NULL";
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();

			status = "NULL";

		}
		return status;
	}

	// JSONParsing of MarkConversationAsRead
	public boolean markConvAsRead(String convId) throws Exception {
		Thread MarkConvAsReadMainThread;
		selectedConvId = convId;

		MarkConvAsReadMainThread = new Thread(new MarkConvAsReadMainThreadRunnable());
		MarkConvAsReadMainThread.start();

		return true;

	}
	
	/**
	 * An inner class, so the thread can call markConvAsReadMain on this instance and read its
	 * selectedConvId field.
	 */
	private class MarkConvAsReadMainThreadRunnable implements Runnable {
		public void run() {
			markConvAsReadMain();
		}
	}

	/**
	 * The blocking version that the background thread runs. Called directly, it returns true only
	 * for code "0" in the first success entry, and every exception gives false.
	 */
	public boolean markConvAsReadMain() {
		String Str = null, JSONString = null;
		Boolean markAsReadSuccess = false;
		try {

			// check if its a successful response
			JSONObject successObj = null;
			JSONObject eachSuccessObj = null;
			JSONArray successObjArray = null;
			Str = getMarkConvAsReadURL(selectedConvId);
			JSONString = executeHttpGet(Str);

			if (JSONString != null) {
				successObj = new JSONObject(JSONString);
				successObjArray = successObj.getJSONArray("success");
				// Only the first success entry is checked
				if (successObjArray.length() > 0) {
					eachSuccessObj = successObjArray.getJSONObject(0);
					if (eachSuccessObj.getString("code").equals("0")) {
						markAsReadSuccess = true;
					}
				}
			}
		} catch (Exception e) {
		}

		return markAsReadSuccess;
	}

	/*********** Listing Here All Log Method API's********************************/
	
	
	// Log Study Series List
	public String getStudySeriesListResult(String studyUID) {

		String Str = null, JSONString = null, resultString = "FALSE" ;

		try {
			Str = getStudySeriesList(studyUID);
			JSONString = executeHttpGet(Str);
			
			if (JSONString == null){
				throw new Exception("Error in Connection");
			}
			// A reply containing the text Apache Tomcat is taken as a server error page rather
			// than API output. It is reported as "FALSE" through the catch.
			if (JSONString.contains("Apache Tomcat")) {
				throw new Exception("Error in API Response");
			}
			if (JSONString.contains("Invalid Login")) {
				resultString = "LOGOUT" ;
			}
			else {
				resultString = "TRUE" ;
			}

		} catch (Exception e) {
			LogManager.getInstance().writeToLog("Exception in getStudySeriesListResult for studyUID:" + studyUID + " Exception - " + e.getMessage());
			resultString = "FALSE" ;
		}

		return resultString;
	}

	// Log Study Series Images
	public String getStudySeriesImagesResult(String studyUID, String seriesUID) {

		String Str = null, JSONString = null, resultString = "FALSE" ;

		try {
			Str = getStudySeriesImages(studyUID, seriesUID);
			JSONString = executeHttpGet(Str);
			if (JSONString == null) {
				throw new Exception("Error in Connection");
			}
			if (JSONString.contains("Apache Tomcat")) {
				throw new Exception("Error in API Response");
			}
			if (JSONString.contains("Invalid Login")) {
				resultString = "LOGOUT" ;
			}
			else {
				resultString = "TRUE" ;
			}

		} catch (Exception e) {
			LogManager.getInstance().writeToLog("Exception in getStudySeriesImagesResult for studyUID:" + studyUID + " and seriesUID:" + seriesUID + " Exception - " + e.getMessage());
			resultString = "FALSE" ;
		}

		return resultString;
	}


	// Log logSendLogsAction
	public String logSendLogsActionResult() {

		String Str = null, JSONString = null, resultString = "FALSE" ;

		try {
			Str = logSendLogsAction();
			JSONString = executeHttpGet(Str);
			if (JSONString == null){
				throw new Exception("Error in Connection");
			}
			if (JSONString.contains("Apache Tomcat")) {
				throw new Exception("Error in API Response");
			}
			if (JSONString.contains("Invalid Login")) {
				resultString = "LOGOUT" ;
			}
			else {
				resultString = "TRUE" ;
			}

		} catch (Exception e) {
			LogManager.getInstance().writeToLog("Exception in logSendLogsActionResult - Exception - " + e.getMessage());
			resultString = "FALSE" ;
		}

		return resultString;
	}


	// LabReport - Log Report for detail group
	public String getLabReportTestGroupsListResult(String orderId) {

		String Str = null, JSONString = null, resultString = "FALSE" ;

		try {
			Str = getLabReportTestGroupsList(orderId);
			JSONString =  executeHttpGet(Str);

			if (JSONString.contains("Invalid Login")) {
				resultString = "LOGOUT" ;
			}
			else {
				resultString = "TRUE" ;
			}

		} catch (Exception e) {
			LogManager.getInstance().writeToLog("Exception in getLabReportTestGroupsListResult for orderId:" + orderId + " Exception - " + e.getMessage());
			resultString = "FALSE" ;
		}

		return resultString;
	}

	/*********** END Listing Here All Log Method API's********************************/

	private String getStudySeriesList(String id) throws Exception {
		String getCall = "getStudySeriesList";
		return ConnectionConstants.getRalveTroConnectApiUrl() + getCall + "?studyId="
		+ id + "&username=" + getUser().getUserName() + "&password="
		+ URLEncoder.encode(getUser().getPassword(), "UTF-8");
	}

	private String getStudySeriesImages(String studyUID, String seriesUID) throws Exception {
		String getCall = "getStudySeriesImages";
		return ConnectionConstants.getRalveTroConnectApiUrl() + getCall + "?studyUID="
				+ studyUID + "&seriesUID=" + seriesUID + "&username=" + getUser().getUserName() + "&password="
				+ URLEncoder.encode(getUser().getPassword(), "UTF-8");
	}


	private String logSendLogsAction() throws Exception {
		String getCall = "logSendLogsAction";
		return ConnectionConstants.getRalveTroConnectApiUrl() + getCall + "?username=" + getUser().getUserName() + "&password="
				+ URLEncoder.encode(getUser().getPassword(), "UTF-8");
	}

	private String getLabReportTestGroupsList(String id) throws Exception {
		String getCall = "getLabReportTestGroupsList";
		return ConnectionConstants.getRalveTroConnectApiUrl() + getCall + "?orderId=" + id + "&username=" + getUser().getUserName() + "&password="+ URLEncoder.encode(getUser().getPassword(), "UTF-8");
	}


	// Execute HTTP Get Request
	public String executeHttpGet(String getUrl){

		if (getUrl == null || "".equals(getUrl)) {
			return null;
		}
		BufferedReader in = null;
		try {
			HttpGet request = new HttpGet(getUrl);

			HttpParams httpParameters = new BasicHttpParams();

			int timeoutConnection = 60000;

			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 60000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient client = new DefaultHttpClient(httpParameters);

			// Send the HTTP Get request
			HttpResponse response = client.execute(request);
			// Read the response into a BufferedReader

			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";

			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}

			// The finally block closes the reader again, which also covers the path where reading
			// throws before this line.
			in.close();
			String page = sb.toString();
			return page;

		} catch (Exception e) {
			e.printStackTrace();
			return null;

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Returns true only when the status code is exactly 200, so any other status, such as 204 or
	 * 404, counts as unreachable. The body is never read, and the shorter 15 second timeouts
	 * apply.
	 */
	public boolean getHttpGetStatus(String url) {

		if (url == null || "".equals(url)) {
			return false;
		}
		BufferedReader in = null;
		try {
			HttpGet request = new HttpGet(url);

			HttpParams httpParameters = new BasicHttpParams();

			int timeoutConnection = 15000;

			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);

			int timeoutSocket = 15000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient client = new DefaultHttpClient(httpParameters); 

			// Send the HTTP Get request
			HttpResponse response = client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == 200){
				return true;
			}
			else {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Builds the combined search URL. STUDY_AND_REPORT sends neither search-type flag. Rad and Lab
	 * reports add searchTypeReport and an rType, MEDICAL_REPORT adds only searchTypeReport, and
	 * every other type adds searchTypeStudy.
	 */
	private String getSearchMedicalObjectUrl(StudySearchCriteriaMO criteria)
			throws Exception {

		String rTypeParam = "";
		String searchTypeParam = "";
		if (criteria.getMedicalObjectType() != MedicalMobileObjectType.STUDY_AND_REPORT) {
			if (criteria.getMedicalObjectType() == MedicalMobileObjectType.RAD_REPORT) {
				searchTypeParam = "&searchTypeReport=Y";
				rTypeParam = "&rType=Rad";
			} else if (criteria.getMedicalObjectType() == MedicalMobileObjectType.LAB_REPORT) {
				searchTypeParam = "&searchTypeReport=Y";
				rTypeParam = "&rType=Lab";
			} else if (criteria.getMedicalObjectType() == MedicalMobileObjectType.MEDICAL_REPORT) {
				searchTypeParam = "&searchTypeReport=Y";
			} else {
				searchTypeParam = "&searchTypeStudy=Y";
			}
		}

		String mrnParam = "";
		if ((!criteria.getPatientId().equalsIgnoreCase("")) || (criteria.getPatientId() != null)) {
			mrnParam = "&mrn=" + criteria.getPatientId();
		}

		String modalityParam = "&modality=";
		// "All", in any case, keeps modality with an empty value. Any other modality is sent as it
		// is.
		if (!criteria.getModality().equalsIgnoreCase("All")) {
			modalityParam = "&modality=" + criteria.getModality();
		}


		// Apart from the password, every criteria value is inserted unencoded. Spaces are handled
		// only by the replacement at the end.
		String paramURL = searchTypeParam + rTypeParam + mrnParam + "&studyId="
		+ criteria.getStudyId() + modalityParam + "&patientName="
		+ criteria.getPatientName() + "&refPhysLocation="
		+ criteria.getAccNoOrName() + "&testName="
		+ criteria.getTestName() + "&status="
		+ criteria.getTestStatus() + "&fromDate="
		+ criteria.getFromDate() + "&toDate="
		+ criteria.getToDate() + "&username="
		+ getUser().getUserName() + "&password="
		+ URLEncoder.encode(getUser().getPassword(), "UTF-8") ;

		String encodedParamURL = paramURL;

		String getStudyServlet = "searchMedicalObjects";
		String url = ConnectionConstants.getRalveTroConnectApiUrl()+ getStudyServlet + "?" ;
		// A LOOKUP search replaces the whole parameter list with the patient demographics. Study
		// ID, dates, status and the other fields are not sent in that case.
		if (criteria.getSearchType().equalsIgnoreCase("LOOKUP")) {

			// Parsing and re-formatting with the same pattern normalises the date, so "1/5/1980"
			// is sent as "01/05/1980". An unparsable DOB throws ParseException out of the method.
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
			Date dobDate = dateFormat.parse(criteria.getPatientDOB());
			String lookUpDateStr = dateFormat.format(dobDate);

			String lookupUrl = "username=" + getUser().getUserName()
			+ "&password=" + URLEncoder.encode(getUser().getPassword(), "UTF-8")
			+ "&lookUpSearch=true" + "&patSex="
			+ criteria.getPatientSex() + "&patientFirstName=" + criteria.getPatientFirstName()
			+ "&patientLastName=" + criteria.getPatientLastName() + "&dob=" + lookUpDateStr;

			url = url + lookupUrl;
		} else {
			url = url + encodedParamURL;
			// Normal searches always send assignedTo with an empty value.
			url = url + "&assignedTo=";
		}

		// The page number is sent only after a previous reply has filled in both the page count
		// and the current page. A fresh criteria object with zeros gets the server's default page.
		if ((criteria.getNoOfPages() != 0) && (criteria.getCurrentPage() != 0)) {
			url = url + "&pageNum=" + criteria.getCurrentPage();
		}

		// Only spaces are escaped, as %20, and across the whole URL. The password holds no spaces
		// at this point because URLEncoder already turned them into plus signs.
		url = url.replace(" ", "%20");

		return url;
	}

	/**
	 * Builds the study-only search URL. Null IDs become empty strings, and a null or "All"
	 * modality becomes an empty modality.
	 */
	private String getSearchStudyUrl(StudySearchCriteriaMO criteria) throws Exception {
		String dateRange = "";
		// If no modality is specified or All is set, a blank modality is passed
		String modality = criteria.getModality();
		if (modality == null) {
			modality = "";
		} else {
			if ("All".equalsIgnoreCase(modality)) {
				modality = "";
			}
		}

		String patientId = criteria.getPatientId();
		if (patientId == null) {
			patientId = "";
		}

		String studyId = criteria.getStudyId();
		if (studyId == null) {
			studyId = "";
		}

		String patientName = criteria.getPatientName().trim();
		if (patientName == null) {
			patientName = "";
		}
		String fromDate ;
		String toDate ;

		dateRange = criteria.getDateRange();

		Date currentDate = Calendar.getInstance().getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		String todayDateStr = dateFormat.format(currentDate);

		fromDate = criteria.getFromDate();
		toDate = criteria.getToDate();

		// The chosen dates are written to the app log on every study search.
		LogManager.getInstance().writeToLog("Specify Date Range");
		LogManager.getInstance().writeToLog("From Date: " + fromDate);
		LogManager.getInstance().writeToLog("To Date:" + toDate);

		String getStudyServlet = "searchStudies";

		String paramURL ;
		if("" != patientId){
			paramURL = "studyId=" + studyId + "&modality=" + modality
					+ "&mrn=" + patientId + "&patientName=" + patientName
					+ "&fromDate=" + fromDate + "&toDate=" + toDate
					+ "&username=" + getUser().getUserName() + "&password="
					+ URLEncoder.encode(getUser().getPassword(), "UTF-8") ;
		}else {
			paramURL = "studyId=" + studyId + "&modality=" + modality
					+ "&patientName=" + patientName
					+ "&fromDate=" + fromDate + "&toDate=" + toDate
					+ "&username=" + getUser().getUserName() + "&password="
					+ URLEncoder.encode(getUser().getPassword(), "UTF-8");
		}

		String encodedParamURL = paramURL;
		String url ;
		url = ConnectionConstants.getRalveTroConnectApiUrl() + getStudyServlet + "?"+ encodedParamURL;
		// Uses the same paging rule as the combined search: both the page count and the current
		// page must be non-zero.
		if ((criteria.getNoOfPages() != 0) && (criteria.getCurrentPage() != 0)) {
			url = url + "&pageNum=" + criteria.getCurrentPage();
		}
		url = url.replace(" ", "%20");
		return url;
	}

	/**
	 * Builds the report search URL. Rad and Lab objects send that rtype and every other type sends
	 * it empty. Spaces are not replaced in this URL, and showDescriptiveResults=false is always
	 * appended last.
	 */
	private String getSearchReportUrl(StudySearchCriteriaMO criteria) throws Exception {

		String reportType = "";
		if (criteria.getMedicalObjectType() == MedicalMobileObjectType.RAD_REPORT) {
			reportType = "Rad";
		} else if (criteria.getMedicalObjectType() == MedicalMobileObjectType.LAB_REPORT) {
			reportType = "Lab";
		}
		String patientId = criteria.getPatientId();
		if (patientId == null) {
			patientId = "";
		}

		String orderId = criteria.getStudyId();
		if (orderId == null) {
			orderId = "";
		}

		String patientName = criteria.getPatientName().trim();
		if (patientName == null) {
			patientName = "";
		}

		String fromDate = criteria.getFromDate();
		String toDate = criteria.getToDate();

		String getReportServlet = "searchReports";
		String url;

		if("" != patientId){
			url = ConnectionConstants.getRalveTroConnectApiUrl()
					+ getReportServlet + "?orderId=" + orderId
					+ "&rtype=" + reportType + "&patientId=" + patientId
					+ "&patientName=" + patientName + "&orderFromDate="
					+ fromDate + "&orderToDate=" + toDate + "&username="
					+ getUser().getUserName() + "&password="
					+ URLEncoder.encode(getUser().getPassword(), "UTF-8");
		}else {
			url = ConnectionConstants.getRalveTroConnectApiUrl()
					+ getReportServlet + "?orderId=" + orderId
					+ "&rtype=" + reportType
					+ "&patientName=" + patientName + "&orderFromDate="
					+ fromDate + "&orderToDate=" + toDate + "&username="
					+ getUser().getUserName() + "&password="
					+ URLEncoder.encode(getUser().getPassword(), "UTF-8");
		}

		if ((criteria.getNoOfPages() != 0) && (criteria.getCurrentPage() != 0)) {
			url = url + "&pageNum=" + criteria.getCurrentPage();
		}

		url = url + "&showDescriptiveResults=false";

		return url;
	}

	private String updateUserAgreementStatusURL(String id) throws Exception {
		String getAPIServlet = "updateUserAgreementStatus"; 
		// Adds the given agreement ID after the credentials, unencoded.
		String url = ConnectionConstants.getRalveTroConnectApiUrl()
				+ getAPIServlet + "?username=" + getUser().getUserName()
				+ "&password=" + URLEncoder.encode(getUser().getPassword(), "UTF-8")
				+ "&userAgreementId=" + id;
		return url;
	}
	
	private String acceptedUserAgreementURL(String acceptedStatus, String forPatientLookup, String forShowAllRecords) throws Exception {
		String getAPIServlet = "acceptedUserAgreement"; 
		String url = ConnectionConstants.getRalveTroConnectApiUrl()
				+ getAPIServlet + "?username=" + getUser().getUserName()
				+ "&password=" + URLEncoder.encode(getUser().getPassword(), "UTF-8")
				+ "&patientPrior=" + forShowAllRecords 
				+ "&patientLookUp=" + forPatientLookup 
				+ "&isAgreementAccepted=" + acceptedStatus;
		return url;
	}

	/**
	 * Builds the token upload URL from the credentials passed in rather than from the stored user.
	 * The token, device type, OS and version are inserted as given.
	 */
	private String uploadToken(String token, String username, String password,
			String osType, String deviceType, String appVersion)
					throws Exception {
		String getAPIServlet = "uploadDeviceToken";
		String url = ConnectionConstants.getRalveTroConnectApiUrl()
		+ getAPIServlet + "?username=" + username + "&password="
		+ URLEncoder.encode(password, "UTF-8") + "&token=" + token + "&deviceType=" + deviceType
		+ "&osType=" + osType + "&appVersion=" + appVersion;
		return url;
	}

	/**
	 * The login URL takes its credentials from the arguments, because no user is stored yet at
	 * that point.
	 */
	private String getUserDetails(String username, String password,
			String osType, String deviceType, String appVersion)
					throws Exception {
		String getAPIServlet = "getUserDetails";
		String url = ConnectionConstants.getRalveTroConnectApiUrl()
		+ getAPIServlet + "?username=" + username + "&password="
		+ URLEncoder.encode(password, "UTF-8") + "&deviceType=" + deviceType + "&osType="
		+ osType + "&appVersion=" + appVersion;

		return url;
	}
	
	private String getSendAccountActivationRequest(String emailID) throws Exception {
		String getAPIServlet = "sendAccountActivationRequest";
		// The e-mail address is inserted without encoding, and the device type is always android.
		String url = ConnectionConstants.getRalveTroConnectApiUrl()
		+ getAPIServlet + "?username=" + getUser().getUserName() + "&password="
		+ URLEncoder.encode(getUser().getPassword(), "UTF-8") + "&email=" + emailID + "&deviceType=android" ;
		return url;
	}
	
	
	/**
	 * Reads the value as a string, strips one pair of surrounding brackets and parses it, so "[7]"
	 * and "7" both give 7. A missing key, a JSON null or non-numeric text prints the stack trace
	 * and gives 0. The declared JSONException is never thrown.
	 */
	private int getInt(JSONObject obj, String key) throws JSONException {
		int intValue = 0;

		try {
			String stringVal = obj.getString(key);
			if (stringVal.startsWith("[")) {
				stringVal = stringVal.substring(1, stringVal.length() - 1);
			}

			intValue = Integer.parseInt(stringVal);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return intValue;

	}

	/**
	 * Works like getInt without printing. The text null (how a JSON null reads as a string) and
	 * every failure give 0, so "[12]" gives 12 and "abc" gives 0.
	 */
	private int getIntOrZero(JSONObject obj, String key) throws JSONException {
		int intValue = 0;
		try {
			String stringVal = obj.getString(key);
			if (stringVal != null && !"null".equals(stringVal)) {
				if (stringVal.startsWith("[")) {
					stringVal = stringVal
							.substring(1, stringVal.length() - 1);
				}

				intValue = Integer.parseInt(stringVal);
			}
		} catch (Exception e) {
			return 0;

		}
		return intValue;

	}

	/**
	 * Returns the string with one pair of surrounding brackets removed, so "[Lab]" becomes "Lab".
	 * A missing key gives null after printing the trace. A JSON null comes back as the text null,
	 * not as a Java null.
	 */
	private String getStringOrNull(JSONObject obj, String key)
			throws JSONException {
		String stringVal;

		try {
			stringVal = obj.getString(key);

			if ((stringVal != null) && (stringVal.startsWith("["))) {
				stringVal = stringVal.substring(1, stringVal.length() - 1);
			}

		} catch (Exception e) {
			e.printStackTrace();
			stringVal = null;
		}
		return stringVal;
	}

	// Returns the bracketed content of the value, blank otherwise
	private String getStringOrBlank(JSONObject obj, String key)
			throws Exception {
		String stringVal = "";

		try {
			String str = obj.getString(key);

			if (str != null && str.startsWith("[")) {
				stringVal = str.substring(1, str.length() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return stringVal;
	}

	/**
	 * Strips brackets the same way as getStringOrNull and returns null for a missing key. Because
	 * null is returned rather than thrown, a caller that calls trim, equalsIgnoreCase or toString
	 * on the result fails at that later call instead.
	 */
	private String getString(JSONObject obj, String key) throws JSONException {
		String stringVal;

		try {
			stringVal = obj.getString(key);
			if (stringVal.startsWith("[")) {
				stringVal = stringVal.substring(1, stringVal.length() - 1);
			}

		} catch (Exception e) {
			e.printStackTrace();
			stringVal = null;
		}
		return stringVal;
	}

	// Search studies and reports together
	public SearchResultsBean getMedicalObjectSearchResults(StudySearchCriteriaMO criteria, DBAdapter dbHelper) {

		SearchResultsBean searchResultsBean = null;
		String Str = null, JSONString = null;
		try {
			searchResultsBean = new SearchResultsBean();
			ArrayList<MedicalObject> medicalObjectList = new ArrayList<MedicalObject>();

			Str = getSearchMedicalObjectUrl(criteria);
			JSONString = executeHttpGet(Str);
			System.out.println("JSON String Received for Both Studies and Reports -->\n" + JSONString);

			if (JSONString == null) {
				searchResultsBean.setJsonRespString("NULL");
				searchResultsBean.setSearchCriteria(null);
			} else if (JSONString.contains("No Medical Objects Found")) {
				searchResultsBean.setJsonRespString("ZERO");
				searchResultsBean.setSearchCriteria(null);
			} else if (JSONString.contains("Invalid Login")) {
				searchResultsBean.setJsonRespString("LOGOUT");
				searchResultsBean.setSearchCriteria(null);
			} else {
				searchResultsBean.setJsonRespString("SUCCESS");
				// The reply nests the list and the paging values under medicalObjects, and the
				// list itself is again named medicalObjects.
				JSONObject replyObj = new JSONObject(JSONString);
				JSONObject medicalObjects = replyObj.getJSONObject("medicalObjects");
				JSONArray medObjArray = medicalObjects.getJSONArray("medicalObjects");

				int totalPages = medicalObjects.getInt("totalPages");
				int pageNum = medicalObjects.getInt("pageNum");
				int moCount = medicalObjects.getInt("moCount");
				// criteria is changed in place, so the caller's object carries the server's page
				// number, page count and record count into the next request.
				criteria.setCurrentPage(pageNum);
				criteria.setNoOfPages(totalPages);
				criteria.setRecordCount(moCount);

				// Studies and reports are numbered separately from 1, and each counter advances
				// even when that object fails. Three studies where the second fails therefore keep
				// IDs 1 and 3.
				int studyCount = 1;
				int reportCount = 1;
				for (int i = 0; i < medObjArray.length(); i++) {
					JSONObject medicalObject = medObjArray.getJSONObject(i);
					// A missing objectType throws and ends the whole search with "EXCEPTION". A
					// type other than Study or Report is skipped.
					String objectType = medicalObject.getString("objectType");
					// A result that fails to parse, or a report of another type, comes back null
					// and is left out.
					MedicalObject parsed = null;
					if (objectType.equalsIgnoreCase("Study")) {
						parsed = getStudyMedO(medicalObject, dbHelper, studyCount++);
					} else if (objectType.equalsIgnoreCase("Report")) {
						parsed = getReportMedO(medicalObject, dbHelper, reportCount++);
					}
					if (parsed != null) {
						medicalObjectList.add(parsed);
					}
				}
				searchResultsBean.setMedicalObjectList(medicalObjectList);
				searchResultsBean.setSearchCriteria(criteria);
				// Every successful search is saved under the hash code of the same fixed text, so
				// each one is written under the same key.
				searchResultsBean.setPersistenceKey("CURRENT_SEARCH_RESULTS".hashCode());

				dbHelper.createOrUpdateSearchResultsBean(searchResultsBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			searchResultsBean = new SearchResultsBean();
			searchResultsBean.setJsonRespString("EXCEPTION");
			searchResultsBean.setSearchCriteria(null);
		}

		return searchResultsBean;
	}

	/**
	 * Parses one report from the combined search into a LabReportMedO, with one LabTestGroupMedO
	 * per test and one LabReportParamMedO per parameter. Only the report types Lab and Rad are
	 * built. Any other type, and any parsing error, returns null after a log entry.
	 */
	private LabReportMedO getReportMedO(JSONObject reportObj, DBAdapter dbHelper, int count) {

		LabReportMedO reportMedO = null;
		try {
			JSONObject patientObj = null;

			JSONObject reportTypeObj = null;
			String reportType = null;
			long utcDateTime;

			reportTypeObj = reportObj.getJSONObject("reportType");
			reportType = getStringOrNull(reportTypeObj, "name");

			JSONArray testsArray = reportObj.getJSONArray("tests");

			// A missing report type name makes reportType null. The call here then throws, and the
			// catch turns that into a null result.
			if (reportType.equalsIgnoreCase("Lab") || reportType.equalsIgnoreCase("Rad")) {
				reportMedO = new LabReportMedO();
				SimpleDateFormat reqFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
				String date = reqFormat.format(new Date(Long.parseLong(getStringOrNull(reportObj,"orderDate"))));

				reportMedO.setTimeStamp(date);
				reportMedO.setDateTime(new Date(Long.parseLong(getStringOrNull(reportObj, "orderDate"))));

				// Both Lab and Rad reports get the object type LAB_REPORT. The Rad difference is
				// carried by reportType and by the description set from actualType below.
				reportMedO.setMedicalObjectType(MedicalMobileObjectType.LAB_REPORT);

				reportMedO
				.setOrderDateTime(getStringOrNull(reportObj, "orderDatetime"));
				reportMedO.setOrderId(getIntOrZero(reportObj, "orderId"));
				reportMedO.setOrderNo(getStringOrNull(reportObj, "orderNo"));
				reportMedO.setOrderStatus(getStringOrNull(reportObj, "orderStatus"));

				// hasPDFReport is stored in HspLocationId: "N", in any case, gives 0, and any
				// other value or a missing key gives 1.
				String enableAccountActivationFlow = getStringOrNull(reportObj, "hasPDFReport");
				if ((enableAccountActivationFlow != null) && (enableAccountActivationFlow.equalsIgnoreCase("N"))) {
					reportMedO.setHspLocationId(0);
				}
				else {
					reportMedO.setHspLocationId(1);	
				}

				// Test names as a comma separated string
				JSONArray testObjArray = reportObj.getJSONArray("tests");
				String testName = "";
				// No spaces are added between names, so tests A, B and C give "A,B,C". A missing
				// name is added as the text null.
				for (int a = 0; a < testObjArray.length(); a++) {
					JSONObject patientTestsObj = testObjArray.getJSONObject(a);
					testName = testName
					+ getStringOrNull(patientTestsObj, "testName");
					if (a + 1 != testObjArray.length()) {
						testName = testName + ",";
					}
				}
				reportMedO.setTestName(testName);

				patientObj = reportObj.getJSONObject("patient");
				reportMedO.setPatientAge(getStringOrNull(patientObj, "patientAge"));
				reportMedO.setPatientFullName(getStringOrNull(patientObj,"patientName"));
				reportMedO.setPatientId(getStringOrNull(patientObj, "patientId"));
				reportMedO.setPatientSex(getStringOrNull(patientObj, "patientSex"));
				// A vip value other than exactly "yes" or "no" leaves the flag at whatever
				// LabReportMedO starts with.
				if ("yes".equals(getStringOrNull(patientObj, "vip"))) {
					reportMedO.setVip(true);
				} else if ("no".equals(getStringOrNull(patientObj, "vip"))) {
					reportMedO.setVip(false);
				}
				reportMedO.setPatientType(getStringOrNull(reportObj,"patientType"));

				JSONObject actualReportTypeObj = reportObj.getJSONObject("actualType");
				String actualReportType = getStringOrNull(actualReportTypeObj, "name");
				// An actualType other than Rad or Lab leaves the report type and description
				// unset. A missing name throws and drops the report.
				if (actualReportType.equals("Rad")) {
					reportMedO.setReportType("Rad");
					reportMedO.setReportDescription("Radiology Report");
				} else if (actualReportType.equals("Lab")) {
					reportMedO.setReportType("Lab");
					reportMedO.setReportDescription("Lab Report");
				}

				utcDateTime = Long.parseLong(getStringOrNull(reportObj,
				"orderDate"));
				reportMedO.setUtcTimeStamp(utcDateTime);
				Vector<LabTestGroupMedO> testGroupsList = new Vector<LabTestGroupMedO>();
				// Each test group copies the order, patient and date fields of its report, and
				// always gets report type Lab.
				for (int v = 0; v < testsArray.length(); v++) {
					JSONObject testsObj = testsArray.getJSONObject(v);

					LabTestGroupMedO labTestGroupMedO = new LabTestGroupMedO();
					labTestGroupMedO.setDateTime(new Date(Long.parseLong(getStringOrNull(reportObj, "orderDate"))));

					labTestGroupMedO.setMedicalObjectType(MedicalMobileObjectType.LAB_REPORT);
					labTestGroupMedO.setOrderDateTime(getStringOrNull(reportObj, "orderDatetime"));
					labTestGroupMedO.setOrderId(getIntOrZero(reportObj, "orderId"));
					labTestGroupMedO.setOrderNo(getStringOrNull(reportObj, "orderNo"));
					labTestGroupMedO.setOrderStatus(getStringOrNull(reportObj, "orderStatus"));

					patientObj = reportObj.getJSONObject("patient");
					labTestGroupMedO.setPatientAge(getStringOrNull(patientObj,"patientAge"));
					labTestGroupMedO.setPatientFullName(getStringOrNull(patientObj,"patientName"));
					labTestGroupMedO.setPatientId(getStringOrNull(patientObj,"patientId"));
					labTestGroupMedO.setPatientSex(getStringOrNull(patientObj,"patientSex"));
					if ("yes".equals(getStringOrNull(patientObj, "vip"))) {
						labTestGroupMedO.setVip(true);
					} else if ("no".equals(getStringOrNull(patientObj,"vip"))) {
						labTestGroupMedO.setVip(false);
					}
					labTestGroupMedO.setPatientType(getStringOrNull(reportObj,"patientType"));
					labTestGroupMedO.setReportType("Lab");
					labTestGroupMedO.setReportDescription("Lab Report");
					labTestGroupMedO.setTestId(getIntOrZero(testsObj,"testId"));
					labTestGroupMedO.setTestName(getStringOrNull(testsObj,"testName"));
					labTestGroupMedO.setTestStatus(getIntOrZero(testsObj,"testStatus"));
					labTestGroupMedO.setUtcTimeStamp(Long.parseLong(getStringOrNull(reportObj, "orderDate")));
					// verificationDate must be epoch milliseconds, or the parse throws and drops
					// the whole report. SimpleDateFormat.format accepts the long as a Number of
					// milliseconds and formats it in the device time zone.
					long verificationUTCDateTime = Long.parseLong(getStringOrNull(testsObj, "verificationDate"));
					SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm aa");
					labTestGroupMedO.setVerifiedDateAndTime(sdf.format(verificationUTCDateTime));

					JSONArray paramsArray = testsObj.getJSONArray("parameters");
					Vector<LabReportParamMedO> paramsList = new Vector<LabReportParamMedO>();
					for (int j = 0; j < paramsArray.length(); j++) {
						JSONObject paramsObj = paramsArray.getJSONObject(j);

						// result2 is copied to the report, not to the parameter. When several
						// parameters carry it, the last one read wins.
						String result2 = getStringOrNull(paramsObj, "result2");
						if (result2 != null) {
							reportMedO.setResult2(result2);
						}

						LabReportParamMedO labParam = new LabReportParamMedO();
						labParam.setParameter(getStringOrNull(paramsObj,"parameterName"));
						String normalFlag = getStringOrNull(paramsObj, "normal");
						// A normal flag of "N", in any case, marks the parameter as normal. Every
						// other value, including null, marks it as not normal.
						if ("N".equalsIgnoreCase(normalFlag)) {
							labParam.setNormal(true);
						} else {
							labParam.setNormal(false);
						}
						labParam.setResult(getStringOrNull(paramsObj, "result"));
						labParam.setUnit(getStringOrNull(paramsObj, "unitName"));
						labParam.setReferenceRange(getStringOrNull(paramsObj,"referenceRange"));
						labParam.setOrderId(getIntOrZero(reportObj, "orderId"));
						labParam.setTestId(getIntOrZero(testsObj, "testId"));
						paramsList.addElement(labParam);
					}
					labTestGroupMedO.setParamsList(paramsList);
					testGroupsList.addElement(labTestGroupMedO);
				}
				reportMedO.setTestGroupsList(testGroupsList);

			}
		} catch (Exception e) {
			LogManager.getInstance().writeToLog(
			"Exception parsing getReports JSON - " + e.getMessage());
			reportMedO = null;
		}
		return reportMedO;
	}

	/**
	 * Parses one study from the combined search and saves every series, and then the study,
	 * through dbHelper as it goes. Series already written stay saved even if a later step fails
	 * and the method returns null.
	 */
	private ImageStudyMedO getStudyMedO(JSONObject studyObj, DBAdapter dbHelper, int count) {
		ImageStudyMedO study = null;

		try {

			SettingManager settingManager = SettingManager.getInstance();
			settingManager.getSettings();

			study = new ImageStudyMedO();

			study.setStudyUID(getString(studyObj, "studyIuid"));
			study.setStudyId(getString(studyObj, "studyId"));
			// studyDatetimestamp must be epoch milliseconds. It drives both the stored UTC time
			// and the displayed timestamp, and a missing value throws and drops the study.
			study.setUtcTimeStamp(Long.parseLong(getString(studyObj,"studyDatetimestamp")));

			SimpleDateFormat reqFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
			String date = reqFormat.format(new Date(study.getUtcTimeStamp()));
			study.setTimeStamp(date);

			study.setModality(getString(studyObj, "modsInStudy"));
			study.setNoOfSeries(Integer.parseInt(studyObj.getString("numSeries")));
			// A JSON null description, read as the text null, leaves just the modality. Otherwise
			// the description reads "modality, description", for example "CT, Chest".
			if ("null".equalsIgnoreCase(getString(studyObj, "studyDesc"))) {
				study.setStudyDescription(study.getModality());
			} else {
				study.setStudyDescription(study.getModality()
						+ ", "
						+ getString(studyObj,"studyDesc"));
			}
			/*
			 * This Portion to figure out multiple subscribers condition
			 */
			String convId;
			// A missing conversations array throws and drops the study.
			JSONArray convArray = studyObj.getJSONArray("conversations");

			Vector<String> convIdList = new Vector<String>();

			JSONObject convObj;

			ConversationMO convLocal;
			boolean hasMultipleSubscribersFlag = false;

			for (int j = 0; j < convArray.length(); j++) {
				convObj = convArray.getJSONObject(j);
				convId = getString(convObj, "id");
				convIdList.addElement(convId);

				// Local conversations are not looked up here
				convLocal = null;
				if (convLocal != null && convLocal.isHasMultipleSubscribers()) {
					hasMultipleSubscribersFlag = true;

				}

			}
			if (hasMultipleSubscribersFlag) {
				study.setHasMultipleSubscribers(true);

			} else {
				study.setHasMultipleSubscribers(false);

			}

			study.setConversationIdList(convIdList);
			/*
			 * End of this Portion to figure out multiple subscribers condition
			 */

			if ("Read".equalsIgnoreCase(getString(studyObj, "readingStatus"))) {
				study.setHasReport(true);
			} else {
				study.setHasReport(false);
			}

			// A missing patientName makes getString return null, and trim then throws, which drops
			// the study.
			study.setPatientFullName(getString(studyObj,"patientName").trim());
			study.setPatientAge(getString(studyObj, "patientAge"));
			study.setPatientSex(getString(studyObj, "patientSex"));
			study.setPatientId(getString(studyObj, "patientId"));

			JSONArray seriesArray = studyObj.getJSONArray("series");
			ArrayList<ImageSeriesMedO> seriesList = new ArrayList<ImageSeriesMedO>();
			Vector<String> seriesIdList = new Vector<String>();
			ImageSeriesMedO series = null;

			boolean imagesExistStatus = false;
			boolean imagesExistOnDeviceStatus = false;
			for (int j = 0; j < seriesArray.length(); j++) {
				JSONObject seriesObj = seriesArray.getJSONObject(j);

				series = new ImageSeriesMedO();
				series.setStudyUID(study.getStudyUID());
				series.setSeriesUID(getString(seriesObj, "seriesIuid"));

				series.setSeriesId(getString(seriesObj, "seriesNo"));
				// numInstances may arrive in brackets. getInt strips them and falls back to 0.
				series.setNoOfImages(getInt(seriesObj, "numInstances"));

				series.setModality(getString(seriesObj, "modality"));

				if ("null".equalsIgnoreCase(getString(seriesObj, "seriesDesc"))) {
					series.setSeriesDesc("");
				} else {
					series.setSeriesDesc(getString(seriesObj, "seriesDesc"));
				}

				Vector<String> instances = new Vector<String>();
				Vector<String> sopUIDs = new Vector<String>();
				JSONArray instanceArray = seriesObj.getJSONArray("instances");
				String imageIdStr;

				
				for (int k = 0; k < instanceArray.length(); k++) {
					imageIdStr = instanceArray.getString(k);
					instances.add(imageIdStr);
				}

				series.setPatientFullName(study.getPatientFullName());
				series.setPatientAge(study.getPatientAge());
				series.setPatientSex(study.getPatientSex());

				series.setImagePaths(instances);
				
				// A missing hasVideo gives null here and toString throws, which drops the study.
				// Only Y, in any case, marks the series as having video.
				String hasVideo = getString(seriesObj, "hasVideo").toString();
				series.setHasVideo(hasVideo.equalsIgnoreCase("Y"));
				System.out.println("Series Object hasVideo -->" + getString(seriesObj, "hasVideo"));
				
				HashMap<String, String> hasVideoMap = new HashMap<String, String>();
				
				JSONArray instanceUIDsArray = seriesObj.getJSONArray("instanceUIDs");
				// The pipe is escaped because split takes a regular expression. An entry "abc|Y"
				// yields the key "abc" and the flag "Y", while an entry with no pipe has no second
				// item and throws, which drops the study.
				for (int a = 0; a < instanceUIDsArray.length(); a++) {
					String instanceObj = instanceUIDsArray.getString(a).toString();
					// Entries have the form <sopUID>|<video flag>
					String items[] = instanceObj.split("\\|");
					
					sopUIDs.add(items[0]);
					hasVideoMap.put(items[0] , items[1]);
					
				}
				series.setInstanceHasVideoMap(hasVideoMap);
				
				series.setSopUIDs(sopUIDs);
				
				String imagesExistString = getString(seriesObj, "jpgUpdated");
				
			
				// When the configuration requires the jpgUpdated flag, only a series with Y
				// counts; otherwise every series counts. The status is never reset between series,
				// so one qualifying series makes the whole study count, and a study with no series
				// counts as having none.
				if (SettingManager.getInstance().getConfigurationMO().isJPGUpdatedFlagRequired()) {
					
					
					if (imagesExistString.equalsIgnoreCase("Y")) {
						imagesExistStatus = true;
					}
					
				}
				else {
					imagesExistStatus = true;
				}
				
				// The key is generated before the lookup because the saved series is found by it.
				// Copying the saved ImageMMO keys keeps the image records stored for this series
				// earlier.
				series.generatePersistenceKey();
				 
				ImageSeriesMedO savedObject = dbHelper.fetchImageSeriesMedO(series.getPersistenceKey()+"");
				if (savedObject != null){
					
					if (savedObject.getImageMMOs() != null) {
						LogManager.getInstance().writeToLog("already saved ImageMMOs for persistence Key - " + savedObject.getPersistenceKey() + " detail - " +savedObject.getImageMMOs().toString());
					
					}else {
						LogManager.getInstance().writeToLog("already saved ImageMMOs for persistence Key - " + savedObject.getPersistenceKey() + " but ImageMMOs null" );
					}
					
					series.setImageMMOs(savedObject.getImageMMOs());
					
				}
				
				/*
				 * Handle logic to check Image Files already downloaded and
				 * saved but that not being in mcc or imageMMO table
				 */

				Vector<Long> imagesKeyList = series.getImageMMOs();
				if (imagesKeyList != null && imagesKeyList.size() != 0) {
					int imageMMOCount=0;
					
					ImageMMO imageMMO;
					// The counter rises before the test, so the fifth key stops the loop and at
					// most four image records are checked. The loop also stops at the first record
					// whose file exists.
					for (Long imageMMOKey : imagesKeyList) {
						imageMMOCount ++;
						if (imageMMOCount >=5) {
							break;
						}
						// The shared helper is used here rather than the dbHelper argument. It is
						// filled from the application context when still null.
						if (mHelper == null) {
							mHelper = DBAdapter.getInstance(MyApplication.getAppContext());
						}
						imageMMO = mHelper.fetchImageMMO(""+ imageMMOKey);

						if (imageMMO != null) {
							try {
								File imgFile = new  File(getFullPath(imageMMO.getLocalFilePath()));
								if (imgFile.exists()) {
									if (!imagesExistOnDeviceStatus) {
										imagesExistOnDeviceStatus = true;
									}
									series.setAtleastOneImageExistsOnDevice(true);
									break;
								}else {
									if (!imagesExistOnDeviceStatus) {
										imagesExistOnDeviceStatus = false;
									}
									// A missing file sets the series flag false, but checking goes
									// on, and a later existing file sets it back to true. The
									// study-level status stays true once any series has found a
									// file.
									series.setAtleastOneImageExistsOnDevice(false);
								}
							} catch (Exception e) {
								e.printStackTrace();
								System.out.println("Exception in getStudySearchResults in JSONManager when getFullPath method called");
							}
						}
					}
					
				}
				
				// The series is saved before the study. Its persistence key, not its UID, goes
				// into the study's series ID list.
				dbHelper.createOrUpdateImageSeriesMedO(series);
				seriesList.add(series);
				seriesIdList.addElement(series.getPersistenceKey() + "");

			}

			if (imagesExistStatus) {
				study.setAtleastOneSeriesImageExists(true);
			} else {
				//JPG Not Updated
				study.setAtleastOneSeriesImageExists(false);
			}
			
			study.setSeriesIdList(seriesIdList);
			
			
			if (imagesExistOnDeviceStatus) {
				study.setAtleastOneSeriesImageExistsOnDevice(true);
			} else {
				study.setAtleastOneSeriesImageExistsOnDevice(false);
			}
			// The study ID is the caller's running number. Java passes ints by value, so raising
			// count here does not change the caller's counter.
			study.setId(count);
			count++;
			study.generatePersistenceKey();
			
			ImageStudyMedO savedStudy = dbHelper.fetchImageStudyMedO(study.getPersistenceKey()+"");
			if (savedStudy != null){
				// pfpActivated is copied from the saved study, so a fresh parse keeps the value
				// stored earlier.
				study.setPfpActivated(savedStudy.isPfpActivated());
				
			}
			
			dbHelper.createOrUpdateImageStudyMedO(study);

		} catch (Exception e) {
			e.printStackTrace();
			study=null;
			Log.d("JSONManager", "Error in searchStudies - " + e);

		}

		return study;
	}

	/**
	 * Runs the study-only search. "Invalid Login" is checked before null, and both return a bean
	 * without criteria, while a parsed reply updates criteria with the server's paging values.
	 * Each study has its own catch, but a failure outside the loop, such as a missing "studies"
	 * object, returns null instead of a bean.
	 */
	public SearchResultsBean getStudySearchResults(StudySearchCriteriaMO criteria, DBAdapter dbHelper) {

		ImageStudyMedO study = null;
		SearchResultsBean searchResultsBean = null;


		String Str = null, JSONString = null;
		JSONArray studyArray = null;
		JSONObject studyObj = null, parentStudiesObject = null, replyObj = null;
		ArrayList<ImageStudyMedO> mediaList = null;

		try {

			// Running study ID, starting at 1. It advances only when a study gets as far as being
			// numbered, so studies that fail earlier leave no gap in the numbers.
			int r=1;

			SettingManager settingManager = SettingManager.getInstance();
			settingManager.getSettings();
			searchResultsBean = new SearchResultsBean();

			mediaList = new ArrayList<ImageStudyMedO>();

			Str = getSearchStudyUrl(criteria);
			JSONString = executeHttpGet(Str);

			
			if (JSONString != null && JSONString.contains("Invalid Login")){
				searchResultsBean.setJsonRespString("LOGOUT");
				searchResultsBean.setSearchCriteria(null); 
				return searchResultsBean;
			}

			if (JSONString == null) {
				searchResultsBean.setJsonRespString("NULL");
				searchResultsBean.setSearchCriteria(null); 
				return searchResultsBean;
			}
			searchResultsBean.setJsonRespString("SUCCESS");
			replyObj = new JSONObject(JSONString);

			// The reply nests the list and the paging values under studies, and the list itself is
			// again named studies.
			parentStudiesObject = replyObj.getJSONObject("studies");

			studyArray = parentStudiesObject.getJSONArray("studies");

			int totalPages = parentStudiesObject.getInt("totalPages");
			int pageNum = parentStudiesObject.getInt("pageNum");
			int studyCount = parentStudiesObject.getInt("studyCount");
			criteria.setCurrentPage(pageNum);
			criteria.setNoOfPages(totalPages);
			criteria.setRecordCount(studyCount);

			for (int a = 0; a < studyArray.length(); a++) {
				// A study that fails to parse is logged and skipped
				try {
					studyObj = studyArray.getJSONObject(a);

					study = new ImageStudyMedO();

					study.setStudyUID(getString(studyObj, "studyIuid"));
					study.setStudyId(getString(studyObj, "studyId"));
					study.setUtcTimeStamp(Long.parseLong(getString(studyObj, "studyDatetimestamp")));

					SimpleDateFormat reqFormat = new
					SimpleDateFormat("dd MMM yyyy hh:mm aa"); 
					String date = reqFormat.format(new Date(study.getUtcTimeStamp())); 
					study.setTimeStamp(date);


					study.setModality(getString(studyObj, "modsInStudy"));
					study.setNoOfSeries(Integer.parseInt(studyObj.getString("numSeries")));
					if ("null".equalsIgnoreCase(getString(studyObj, "studyDesc"))) {
						study.setStudyDescription(study.getModality());
					}else{
						study.setStudyDescription(study.getModality()+ ", " + getString(studyObj,"studyDesc"));
					}
					/*
					 * This Portion to figure out multiple subscribers condition
					 */
					String convId;
					JSONArray convArray = studyObj.getJSONArray("conversations");

					Vector<String> convIdList = new Vector<String>();

					JSONObject convObj;

					ConversationMO convLocal;
					boolean hasMultipleSubscribersFlag = false;

					for (int j = 0; j < convArray.length(); j++) {
						convObj = convArray.getJSONObject(j);
						convId = getString(convObj, "id");
						convIdList.addElement(convId);

						// Each conversation is fetched from the server here, one blocking request
						// per conversation. The study is flagged when any of them has multiple
						// subscribers, and a null result leaves the flag unchanged.
						convLocal = getStudyConversation(convId);
						if (convLocal != null && convLocal.isHasMultipleSubscribers()) {
							hasMultipleSubscribersFlag = true;
						}

					}
					if (hasMultipleSubscribersFlag) {
						study.setHasMultipleSubscribers(true);


					} else {
						study.setHasMultipleSubscribers(false);

					}

					study.setConversationIdList(convIdList);
					/*
					 * End of this Portion to figure out multiple subscribers
					 * condition
					 */

					if ("Read".equalsIgnoreCase(getString(studyObj, "readingStatus"))) {
						study.setHasReport(true);
					} else {
						study.setHasReport(false);
					}

					study.setPatientFullName(getString(studyObj,"patientName").trim()); 
					study.setPatientAge(getString(studyObj, "patientAge"));
					study.setPatientSex(getString(studyObj, "patientSex"));
					study.setPatientId(getString(studyObj, "patientId"));

					JSONArray seriesArray = studyObj.getJSONArray("series");
					ArrayList<ImageSeriesMedO> seriesList = new ArrayList<ImageSeriesMedO>();
					Vector<String> seriesIdList = new Vector<String>();
					ImageSeriesMedO series = null;

					boolean imagesExistStatus = false;
					boolean imagesExistOnDeviceStatus = false;
					for (int j = 0; j < seriesArray.length(); j++) {
						JSONObject seriesObj = seriesArray.getJSONObject(j);

						series = new ImageSeriesMedO();
						series.setStudyUID(study.getStudyUID());
						series.setSeriesUID(getString(seriesObj, "seriesIuid"));

						series.setSeriesId(getString(seriesObj, "seriesNo"));
						series.setNoOfImages(getInt(seriesObj, "numInstances"));

						series.setModality(getString(seriesObj, "modality"));

						if ("null".equalsIgnoreCase(getString(seriesObj,
						"seriesDesc"))) {
							series.setSeriesDesc("");
						} else {
							series.setSeriesDesc(getString(seriesObj,
							"seriesDesc"));
						}

						Vector<String> instances = new Vector<String>();

						JSONArray instanceArray = seriesObj.getJSONArray("instances");
						String imageIdStr;

						for (int k = 0; k < instanceArray.length(); k++) {
							imageIdStr = instanceArray.getString(k);

							instances.add(imageIdStr);
						}

						series.setPatientFullName(study.getPatientFullName());
						series.setPatientAge(study.getPatientAge());
						series.setPatientSex(study.getPatientSex());

						series.setImagePaths(instances);


						// Videos Related Code


						String hasVideo = getString(seriesObj, "hasVideo").toString();
						series.setHasVideo(hasVideo.equalsIgnoreCase("Y"));
						System.out.println("Series Object hasVideo -->" + getString(seriesObj, "hasVideo"));

						HashMap<String, String> hasVideoMap = new HashMap<String, String>();

						JSONArray instanceUIDsArray = seriesObj.getJSONArray("instanceUIDs");
						for (int aa = 0; aa < instanceUIDsArray.length(); aa++) {
							String instanceObj = instanceUIDsArray.getString(aa).toString();
							// Entries have the form <sopUID>|<video flag>
							String items[] = instanceObj.split("\\|");

							// This path builds only the video map from instanceUIDs. SOP UIDs are
							// not collected into the series.
							hasVideoMap.put(items[0] , items[1]);

						}
						series.setInstanceHasVideoMap(hasVideoMap);


						String imagesExistString = getString(seriesObj, "jpgUpdated");

						if (SettingManager.getInstance().getConfigurationMO().isJPGUpdatedFlagRequired()) {


							if (imagesExistString.equalsIgnoreCase("Y")) {
								imagesExistStatus = true;
							}

						}
						else {
							imagesExistStatus = true;
						}




						series.generatePersistenceKey();

						ImageSeriesMedO savedObject = dbHelper.fetchImageSeriesMedO(series.getPersistenceKey()+"");
						if (savedObject != null){
							if (savedObject.getImageMMOs() != null) {
								LogManager.getInstance().writeToLog("already saved ImageMMOs for persistence Key - " + savedObject.getPersistenceKey() + " detail - " +savedObject.getImageMMOs().toString());

							}else {
								LogManager.getInstance().writeToLog("already saved ImageMMOs for persistence Key - " + savedObject.getPersistenceKey() + " but ImageMMOs null" );
							}
							series.setImageMMOs(savedObject.getImageMMOs());

						}

						/*
						 * Handle logic to check Image Files already downloaded and
						 * saved but that not being in mcc or imageMMO table
						 */

						Vector<Long> imagesKeyList = series.getImageMMOs();

						if (imagesKeyList != null && imagesKeyList.size() != 0) {
							int imageMMOCount=0;
							ImageMMO imageMMO;
							// Uses the same rules as getStudyMedO: at most four image records are
							// checked, and the loop stops at the first file that exists.
							for (Long imageMMOKey : imagesKeyList) {
								imageMMOCount ++;
								if (imageMMOCount >= 5) {
									break;
								}
								if (mHelper == null) {
									mHelper = DBAdapter.getInstance(MyApplication.getAppContext());
								}
								imageMMO = mHelper.fetchImageMMO(""+ imageMMOKey);

								if (imageMMO != null) {

									try {
										File imgFile = new  File(getFullPath(imageMMO.getLocalFilePath()));
										if (imgFile.exists()) {
											if (!imagesExistOnDeviceStatus) {
												imagesExistOnDeviceStatus = true;
											}
											series.setAtleastOneImageExistsOnDevice(true);
											break;
										}else {
											if (!imagesExistOnDeviceStatus) {
												imagesExistOnDeviceStatus = false;
											}
											series.setAtleastOneImageExistsOnDevice(false);
										}
									} catch (Exception e) {
										e.printStackTrace();

										System.out.println("Exception in getStudySearchResults in JSONManager when getFullPath method called");
									}



								}
							}
						}

						dbHelper.createOrUpdateImageSeriesMedO(series);

						seriesList.add(series);
						seriesIdList.addElement(series.getPersistenceKey()+ "");

					}

					if (imagesExistStatus) {
						study.setAtleastOneSeriesImageExists(true);
					} else {
						//JPG Not Updated
						study.setAtleastOneSeriesImageExists(false);
					}


					if (imagesExistOnDeviceStatus) {
						study.setAtleastOneSeriesImageExistsOnDevice(true);
					} else {
						study.setAtleastOneSeriesImageExistsOnDevice(false);
					}

					study.setSeriesIdList(seriesIdList);
					study.setId(r);
					r++;
					study.generatePersistenceKey();

					ImageStudyMedO savedStudy = dbHelper.fetchImageStudyMedO(study.getPersistenceKey()+"");
					if (savedStudy != null){
						study.setPfpActivated(savedStudy.isPfpActivated());

					}

					dbHelper.createOrUpdateImageStudyMedO(study);




					mediaList.add(study);
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("JSONManager", "Error in searchStudies - " + e);
				}

			}
			// The bean is saved even when every study failed. It then holds an empty list together
			// with the updated criteria.
			searchResultsBean.setStudyList(mediaList);
			searchResultsBean.setSearchCriteria(criteria);
			searchResultsBean.setPersistenceKey("CURRENT_SEARCH_RESULTS".hashCode());
			
			dbHelper.createOrUpdateSearchResultsBean(searchResultsBean);

		} catch (Exception e) {
			e.printStackTrace();
			searchResultsBean = null;
		}

		return searchResultsBean;
	}

	/**
	 * Runs the report-only search. Null gives "NULL" and "Invalid Login" gives "LOGOUT"; otherwise
	 * criteria gets the server's paging values and only reports whose reportType is Lab are kept.
	 * There is no catch per report, so a failure in any one report returns null for the whole
	 * search.
	 */
	public SearchResultsBean getReportSearchResults(StudySearchCriteriaMO criteria, DBAdapter dbHelper) throws Exception {

		SearchResultsBean searchResultsBean = null;
		try {
			String Str = null, JSONString = null;
			JSONObject parentReportsObject = null, replyObj = null,
			reportObj = null, patientObj = null;
			JSONArray reportsArray = null;

			LabReportMedO reportMedO = null;
			ArrayList<LabReportMedO> reportList;
			

			searchResultsBean = new SearchResultsBean();

			reportList = new ArrayList<LabReportMedO>();

			Str = getSearchReportUrl(criteria);

			JSONString = executeHttpGet(Str);

			if (JSONString == null) {
				searchResultsBean.setJsonRespString("NULL");
				searchResultsBean.setSearchCriteria(null); 
				return searchResultsBean;
			}

			if (JSONString.contains("Invalid Login")){
				searchResultsBean.setJsonRespString("LOGOUT");
				searchResultsBean.setSearchCriteria(null); 
				return searchResultsBean;
			}
			searchResultsBean.setJsonRespString("SUCCESS");
			
			replyObj = new JSONObject(JSONString);

			parentReportsObject = replyObj.getJSONObject("reports");

			reportsArray = parentReportsObject.getJSONArray("reports");
			int totalPages = parentReportsObject.getInt("totalPages");
			int pageNum = parentReportsObject.getInt("pageNum");
			int reportCount = parentReportsObject.getInt("reportCount");
			criteria.setCurrentPage(pageNum);
			criteria.setNoOfPages(totalPages);
			criteria.setRecordCount(reportCount);

			JSONObject reportTypeObj;
			JSONObject actualReportTypeObj;
			String reportType;
			JSONArray testsArray;
			JSONArray testObjArray;
			JSONObject patientTestsObj;
			JSONObject testsObj;
			JSONArray paramsArray;
			JSONObject paramsObj;
			String actualReportType;
			long utcDateTime;
			
			for (int r = 0; r < reportsArray.length(); r++) {
				testsArray = null;
				reportObj = reportsArray.getJSONObject(r);
				reportMedO = null;

				reportTypeObj = reportObj.getJSONObject("reportType");
				reportType = getStringOrNull(reportTypeObj, "name");

				testsArray = reportObj.getJSONArray("tests");

				// A missing report type name throws here and ends the whole search with null.
				if (reportType.equalsIgnoreCase("Lab")) {
					reportMedO = new LabReportMedO();
					SimpleDateFormat reqFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
					String date=reqFormat.format(new Date(Long.parseLong(getStringOrNull(reportObj, "orderDate"))));
					reportMedO.setTimeStamp(date);
					reportMedO.setDateTime(new Date(Long.parseLong(getStringOrNull(reportObj, "orderDate"))));
					
					

					reportMedO.setMedicalObjectType(MedicalMobileObjectType.LAB_REPORT);

					reportMedO.setOrderDateTime(getStringOrNull(reportObj,"orderDatetime"));
					reportMedO.setOrderId(getIntOrZero(reportObj, "orderId"));
					reportMedO.setOrderNo(getStringOrNull(reportObj,"orderNo"));
					reportMedO.setOrderStatus(getStringOrNull(reportObj,"orderStatus"));
					
					String enableAccountActivationFlow = getStringOrNull(reportObj, "hasPDFReport");
					if ((enableAccountActivationFlow != null) && (enableAccountActivationFlow.equalsIgnoreCase("N"))) {
						reportMedO.setHspLocationId(0);
					}
					else {
						reportMedO.setHspLocationId(1);	
					}

					// Test names as a comma separated string
					testObjArray = reportObj.getJSONArray("tests");
					String testName = "";
					for (int a = 0; a < testObjArray.length(); a++) {
						patientTestsObj = testObjArray.getJSONObject(a);
						testName = testName
						+ getStringOrNull(patientTestsObj, "testName");
						if (a + 1 != testObjArray.length()) {
							testName = testName + ",";
						}
					}
					reportMedO.setTestName(testName);

					patientObj = reportObj.getJSONObject("patient");
					reportMedO.setPatientAge(getStringOrNull(patientObj,"patientAge"));
					reportMedO.setPatientFullName(getStringOrNull(patientObj,"patientName"));
					reportMedO.setPatientId(getStringOrNull(patientObj,"patientId"));
					reportMedO.setPatientSex(getStringOrNull(patientObj,"patientSex"));
					if ("yes".equals(getStringOrNull(patientObj, "vip"))) {
						reportMedO.setVip(true);
					} else if ("no".equals(getStringOrNull(patientObj,"vip"))) {
						reportMedO.setVip(false);
					}
					reportMedO.setPatientType(getStringOrNull(reportObj,"patientType"));

					actualReportTypeObj = reportObj.getJSONObject("actualType");
					actualReportType = getStringOrNull(actualReportTypeObj, "name");
					if (actualReportType.equals("Rad")) {
						reportMedO.setReportType("Rad");
						reportMedO.setReportDescription("Radiology Report");
					} else if(actualReportType.equals("Lab")){
						reportMedO.setReportType("Lab");
						reportMedO.setReportDescription("Lab Report");
					}
					
					utcDateTime = Long.parseLong(getStringOrNull(reportObj, "orderDate"));
					reportMedO.setUtcTimeStamp(utcDateTime);
					Vector<LabTestGroupMedO> testGroupsList = new Vector<LabTestGroupMedO>();
					for (int v = 0; v < testsArray.length(); v++) {
						testsObj = testsArray.getJSONObject(v);

						LabTestGroupMedO labTestGroupMedO = new LabTestGroupMedO();
						labTestGroupMedO.setDateTime(new Date(Long.parseLong(getStringOrNull(reportObj,"orderDate"))));
						labTestGroupMedO.setMedicalObjectType(MedicalMobileObjectType.LAB_REPORT);
						labTestGroupMedO.setOrderDateTime(getStringOrNull(reportObj, "orderDatetime"));
						labTestGroupMedO.setOrderId(getIntOrZero(reportObj, "orderId"));
						labTestGroupMedO.setOrderNo(getStringOrNull(reportObj, "orderNo"));
						labTestGroupMedO.setOrderStatus(getStringOrNull(reportObj, "orderStatus"));

						patientObj = reportObj.getJSONObject("patient");
						labTestGroupMedO.setPatientAge(getStringOrNull(patientObj, "patientAge"));
						labTestGroupMedO.setPatientFullName(getStringOrNull(patientObj, "patientName"));
						labTestGroupMedO.setPatientId(getStringOrNull(patientObj, "patientId"));
						labTestGroupMedO.setPatientSex(getStringOrNull(patientObj, "patientSex"));
						if ("yes".equals(getStringOrNull(patientObj, "vip"))) {
							labTestGroupMedO.setVip(true);
						} else if ("no".equals(getStringOrNull(patientObj,"vip"))) {
							labTestGroupMedO.setVip(false);
						}
						labTestGroupMedO.setPatientType(getStringOrNull(reportObj, "patientType"));
						labTestGroupMedO.setReportType("Lab");
						labTestGroupMedO.setReportDescription("Lab Report");
						labTestGroupMedO.setTestId(getIntOrZero(testsObj,"testId"));
						labTestGroupMedO.setTestName(getStringOrNull(testsObj,"testName"));
						labTestGroupMedO.setUtcTimeStamp(Long.parseLong(getStringOrNull(reportObj, "orderDate")));
						long verificationUTCDateTime = Long.parseLong(getStringOrNull(testsObj, "verificationDate"));
						SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm aa");
						labTestGroupMedO.setVerifiedDateAndTime(sdf.format(verificationUTCDateTime));

						paramsArray = testsObj.getJSONArray("parameters");
						Vector<LabReportParamMedO> paramsList = new Vector<LabReportParamMedO>();
						for (int j = 0; j < paramsArray.length(); j++) {
							paramsObj = paramsArray.getJSONObject(j);

							String result2 = getStringOrNull(paramsObj, "result2");
							if (result2 != null) {
								reportMedO.setResult2(result2);
							}

							LabReportParamMedO labParam = new LabReportParamMedO();
							labParam.setParameter(getStringOrNull(paramsObj,"parameterName"));
							String normalFlag = getStringOrNull(paramsObj,"normal");
							if ("N".equalsIgnoreCase(normalFlag)) {
								labParam.setNormal(true);
							} else {
								labParam.setNormal(false);
							}
							labParam.setResult(getStringOrNull(paramsObj, "result"));
							labParam.setUnit(getStringOrNull(paramsObj, "unitName"));
							labParam.setReferenceRange(getStringOrNull(paramsObj,"referenceRange"));
							labParam.setOrderId(getIntOrZero(reportObj, "orderId"));
							labParam.setTestId(getIntOrZero(testsObj, "testId"));
							paramsList.addElement(labParam);
						}
						labTestGroupMedO.setParamsList(paramsList);
						testGroupsList.addElement(labTestGroupMedO);
					}
					reportMedO.setTestGroupsList(testGroupsList);

					reportList.add(reportMedO);
				}
				// The same list object is set on every pass, so the bean sees every report added.
				// With an empty reports array it is never set.
				searchResultsBean.setLabReportList(reportList);
			}
			searchResultsBean.setSearchCriteria(criteria);
			searchResultsBean.setPersistenceKey("CURRENT_SEARCH_RESULTS".hashCode());
			
			dbHelper.createOrUpdateSearchResultsBean(searchResultsBean);
			
		} catch (Exception e) {
			LogManager.getInstance().writeToLog("Exception parsing getReports JSON - " + e.getMessage());
			e.printStackTrace();
			searchResultsBean = null;

		}

		return searchResultsBean;
	}

	// Called when fetching a message conversation

	public ConversationMO getMessageConversation(String id) throws Exception {

		ConversationMO conv = null;

		conv = new ConversationMO();
		String JSONString = executeHttpGet(getMessageConversationUrl(id));

		try {
			JSONObject convObj = null;
			JSONObject replyObj = new JSONObject(JSONString);
			convObj = replyObj.getJSONObject("conversation");

			conv.setConvId(id);

			String descrip = getStringOrNull(convObj, "body");
			if (descrip != null) {
				conv.setConversationDesc(descrip);
			} else {
				conv.setConversationDesc("");
			}
			
			String timeStamp;
			timeStamp = getStringOrNull(convObj, "updatedDate");
			if (timeStamp != null) {
				conv.setTimeStamp(timeStamp);
			} else {
				conv.setTimeStamp("");
			}

			String updatedTimeStamp;
			updatedTimeStamp = getStringOrNull(convObj, "updatedDatetimestamp");
			
			if (updatedTimeStamp != null) {
				conv.setUtcTimeStamp(Long.parseLong(updatedTimeStamp));
			} else {
				conv.setUtcTimeStamp(0);
			}
			
			JSONArray totalMessageArr = null;

			totalMessageArr = convObj.getJSONArray("totalMessages");

			// totalMessages and unreadMessages arrive as arrays whose first element is the count.
			// An empty array means 0, and a missing array throws and returns null.
			if (totalMessageArr.length() == 0) {
				conv.setTotalMessages(0);
			} else {
				conv.setTotalMessages(totalMessageArr.getInt(0));
			}

			conv.setRead(false);

			JSONArray unreadMessagesArr = null;

			unreadMessagesArr = convObj.getJSONArray("unreadMessages");

			if (unreadMessagesArr.length() == 0) {
				conv.setUnreadMessages(0);
			} else {
				conv.setUnreadMessages(unreadMessagesArr.getInt(0));
			}

			conv.setMedicalObjectType(MedicalMobileObjectType.MYBOX_MESSAGE);
			String lastSender = getStringOrNull(convObj, "lastUpdatedBy");

			if (lastSender != null) {
				conv.setLastSender(lastSender);
			} else {
				conv.setLastSender("");
			}


			String subject = getStringOrNull(convObj, "subject");
			if (subject != null) {
				conv.setConvSubject(subject);
			} else {
				conv.setConvSubject("");
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.getInstance().writeToLog("Error in getStudyConversation for Id:" + id);
			conv = null;
		}
		
		return conv;
	}


	/**
	 * Builds a study conversation and marks it unread. Any failure, such as a null reply or a
	 * missing studyDatetimestamp, is logged and returns null.
	 */
	public ConversationMO getStudyConversation(String id) throws Exception {

		ConversationMO conv = null;

		conv = new ConversationMO();
		String JSONString = executeHttpGet(getConversationUrl(id));

		try {
			JSONObject convObj = null;
			JSONObject replyObj = new JSONObject(JSONString);
			convObj = replyObj.getJSONObject("conversation");
			conv.setConvId(id);
			conv.setConversationDesc(getString(convObj, "description"));
			
			// Get Updated Date Time
			String updatedDateTime = getString(convObj, "updatedDate");
			
			// Get UTC timestamp of the study
			long utcTimeStamp = Long.parseLong(getString(convObj, "studyDatetimestamp"));
			
			// The study timestamp, not the conversation's updatedDate, is what gets formatted with
			// the dd-MMM-yyyy hh:mm aa pattern as the display time.
			conv.setUtcTimeStamp(utcTimeStamp);
			conv.setFirstDownloadTimeStamp(System.currentTimeMillis());
			
			// Format the Updated Date and Time for Display in Conversation
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm aa");
			
			updatedDateTime = sdf.format(utcTimeStamp);
			
			conv.setTimeStamp(updatedDateTime);

			// The counts may arrive in brackets. getInt strips them and falls back to 0.
			conv.setTotalMessages(getInt(convObj,
			"totalMessages"));

			conv.setUnreadMessages(getInt(convObj, "unreadMessages"));
			
			conv.setPatientName(getString(convObj,"patientName"));
			conv.setPatientAge(getString(convObj,"patientAge"));
			conv.setPatientSex(getString(convObj, "patientSex"));	
			conv.setMedicalObjectId(getString(convObj, "studyIuid"));
			conv.setMedicalObjectType(MedicalMobileObjectType.IMAGE_STUDY);
			

			Vector<String> activityKeyList = new Vector<String>();
			JSONArray activityArray = convObj.getJSONArray("messages");

			JSONObject messageObj;
			MessageActivityMO messageAct = null;

			String actDateStr;
			Date actDateObj = null;

			boolean isCMoveCompleted = false;

			Date firstDate = new Date(1299065046);
			String lastSender = "";

			for (int i = 0; i < activityArray.length(); i++) {
				messageObj = activityArray.getJSONObject(i);

				messageAct = new MessageActivityMO();
				messageAct.setMessageText(getString(messageObj, "message"));
				messageAct.setOwnerName(getString(messageObj, "sender"));
				
				// A sender named Administrator, in any case, on any message sets cmoveCompleted
				// for the whole conversation.
				if (messageAct.getOwnerName().equalsIgnoreCase("Administrator")) {
					isCMoveCompleted = true;
				}

				actDateStr = getString(messageObj, "createDate");
				
				actDateObj = new Date();
				
				// Track the last sender of the conversation
				if (actDateObj.getTime() > firstDate.getTime()) {
					firstDate = actDateObj;
					lastSender = messageAct.getOwnerName();
				}
								
				SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd-MMM-yyyy hh:mm aa");
				
				actDateStr = dateFormat2.format(actDateObj.getTime());				
			    messageAct.setTimeStamp(actDateStr);

				// Only the messages' persistence keys are kept on the conversation. The
				// MessageActivityMO objects are not saved in this method.
				messageAct.generatePersistenceKey();
				activityKeyList.addElement(messageAct.getPersistenceKey() + "");
			}
			conv.setLastSender(lastSender);
			
			// Two or more messages mark the conversation as having multiple subscribers; one
			// message or none does not.
			if (activityKeyList.size() > 1) {
				conv.setHasMultipleSubscribers(true);
			} else {
				conv.setHasMultipleSubscribers(false);
			}
			
			conv.setActivitiesKeyList(activityKeyList);
			conv.setCmoveCompleted(isCMoveCompleted);
			conv.setRead(false);
			
			// The last-updated time is the device time at parsing, not a value from the server.
			conv.setLastUpdatedUTCTimeStamp(System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.getInstance().writeToLog("Error in getStudyConversation for Id:" + id);
			conv = null;
		}
		return conv;
	}

	// Called when fetching a report conversation
	public ConversationMO getReportConversation(String id) throws Exception {

		ConversationMO conv = null;

		conv = new ConversationMO();
		String JSONString = executeHttpGet(getReportConversationUrl(id));

		try {
			JSONObject convObj = null;
			JSONObject replyObj = new JSONObject(JSONString);
			convObj = replyObj.getJSONObject("conversation");
			conv.setConvId(id);
			
			JSONArray reportsArray = convObj.getJSONArray("reports");
			// Only the first report is read. An empty array throws, and the conversation comes
			// back null.
			JSONObject reportObj = reportsArray.getJSONObject(0);
			JSONObject patientObj = reportObj.getJSONObject("patient");
			
			JSONObject reportTypeObj = reportObj.getJSONObject("reportType");
			String reportType = getStringOrNull(reportTypeObj, "name");

			// A missing report type name throws here, and the whole conversation is null.
			if (reportType.equalsIgnoreCase("Rad")) {
				conv.setConversationDesc("Radiology Report");
				conv.setMedicalObjectType(MedicalMobileObjectType.RAD_REPORT);
			}
			else {
				conv.setMedicalObjectType(MedicalMobileObjectType.LAB_REPORT);
				
				try {
					JSONObject actualReportTypeObj = reportObj.getJSONObject("actualType");
					String actualReportType = getStringOrNull(actualReportTypeObj, "name");
					// An actualType other than Rad or Lab leaves the description unset.
					if (actualReportType.equals("Rad")) {
						conv.setConversationDesc("Radiology Report");
					} else if(actualReportType.equals("Lab")){
						conv.setConversationDesc("Lab Report");
					}
				} catch (Exception e) {
					e.printStackTrace();
					conv.setConversationDesc("Report");
					conv.setMedicalObjectType(MedicalMobileObjectType.LAB_REPORT);
				}
			}
			
			// Get Updated Date Time
			String updatedDateTime = getString(convObj, "updatedDate");
			
			// Get UTC timestamp of the order date
			long utcTimeStamp = Long.parseLong(getStringOrNull(reportObj, "orderDate"));
			
			conv.setUtcTimeStamp(utcTimeStamp);
			conv.setFirstDownloadTimeStamp(System.currentTimeMillis());
			
			// Format the Updated Date and Time for Display in Conversation
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm aa");
			
			updatedDateTime = sdf.format(utcTimeStamp);
			
			conv.setTimeStamp(updatedDateTime);

			conv.setTotalMessages(getInt(convObj,
			"totalMessages"));

			conv.setUnreadMessages(getInt(convObj, "unreadMessages"));
			
			conv.setPatientName(getString(patientObj,"patientName"));
			conv.setPatientAge(getString(patientObj,"patientAge"));
			conv.setPatientSex(getString(patientObj, "patientSex"));	
			conv.setPatientId(getString(patientObj,"patientId"));
			
			conv.setMedicalObjectId(getString(reportObj, "orderId"));
			
			// hasPDFReport is stored in the vip flag here: "N", in any case, gives false, and any
			// other value or a missing key gives true.
			String enableAccountActivationFlow = getStringOrNull(reportObj, "hasPDFReport");
			if ((enableAccountActivationFlow != null) && (enableAccountActivationFlow.equalsIgnoreCase("N"))) {
				conv.setVip(false);
			}
			else {
				conv.setVip(true);
			}
			
			// Set Tests As Comma Separated String (a,b,c)
			JSONObject patientTestsObj;
			
			JSONArray testObjArray = reportObj.getJSONArray("tests");
			String testName = "";
			for (int a = 0; a < testObjArray.length(); a++) {
				patientTestsObj = testObjArray.getJSONObject(a);
				testName = testName
				+ getStringOrNull(patientTestsObj, "testName");
				if (a + 1 != testObjArray.length()) {
					testName = testName + ",";
				}
			}
			// A missing test name is added as the text null, so tests A and an unnamed one give
			// "A,null".
			conv.setTestNames(testName);
			
			Vector<String> activityKeyList = new Vector<String>();
			JSONArray activityArray = convObj.getJSONArray("messages");

			JSONObject messageObj;
			MessageActivityMO messageAct = null;

			String actDateStr;
			Date actDateObj = null;

			Date firstDate = new Date(1299065046);
			String lastSender = "";

			for (int i = 0; i < activityArray.length(); i++) {
				messageObj = activityArray.getJSONObject(i);

				messageAct = new MessageActivityMO();
				messageAct.setMessageText(getString(messageObj, "message"));
				messageAct.setOwnerName(getString(messageObj, "sender"));

				actDateStr = getString(messageObj, "createDate");
				
				actDateObj = new Date();
				
				// Track the last sender of the conversation
				if (actDateObj.getTime() > firstDate.getTime()) {
					firstDate = actDateObj;
					lastSender = messageAct.getOwnerName();
				}
								
				SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd-MMM-yyyy hh:mm aa");
				
				actDateStr = dateFormat2.format(actDateObj.getTime());				
			    messageAct.setTimeStamp(actDateStr);

				messageAct.generatePersistenceKey();
				activityKeyList.addElement(messageAct.getPersistenceKey() + "");
			}
			conv.setLastSender(lastSender);
			
			if (activityKeyList.size() > 1) {
				conv.setHasMultipleSubscribers(true);
			} else {
				conv.setHasMultipleSubscribers(false);
			}
			
			conv.setActivitiesKeyList(activityKeyList);
			conv.setRead(false);
			
			conv.setLastUpdatedUTCTimeStamp(System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.getInstance().writeToLog("Error in getReportConversation for Id:" + id);
			conv = null;
		}
		return conv;
	}

	// Fetch a lab report from the given URL and save it locally
	public LabReportMedO getLabReportWithOrderId(String postUrl) throws Exception{
		LabReportMedO reportMedO = new LabReportMedO();
		try {

			String JSONString = executeHttpGet(postUrl);
			JSONObject replyObj = new JSONObject(JSONString);
			JSONObject parentReportsObject = replyObj.getJSONObject("reports");
			JSONArray reportsArray = parentReportsObject.getJSONArray("reports");
			
			JSONObject reportObj = reportsArray.getJSONObject(0);
			JSONObject patientObj = reportObj.getJSONObject("patient");
			
			JSONObject reportTypeObj = reportObj.getJSONObject("reportType");
			String reportType = getStringOrNull(reportTypeObj, "name");
			JSONArray testsArray = reportObj.getJSONArray("tests");

				
			SimpleDateFormat reqFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
			String date=reqFormat.format(new Date(Long.parseLong(getStringOrNull(reportObj, "orderDate"))));
			reportMedO.setTimeStamp(date);
			reportMedO.setDateTime(new Date(Long.parseLong(getStringOrNull(reportObj, "orderDate"))));
			
			reportMedO.setMedicalObjectType(MedicalMobileObjectType.LAB_REPORT);

			reportMedO.setOrderDateTime(getStringOrNull(reportObj,"orderDatetime"));
			reportMedO.setOrderId(getIntOrZero(reportObj, "orderId"));
			reportMedO.setOrderNo(getStringOrNull(reportObj,"orderNo"));
			reportMedO.setOrderStatus(getStringOrNull(reportObj,"orderStatus"));
			
			String enableAccountActivationFlow = getStringOrNull(reportObj, "hasPDFReport");
			if ((enableAccountActivationFlow != null) && (enableAccountActivationFlow.equalsIgnoreCase("N"))) {
				reportMedO.setHspLocationId(0);
			}
			else {
				reportMedO.setHspLocationId(1);	
			}

			patientObj = reportObj.getJSONObject("patient");
			reportMedO.setPatientAge(getStringOrNull(patientObj,"patientAge"));
			reportMedO.setPatientFullName(getStringOrNull(patientObj,"patientName"));
			reportMedO.setPatientId(getStringOrNull(patientObj,"patientId"));
			reportMedO.setPatientSex(getStringOrNull(patientObj,"patientSex"));
			if ("yes".equals(getStringOrNull(patientObj, "vip"))) {
				reportMedO.setVip(true);
			} else if ("no".equals(getStringOrNull(patientObj,"vip"))) {
				reportMedO.setVip(false);
			}
			reportMedO.setPatientType(getStringOrNull(reportObj,"patientType"));
			reportMedO.setReportType("Lab");
			reportMedO.setReportDescription("Lab Report");
			reportMedO.setUtcTimeStamp(Long.parseLong(getStringOrNull(reportObj, "orderDate")));
			Vector<LabTestGroupMedO> testGroupsList = new Vector<LabTestGroupMedO>();
			for (int v = 0; v < testsArray.length(); v++) {
				JSONObject testsObj = testsArray.getJSONObject(v);

				LabTestGroupMedO labTestGroupMedO = new LabTestGroupMedO();
				labTestGroupMedO.setDateTime(new Date(Long.parseLong(getStringOrNull(reportObj,"orderDate"))));
				labTestGroupMedO.setMedicalObjectType(MedicalMobileObjectType.LAB_REPORT);
				labTestGroupMedO.setOrderDateTime(getStringOrNull(reportObj, "orderDatetime"));
				labTestGroupMedO.setOrderId(getIntOrZero(reportObj, "orderId"));
				labTestGroupMedO.setOrderNo(getStringOrNull(reportObj, "orderNo"));
				labTestGroupMedO.setOrderStatus(getStringOrNull(reportObj, "orderStatus"));

				patientObj = reportObj.getJSONObject("patient");
				labTestGroupMedO.setPatientAge(getStringOrNull(patientObj,"patientAge"));
				labTestGroupMedO.setPatientFullName(getStringOrNull(patientObj,"patientName"));
				labTestGroupMedO.setPatientId(getStringOrNull(patientObj,"patientId"));
				labTestGroupMedO.setPatientSex(getStringOrNull(patientObj,"patientSex"));
				if ("yes".equals(getStringOrNull(patientObj, "vip"))) {
					labTestGroupMedO.setVip(true);
				} else if ("no".equals(getStringOrNull(patientObj,"vip"))) {
					labTestGroupMedO.setVip(false);
				}
				labTestGroupMedO.setPatientType(getStringOrNull(reportObj,"patientType"));

				// Report type is set as per the server details, Lab by default
				try {
					JSONObject actualReportTypeObj = reportObj.getJSONObject("actualType");
					String actualReportType = getStringOrNull(actualReportTypeObj, "name");
					if (actualReportType.equals("Rad")) {
						reportMedO.setReportType("Rad");
						reportMedO.setReportDescription("Radiology Report");
					} else if(actualReportType.equals("Lab")){
						reportMedO.setReportType("Lab");
						reportMedO.setReportDescription("Lab Report");
					}else{
						reportMedO.setReportType("Lab");
						reportMedO.setReportDescription("Lab Report");
					}	
				} catch (Exception e) {
					e.printStackTrace();
					reportMedO.setReportType("Lab");
					reportMedO.setReportDescription("Lab Report");
				}
				labTestGroupMedO.setTestId(getIntOrZero(testsObj,"testId"));
				labTestGroupMedO.setTestName(getStringOrNull(testsObj,"testName"));
				labTestGroupMedO.setTestStatus(getIntOrZero(testsObj,"testStatus"));
				labTestGroupMedO.setUtcTimeStamp(Long.parseLong(getStringOrNull(reportObj, "orderDate")));
				long verificationUTCDateTime = Long.parseLong(getStringOrNull(testsObj, "verificationDate"));
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm aa");
				labTestGroupMedO.setVerifiedDateAndTime(sdf.format(verificationUTCDateTime));

				JSONArray paramsArray = testsObj.getJSONArray("parameters");
				Vector<LabReportParamMedO> paramsList = new Vector<LabReportParamMedO>();
				for (int j = 0; j < paramsArray.length(); j++) {
					JSONObject paramsObj = paramsArray.getJSONObject(j);

					String result2 = getStringOrNull(paramsObj, "result2");
					if (result2 != null) {
						reportMedO.setResult2(result2);
					}

					LabReportParamMedO labParam = new LabReportParamMedO();
					labParam.setParameter(getStringOrNull(paramsObj,"parameterName"));
					String normalFlag = getStringOrNull(paramsObj,"normal");
					if ("N".equalsIgnoreCase(normalFlag)) {
						labParam.setNormal(true);
					} else {
						labParam.setNormal(false);
					}
					// A failure while setting the result is printed, and the parameter is still
					// added to the list.
					try {
						labParam.setResult(getStringOrNull(paramsObj, "result"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					labParam.setUnit(getStringOrNull(paramsObj, "unitName"));
					labParam.setReferenceRange(getStringOrNull(paramsObj,"referenceRange"));
					labParam.setOrderId(getIntOrZero(reportObj, "orderId"));
					labParam.setTestId(getIntOrZero(testsObj, "testId"));
					paramsList.addElement(labParam);
				}
				labTestGroupMedO.setParamsList(paramsList);
				testGroupsList.addElement(labTestGroupMedO);
			}
			reportMedO.setTestGroupsList(testGroupsList);
			reportMedO.generatePersistenceKey();
			if (mHelper == null) {
				mHelper = DBAdapter.getInstance(MyApplication.getAppContext());
			}
			mHelper.createOrUpdateLabReportMedO(reportMedO);
		} catch (Exception e) {
			e.printStackTrace();
			reportMedO = null;
		}

		return reportMedO;
	}
	
	// Fetch the lab report of a conversation and save it locally
	public LabReportMedO getLabReport(String convId) throws Exception{
		LabReportMedO reportMedO = new LabReportMedO();
		try {
			String JSONString = executeHttpGet(getReportConversationUrl(convId));
			JSONObject replyObj = new JSONObject(JSONString);
			JSONObject convObj = replyObj.getJSONObject("conversation");
			JSONArray reportsArray = convObj.getJSONArray("reports");
			
			JSONObject reportObj = reportsArray.getJSONObject(0);
			JSONObject patientObj = reportObj.getJSONObject("patient");
			
			JSONObject reportTypeObj = reportObj.getJSONObject("reportType");
			String reportType = getStringOrNull(reportTypeObj, "name");
			JSONArray testsArray = reportObj.getJSONArray("tests");

				
			SimpleDateFormat reqFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
			String date=reqFormat.format(new Date(Long.parseLong(getStringOrNull(reportObj, "orderDate"))));
			reportMedO.setTimeStamp(date);
			reportMedO.setDateTime(new Date(Long.parseLong(getStringOrNull(reportObj, "orderDate"))));
			
			reportMedO.setMedicalObjectType(MedicalMobileObjectType.LAB_REPORT);

			reportMedO.setOrderDateTime(getStringOrNull(reportObj,"orderDatetime"));
			reportMedO.setOrderId(getIntOrZero(reportObj, "orderId"));
			reportMedO.setOrderNo(getStringOrNull(reportObj,"orderNo"));
			reportMedO.setOrderStatus(getStringOrNull(reportObj,"orderStatus"));
			
			String enableAccountActivationFlow = getStringOrNull(reportObj, "hasPDFReport");
			if ((enableAccountActivationFlow != null) && (enableAccountActivationFlow.equalsIgnoreCase("N"))) {
				reportMedO.setHspLocationId(0);
			}
			else {
				reportMedO.setHspLocationId(1);	
			}

			patientObj = reportObj.getJSONObject("patient");
			reportMedO.setPatientAge(getStringOrNull(patientObj,"patientAge"));
			reportMedO.setPatientFullName(getStringOrNull(patientObj,"patientName"));
			reportMedO.setPatientId(getStringOrNull(patientObj,"patientId"));
			reportMedO.setPatientSex(getStringOrNull(patientObj,"patientSex"));
			if ("yes".equals(getStringOrNull(patientObj, "vip"))) {
				reportMedO.setVip(true);
			} else if ("no".equals(getStringOrNull(patientObj,"vip"))) {
				reportMedO.setVip(false);
			}
			reportMedO.setPatientType(getStringOrNull(reportObj,"patientType"));
			reportMedO.setReportType("Lab");
			reportMedO.setReportDescription("Lab Report");
			reportMedO.setUtcTimeStamp(Long.parseLong(getStringOrNull(reportObj, "orderDate")));
			Vector<LabTestGroupMedO> testGroupsList = new Vector<LabTestGroupMedO>();
			for (int v = 0; v < testsArray.length(); v++) {
				JSONObject testsObj = testsArray.getJSONObject(v);

				LabTestGroupMedO labTestGroupMedO = new LabTestGroupMedO();
				labTestGroupMedO.setDateTime(new Date(Long.parseLong(getStringOrNull(reportObj,"orderDate"))));
				labTestGroupMedO.setMedicalObjectType(MedicalMobileObjectType.LAB_REPORT);
				labTestGroupMedO.setOrderDateTime(getStringOrNull(reportObj, "orderDatetime"));
				labTestGroupMedO.setOrderId(getIntOrZero(reportObj, "orderId"));
				labTestGroupMedO.setOrderNo(getStringOrNull(reportObj, "orderNo"));
				labTestGroupMedO.setOrderStatus(getStringOrNull(reportObj, "orderStatus"));

				patientObj = reportObj.getJSONObject("patient");
				labTestGroupMedO.setPatientAge(getStringOrNull(patientObj,"patientAge"));
				labTestGroupMedO.setPatientFullName(getStringOrNull(patientObj,"patientName"));
				labTestGroupMedO.setPatientId(getStringOrNull(patientObj,"patientId"));
				labTestGroupMedO.setPatientSex(getStringOrNull(patientObj,"patientSex"));
				if ("yes".equals(getStringOrNull(patientObj, "vip"))) {
					labTestGroupMedO.setVip(true);
				} else if ("no".equals(getStringOrNull(patientObj,"vip"))) {
					labTestGroupMedO.setVip(false);
				}
				labTestGroupMedO.setPatientType(getStringOrNull(reportObj,"patientType"));

				// Report type is set as per the server details, Lab by default
				try {
					JSONObject actualReportTypeObj = reportObj.getJSONObject("actualType");
					String actualReportType = getStringOrNull(actualReportTypeObj, "name");
					if (actualReportType.equals("Rad")) {
						reportMedO.setReportType("Rad");
						reportMedO.setReportDescription("Radiology Report");
					} else if(actualReportType.equals("Lab")){
						reportMedO.setReportType("Lab");
						reportMedO.setReportDescription("Lab Report");
					}else{
						reportMedO.setReportType("Lab");
						reportMedO.setReportDescription("Lab Report");
					}	
				} catch (Exception e) {
					e.printStackTrace();
					reportMedO.setReportType("Lab");
					reportMedO.setReportDescription("Lab Report");
				}
				labTestGroupMedO.setTestId(getIntOrZero(testsObj,"testId"));
				labTestGroupMedO.setTestName(getStringOrNull(testsObj,"testName"));
				labTestGroupMedO.setTestStatus(getIntOrZero(testsObj,"testStatus"));
				labTestGroupMedO.setUtcTimeStamp(Long.parseLong(getStringOrNull(reportObj, "orderDate")));
				long verificationUTCDateTime = Long.parseLong(getStringOrNull(testsObj, "verificationDate"));
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm aa");
				labTestGroupMedO.setVerifiedDateAndTime(sdf.format(verificationUTCDateTime));

				JSONArray paramsArray = testsObj.getJSONArray("parameters");
				Vector<LabReportParamMedO> paramsList = new Vector<LabReportParamMedO>();
				for (int j = 0; j < paramsArray.length(); j++) {
					JSONObject paramsObj = paramsArray.getJSONObject(j);

					String result2 = getStringOrNull(paramsObj, "result2");
					if (result2 != null) {
						reportMedO.setResult2(result2);
					}

					LabReportParamMedO labParam = new LabReportParamMedO();
					labParam.setParameter(getStringOrNull(paramsObj,"parameterName"));
					String normalFlag = getStringOrNull(paramsObj,"normal");
					if ("N".equalsIgnoreCase(normalFlag)) {
						labParam.setNormal(true);
					} else {
						labParam.setNormal(false);
					}
					try {
						labParam.setResult(getStringOrNull(paramsObj, "result"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					labParam.setUnit(getStringOrNull(paramsObj, "unitName"));
					labParam.setReferenceRange(getStringOrNull(paramsObj,"referenceRange"));
					labParam.setOrderId(getIntOrZero(reportObj, "orderId"));
					labParam.setTestId(getIntOrZero(testsObj, "testId"));
					paramsList.addElement(labParam);
				}
				labTestGroupMedO.setParamsList(paramsList);
				testGroupsList.addElement(labTestGroupMedO);
			}
			reportMedO.setTestGroupsList(testGroupsList);
			reportMedO.generatePersistenceKey();
			mHelper = DBAdapter.getInstance(MyApplication.getAppContext());
			mHelper.createOrUpdateLabReportMedO(reportMedO);
		} catch (Exception e) {
			e.printStackTrace();
			reportMedO = null;
		}

		return reportMedO;
	}
	
	// Fetch the radiology report of a conversation and save it locally
	public LabReportMedO getRadReport(String convId) throws Exception{
		LabReportMedO reportMedO = new LabReportMedO();
		try {
			
			String JSONString = executeHttpGet(getReportConversationUrl(convId));
			JSONObject replyObj = new JSONObject(JSONString);
			JSONObject convObj = replyObj.getJSONObject("conversation");
			JSONArray reportsArray = convObj.getJSONArray("reports");
			
			JSONObject reportObj = reportsArray.getJSONObject(0);
			JSONObject patientObj = reportObj.getJSONObject("patient");
			
			JSONObject reportTypeObj = reportObj.getJSONObject("reportType");
			String reportType = getStringOrNull(reportTypeObj, "name");
			JSONArray testsArray = reportObj.getJSONArray("tests");

				
			SimpleDateFormat reqFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
			String date=reqFormat.format(new Date(Long.parseLong(getStringOrNull(reportObj, "orderDate"))));
			reportMedO.setTimeStamp(date);
			reportMedO.setDateTime(new Date(Long.parseLong(getStringOrNull(reportObj, "orderDate"))));
			
			reportMedO.setMedicalObjectType(MedicalMobileObjectType.RAD_REPORT);

			reportMedO.setOrderDateTime(getStringOrNull(reportObj,"orderDatetime"));
			reportMedO.setOrderId(getIntOrZero(reportObj, "orderId"));
			reportMedO.setOrderNo(getStringOrNull(reportObj,"orderNo"));
			reportMedO.setOrderStatus(getStringOrNull(reportObj,"orderStatus"));
			
			String enableAccountActivationFlow = getStringOrNull(reportObj, "hasPDFReport");
			if ((enableAccountActivationFlow != null) && (enableAccountActivationFlow.equalsIgnoreCase("N"))) {
				reportMedO.setHspLocationId(0);
			}
			else {
				reportMedO.setHspLocationId(1);	
			}

			patientObj = reportObj.getJSONObject("patient");
			reportMedO.setPatientAge(getStringOrNull(patientObj,"patientAge"));
			reportMedO.setPatientFullName(getStringOrNull(patientObj,"patientName"));
			reportMedO.setPatientId(getStringOrNull(patientObj,"patientId"));
			reportMedO.setPatientSex(getStringOrNull(patientObj,"patientSex"));
			if ("yes".equals(getStringOrNull(patientObj, "vip"))) {
				reportMedO.setVip(true);
			} else if ("no".equals(getStringOrNull(patientObj,"vip"))) {
				reportMedO.setVip(false);
			}
			reportMedO.setPatientType(getStringOrNull(reportObj,"patientType"));
			
			reportMedO.setReportType("Rad");
			reportMedO.setReportDescription("Radiology Report"); 
			
			reportMedO.setUtcTimeStamp(Long.parseLong(getStringOrNull(reportObj, "orderDate")));
			Vector<LabTestGroupMedO> testGroupsList = new Vector<LabTestGroupMedO>();
			for (int v = 0; v < testsArray.length(); v++) {
				JSONObject testsObj = testsArray.getJSONObject(v);

				LabTestGroupMedO labTestGroupMedO = new LabTestGroupMedO();
				labTestGroupMedO.setDateTime(new Date(Long.parseLong(getStringOrNull(reportObj,"orderDate"))));
				labTestGroupMedO.setMedicalObjectType(MedicalMobileObjectType.RAD_REPORT);
				labTestGroupMedO.setOrderDateTime(getStringOrNull(reportObj, "orderDatetime"));
				labTestGroupMedO.setOrderId(getIntOrZero(reportObj, "orderId"));
				labTestGroupMedO.setOrderNo(getStringOrNull(reportObj, "orderNo"));

				patientObj = reportObj.getJSONObject("patient");
				labTestGroupMedO.setPatientAge(getStringOrNull(patientObj,"patientAge"));
				labTestGroupMedO.setPatientFullName(getStringOrNull(patientObj,"patientName"));
				labTestGroupMedO.setPatientId(getStringOrNull(patientObj,"patientId"));
				labTestGroupMedO.setPatientSex(getStringOrNull(patientObj,"patientSex"));
				if ("yes".equals(getStringOrNull(patientObj, "vip"))) {
					labTestGroupMedO.setVip(true);
				} else if ("no".equals(getStringOrNull(patientObj,"vip"))) {
					labTestGroupMedO.setVip(false);
				}
				labTestGroupMedO.setPatientType(getStringOrNull(reportObj,"patientType"));

				labTestGroupMedO.setReportType("Rad");
				labTestGroupMedO.setReportDescription("Radiology Report");
				
				labTestGroupMedO.setTestId(getIntOrZero(testsObj,"testId"));
				labTestGroupMedO.setTestName(getStringOrNull(testsObj,"testName"));
				
				// Each named test replaces the description, so the last named test wins: tests "X"
				// then "Y" give "Radiology Report | Y".
				if (labTestGroupMedO.getTestName() != null) {
					reportMedO.setReportDescription("Radiology Report" + " | " + labTestGroupMedO.getTestName());
				}
				
				labTestGroupMedO.setTestStatus(getIntOrZero(testsObj,"testStatus"));
				labTestGroupMedO.setUtcTimeStamp(Long.parseLong(getStringOrNull(reportObj, "orderDate")));
				long verificationUTCDateTime = Long.parseLong(getStringOrNull(testsObj, "verificationDate"));
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm aa");
				labTestGroupMedO.setVerifiedDateAndTime(sdf.format(verificationUTCDateTime));

				JSONArray paramsArray = testsObj.getJSONArray("parameters");
				Vector<LabReportParamMedO> paramsList = new Vector<LabReportParamMedO>();
				for (int j = 0; j < paramsArray.length(); j++) {
					JSONObject paramsObj = paramsArray.getJSONObject(j);

					String result2 = getStringOrNull(paramsObj, "result2");
					if (result2 != null) {
						reportMedO.setResult2(result2);
					}

					LabReportParamMedO labParam = new LabReportParamMedO();
					labParam.setParameter(getStringOrNull(paramsObj,"parameterName"));
					String normalFlag = getStringOrNull(paramsObj,"normal");
					if ("N".equalsIgnoreCase(normalFlag)) {
						labParam.setNormal(true);
					} else {
						labParam.setNormal(false);
					}
					labParam.setResult(getStringOrNull(paramsObj, "result"));
					labParam.setUnit(getStringOrNull(paramsObj, "unitName"));
					labParam.setReferenceRange(getStringOrNull(paramsObj,"referenceRange"));
					labParam.setOrderId(getIntOrZero(reportObj, "orderId"));
					labParam.setTestId(getIntOrZero(testsObj, "testId"));
					paramsList.addElement(labParam);
				}
				labTestGroupMedO.setParamsList(paramsList);
				testGroupsList.addElement(labTestGroupMedO);
			}
			reportMedO.setTestGroupsList(testGroupsList);
			reportMedO.generatePersistenceKey();
			mHelper = DBAdapter.getInstance(MyApplication.getAppContext());
			mHelper.createOrUpdateLabReportMedO(reportMedO);
		} catch (Exception e) {
			e.printStackTrace();
			reportMedO = null;
		}

		return reportMedO;
	}

	/***************** Start of Code for MO Objects Saving into Database ****/

	// JSONParsing of Pull From PACS for Study
	public ImageStudyMedO getStudy(String studyUID) throws Exception {

		ImageStudyMedO study = new ImageStudyMedO();
		String JSONString = executeHttpGet(getStudyUrl(studyUID));

		try {
			JSONObject studyObj = null;
			JSONObject replyObj = new JSONObject(JSONString);
			studyObj = replyObj.getJSONObject("study");

			study.setStudyUID(studyUID);
			
			study.setStudyId(getString(studyObj,"studyId"));
			study.setUtcTimeStamp(Long.parseLong(getString(studyObj,"studyDatetimestamp")));
			
			SimpleDateFormat reqFormat =new SimpleDateFormat("dd MMM yyyy hh:mm aa");
			String date = reqFormat.format(new Date(study.getUtcTimeStamp()));
			study.setTimeStamp(date);
			
			study.setDateTime(new Date(study.getUtcTimeStamp()));
			
			study.setModality(getString(studyObj, "modsInStudy"));
			study.setNoOfSeries(Integer.parseInt(studyObj.getString("numSeries")));
			
			if ("null".equalsIgnoreCase(getString(studyObj, "studyDesc"))) {
				study.setStudyDescription(study.getModality());
			}else{
				study.setStudyDescription(study.getModality()+ ", " + getString(studyObj,"studyDesc"));
			}
			
			if ("Read".equalsIgnoreCase(getString(studyObj, "readingStatus"))) {
				study.setHasReport(true);
			} else {
				study.setHasReport(false);
			}
			
			JSONObject patientObj = null;
			patientObj = studyObj.getJSONObject("patient");
			// The patient fields sit in a nested patient object here, under the keys name, age and
			// pat_sex.
			study.setPatientFullName(getString(patientObj,"name"));
			study.setPatientAge(getString(patientObj, "age"));
			study.setPatientSex(getString(patientObj, "pat_sex"));
			
			Vector<String> seriesIdList = new Vector<String>();
			
			Vector<String> seriesPIdsList = new Vector<String>();
			ImageSeriesMedO seriesMedO;

			JSONArray seriesArray = studyObj.getJSONArray("series");
			JSONArray instanceArray = null;
			
			for (int i = 0; i < seriesArray.length(); i++) {
				JSONObject seriesObj = seriesArray.getJSONObject(i);
				seriesIdList.addElement(getString(seriesObj, "seriesIuid"));
				
				seriesMedO = new ImageSeriesMedO();
				
				seriesMedO.setStudyId(study.getStudyId());
				seriesMedO.setStudyUID(study.getStudyUID());
				
				seriesMedO.setSeriesId(getString(seriesObj, "seriesNo"));
				seriesMedO.setSeriesUID(getString(seriesObj, "seriesIuid"));
				
				if ("null".equalsIgnoreCase(getString(seriesObj, "seriesDesc"))) {
					seriesMedO.setSeriesDesc("");
				} else {
					seriesMedO.setSeriesDesc(getString(seriesObj, "seriesDesc"));
				}
				seriesMedO.setModality(getString(seriesObj,"modality"));
				
				seriesMedO.setNoOfImages(getInt(seriesObj, "numInstances"));
				
				seriesMedO.setPatientFullName(study.getPatientFullName());
				seriesMedO.setPatientAge(study.getPatientAge());
				seriesMedO.setPatientSex(study.getPatientSex());
				
				try {
					String hasVideo = getString(seriesObj, "hasVideo").toString();
					seriesMedO.setHasVideo(hasVideo.equalsIgnoreCase("Y"));
				} catch (Exception e) {
					System.out.println("Not Found Has Video Parameter in JSON");
					seriesMedO.setHasVideo(false);
				}
				
				Vector<String> imagePaths = new Vector<String>();
				Vector<String> sopUIDs = new Vector<String>();

				// Instances are objects here. inst_no becomes the image path entry and sop_iuid
				// the SOP UID, and both lists keep the same order.
				instanceArray = seriesObj.getJSONArray("instances");

				for (int j = 0; j < instanceArray.length(); j++) {
					JSONObject instanceObj = instanceArray.getJSONObject(j);
					
					String sopIUID = getString(instanceObj, "sop_iuid");
					String instNo = getString(instanceObj, "inst_no");
					String imageIdStr ="";
					
						imageIdStr =instNo;
					imagePaths.addElement(imageIdStr);
					sopUIDs.add(sopIUID);

				}
				
				seriesMedO.setSopUIDs(sopUIDs);
				seriesMedO.setImagePaths(imagePaths);
				
				HashMap<String, String> hasVideoMap  = new HashMap<String, String>();
				// The video map is read only for series flagged as having video; other series get
				// an empty map. A read failure is printed and leaves the map unset.
				try {
					if (seriesMedO.isHasVideo()) {
						JSONArray instanceUIDsArray = seriesObj.getJSONArray("instanceUIDs");
						for (int a = 0; a < instanceUIDsArray.length(); a++) {
							String instanceObj = instanceUIDsArray.getString(a);
							// Entries have the form <sopUID>|<video flag>
							String items[] = instanceObj.split("\\|");
							
							hasVideoMap.put(items[0] , items[1]);
							
						}
					}
					seriesMedO.setInstanceHasVideoMap(hasVideoMap);
				} catch (Exception e) {
					System.out.println("Exception due to No Video Map in JSON");
					e.printStackTrace();
				}
				
				
				
				seriesMedO.generatePersistenceKey();
				
				ImageSeriesMedO dummyOb = new ImageSeriesMedO();
				dummyOb.setPersistenceKey(seriesMedO.getPersistenceKey());
				mHelper = DBAdapter.getInstance(MyApplication.getAppContext());
				// The shared helper is refreshed from the application context for every series.
				ImageSeriesMedO savedObject = mHelper.fetchImageSeriesMedO(seriesMedO.getPersistenceKey()+"") ;
				if (savedObject != null){
					// Saved image record keys are carried over, so a fresh fetch keeps them.
					seriesMedO.setImageMMOs(savedObject.getImageMMOs());
				}
				
				// Finally create Image Series Medical Object in Local DB
				mHelper.createOrUpdateImageSeriesMedO(seriesMedO);
				
				seriesPIdsList.addElement(seriesMedO.getPersistenceKey()+"");

			}
			
			// The study's series list holds series persistence keys, not UIDs.
			study.setSeriesIdList(seriesPIdsList);

			study.generatePersistenceKey();
			long pKey = study.returnGeneratedPersistenceKey();
			ImageStudyMedO  dummy = new ImageStudyMedO();
			dummy.setPersistenceKey(pKey);
			if (mHelper == null) {
				mHelper = DBAdapter.getInstance(MyApplication.getAppContext());
			}
			ImageStudyMedO savedStudy = mHelper.fetchImageStudyMedO(pKey+"");
			if (savedStudy != null){
				// pfpActivated is copied from the saved study, so a fresh fetch keeps it.
				study.setPfpActivated(savedStudy.isPfpActivated());
				
			}
			mHelper.createOrUpdateImageStudyMedO(study);
			
		} catch (JSONException e) {
			e.printStackTrace();
			study = null;
			System.out.println("Getting Error getStudy -->"+e.getMessage());
		}
		return study;
	}

	// JSONParsing of GetPDFForDownload
	public boolean getPDFForDownload() {
		boolean status = true;
		return status;
	}

	/**
	 * Fetches the given URL as it is and returns the raw reply. Null means there was no reply.
	 */
	public String getShareReport(String shareUrlStr) {
		String resp = null;

		try {
			resp = executeHttpGet(shareUrlStr);
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("Getting Error during share report call");
			resp = null;
		}

		return resp;
	}

	// Webservice call to get Html Response for Rad Report
	public String getRadReportHTML(String studyUID) {
		String responseStr = null;
		try {

			responseStr = executeHttpGet(getRadReportHTMLURL(studyUID));
			if (responseStr.contains("Invalid Login")){
				responseStr = "LOGOUT";
			}
			else if(responseStr.startsWith("Error")){
				LogManager.getInstance().writeToLog("Error in retrieving report for studyUID:" + studyUID + " Error - " + responseStr);
				responseStr = null;
			}

		} catch (Exception e) {
			LogManager.getInstance().writeToLog("Exception in getRadReportHTML for studyUID:" + studyUID + " Exception - " + e.getMessage());
			responseStr = null;

		}

		return responseStr;
	}

	public String getRadReportHTMLURL(String reportId) throws Exception {

		String url = ConnectionConstants.getRadReportHTMLBaseUrl()
		+ "?studyId=" + reportId + "&username="
		+ getUser().getUserName() + "&password="
		+ URLEncoder.encode(getUser().getPassword(), "UTF-8");

		return url;

	}
	
	// Create AccountActivation Request and send it to Web Server
	public boolean sendAccountActivationRequest(String emailID) throws Exception {
		boolean accountActivationFlag = false;

		String requestUrl = getSendAccountActivationRequest(emailID);
		String jsonString = executeHttpGet(requestUrl);
		
		if (jsonString != null) {
			try {
				JSONObject JSONObj = new JSONObject(jsonString);
				JSONObject successObj = JSONObj.getJSONObject("success");
				if (successObj.getString("code").equals("0")) {
					accountActivationFlag = true;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		return accountActivationFlag;
	}

	// Check whether at least one JPG of the study is available
	public String getJPGAvailableStatus(String studyId) {
		String resultString = "FALSE";
		String JSONString = null;
		try {
			JSONString = executeHttpGet(getStudyImagesStatusURL(studyId, ""));
			if (JSONString.contains("Invalid Login")) {
				resultString = "LOGOUT";
			}
			else {
				JSONObject object = new JSONObject(JSONString);
				try {
					String allJpgAvailable = object.getJSONObject("study").getString("oneJpgAvailable");
					if ("Y".equalsIgnoreCase(allJpgAvailable)) {
						resultString = "TRUE";
					}
					else {
						resultString = "FALSE";
					}
				} catch (JSONException e) {
					LogManager.getInstance().writeToLog("Error in parsing JSON for StudyId:" + studyId + " Exception - " + e.getMessage());
					resultString = "FALSE";
				}
			}
		} catch (Exception e) {
			LogManager.getInstance().writeToLog("Exception in getJPGAvailableStatus for StudyId:" + studyId + " Exception - " + e.getMessage());
			resultString = "FALSE";
		}
		return resultString;
	}

	// Check whether the JPGs of the series are available
	public String getSeriesJPGAvailableStatus(String studyId, String seriesId) {
		String resultString = "FALSE";
		String JSONString = null;
		try {
			JSONString = executeHttpGet(getSeriesImagesStatusURL(studyId, seriesId));
			if (JSONString.contains("Invalid Login")) {
				resultString = "LOGOUT";
			}
			else {
				JSONObject object = new JSONObject(JSONString);
				try {
					String allJpgAvailable = object.getJSONObject("series").getString("jpgAvailable");
					if ("Y".equalsIgnoreCase(allJpgAvailable)) {
						resultString = "TRUE";
					}
					else {
						resultString = "FALSE";
					}
				} catch (JSONException e) {
					LogManager.getInstance().writeToLog("Error in parsing JSON for StudyId:" + studyId + " and SeriesId:" + seriesId + " Exception - " + e.getMessage());
					resultString = "FALSE";
				}
			}
		} catch (Exception e) {
			LogManager.getInstance().writeToLog("Exception in getSeriesJPGAvailableStatus for StudyId:" + studyId + " and SeriesId:" + seriesId + " Exception - " + e.getMessage());
			resultString = "FALSE";
		}
		return resultString;
	}


	// Webservice call to get Html Response for Lab Report
	public ReportHTMLResponse getLabReportHTML(String orderId, String groupedTestName, HashMap<Integer, String> testGroupHTMLDetailMap) {
		ReportHTMLResponse reportHTMLResponse = null;
		
		try {

			reportHTMLResponse = new ReportHTMLResponse();
			
			// Spaces, ampersands and slashes are removed before the name is sent and hashed, so
			// "Iron & Ferritin/Level" becomes "IronFerritinLevel". Test names below are cleaned
			// the same way so that the keys match.
			String modifiedGroupedTestName = groupedTestName.replaceAll(" ", "").replaceAll("&", "").replaceAll("/", "");
			String htmlResponse = executeHttpGet(getLabReportHTMLURL(orderId, modifiedGroupedTestName));
			if (htmlResponse.startsWith("Error")) {
				LogManager.getInstance().writeToLog("Error in retrieving LabReportHTML for orderId:" + orderId + " and groupedTestName:" + groupedTestName + " Error - " + htmlResponse);
				reportHTMLResponse.setJsRespString("ERROR");
				// The ERROR status is set on the object, but the method then returns null, so
				// callers see only null in this case.
				reportHTMLResponse = null;
			}
			else {
				
				if (htmlResponse.contains("Invalid Login")) {
					reportHTMLResponse.setJsRespString("LOGOUT");
					// On an "Invalid Login" reply the response is returned without a map.
					return reportHTMLResponse;
				}
			
				reportHTMLResponse.setJsRespString("SUCCESS");
				
				String patientData = "";
				String testData = "";
				String postReportData = ""; 
				
				String[] patientDataTestDataArray = null;
				String[] patientDataTestDataArrayFinal = null;
				
				if (testGroupHTMLDetailMap == null) {
					testGroupHTMLDetailMap = new HashMap<Integer, String>();
				}
				
				
				
				// The reply is split at horizontal rules. With no rule, the whole reply is test
				// data, and the patient and post-report parts are stored empty.
				patientDataTestDataArray = htmlResponse.split("<hr/>");
				
				if (patientDataTestDataArray.length == 1) {
					testData = patientDataTestDataArray[0];
					
					if (!testGroupHTMLDetailMap.containsKey("PatientDetail".hashCode())) {
						testGroupHTMLDetailMap.put("PatientDetail".hashCode(), patientData);
					}
					
					if (!testGroupHTMLDetailMap.containsKey("PostReportData".hashCode())) {
						testGroupHTMLDetailMap.put("PostReportData".hashCode(), postReportData);
					}
					
					if (!testGroupHTMLDetailMap.containsKey(modifiedGroupedTestName.hashCode())) {
						testGroupHTMLDetailMap.put(modifiedGroupedTestName.hashCode(), testData);
					}
				}
				else {
					// With a rule, the first part is patient data and only the second part is
					// searched for the endText marker. Parts after a second rule are ignored.
					patientData = patientDataTestDataArray[0];
					
					String nonPatientData = patientDataTestDataArray[1];
					patientDataTestDataArrayFinal = nonPatientData.split("<div id=\"endText\"></div>");
					
					// Unless one endText marker splits it into exactly two parts, the text before
					// the first marker is the test data and the post-report part stays empty.
					if (patientDataTestDataArrayFinal.length != 2) {
						testData = patientDataTestDataArrayFinal[0];
						
						if (!testGroupHTMLDetailMap.containsKey("PatientDetail".hashCode())) {
							testGroupHTMLDetailMap.put("PatientDetail".hashCode(), patientData);
						}
						
						if (!testGroupHTMLDetailMap.containsKey("PostReportData".hashCode())) {
							testGroupHTMLDetailMap.put("PostReportData".hashCode(), postReportData);
						}
						
						if (!testGroupHTMLDetailMap.containsKey(modifiedGroupedTestName.hashCode())) {
							testGroupHTMLDetailMap.put(modifiedGroupedTestName.hashCode(), testData);
						}
					}
					else {
					
						testData = patientDataTestDataArrayFinal[0];
						postReportData = patientDataTestDataArrayFinal[1];
						
						if (!testGroupHTMLDetailMap.containsKey("PatientDetail".hashCode())) {
							testGroupHTMLDetailMap.put("PatientDetail".hashCode(), patientData);
						}
						
						if (!testGroupHTMLDetailMap.containsKey("PostReportData".hashCode())) {
							testGroupHTMLDetailMap.put("PostReportData".hashCode(), postReportData);
						}
					
						
						
						// For the group All, the whole test data is stored under "All" and then
						// split per test. Each piece after a TestName div is split at closing div
						// tags: the first segment is the test name and the second its description.
						// Double-quoted ids are tried first, and single-quoted ones only when that
						// finds nothing.
						if (modifiedGroupedTestName.equalsIgnoreCase("All")) {
							
							if (!testGroupHTMLDetailMap.containsKey("All".hashCode())) {
								testGroupHTMLDetailMap.put("All".hashCode(), testData);
							}
							
							String[] array1 = testData.split("<div id=\"TestName\">");
							
							if (array1.length == 1) {
								array1 = testData.split("<div id='TestName'>");
							}
							
							for (int j = 1 ; j < array1.length ; j++) {
								String[] array2 = array1[j].split("</div>");
								
								String testName = array2[0];
								// A test name with no closing div after it has no second segment.
								// That throws, and the whole call returns null.
								String testDescription = array2[1];
								
								// Clean Test Name for Hash Code
								String modifiedTestName = testName.replaceAll(" ", "").replaceAll("&", "").replaceAll("/", "");
								
								if (!testGroupHTMLDetailMap.containsKey(modifiedTestName.hashCode())) {
									testGroupHTMLDetailMap.put(modifiedTestName.hashCode(), testDescription);
								}
							}
						}
						else {
							if (!testGroupHTMLDetailMap.containsKey(modifiedGroupedTestName.hashCode())) {
								testGroupHTMLDetailMap.put(modifiedGroupedTestName.hashCode(), testData);
							}
						}
					}
				}
				
				
				reportHTMLResponse.setTestGroupHTMLDetailMap(testGroupHTMLDetailMap);
			}

		} catch (Exception e) {
			LogManager.getInstance().writeToLog("Exception in getLabReportHTML for orderId:" + orderId + " Exception - " + e.getMessage());
			e.printStackTrace();
			reportHTMLResponse = null;

		}

		return reportHTMLResponse;
	}

	/**
	 * The group name is inserted as given; getLabReportHTML passes it already cleaned of spaces,
	 * ampersands and slashes.
	 */
	public String getLabReportHTMLURL(String reportId, String groupedTestName)
			throws Exception {

		String url = ConnectionConstants.getLabReportHTMLBaseUrl()
		+ "?orderId=" + reportId
		+ "&testGroup=" + groupedTestName
		+ "&username=" + getUser().getUserName()
		+ "&password=" + URLEncoder.encode(getUser().getPassword(), "UTF-8");

		return url;

	}

	public String getPullFromPacsURL(String studyUID, String toUser) throws Exception {
		// Only the password is URL-encoded; the study UID and target user are inserted as given.
		return ConnectionConstants.getRalveTroPullFromPACSApiUrl()
		+ "?studyIuid=" + studyUID + "&toUser="
		+ toUser + "&username=" + getUser().getUserName()
		+ "&password=" + URLEncoder.encode(getUser().getPassword(), "UTF-8");

	}

	public String getStudyImagesStatusURL(String studyUID, String toUser) throws Exception  {
		return ConnectionConstants.getStudyImagesStatusUrl() + "?studyId="
		+ studyUID + "&toUser=" + toUser
		+ "&username=" + getUser().getUserName()
		+ "&password=" + URLEncoder.encode(getUser().getPassword(), "UTF-8");
	}

	public String getSeriesImagesStatusURL(String studyUID, String seriesUID) throws Exception  {
		return ConnectionConstants.getSeriesImagesStatusUrl() + "?studyId="
		+ studyUID + "&seriesId=" + seriesUID
		+ "&username=" + getUser().getUserName()
		+ "&password=" + URLEncoder.encode(getUser().getPassword(), "UTF-8");
	}

	private String getStudyUrl(String id) throws Exception{
		String getStudyServlet = "getStudy";
		return ConnectionConstants.getRalveTroConnectApiUrl() + getStudyServlet
		+ "?studyId=" + id + "&username="
		+ getUser().getUserName() + "&password="
		+ URLEncoder.encode(getUser().getPassword(), "UTF-8");
	}

	private String getConversationUrl(String id) throws Exception {
		String getConvServlet = "getStudyConversation";
		return ConnectionConstants.getRalveTroConnectApiUrl()
		+ getConvServlet + "?conversationId="
		+ id + "&username="
		+ getUser().getUserName() + "&password="
		+ URLEncoder.encode(getUser().getPassword(), "UTF-8");
	}

	private String getReportConversationUrl(String id) throws Exception {
		String getConvServlet = "getReportConversation";
		// Report conversation requests always add sendConv=Y.
		return ConnectionConstants.getRalveTroConnectApiUrl() + getConvServlet + "?conversationId="
				+ id + "&username=" + getUser().getUserName() + "&password="
				+ URLEncoder.encode(getUser().getPassword(), "UTF-8") + "&sendConv=Y";
	}

	private String getMessageConversationUrl(String id) throws Exception{
		String getConvServlet = "getMessageConversation";
		return ConnectionConstants.getRalveTroConnectApiUrl() + getConvServlet
				+ "?conversationId=" + id + "&username="
				+ getUser().getUserName() + "&password="
				+ URLEncoder.encode(getUser().getPassword(), "UTF-8");
	}
	
	/**
	 * Passes the stored file name to AndroidUtils for the full path. The search parsers use it to
	 * check whether image files exist on the device.
	 */
	public String getFullPath(String fileName) {
		
		return AndroidUtils.getFullPath(fileName);
		
	}

}
