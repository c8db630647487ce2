/*
 * Stand-in for BugSense's crash-reporting client (com.bugsense.trace), which no registry serves.
 * It keeps the two members the app calls and reports nothing anywhere.
 */
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {

	public static void initAndStartSession(Context context, String apiKey) {
	}

	public static void addCrashExtraData(String key, String value) {
	}

}
