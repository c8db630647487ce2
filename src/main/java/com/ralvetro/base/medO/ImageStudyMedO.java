/*
 * Serializable data holder for one imaging study, extending MedicalObject with identifiers,
 * modality, institution, description, series and conversation id lists, a series count and several
 * image-availability flags. Apart from plain accessors, it derives a persistence key by hashing a
 * string built from the study UID and the inherited patient age and sex.
 */
package com.ralvetro.base.medO;

import java.io.Serializable;
import java.util.Vector;

public class ImageStudyMedO extends MedicalObject implements Serializable {

	/**
	 * Instances serialized under this value can only be read back while it stays the same.
	 */
	private static final long	serialVersionUID	= 6807707511707298204L;
	private long				utcTimeStamp;
	private String				studyUID;
	private String				studyId;
	private String				modality;
	private String				institution;
	private String				studyDescription;
	private Vector<String>		seriesIdList;
	private Vector<String>		conversationIdList;
	/**
	 * Set on its own; nothing here derives it from the size of seriesIdList, so the two can
	 * disagree.
	 */
	private int					noOfSeries;
	private boolean				hasMultipleSubscribers;
	/**
	 * The four availability flags are set independently; nothing here forces an "all" flag to
	 * imply its "at least one" flag.
	 */
	private boolean				atleastOneSeriesImageExists;
	private boolean				allSeriesImageExists;
	private boolean				atleastOneSeriesImageExistsOnDevice;
	private boolean				allSeriesImagesExistOnDevice;
	private boolean				pfpActivated;
	private boolean				jpgAvailable;
	private boolean				hasReport;
	private int					Id;
	private long				addedToMyBoxTimeStamp;

	public boolean isHasReport() {
		return hasReport;
	}

	public void setHasReport(boolean hasReport) {
		this.hasReport = hasReport;
	}

	public long getAddedToMyBoxTimeStamp() {
		return addedToMyBoxTimeStamp;
	}

	public void setAddedToMyBoxTimeStamp(long addedToMyBoxTimeStamp) {
		this.addedToMyBoxTimeStamp = addedToMyBoxTimeStamp;
	}

	public boolean isPfpActivated() {
		return pfpActivated;
	}

	public void setPfpActivated(boolean pfpActivated) {
		this.pfpActivated = pfpActivated;
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	/**
	 * Concatenates "ImageStudy", the study UID, patient age and patient sex, then stores the
	 * 32-bit String.hashCode as the key, so equal values give equal keys in any instance. A null
	 * UID is concatenated as "null" rather than throwing. Distinct studies can collide, since the
	 * hash is only 32 bits.
	 */
	public void generatePersistenceKey() {
		String uniqueString = "ImageStudy" + studyUID + this.getPatientAge() + this.getPatientSex();
		this.setPersistenceKey(uniqueString.hashCode());
	}

	/**
	 * Builds the same string as generatePersistenceKey but returns the hash without storing it;
	 * the int widens to long with its sign, so a negative hash stays negative. Both methods must
	 * change together or lookups by the returned value will miss stored keys.
	 */
	public long returnGeneratedPersistenceKey() {
		String uniqueString = "ImageStudy" + studyUID + this.getPatientAge() + this.getPatientSex();
		return uniqueString.hashCode();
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

	public boolean isHasMultipleSubscribers() {
		return hasMultipleSubscribers;
	}

	public void setHasMultipleSubscribers(boolean hasMultipleSubscribers) {
		this.hasMultipleSubscribers = hasMultipleSubscribers;
	}

	public boolean isJpgAvailable() {
		return jpgAvailable;
	}

	public void setJpgAvailable(boolean jpgAvailable) {
		this.jpgAvailable = jpgAvailable;
	}

	public long getUtcTimeStamp() {
		return utcTimeStamp;
	}

	public void setUtcTimeStamp(long utcTimeStamp) {
		this.utcTimeStamp = utcTimeStamp;
	}

	public String getStudyUID() {
		return studyUID;
	}

	public void setStudyUID(String studyUID) {
		this.studyUID = studyUID;
	}

	public String getStudyId() {
		return studyId;
	}

	public void setStudyId(String studyId) {
		this.studyId = studyId;
	}

	public int getNoOfSeries() {
		return noOfSeries;
	}

	public void setNoOfSeries(int noOfSeries) {
		this.noOfSeries = noOfSeries;
	}

	public String getModality() {
		return modality;
	}

	public void setModality(String modality) {
		this.modality = modality;
	}

	public String getInstitution() {
		return institution;
	}

	public void setInstitution(String institution) {
		this.institution = institution;
	}

	public String getStudyDescription() {
		return studyDescription;
	}

	public void setStudyDescription(String studyDescription) {
		this.studyDescription = studyDescription;
	}

	/**
	 * Returns the stored Vector itself, so a caller's edits change this study.
	 */
	public Vector<String> getSeriesIdList() {
		return seriesIdList;
	}

	public void setSeriesIdList(Vector<String> seriesIdList) {
		this.seriesIdList = seriesIdList;
	}

	public Vector<String> getConversationIdList() {
		return conversationIdList;
	}

	public void setConversationIdList(Vector<String> conversationIdList) {
		this.conversationIdList = conversationIdList;
	}

}
