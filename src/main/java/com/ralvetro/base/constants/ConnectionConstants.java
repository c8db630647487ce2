/*
 * Holds connection timeouts, string keys for the current selection, and static builders for server
 * URLs. Each builder reads the current SettingMO from the SettingManager singleton on every call
 * rather than caching it here. The video builders also read the logged-in UserMO. The HTTP
 * builders pick https or http from isUseHTTPS and then append a path under /connectwebapp, while
 * getSSPUrl always yields a socket URL on the SSP port. Every builder declares throws Exception,
 * so callers must handle failures from the settings lookup or from encoding.
 */
package com.ralvetro.base.constants;

import java.net.URLEncoder;

import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.platform.SettingManager;

//connection constants and server URL builders
public class ConnectionConstants {

	//comma separated list of server hosts
	public static final String MAX_SERVER_URL = "server1.example,server2.example";
	//timeout for the login thread
	public static final int LOGIN_TIMEOUT_THREAD_TIME = 10000;

	//time out for server-communication threads
	public static final int TIMEOUT_THREAD_TIME = 15000;
	
	//time out for forcefully logging out a user
	public static final int LOGOUT_TIMEOUT_THREAD_TIME = 10000;
	
	/**
	 * Unlike the keys below, its value is a readable label containing a space, not a copy of the
	 * constant's name.
	 */
	public static final String CURRENT_APP_VERSION = "Current Version";

	/**
	 * Each of these keys has a value identical to its constant name, so a new key stays distinct
	 * from the others as long as its name is.
	 */
	public static final String CURRENT_SEARCH_CRITERIA = "CURRENT_SEARCH_CRITERIA";

	public static final String CURRENT_SEARCH_RESULTS = "CURRENT_SEARCH_RESULTS";

	public static final String CURRENT_SELECTED_STUDY = "CURRENT_SELECTED_STUDY";
	public static final String CURRENT_SELECTED_STUDY_TYPE = "CURRENT_SELECTED_STUDY_TYPE";
	
	public static final String CURRENT_SELECTED_SERIES = "CURRENT_SELECTED_SERIES";
	
	public static final String CURRENT_SELECTED_REPORT = "CURRENT_SELECTED_REPORT";
	public static final String CURRENT_SELECTED_REPORT_IS_SR = "CURRENT_SELECTED_REPORT_IS_SR";
	
	public static final String CURRENT_SELECTED_TESTGROUP = "CURRENT_SELECTED_TESTGROUP";
	
	public static final String CURRENT_SELECTED_SR_REPORT = "CURRENT_SELECTED_SR_REPORT";
	public static final String CURRENT_SELECTED_SR_REPORT_STUDY = "CURRENT_SELECTED_SR_REPORT_STUDY";
	public static final String CURRENT_SELECTED_SR_REPORT_CONV = "CURRENT_SELECTED_SR_REPORT_CONV";	
	
	public static final String CURRENT_SELECTED_SERIES_VIDEO = "CURRENT_SELECTED_SERIES_VIDEO";
	public static final String CURRENT_SELECTED_SERIES_VIDEO_STUDY = "CURRENT_SELECTED_SERIES_VIDEO_STUDY";
	public static final String CURRENT_SELECTED_SERIES_VIDEO_CONV = "CURRENT_SELECTED_SERIES_VIDEO_CONV";	
	
	public static final String NOTIFICATION_MYBOX_CONV = "NOTIFICATION_MYBOX_CONV";
	
	public static final String SHOW_RAW_HTML = "SHOW_RAW_HTML";
	
	public static final String CURRENT_SELECTED_CONV = "CURRENT_SELECTED_CONV";
	
	
	public static String getPosterUrlForVideo(String sopId) throws Exception {
		SettingManager storeInstance = SettingManager.getInstance();
		SettingMO setMO = storeInstance.getSettings();
		boolean useHTTPS = setMO.isUseHTTPS();
		// If getUserMO returns null, the getter calls below throw.
		UserMO userMO = storeInstance.getUserMO();
		String postUrl;
		if(useHTTPS) { 
			postUrl = "https://" + setMO.getServerIP() + ":" + setMO.getServerPort() + "/connectwebapp/api/getImageForWebViewer?sopId=" + sopId + "&username=" + userMO.getUserName() + "&password=" + URLEncoder.encode(userMO.getPassword(), "UTF-8");
		} else {
		 postUrl = "http://" + setMO.getServerIP() + ":" + setMO.getServerPort() + "/connectwebapp/api/getImageForWebViewer?sopId=" + sopId + "&username=" + userMO.getUserName() + "&password=" + URLEncoder.encode(userMO.getPassword(), "UTF-8");
		}
		return postUrl;
	}
	
	/**
	 * Uses the same host and credential handling as getPosterUrlForVideo, with the study, series
	 * and SOP ids passed as given, and mp4 fixed for both the file and type format parameters.
	 */
	public static String getVideoUrl(String studyIuid, String seriesIuid, String sopId) throws Exception {
		SettingManager storeInstance = SettingManager.getInstance();
		SettingMO setMO = storeInstance.getSettings();
		boolean useHTTPS = setMO.isUseHTTPS();
		UserMO userMO = storeInstance.getUserMO();
		String postUrl;
		if(useHTTPS) { 
			postUrl = "https://" + setMO.getServerIP() + ":" + setMO.getServerPort() + "/connectwebapp/api/streamVideoInFormat?studyIuid=" + studyIuid + "&seriesIuid=" + seriesIuid +"&sopIuid=" + sopId + "&username=" + userMO.getUserName() + "&password=" + URLEncoder.encode(userMO.getPassword(), "UTF-8") + "&videoFileFormat=mp4&videoTypeFormat=mp4";
		} else {
			postUrl = "http://" + setMO.getServerIP() + ":" + setMO.getServerPort() + "/connectwebapp/api/streamVideoInFormat?studyIuid=" + studyIuid + "&seriesIuid=" + seriesIuid +"&sopIuid=" + sopId + "&username=" + userMO.getUserName() + "&password=" + URLEncoder.encode(userMO.getPassword(), "UTF-8") + "&videoFileFormat=mp4&videoTypeFormat=mp4";
		}
		return postUrl;
	}
	
