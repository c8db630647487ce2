/*
 * Holds the state of one conversation about a medical object: patient details, read and download
 * flags, message counts, image availability flags and timestamps. Two persistence keys can be
 * derived from the same medical object and patient fields, one plain and one that also includes a
 * conversation id. Both write the single key inherited from MobileObject. Instances order by
 * lastUpdatedUTCTimeStamp, newest first, so sorting a list of them puts the most recently updated
 * conversation at the front.
 */
package com.ralvetro.base.mo;

import java.util.Vector;

public class ConversationMO extends MobileObject implements Comparable<ConversationMO> {

	/**
	 * Separate from the inherited persistenceKey; nothing in this class ties the two together.
	 */
	private long id;
	private long firstDownloadTimeStamp;
	private String convId;
	private boolean vip;
	private boolean receivedFlag;
	private boolean downloadedFlag;
	private boolean read;
	private boolean cmoveCompleted;
	/**
	 * Text form of a timestamp; utcTimeStamp below holds a numeric one, and neither is derived
	 * from the other here.
	 */
	private String timeStamp;
	private long utcTimeStamp;
	private String conversationDesc;
	private String patientName;
	private String patientType;
	private String patientSex;
	private String patientAge;
	private String patientId;
	private String medicalObjectId;
	/**
	 * A long like MobileObject's persistence key, so it can hold another stored object's key;
	 * neither key computation here reads it.
	 */
	private long medicalObjectPersistenceKey;
	private int medicalObjectType;
	/**
	 * Activity keys as strings; the getter hands back this same Vector, so callers that change it
	 * change this object.
	 */
	private Vector<String> activitiesKeyList;
	private int unreadMessages;
	private int totalMessages;
	private String lastSender;
	private String convSubject;
	private boolean hasMultipleSubscribers;
	/**
	 * Callers set these four flags one by one; this class derives none from another, so setting an
	 * all flag leaves the matching at-least-one flag unchanged.
	 */
	private boolean atleastOneSeriesImageExists;
	private boolean allSeriesImageExists;
	private boolean atleastOneSeriesImageExistsOnDevice;
	private boolean allSeriesImagesExistOnDevice;
	private String testNames;
	private String convSeverity;
	/**
	 * The only field compareTo reads.
	 */
	private long lastUpdatedUTCTimeStamp;
	private boolean hasReport;

	public String getTestNames() {
		return testNames;
	}

	public void setTestNames(String testNames) {
		this.testNames = testNames;
	}

	public String getConvSeverity() {
		return convSeverity;
	}

	public void setConvSeverity(String convSeverity) {
		this.convSeverity = convSeverity;
	}

	public long getLastUpdatedUTCTimeStamp() {
		return lastUpdatedUTCTimeStamp;
	}

	public void setLastUpdatedUTCTimeStamp(long lastUpdatedUTCTimeStamp) {
		this.lastUpdatedUTCTimeStamp = lastUpdatedUTCTimeStamp;
	}

	public boolean isHasReport() {
		return hasReport;
	}

