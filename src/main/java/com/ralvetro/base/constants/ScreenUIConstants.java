/*
 * Collects fixed English strings shown on screens: labels, button captions, confirmation and error
 * messages, headings and type descriptions, plus one file name. Most labels end in a colon and a
 * space, so that a value appended after them reads as "Label: value".
 */
package com.ralvetro.base.constants;

//string constants, mostly the visible text on different screens. 
public class ScreenUIConstants {

	/**
	 * Unlike every other entry here, this holds a file name rather than screen text.
	 */
	public static final String USER_DETAILS_FILE = "UserDetailsFile"; 
	
	public static final String SETTINGS_LABEL = "SETTINGS";
	/**
	 * The server and port labels end with a colon and a space, so a value appended to them stays
	 * on the same line.
	 */
	public static final String SERVER_IP_LABEL = "ExampleMed Server: ";
	public static final String SERVER_PORT_LABEL = "ExampleMed Server Port: ";
	public static final String SSP_PORT_LABEL = "SSP Server Port: ";
	public static final String PATIENT_ID_LABEL = "Patient Id: ";
	public static final String PATIENT_NAME_LABEL = "Patient Name: ";
	public static final String PACKET_SIZE_LABEL = "Packet Size: ";
	public static final String DATE_RANGE_LABEL = "Date Range: ";

	/**
	 * The storage limit label has no unit in its text, unlike the hours and minutes labels below.
	 */
	public static final String MAX_STORAGE_LABEL = "Max. Memory Allocated: ";
	public static final String STUDY_DELETED_CONFIRMATION = "Study deleted successfully";
	public static final String STUDY_DELETED_FAILED_MSG = "Study deletion failed";
	
	public static final String DOWNLOADING_PROGRESS_TEXT = "Downloading Images: ";
	public static final String SERIES_NOT_DOWNLOADED_TEXT = "This Series could not be downloaded. Please try again later";
	/**
	 * Each prompt in this group ends in a question mark and asks the user for a yes or no answer.
	 */
	public static final String STOP_DOWNLOADING_IMAGES_MSG = "Leaving this screen would stop the current download of images. Would you like to continue?";
	public static final String DELETE_STUDY_CONFIRM_MSG = "Are you sure you want to delete this study?";
	public static final String DELETE_REPORT_CONFIRM_MSG = "Are you sure you want to delete this report?";
	public static final String DELETE_ALL_STUDIES_CONFIRM_MSG = "Are you sure you want to delete all recently searched items?";
	public static final String LOGOUT_CONFIRM_MSG = "Are you sure you want to logout?";
	public static final String ENABLE_PUSH_LISTENER_MSG = "Push Listener for your MyBox is disabled. Enable now?";
	
	public static final String NO_DOWNLOADED_STUDIES_AVAILABLE_TXT = "Sorry, There are no recently searched items available";
	public static final String ALL_STUDIES_DELETED_CONFIRMATION = "All studies deleted";
	
	/**
	 * Button captions carry no trailing colon or space, unlike the labels.
	 */
	public static final String SAVE_BUTTON_TEXT = "Save";
	public static final String SEARCH_BUTTON_TEXT = "Search";
	public static final String PLAY_PAUSE_BUTTON_TEXT = "Play/Pause";
	public static final String MY_ALERTS_BUTTON_TEXT = "My ExampleMed Alerts";
	public static final String MY_PATIENTS_BUTTON_TEXT = "My Patients";
	public static final String SHOW_IMAGE_BUTTON_TEXT = "Show Image";
	public static final String VIEW_ALL_SERIES_BUTTON_TEXT = "View All Series";
	
