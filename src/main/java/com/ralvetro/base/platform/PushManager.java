/*
 * Polls the server for pending physician events, turns each one into a PushMessageMO carrying its
 * conversation, and later stores that conversation on the device. getPendingPushMessages builds
 * the queue URL from the current user and reads the "pendingEvents" array. For each study, message
 * or report event it fetches the conversation through JSONManager, and when none comes back it
 * marks the event's activities processed. handlePushMessage then routes each message, first by
 * push type and then by the conversation's medical object type, to a handler. Each handler saves
 * the conversation through DBAdapter, moves its persistence key to the end of the user's
 * conversation key list and saves the user through SettingManager.
 */
package com.ralvetro.base.platform;

import com.ralvetro.base.MyApplication;
import com.ralvetro.base.beans.MedicalMobileObjectType;
import com.ralvetro.base.constants.ConnectionConstants;
import com.ralvetro.base.constants.PushTypes;
import com.ralvetro.base.medO.ImageStudyMedO;
import com.ralvetro.base.medO.LabReportMedO;
import com.ralvetro.base.medO.ReportHTMLResponse;
import com.ralvetro.base.mo.ConversationMO;
import com.ralvetro.base.mo.PushMessageMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.persistence.DBAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance, reached through getInstance, serves all callers; the only instance state the
 * handlers touch is mHelper.
 */
public class PushManager
{
	/**
	 * Created on the first call to getInstance and reused after that.
	 */
	private static PushManager manager = null;
	/**
	 * Database adapter used by the handlers: the lab and message handlers always reassign it,
	 * while the rad and image handlers set it only when it is still null.
	 */
	private DBAdapter mHelper;
	private static long _eventId;

	/**
	 * Read from SettingManager on every call, so getPendingPushMessages fetches the user once for
	 * the URL and again for each event.
	 */
	public UserMO getUser() throws Exception
	{
		UserMO user = SettingManager.getInstance().getUserMO();
		return user;
	}

	public static PushManager getInstance()
	{
		if (manager == null)
			manager = new PushManager();

		return manager;
	}