	public static String getRalveTroConnectApiUrl() throws Exception {
		SettingManager storeInstance = SettingManager.getInstance();
		SettingMO setMO = storeInstance.getSettings();
		String postUrl = "";
		
		boolean useHTTPS = setMO.isUseHTTPS();
		if(useHTTPS) { 
			postUrl = "https://" + setMO.getServerIP() + ":" + setMO.getServerPort() + "/connectwebapp/api/";
		} else {
		 postUrl = "http://" + setMO.getServerIP() + ":" + setMO.getServerPort() + "/connectwebapp/api/";
		}
		
		return postUrl;
	}

	/**
	 * Returns the web-app root one level above the API base, also ending in a slash.
	 */
	public static String getRalveTroConnectUrl() throws Exception {
		SettingManager storeInstance = SettingManager.getInstance();
		SettingMO setMO = storeInstance.getSettings();
		String postUrl = "";
		boolean useHTTPS = setMO.isUseHTTPS();
		if(useHTTPS) { 
			postUrl = "https://" + setMO.getServerIP() + ":" + setMO.getServerPort() + "/connectwebapp/";
		} else {
		 postUrl = "http://" + setMO.getServerIP() + ":" + setMO.getServerPort() + "/connectwebapp/";
		}
		
		return postUrl;
	}
	
	/**
	 * Returns the full createStudyConversation endpoint URL, with no trailing slash and no query
	 * string.
	 */
	public static String getRalveTroPullFromPACSApiUrl() throws Exception {
		SettingManager storeInstance = SettingManager.getInstance();
		SettingMO setMO = storeInstance.getSettings();
		String postUrl = "";
		boolean useHTTPS = setMO.isUseHTTPS();
		if(useHTTPS) { 
			postUrl = "https://" + setMO.getServerIP() + ":" + setMO.getServerPort() + "/connectwebapp/api/createStudyConversation";
		} else {
		 postUrl = "http://" + setMO.getServerIP() + ":" + setMO.getServerPort() + "/connectwebapp/api/createStudyConversation";
		}
		
		return postUrl;
	}
	
	public static String getSSPUrl() throws Exception {
		SettingManager storeInstance = SettingManager.getInstance();
		SettingMO setMO = storeInstance.getSettings();
		String postUrl = "";
		
		postUrl = "socket://" + setMO.getServerIP() + ":" + setMO.getSSPPort();
		
		return postUrl;
	}

	
	/**
	 * Returns the endpoint URL for the study image status call; the series variant below differs
	 * only in its last path segment.
	 */
	public static String getStudyImagesStatusUrl() throws Exception {
		SettingManager storeInstance = SettingManager.getInstance();
		SettingMO setMO = storeInstance.getSettings();
		String postUrl = "";
		boolean useHTTPS = setMO.isUseHTTPS();
		if(useHTTPS) { 
			postUrl = "https://" + setMO.getServerIP() + ":" + setMO.getServerPort() + "/connectwebapp/api/getStudyImagesStatus";
		} else {
		 postUrl = "http://" + setMO.getServerIP() + ":" + setMO.getServerPort() + "/connectwebapp/api/getStudyImagesStatus";
		}
		
		return postUrl;
	}
	
	public static String getSeriesImagesStatusUrl() throws Exception {
		SettingManager storeInstance = SettingManager.getInstance();
		SettingMO setMO = storeInstance.getSettings();
		String postUrl = "";
		boolean useHTTPS = setMO.isUseHTTPS();
		if(useHTTPS) { 
			postUrl = "https://" + setMO.getServerIP() + ":" + setMO.getServerPort() + "/connectwebapp/api/getSeriesImagesStatus";
		} else {
		 postUrl = "http://" + setMO.getServerIP() + ":" + setMO.getServerPort() + "/connectwebapp/api/getSeriesImagesStatus";
		}
		
		return postUrl;
	}

	/**
	 * Lab reports and radiology reports each have a fixed endpoint path under /connectwebapp/api,
	 * with the scheme chosen from the HTTPS flag like the builders above.
	 */
	public static String getLabReportHTMLBaseUrl() throws Exception {
		SettingManager storeInstance = SettingManager.getInstance();
		SettingMO setMO = storeInstance.getSettings();
		
		String postUrl = "";
		boolean useHTTPS = setMO.isUseHTTPS();
		if(useHTTPS) { 
			postUrl = "https://" + setMO.getServerIP() + ":" + setMO.getServerPort() + "/connectwebapp/api/getLabReport";
		} else {
		 postUrl = "http://" + setMO.getServerIP() + ":" + setMO.getServerPort() + "/connectwebapp/api/getLabReport";
		}
	
		return postUrl;
	}
	
	public static String getRadReportHTMLBaseUrl() throws Exception {
		SettingManager storeInstance = SettingManager.getInstance();
		SettingMO setMO = storeInstance.getSettings();
		
		String postUrl = "";
		boolean useHTTPS = setMO.isUseHTTPS();
		if(useHTTPS) { 
			postUrl = "https://" + setMO.getServerIP() + ":" + setMO.getServerPort() + "/connectwebapp/api/getRadiologyReport";
		} else {
		 postUrl = "http://" + setMO.getServerIP() + ":" + setMO.getServerPort() + "/connectwebapp/api/getRadiologyReport";
		}
	
		return postUrl;
	}
	
}