	public static final String RALVETRO_MEDBERRY_TOP_MSG = "ExampleMed Mobile-Connect";
	public static final String STUDY_LIST_LABEL = "STUDIES LIST";
	public static final String REPORT_LIST_LABEL = "REPORTS LIST";
	public static final String SEARCHED_REPORTS_LIST = "SEARCHED REPORTS LIST";
	/**
	 * These settings toggle labels each end in a colon and a space, like the other labels.
	 */
	public static final String ENABLE_PUSH_LISTENER_LABEL = "Enable Push Listener: ";
	public static final String ENABLE_PUSH_PARALLEL_LABEL = "Enable Push Parallel Transfer: ";
	public static final String ENABLE_AUTO_LOGOUT_LABEL = "Enable Auto Logout: ";
	public static final String ENABLE_AUTO_DELETE_LABEL = "Enable Auto Delete: ";
	public static final String RECENTLY_SEARCHED_ITEMS_LABEL = "MY RECENTLY SEARCHED ITEMS";
	public static final String SEARCH_OPTIONS_LABEL = "Search Type: "; 
	public static final String SEARCH_STUDIES_LABEL = "SEARCH PATIENT DATA";
	public static final String CHECKING_RALVETRO_LABEL = "Checking ExampleMed for Images";
	public static final String PLEASE_WAIT_POPUP_LABEL = "Please Wait...";
	/**
	 * Leading spaces vary: the study, user and status lines start with two, the report lines with
	 * one, and STUDY_ID_LABEL_NOSPACE with none, so swapping one constant for another shifts the
	 * indentation.
	 */
	public static final String STUDY_ID_LABEL = "  Study Id: ";
	public static final String REPORT_ORDER_ID_LABEL = " Order Id: ";
	public static final String STUDY_ID_LABEL_NOSPACE = "Study/Order Id: ";
	public static final String LOGGED_IN_USER_LABEL = "  Logged In User : ";
	public static final String CHECK_CONNECTION_LBL = "  Connection Status : ";
	public static final String CHECK_COVERAGE_LBL = "  Coverage Status : ";
	public static final String STUDIES_IN_MYBOX = "  Studies In MyBox : ";
	public static final String REPORT_PATIENT_ID_LABEL = " Patient Id: ";
	public static final String REPORT_DESCRIPTION_TEXT = " Description: ";
	public static final String REPORT_CREATED_TEXT = " Report Created: ";
	public static final String STUDY_DESCRIPTION_TEXT = "  Description: ";
	public static final String STUDY_CREATED_TEXT = "  Study Created: ";
	public static final String MODALITY_LABEL = "Modality: ";
	public static final String REPORT_TYPE_LABEL = "Report Type: ";
	
	/**
	 * Shown on an authentication failure; the text asks the user to log in again.
	 */
	public static final String USER_NOT_LOGGED_IN = "Authentication Failure. Please login to continue";
	public static final String SERIES_IMAGES_NOT_AVAILABLE = "This series images are not yet available. Please wait for a few more minutes.";
	public static final String SERIES_DOES_NOT_EXIST_MSG = "Series does not exist";
	public static final String INBOX_TOP_MSG = "INBOX";
	
	public static final String SEARCH_TEXT = "Search for Patients";
	public static final String SEARCH_PATIENT_FIRST_NAME_TXT = "First Name: ";
	public static final String SEARCH_PATIENT_LAST_NAME_TXT = "Last Name: ";
	public static final String SEARCH_PATIENT_SEX_TXT = "Sex: ";
	public static final String SEARCH_STUDY_TIME_FRAME_TXT = "Time Frame: ";
	/**
	 * The visible unit is hours, while the push-listener frequency label below uses minutes.
	 */
	public static final String MAX_DAYS_STUDIES_STORED = "Study Cache Size (in hours): ";
	/**
	 * Ends in a colon with no trailing space, unlike most labels here.
	 */
	public static final String USE_HTTPS_LABEL = "Use HTTPS:";
	public static final String TIME_INTERVAL_PUSH_LISTENER_LABEL = "Push Listener Frequency (min): ";
	
	public static final String PULL_FROM_PACS_API_FETCH_MSG = "Images not available in ExampleMed Connect currently. Pull from source into MyBox?";
	/**
	 * Unlike the messages around them, these two are bare lowercase words rather than sentences.
	 */
	public static final String PULL_FROM_PACS_API_SUCCESS_MSG = "success";
	public static final String PULL_FROM_PACS_API_ERROR_MSG = "error";
	
	public static final String PULL_FROM_PACS_CHECK_INBOX_MSG = "This study will be available in MyBox in a few minutes.";
	public static final String PULL_FROM_PACS_ERROR_ALERT_MSG = "Error! Please try again later.";
	/**
	 * The ALERT_TYPE and MMO_TYPE descriptions hold the same two texts, so changing only one pair
	 * makes the two sets disagree.
	 */
	public static final String ALERT_TYPE_IMAGE_STUDY_DESC = "Image Study";
	public static final String ALERT_TYPE_CLINICAL_REPORT_DESC = "Clinical Report";
	
	public static final String MMO_TYPE_IMAGE_STUDY_DESC = "Image Study";
	public static final String MMO_TYPE_CLINICAL_REPORT_DESC = "Clinical Report";
	
	
	public static final String RALVETRO_MEDBERRY_COPYRIGHT_INFO = "ExampleMed Mobile Connect \n(C) ExampleMed, 2010 ";
}