	/**
	 * Returns an empty vector when the HTTP call gives no body, and null on any parse or other
	 * exception. Events whose conversation cannot be fetched are marked processed and skipped, and
	 * events of an unrecognised type are left out.
	 */
	public Vector<PushMessageMO> getPendingPushMessages() throws Exception
	{
		Vector<PushMessageMO> pushMessages = new Vector<PushMessageMO>();
		String pushQUrl = this.getPushQUrl(this.getUser());
		JSONManager jsonMan = JSONManager.getInstance();

		// A null response skips all parsing, so the method returns the still-empty vector.
		String JSONString = jsonMan.executeHttpGet(pushQUrl);

		if (JSONString != null)
		{
			try
			{
				JSONObject pendingEventsObj = new JSONObject(JSONString);
				// A missing "pendingEvents" key throws JSONException, which sends the method to
				// the catch that returns null.
				JSONArray eventsArray = pendingEventsObj.getJSONArray("pendingEvents");

				for (int i = 0; i < eventsArray.length(); i++)
				{
					PushMessageMO message = new PushMessageMO();
					message.setUser(this.getUser());

					JSONObject eventObj = eventsArray.getJSONObject(i);
					String pushType = eventObj.getString("type");
					// A missing "type" or "id" also throws, and that abandons the whole batch
					// rather than just this event.
					String id = eventObj.getString("id");
					
					// details has the form "<pull content flag Y/N>|<notification type>"
					String notificationDetails = eventObj.getString("details");
					if(notificationDetails !=null){
						String[] notificationDetailsArray = notificationDetails.split("\\|");
						// Example: "Y|HIGH" sets pull content to Y and notification type to HIGH.
						// A value with no '|' splits into one element and leaves both unset, and a
						// first part other than Y or N is ignored.
						if(notificationDetailsArray.length != 0 && notificationDetailsArray.length != 1){
							if(notificationDetailsArray[0].equals("Y") || notificationDetailsArray[0].equals("N")){
								String pullContentFlag = notificationDetailsArray[0];
								String notificationType = notificationDetailsArray[1];
								message.setNotificationType(notificationType);
								message.setPullContent(pullContentFlag);
							}
						}
					}
					
					String timeStamp;
					try
					{
						timeStamp = eventObj.getString("timestamp");
					}
					catch (JSONException e)
					{
						// Without a timestamp the event gets the current epoch milliseconds as a
						// string.
						timeStamp = Long.toString(Calendar.getInstance().getTime().getTime());
					}

					String activityIds;
					try
					{
						activityIds = eventObj.getString("activityIds");
					}
					catch (JSONException e)
					{
						// Without activityIds the default "0" is stored on the message and is also
						// what markMessagesProcessed receives if this event is skipped.
						activityIds = "0";
					}

					message.setActivityIds(activityIds);
					// Set only by the else of the first chain and cleared by the report branches
					// of the second; it decides both the severity mapping and whether the message
					// is added.
					boolean isPhysicianEventNone = false;
					// Each branch sets the push type and fetches the conversation. On null it
					// logs, marks the activities processed and continues, so the event is
					// acknowledged and left out of this batch.
					if (pushType.equals("StudyConversationCreated"))
					{
						message.setPushType(PushTypes.NEW_STUDY_CONVERSATION);
						ConversationMO conv = getPushedStudyConversation(message,id);
						if(conv == null){
							LogManager.getInstance().writeToLog("Got Null Conversation Id: "+id);
							LogManager.getInstance().writeToLog("Marking activity processed: "+activityIds);
							markMessagesProcessed(activityIds);
							continue;
						}
						message.setConversation(conv);
						message.setTimeStamp(timeStamp);
					}
					else if (pushType.equals("StudyShared"))
					{
						// Shared studies also have their conversation fetched here, although
						// handlePushMessage does no work for STUDY_SHARED.
						message.setPushType(PushTypes.STUDY_SHARED);
						ConversationMO conv = getPushedStudyConversation(message,id);
						if(conv == null){
							LogManager.getInstance().writeToLog("Got Null Conversation Id: "+id);
							LogManager.getInstance().writeToLog("Marking activity processed: "+activityIds);
							markMessagesProcessed(activityIds);
							continue;
						}
						message.setConversation(conv);
						message.setTimeStamp(timeStamp);
					}
					else if (pushType.equals("StudyConversationUpdated"))
					{
						message.setPushType(PushTypes.UPDATED_STUDY_CONVERSATION);
						ConversationMO conv = getPushedStudyConversation(message,id);
						if(conv == null){
							LogManager.getInstance().writeToLog("Got Null Conversation Id: "+id);
							LogManager.getInstance().writeToLog("Marking activity processed: "+activityIds);
							markMessagesProcessed(activityIds);
							continue;
						}
						message.setConversation(conv);
						message.setTimeStamp(timeStamp);
					}
					else if (pushType.equals("MessageConversationCreated"))
					{
						// Message-type events fetch through getPushedMessageConversation instead
						// of the study lookup.
						message.setPushType(PushTypes.NEW_MESSAGE_CONVERSATION);
						ConversationMO conv = getPushedMessageConversation(message,id);
						if(conv == null){
							LogManager.getInstance().writeToLog("Got Null Conversation Id: "+id);
							LogManager.getInstance().writeToLog("Marking activity processed: "+activityIds);
							markMessagesProcessed(activityIds);
							continue;
						}
						message.setConversation(conv);
						message.setTimeStamp(timeStamp);
					}
					else if (pushType.equals("MessageDetailShared"))
					{
						message.setPushType(PushTypes.MESSAGE_SHARED);
						ConversationMO conv = getPushedMessageConversation(message,id);
						if(conv == null){
							LogManager.getInstance().writeToLog("Got Null Conversation Id: "+id);
							LogManager.getInstance().writeToLog("Marking activity processed: "+activityIds);
							markMessagesProcessed(activityIds);
							continue;
						}
						message.setConversation(conv);
						message.setTimeStamp(timeStamp);
					}
					else if (pushType.equals("MessageConversationUpdated"))
					{
						message.setPushType(PushTypes.UPDATED_MESSAGE_CONVERSATION);
						ConversationMO conv = getPushedMessageConversation(message,id);
						if(conv == null){
							LogManager.getInstance().writeToLog("Got Null Conversation Id: "+id);
							LogManager.getInstance().writeToLog("Marking activity processed: "+activityIds);
							markMessagesProcessed(activityIds);
							continue;
						}
						message.setConversation(conv);
						message.setTimeStamp(timeStamp);
					}
					else
					{
						// Every report event also lands here, because report types are tested only
						// in the second chain; that chain resets the flag for them.
						LogManager
								.getInstance()
								.writeToLog(
										"The pending physician event is none of StudyConversationCreated,StudyShared,StudyConversationUpdated for response - "
												+ JSONString);
						isPhysicianEventNone = true;
					}
					
					// Report types are matched here. A type that matches neither chain keeps the
					// flag set, so it is logged and dropped without being marked processed.
					if (pushType.equals("ReportConversationCreated"))
					{
						message.setPushType(PushTypes.NEW_REPORT_CONVERSATION);
						isPhysicianEventNone = false;
						ConversationMO conv = getPushedReportConversation(message,id);
						if(conv == null){
							LogManager.getInstance().writeToLog("Got Null Conversation Id: "+id);
							LogManager.getInstance().writeToLog("Marking activity processed: "+activityIds);
							markMessagesProcessed(activityIds);
							continue;
						}
						message.setConversation(conv);
						message.setTimeStamp(timeStamp);
					}
					else if (pushType.equals("ReportShared"))
					{
						isPhysicianEventNone = false;
						ConversationMO conv = getPushedReportConversation(message,id);
						if(conv == null){
							LogManager.getInstance().writeToLog("Got Null Conversation Id: "+id);
							LogManager.getInstance().writeToLog("Marking activity processed: "+activityIds);
							markMessagesProcessed(activityIds);
							continue;
						}
						message.setConversation(conv);
						// The push type is set after the fetch in this branch; the outcome is the
						// same, since a null conversation leads to continue before the message is
						// used.
						message.setPushType(PushTypes.REPORT_SHARED);
						message.setTimeStamp(timeStamp);
					}
					else if (pushType.equals("ReportConversationUpdated"))
					{
						isPhysicianEventNone = false;
						message.setPushType(PushTypes.UPDATED_REPORT_CONVERSATION);
						ConversationMO conv = getPushedReportConversation(message,id);
						if(conv == null){
							LogManager.getInstance().writeToLog("Got Null Conversation Id: "+id);
							LogManager.getInstance().writeToLog("Marking activity processed: "+activityIds);
							markMessagesProcessed(activityIds);
							continue;
						}
						message.setConversation(conv);
						message.setTimeStamp(timeStamp);
					}

					// The mapping runs only when details supplied a type, and it ignores case
					// through toUpperCase. Every recognised branch continued on a null
					// conversation, so getConversation is set here. Example: "medium high" gives
					// HIGH, "Medium" gives LOW and "urgent" gives URGENT, while unmatched text
					// leaves the severity unchanged.
					if(message.getNotificationType()!=null && !isPhysicianEventNone){
						if(message.getNotificationType().toUpperCase().equals("LOW") || message.getNotificationType().toUpperCase().equals("LOW MEDIUM") || message.getNotificationType().toUpperCase().equals("LOW MEDIUM") || message.getNotificationType().toUpperCase().equals("MEDIUM")){
							message.getConversation().setConvSeverity("LOW");
						} else if(message.getNotificationType().toUpperCase().equals("MEDIUM HIGH") || message.getNotificationType().toUpperCase().equals("HIGH")){
							message.getConversation().setConvSeverity("HIGH");
						} else if(message.getNotificationType().toUpperCase().equals("HIGH URGENT") || message.getNotificationType().toUpperCase().equals("URGENT") || message.getNotificationType().toUpperCase().equals("URGENT")){
							message.getConversation().setConvSeverity("URGENT");
						}
					}
					
					// Only study, message and report events reach the result; their order follows
					// the server's array.
					if(!isPhysicianEventNone){
						pushMessages.addElement(message);
					}				
					

				}
			}
			catch (JSONException jx)
			{
				LogManager.getInstance().writeToLog("Push JSON Exception: " + jx.getMessage());
				return null;
			}
			catch (Exception e)
			{
				LogManager.getInstance().writeToLog("getPendingPushMessages Exception: " + e.getMessage());

				return null;
			}
		}
		return pushMessages;
	}

