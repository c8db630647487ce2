/*
 * Holds shared constants for the server address, GCM sender, log tag, BugSense key and date
 * patterns, plus one helper that sends a broadcast.
 */
package com.ralvetro.base;

import android.content.Context;
import android.content.Intent;

/**
 * Helper class providing methods and constants common to other classes in the
 * app.
 */
public final class CommonUtilities {

	/**
	 * Base URL of the Demo Server (such as http://my_host:8080/gcm-demo)
	 */
	static final String SERVER_URL = "http://192.168.2.63:8080/gcm-demo";

	/**
	 * Google API project id registered to use GCM.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "RalveTro";

	/**
	 * Passed to BugSenseHandler.initAndStartSession when ChangePasswordView is created.
	 */
	static final String BUGSENSE_API_KEY = "YOUR_BUGSENSE_API_KEY";

	/**
	 * Sends a broadcast to the MyBoxListView.
	 */
	static void displayMessage(Context context, String map) {


		// The explicit component makes MyBoxListView the only receiver, and the intent carries no
		// extras.
		Intent mIntent = new Intent(context, MyBoxListView.class);
		context.sendBroadcast(mIntent);
	}

	public static final String DATE_FORMAT_FOR_SEARCH_API = "dd/MM/yyyy";

	/**
	 * Puts the month before the day, while the search API pattern puts the day first.
	 */
	public static final String DATE_FORMAT_FOR_LOOKUP_API = "MM/dd/yyyy";

	public static final String DATE_FORMAT_ON_SEARCH = "dd MMM yyyy";

	/**
	 * hh is the 12-hour clock, so aa is needed to mark AM or PM.
	 */
	public static final String DATE_FORMAT_ON_SEARCH_RESULTS = "dd MMM yyyy hh:mm aa";

}
