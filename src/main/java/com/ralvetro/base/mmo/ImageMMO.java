/*
 * Describes one stored medical image by its study, series and SOP instance identifiers. It
 * combines those with the patient name and date/time from MedicalMobileObject to build local
 * storage paths, a file name and a persistence key. Every path is built from the same hashed
 * segments, patientHash_dateTimeHash/studyHash/seriesHash/, so the directory helpers and
 * generateLocalFilePath agree as long as the fields are not changed in between.
 */
package com.ralvetro.base.mmo;

import java.util.Hashtable;

public class ImageMMO extends MedicalMobileObject {

	private String seriesId;
	private String studyId;
	private String seriesUID;
	private int imageId;
	private String localFilePath;
	/**
	 * Raw Hashtable with no type parameters, so whoever fills it decides its key and value types.
	 */
	private Hashtable dicomTable;
	private String sopIUID;
	private long fileSize;
	private boolean downloaded;

	public String getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

	public String getSeriesUID() {
		return seriesUID;
	}

	public void setSeriesUID(String seriesUID) {
		this.seriesUID = seriesUID;
	}

	public String getStudyId() {
		return studyId;
	}

	public void setStudyId(String studyId) {
		this.studyId = studyId;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	public Hashtable getDicomTable() {
		return dicomTable;
	}

	public void setDicomTable(Hashtable dicomTable) {
		this.dicomTable = dicomTable;
	}

	/**
	 * Each segment is Integer.toString of a String.hashCode, so a negative hash keeps its minus
	 * sign and a segment may read -1234; a null studyId or seriesUID throws NullPointerException
	 * here.
	 */
	public String generateLocalFilePath(String fileName, String storageLocation) {
		String baseDir = "";
		String localFP = baseDir + Integer.toString(getPatientFullName().hashCode()) + "_"
				+ Integer.toString(getDateTime().hashCode()) + "/" + Integer.toString(studyId.hashCode()) + "/"
				+ Integer.toString(seriesUID.hashCode()) + "/" + fileName;
		return localFP;
	}

	public String generateFileName() {
		// Null fields are concatenated as the text null rather than failing. The result is also
		// stored as localFilePath, replacing any path set earlier.
		String fileName = (getPatientFullName() + studyId + seriesUID + sopIUID).hashCode() + "";
		setLocalFilePath(fileName);
		return fileName;
	}
	
	public String getLocalPatientIdDirPath(String storageLocation){
		String baseDir = "";
		return baseDir + Integer.toString(getPatientFullName().hashCode()) + "_"
				+ Integer.toString(getDateTime().hashCode()) + "/";
	}
	
	public String getLocalStudyDirPath(String storageLocation){
		return getLocalPatientIdDirPath(storageLocation) + Integer.toString(studyId.hashCode()) + "/";
	}
	
	public String getLocalSeriesDirPath(String storageLocation){
		return getLocalPatientIdDirPath(storageLocation) + Integer.toString(studyId.hashCode()) + "/"
		+ Integer.toString(seriesUID.hashCode()) + "/";
	}

	public void generatePersistenceKey() {
		// The Image prefix separates this string from the InboxMessage and MyBoxMessage strings in
		// ConversationMO; the int hash is widened to a long key.
		String uniqueString = "Image" + studyId + seriesUID + sopIUID + getPatientAge() + getPatientSex();
		setPersistenceKey(uniqueString.hashCode());
	}

	public String getSopIUID() {
		return sopIUID;
	}

	public void setSopIUID(String sopIUID) {
		this.sopIUID = sopIUID;
	}

	@Override
	public boolean isDownloaded() {
		return downloaded;
	}

	@Override
	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

}