	/**
	 * Passes the activityIds string through unchanged, either as read from the event or as the "0"
	 * default.
	 */
	public boolean markMessagesProcessed(String activityIds) throws Exception
	{

		JSONManager jsonMan = JSONManager.getInstance();
		return jsonMan.markMessagesProcessed(activityIds);
	}

	/**
	 * Looks the study conversation up by the event id; the caller treats a null result as a
	 * missing conversation.
	 */
	private ConversationMO getPushedStudyConversation(PushMessageMO message, String id) throws Exception
	{
		JSONManager jsonMan = JSONManager.getInstance();
		ConversationMO conv = jsonMan.getStudyConversation(id);

		return conv;
	}

	/**
	 * Same lookup as the study variant, for report conversations.
	 */
	private ConversationMO getPushedReportConversation(PushMessageMO message, String id) throws Exception
	{
		JSONManager jsonMan = JSONManager.getInstance();
		ConversationMO conv = jsonMan.getReportConversation(id);

		return conv;
	}

	/**
	 * Same lookup for message conversations.
	 */
	private ConversationMO getPushedMessageConversation(PushMessageMO message, String id) throws Exception
	{
		JSONManager jsonMan = JSONManager.getInstance();
		ConversationMO conv = jsonMan.getMessageConversation(id);

		return conv;
	}

