/*
 * Stores a message's text, owner and time, and derives its persistence key from all three.
 */
package com.ralvetro.base.mo;

/**
 * One message of a conversation. Only its persistence key is kept, in the conversation's
 * activitiesKeyList.
 */
public class MessageActivityMO extends MobileObject {

	private static final long	serialVersionUID	= 3177025946357512340L;

	private String				messageText;
	private String				ownerName;
	private String				timeStamp;

	/**
	 * The key is the String.hashCode of "MessageActivity" followed by the owner, time and text.
	 */
	public void generatePersistenceKey() {
		// For owner "u1", time "10:00" and text "hi" the string is "MessageActivityu110:00hi".
		// Nulls appear as "null", and a field set after this call keeps the old key.
		String uniqueString = "MessageActivity" + ownerName + timeStamp + messageText;
		setPersistenceKey(uniqueString.hashCode());
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

}
