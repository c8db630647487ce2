/*
 * Bundles one push notification: the conversation and user it concerns plus the notification type,
 * timestamp, activity ids, push type and pull content. It only stores values set by callers and
 * has no logic of its own.
 */
package com.ralvetro.base.mo;

public class PushMessageMO extends MobileObject {

	/**
	 * Holds a reference to the conversation object itself, so changes made through it show in the
	 * original ConversationMO.
	 */
	private ConversationMO conversation;
	private UserMO user;
	private String notificationType;
	private String timeStamp;
	private String activityIds;
	private int pushType;
	private String pullContent;

	public String getPullContent() {
		return pullContent;
	}

	public void setPullContent(String pullContent) {
		this.pullContent = pullContent;
	}

	public String getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(String notificationType) {
		this.notificationType = notificationType;
	}

	public String getActivityIds() {
		return activityIds;
	}

	public void setActivityIds(String activityIds) {
		this.activityIds = activityIds;
	}

	public UserMO getUser() {
		return user;
	}

	public void setUser(UserMO user) {
		this.user = user;
	}

	public int getPushType() {
		return pushType;
	}

	public void setPushType(int pushType) {
		this.pushType = pushType;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public ConversationMO getConversation() {
		return conversation;
	}

	public void setConversation(ConversationMO conversation) {
		this.conversation = conversation;
	}

}