	/**
	 * Joins the API base URL, the servlet name, the user name, the password encoded as UTF-8 URL
	 * text and includeDetails=Y, matching the "details" field read for each event.
	 */
	private String getPushQUrl(UserMO user) throws Exception
	{
		String pushQServlet = "getPendingPhysicianEvents";

		return ConnectionConstants.getRalveTroConnectApiUrl() + pushQServlet + "?username=" + user.getUserName() + "&password=" + URLEncoder.encode(user.getPassword(), "UTF-8")+"&includeDetails=Y";
	}

	/**
	 * Shared types return true without doing anything, and unknown types return false. Study,
	 * report and message types share the same two handlers, and what differs is the medical object
	 * type on the conversation.
	 */
	public boolean handlePushMessage(PushMessageMO message) throws Exception
	{
		boolean handled = true;

		switch (message.getPushType())
		{
			case PushTypes.NEW_STUDY_CONVERSATION:
				handled = handleNewConversation(message);
				break;
			case PushTypes.UPDATED_STUDY_CONVERSATION:
				handled = handleUpdatedConversation(message);
				break;
			case PushTypes.STUDY_SHARED:
				// Study Shared with Physician
				break;
			case PushTypes.NEW_REPORT_CONVERSATION:
				handled = handleNewConversation(message);
				break;
			case PushTypes.UPDATED_REPORT_CONVERSATION:
				handled = handleUpdatedConversation(message);
				break;
			case PushTypes.REPORT_SHARED:
				// Report Shared with Physician
				break;
			case PushTypes.NEW_MESSAGE_CONVERSATION:
				handled = handleNewConversation(message);
				break;
			case PushTypes.UPDATED_MESSAGE_CONVERSATION:
				handled = handleUpdatedConversation(message);
				break;
			case PushTypes.MESSAGE_SHARED:
				break;
			default:
				handled = false;
		}
		return handled;
	}

