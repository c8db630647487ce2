/*
 * Holds a user's account profile and session data: names, credentials, user type, agreement and
 * report-email settings, device details, a role string and lists of conversation keys. It extends
 * MobileObject, so all these fields travel with it when serialized and it carries a persistence
 * key. The constant KEY is a String, unlike the long hash keys of ConfigurationMO and SettingMO,
 * so turning it into a key is left to callers.
 */
package com.ralvetro.base.mo;

import java.util.Vector;

public class UserMO extends MobileObject {

	public static final String KEY = "RalveTroUser";
	private String userName;
	/**
	 * Keys of the user's conversations as strings; the getter returns this same Vector, so adding
	 * or removing through it changes this object.
	 */
	private Vector<String> conversationKeyList;
	private String userImageThumbnailPath;
	private int userType;
	/**
	 * A stored count set by callers; it is not recomputed from conversationKeyList.
	 */
	private int unreadConversations;
	private String password;
	/**
	 * Starts as an empty string instead of null, unlike the other String fields, so reading it
	 * before any set returns a non-null value; the setter can still store null.
	 */
	private String passwordNeedToBeChanged = "";
	/**
	 * A long set by callers; this class never compares it with the current time.
	 */
	private long lastAuthenticatedTime;
	private String firstName;
	private String lastName;
	private String salutation;
	private String viewFullReportEmailStatus;
	private String viewFullReportEmailID;
	private String showUserAgreement;
	/**
	 * Exposed as isNotification and setNotification, following bean naming for a boolean whose
	 * field name already starts with is.
	 */
	private boolean isNotification;
	private String userAgreementText;
	private String senderId;
	private String osType;
	private String appVersion;
	private String deviceType;
	private String roles;
	/**
	 * A key list separate from conversationKeyList; this class does not keep the two in step.
	 */
	private Vector<String> notificationConvsKeyList;
	private String userAgreementID;
	
	public String getUserAgreementID() {
		return userAgreementID;
	}

	public void setUserAgreementID(String userAgreementID) {
		this.userAgreementID = userAgreementID;
	}

	public String getViewFullReportEmailStatus() {
		return viewFullReportEmailStatus;
	}

	public void setViewFullReportEmailStatus(String viewFullReportEmailStatus) {
		this.viewFullReportEmailStatus = viewFullReportEmailStatus;
	}

	public String getViewFullReportEmailID() {
		return viewFullReportEmailID;
	}

	public void setViewFullReportEmailID(String viewFullReportEmailID) {
		this.viewFullReportEmailID = viewFullReportEmailID;
	}

	public String getShowUserAgreement() {
		return showUserAgreement;
	}

	public void setShowUserAgreement(String showUserAgreement) {
		this.showUserAgreement = showUserAgreement;
	}

	public boolean isNotification() {
		return isNotification;
	}

	public void setNotification(boolean isNotification) {
		this.isNotification = isNotification;
	}

	public String getUserAgreementText() {
		return userAgreementText;
	}

	public void setUserAgreementText(String userAgreementText) {
		this.userAgreementText = userAgreementText;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getPasswordNeedToBeChanged() {
		return passwordNeedToBeChanged;
	}

	public void setPasswordNeedToBeChanged(String passwordNeedToBeChanged) {
		this.passwordNeedToBeChanged = passwordNeedToBeChanged;
	}

	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}

	public Vector<String> getNotificationConvsKeyList() {
		return notificationConvsKeyList;
	}

	public void setNotificationConvsKeyList(Vector<String> notificationConvsKeyList) {
		this.notificationConvsKeyList = notificationConvsKeyList;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getUserImageThumbnailPath() {
		return userImageThumbnailPath;
	}

	public void setUserImageThumbnailPath(String userImageThumbnailPath) {
		this.userImageThumbnailPath = userImageThumbnailPath;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getSalutation() {
		return salutation;
	}

	public void setSalutation(String salutation) {
		this.salutation = salutation;
	}

	public Vector<String> getConversationKeyList() {
		return conversationKeyList;
	}

	public void setConversationKeyList(Vector<String> conversationKeyList) {
		this.conversationKeyList = conversationKeyList;
	}

	public int getUnreadConversations() {
		return unreadConversations;
	}

	public void setUnreadConversations(int unreadConversations) {
		this.unreadConversations = unreadConversations;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getLastAuthenticatedTime() {
		return lastAuthenticatedTime;
	}

	public void setLastAuthenticatedTime(long lastAuthenticatedTime) {
		this.lastAuthenticatedTime = lastAuthenticatedTime;
	}

}