	public void setHasReport(boolean hasReport) {
		this.hasReport = hasReport;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getFirstDownloadTimeStamp() {
		return firstDownloadTimeStamp;
	}

	public void setFirstDownloadTimeStamp(long firstDownloadTimeStamp) {
		this.firstDownloadTimeStamp = firstDownloadTimeStamp;
	}

	public boolean isReceivedFlag() {
		return receivedFlag;
	}

	public void setReceivedFlag(boolean receivedFlag) {
		this.receivedFlag = receivedFlag;
	}

	public boolean isDownloadedFlag() {
		return downloadedFlag;
	}

	public void setDownloadedFlag(boolean downloadedFlag) {
		this.downloadedFlag = downloadedFlag;
	}

	public boolean isCmoveCompleted() {
		return cmoveCompleted;
	}

	public void setCmoveCompleted(boolean cmoveCompleted) {
		this.cmoveCompleted = cmoveCompleted;
	}

	public long getUtcTimeStamp() {
		return utcTimeStamp;
	}

	public void setUtcTimeStamp(long utcTimeStamp) {
		this.utcTimeStamp = utcTimeStamp;
	}

	public String getConvId() {
		return convId;
	}

	public void setConvId(String convId) {
		this.convId = convId;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getPatientSex() {
		return patientSex;
	}

	public void setPatientSex(String patientSex) {
		this.patientSex = patientSex;
	}

	public String getPatientAge() {
		return patientAge;
	}

	public void setPatientAge(String patientAge) {
		this.patientAge = patientAge;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public int getMedicalObjectType() {
		return medicalObjectType;
	}

	public void setMedicalObjectType(int medicalObjectType) {
		this.medicalObjectType = medicalObjectType;
	}

	public void generatePersistenceKey() {
		// Concatenation turns null fields into the text null and the int type into its digits, so
		// type 2 appends 2. Changing any of these fields after this call leaves the stored key
		// unchanged until it is called again.
		String uniqueString = "InboxMessage" + medicalObjectId + patientId + patientSex + medicalObjectType;
		setPersistenceKey(uniqueString.hashCode());
	}

	// Persistence key for a MyBox message, distinct per conversation.
	public void generatePersistenceKey(String convId) {
		// Differs from the plain overload by its prefix and the appended convId, so one medical
		// object in two conversations gets two keys; whichever overload runs last sets the key.
		String uniqueString = "MyBoxMessage" + medicalObjectId + patientId + patientSex + medicalObjectType + convId;
		setPersistenceKey(uniqueString.hashCode());
	}

	public long getMedicalObjectPersistenceKey() {
		return medicalObjectPersistenceKey;
	}

	public void setMedicalObjectPersistenceKey(long medicalObjectPersistenceKey) {
		this.medicalObjectPersistenceKey = medicalObjectPersistenceKey;
	}

	public String getConversationDesc() {
		return conversationDesc;
	}

	public void setConversationDesc(String conversationDesc) {
		this.conversationDesc = conversationDesc;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getMedicalObjectId() {
		return medicalObjectId;
	}

	public void setMedicalObjectId(String medicalObjectId) {
		this.medicalObjectId = medicalObjectId;
	}

	public int getUnreadMessages() {
		return unreadMessages;
	}

	public void setUnreadMessages(int unreadMessages) {
		this.unreadMessages = unreadMessages;
	}

	public int getTotalMessages() {
		return totalMessages;
	}

	public void setTotalMessages(int totalMessages) {
		this.totalMessages = totalMessages;
	}

	public Vector<String> getActivitiesKeyList() {
		return activitiesKeyList;
	}

	public void setActivitiesKeyList(Vector<String> activitiesKeyList) {
		this.activitiesKeyList = activitiesKeyList;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getPatientType() {
		return patientType;
	}

	public void setPatientType(String patientType) {
		this.patientType = patientType;
	}

	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	public String getLastSender() {
		return lastSender;
	}

	public void setLastSender(String lastSender) {
		this.lastSender = lastSender;
	}

	public String getConvSubject() {
		return convSubject;
	}

	public void setConvSubject(String convSubject) {
		this.convSubject = convSubject;
	}

	public boolean isHasMultipleSubscribers() {
		return hasMultipleSubscribers;
	}

	public void setHasMultipleSubscribers(boolean hasMultipleSubscribers) {
		this.hasMultipleSubscribers = hasMultipleSubscribers;
	}

	public boolean isAtleastOneSeriesImageExists() {
		return atleastOneSeriesImageExists;
	}

	public void setAtleastOneSeriesImageExists(boolean atleastOneSeriesImageExists) {
		this.atleastOneSeriesImageExists = atleastOneSeriesImageExists;
	}

	public boolean isAllSeriesImageExists() {
		return allSeriesImageExists;
	}

	public void setAllSeriesImageExists(boolean allSeriesImageExists) {
		this.allSeriesImageExists = allSeriesImageExists;
	}

	public boolean isAtleastOneSeriesImageExistsOnDevice() {
		return atleastOneSeriesImageExistsOnDevice;
	}

	public void setAtleastOneSeriesImageExistsOnDevice(boolean atleastOneSeriesImageExistsOnDevice) {
		this.atleastOneSeriesImageExistsOnDevice = atleastOneSeriesImageExistsOnDevice;
	}

	public boolean isAllSeriesImagesExistOnDevice() {
		return allSeriesImagesExistOnDevice;
	}

	public void setAllSeriesImagesExistOnDevice(boolean allSeriesImagesExistOnDevice) {
		this.allSeriesImagesExistOnDevice = allSeriesImagesExistOnDevice;
	}

	@Override
	public int compareTo(ConversationMO object) {
		// Comparing with greater-than and less-than, not subtracting, avoids overflow when a long
		// difference is cast to int. A larger timestamp sorts first: 2000 against 1000 gives -1.
		// Equal timestamps give 0, so Collections.sort keeps their existing order.
		if (this.getLastUpdatedUTCTimeStamp() > object.getLastUpdatedUTCTimeStamp())
			return -1;
		else if (this.getLastUpdatedUTCTimeStamp() < object.getLastUpdatedUTCTimeStamp())
			return 1;
		else
			return 0;
	}

}