	/**
	 * Dispatches by medical object type, and a type not listed leaves handled false. The lab and
	 * message handlers get the whole message; the lab handler reads the pull-content flag from it.
	 */
	private boolean handleNewConversation(PushMessageMO message) throws Exception
	{
		boolean handled = false;
		ConversationMO conversation = message.getConversation();
		conversation.setRead(false);
		if (conversation != null)
		{
			switch (conversation.getMedicalObjectType())
			{
				case MedicalMobileObjectType.LAB_REPORT:
					handled = handlePushedLabReport(message);
					break;
				case MedicalMobileObjectType.IMAGE_STUDY:
					handled = handlePushedImageStudy(conversation);
					break;
				case MedicalMobileObjectType.RAD_REPORT:
					handled = handlePushedRadReport(conversation);
					break;
				case MedicalMobileObjectType.MYBOX_MESSAGE:
					handled = handlePushedMessage(message);
			}
		}

		return handled;
	}

	/**
	 * Same dispatch as handleNewConversation without the early setRead; each handler marks the
	 * conversation unread itself.
	 */
	private boolean handleUpdatedConversation(PushMessageMO message) throws Exception
	{
		boolean handled = false;
		ConversationMO conversation = message.getConversation();
		if (conversation != null)
		{
			switch (conversation.getMedicalObjectType())
			{
				case MedicalMobileObjectType.LAB_REPORT:
					handled = handlePushedLabReport(message);
					break;
				case MedicalMobileObjectType.IMAGE_STUDY:
					handled = handlePushedImageStudy(conversation);
					break;
				case MedicalMobileObjectType.RAD_REPORT:
					handled = handlePushedRadReport(conversation);
					break;
				case MedicalMobileObjectType.MYBOX_MESSAGE:
					handled = handlePushedMessage(message);
					break;
			}
		}

		return handled;
	}

	/**
	 * Stores a mailbox message conversation, keyed by its conversation id, and records it in the
	 * user's key list; it returns true unless an exception escapes.
	 */
	private boolean handlePushedMessage(PushMessageMO message) throws Exception
	{
		ConversationMO conversation = message.getConversation();
		LogManager.getInstance().writeToLog("Handling pushed Message for conv id:" + conversation.getConvId());
		
		mHelper = DBAdapter.getInstance(MyApplication.getAppContext());
		JSONManager.getInstance();
		
		if (conversation.getMedicalObjectType() == MedicalMobileObjectType.MYBOX_MESSAGE)
			conversation.generatePersistenceKey(conversation.getConvId());
		else
			conversation.generatePersistenceKey();
		
		Vector<String> convList = getUser().getConversationKeyList();
		if (convList == null)
			convList = new Vector<String>();
		// Keys are kept as decimal strings, so removing the old entry and adding it again after
		// the save keeps one entry per conversation and moves it to the end. Example:
		// ["5","9","7"] with key 9 becomes ["5","7","9"].
		Long convPersKey = new Long(conversation.getPersistenceKey());
		Vector<String> activitiesKeyList = conversation.getActivitiesKeyList();
		ArrayList<String> activitiesList = new ArrayList<String>();
		
		
		if (convList.contains("" + convPersKey))
			convList.removeElement("" + convPersKey);								

		// The conversation is marked unread and received, and its update time is stamped just
		// before it is saved.
		conversation.setRead(false);
		conversation.setReceivedFlag(true);
		conversation.setAtleastOneSeriesImageExists(true);
		conversation.setLastUpdatedUTCTimeStamp(System.currentTimeMillis());
		
		mHelper.createOrUpdateConversationMO(conversation);		
		convList.addElement("" + conversation.getPersistenceKey());
		System.out.println("persistence key in push message -->"+conversation.getPersistenceKey());
		UserMO userMO = getUser();
		userMO.setConversationKeyList(convList);
		
		// Saving the user persists the reordered key list; without it the list change stays only
		// on the in-memory object.
		SettingManager settingManager = new SettingManager();
		settingManager.updateUserMO(userMO);
	
		return true;
	}

