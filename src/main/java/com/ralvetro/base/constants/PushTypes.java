/*
 * Defines the integer push types the server sends: new, updated and shared events for studies,
 * reports and messages.
 */
package com.ralvetro.base.constants;

public class PushTypes {

	/* Push types from the server. Class enum has been used to store these as integers */ 
	public static final int NEW_STUDY_CONVERSATION = 1; 
	public static final int UPDATED_STUDY_CONVERSATION = 2; 
	public static final int STUDY_SHARED = 3; 
	public static final int NEW_REPORT_CONVERSATION = 4; 
	public static final int UPDATED_REPORT_CONVERSATION = 5; 
	public static final int REPORT_SHARED = 6; 
	/**
	 * Message events start at 31, leaving 7 to 30 unassigned.
	 */
	public static final int NEW_MESSAGE_CONVERSATION = 31; 
	public static final int UPDATED_MESSAGE_CONVERSATION = 32; 
	public static final int MESSAGE_SHARED = 33; 
	
	
}