	/**
	 * Fetches the lab report for the conversation, and returns false with nothing saved when none
	 * comes back. The conversation is linked to the report's persistence key before its own key is
	 * generated, then saved and listed as in handlePushedMessage.
	 */
	private boolean handlePushedLabReport(PushMessageMO message) throws Exception
	{
		ConversationMO conversation = message.getConversation();
		LogManager.getInstance().writeToLog("Handling pushed Lab Report for conv id:" + conversation.getConvId());
		
		mHelper = DBAdapter.getInstance(MyApplication.getAppContext());
		JSONManager jsonMan = JSONManager.getInstance();
		
		LabReportMedO labReport = jsonMan.getLabReport(String.valueOf(conversation.getConvId()));
		if (labReport == null)
			return false;			
		
		conversation.setMedicalObjectPersistenceKey(labReport.getPersistenceKey());
		
		conversation.generatePersistenceKey();
		
		Vector<String> convList = getUser().getConversationKeyList();
		if (convList == null)
			convList = new Vector<String>();
		Long convPersKey = new Long(conversation.getPersistenceKey());
		Vector<String> activitiesKeyList = conversation.getActivitiesKeyList();
		ArrayList<String> activitiesList = new ArrayList<String>();
		
	
		if (convList.contains("" + convPersKey))
			convList.removeElement("" + convPersKey);								

		conversation.setRead(false);
		conversation.setReceivedFlag(true);
		conversation.setAtleastOneSeriesImageExists(true);
		conversation.setLastUpdatedUTCTimeStamp(System.currentTimeMillis());
		
		mHelper.createOrUpdateConversationMO(conversation);		
		convList.addElement("" + conversation.getPersistenceKey());
	
		UserMO userMO = getUser();
		userMO.setConversationKeyList(convList);
		
		SettingManager settingManager = new SettingManager();
		settingManager.updateUserMO(userMO);
		
		// HTML is fetched only when the event's pull flag is Y and getResult2 is null; the current
		// map is passed in, and a null response keeps it unchanged.
		if(message.getPullContent()!=null && message.getPullContent().equals("Y")){
			if(labReport.getResult2() == null){
				
				ReportHTMLResponse reportHTMLResponse = jsonMan.getLabReportHTML(String.valueOf(labReport.getOrderId()), "All", labReport.getTestGroupReportHTMLMap());
				if (reportHTMLResponse != null) {					
					labReport.setTestGroupReportHTMLMap(reportHTMLResponse.getTestGroupHTMLDetailMap());
				}
			}
		}
		
		// The report gets the current epoch milliseconds as its added time and is saved after the
		// conversation and user.
		long currentTimeStamp = Calendar.getInstance().getTime().getTime();
		labReport.setAddedToMyBoxTimeStamp(currentTimeStamp);
		
		mHelper.createOrUpdateLabReportMedO(labReport);
		return true;
	}

	/**
	 * Fetches a rad report, returned as a LabReportMedO, by conversation id; returns false when
	 * none comes back. Unlike the lab handler, it fetches the HTML whenever getResult2 is null,
	 * since it has no pull flag to check.
	 */
	private boolean handlePushedRadReport(ConversationMO conversation) throws Exception
	{
		LogManager.getInstance().writeToLog("Handling pushed Rad Report for conv id:" + conversation.getConvId());
		if (mHelper == null)
			mHelper = DBAdapter.getInstance(MyApplication.getAppContext());
		JSONManager jsonMan = JSONManager.getInstance();
		
		// The report's persistence key is copied onto the conversation before
		// generatePersistenceKey runs, in the same order as the lab handler.
		LabReportMedO labReport = jsonMan.getRadReport(String.valueOf(conversation.getConvId()));
		if (labReport == null)
			return false;
		
		conversation.setMedicalObjectPersistenceKey(labReport.getPersistenceKey());
		
		
		
		conversation.generatePersistenceKey();		
		conversation.setLastUpdatedUTCTimeStamp(System.currentTimeMillis());
		Vector<String> convList = getUser().getConversationKeyList();
		if (convList == null)
			convList = new Vector<String>();
		Long convPersKey = new Long(conversation.getPersistenceKey());
		Vector<String> activitiesKeyList = conversation.getActivitiesKeyList();
		ArrayList<String> activitiesList = new ArrayList<String>();
		
		
		if (convList.contains("" + convPersKey))
			convList.removeElement("" + convPersKey);
				
		
			conversation.setRead(false);
			conversation.setReceivedFlag(true);
			conversation.setAtleastOneSeriesImageExists(true);		
			
			mHelper.createOrUpdateConversationMO(conversation);
			
			convList.addElement("" + conversation.getPersistenceKey());
				
			UserMO userMO = getUser();
			userMO.setConversationKeyList(convList);
	
			
			SettingManager settingManager = new SettingManager();
			settingManager.updateUserMO(userMO);		
			
			// The HTML map is replaced only when the response is not null, so the report keeps its
			// earlier map otherwise.
			if(labReport.getResult2() == null){
				ReportHTMLResponse reportHTMLResponse = jsonMan.getLabReportHTML(String.valueOf(labReport.getOrderId()), "All", labReport.getTestGroupReportHTMLMap());
				if (reportHTMLResponse != null) {					
					labReport.setTestGroupReportHTMLMap(reportHTMLResponse.getTestGroupHTMLDetailMap());
				}
			}
		
		long currentTimeStamp = Calendar.getInstance().getTime().getTime();
		labReport.setAddedToMyBoxTimeStamp(currentTimeStamp);

		mHelper.createOrUpdateLabReportMedO(labReport);
		
		return true;
	}

	/**
	 * Fetches the study by the conversation's medical object id rather than its conversation id,
	 * and copies its hasReport flag. Only the conversation and the user are saved here, never the
	 * study itself.
	 */
	private boolean handlePushedImageStudy(ConversationMO conversation) throws Exception
	{
		
		LogManager.getInstance().writeToLog("Handling pushed Image Study for conv id:" + conversation.getConvId());
		if (mHelper == null)
			mHelper = DBAdapter.getInstance(MyApplication.getAppContext());
		JSONManager jsonMan = JSONManager.getInstance();
		ImageStudyMedO study = jsonMan.getStudy(conversation.getMedicalObjectId());
		
		if (study == null)
			return false;
		conversation.setHasReport(study.isHasReport());
		conversation.setMedicalObjectPersistenceKey(study.getPersistenceKey());
		
		
		
		// The key is generated after the study's persistence key is set, and the list is then
		// updated the same way as in the other handlers.
		conversation.generatePersistenceKey();		
		conversation.setLastUpdatedUTCTimeStamp(System.currentTimeMillis());
		Vector<String> convList = getUser().getConversationKeyList();
		if (convList == null)
			convList = new Vector<String>();
		Long convPersKey = new Long(conversation.getPersistenceKey());
		Vector<String> activitiesKeyList = conversation.getActivitiesKeyList();
		ArrayList<String> activitiesList = new ArrayList<String>();
		
		
		if (convList.contains("" + convPersKey))
			convList.removeElement("" + convPersKey);
				
		
			conversation.setRead(false);
			conversation.setReceivedFlag(true);
			conversation.setAtleastOneSeriesImageExists(true);		
			
			mHelper.createOrUpdateConversationMO(conversation);
			
			convList.addElement("" + conversation.getPersistenceKey());
				
			UserMO userMO = getUser();
			userMO.setConversationKeyList(convList);
	
			
			SettingManager settingManager = new SettingManager();
			settingManager.updateUserMO(userMO);		
				
		
		return true;
	}

}
