/*
 * Carries one series' identifiers, display fields, flags and per-image lists as plain fields. Its
 * persistence key comes from the study and series UIDs plus two patient fields inherited from
 * MedicalObject. Collections are stored and returned by reference, so a caller that changes a
 * returned Vector or map changes this series.
 */
package com.ralvetro.base.medO;

import java.util.HashMap;
import java.util.Vector;

/**
 * A series of an image study. imagePaths holds the instance numbers and sopUIDs the SOP instance
 * UIDs, index-aligned; imageMMOs holds the persistence keys of the series' stored ImageMMOs.
 */
public class ImageSeriesMedO extends MedicalObject {

	/**
	 * Fixed so Java serialization can still read stored copies after fields are added; changing it
	 * makes series serialized before the change unreadable.
	 */
	private static final long		serialVersionUID	= -5023312961306717410L;

	private int						Id;
	private String					studyId;
	private String					studyUID;
	private String					seriesId;
	private String					seriesUID;
	private String					modality;
	private String					institution;
	private String					seriesDesc;
	/**
	 * Set independently of imagePaths and sopUIDs; nothing here keeps it equal to their size.
	 */
	private int						noOfImages;
	private int						priority;
	private boolean					atleastOneImageExistsOnDevice;
	private boolean					imagesExistOnServer;
	private boolean					hasVideo;
	/**
	 * Cached HTML of the series' structured report, for an SR series.
	 */
	private String					htmlReport;
	/**
	 * Stored as given. The per-image collections are never resized or checked against each other
	 * here, so callers must keep imagePaths and sopUIDs the same length.
	 */
	private Vector<Long>			imageMMOs;
	private Vector<String>			imagePaths;
	private Vector<String>			sopUIDs;
	/**
	 * SOP instance UID to "Y" when that instance is a video, "N" otherwise.
	 */
	private HashMap<String, String>	instanceHasVideoMap;

	/**
	 * The key is the String.hashCode of "ImageSeries" followed by studyUID, seriesUID, patient age
	 * and sex, so a series downloaded again gets the key of its stored copy.
	 */
	public void generatePersistenceKey() {
		// Null fields concatenate as "null". For example, studyUID "A", seriesUID "B", age "46Y"
		// and sex "M" give "ImageSeriesAB46YM".
		String uniqueString = "ImageSeries" + studyUID + seriesUID + getPatientAge() + getPatientSex();
		// Patient age and sex are part of the key, so set them before calling. A later change to
		// any of the four fields keeps the old key until this runs again.
		setPersistenceKey(uniqueString.hashCode());
	}

	public int getId() {
		return Id;
	}

	/**
	 * Id is an int separate from the persistence key that generatePersistenceKey sets; setting one
	 * never changes the other.
	 */
	public void setId(int id) {
		Id = id;
	}

	public String getStudyId() {
		return studyId;
	}

	public void setStudyId(String studyId) {
		this.studyId = studyId;
	}

	public String getStudyUID() {
		return studyUID;
	}

	public void setStudyUID(String studyUID) {
		this.studyUID = studyUID;
	}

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

	public String getSeriesDesc() {
		return seriesDesc;
	}

	public void setSeriesDesc(String seriesDesc) {
		this.seriesDesc = seriesDesc;
	}

	public int getNoOfImages() {
		return noOfImages;
	}

	public void setNoOfImages(int noOfImages) {
		this.noOfImages = noOfImages;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean isAtleastOneImageExistsOnDevice() {
		return atleastOneImageExistsOnDevice;
	}

	public void setAtleastOneImageExistsOnDevice(boolean atleastOneImageExistsOnDevice) {
		this.atleastOneImageExistsOnDevice = atleastOneImageExistsOnDevice;
	}

	public boolean isImagesExistOnServer() {
		return imagesExistOnServer;
	}

	public void setImagesExistOnServer(boolean imagesExistOnServer) {
		this.imagesExistOnServer = imagesExistOnServer;
	}

	public boolean isHasVideo() {
		return hasVideo;
	}

	public void setHasVideo(boolean hasVideo) {
		this.hasVideo = hasVideo;
	}

	public String getHtmlReport() {
		return htmlReport;
	}

	public void setHtmlReport(String htmlReport) {
		this.htmlReport = htmlReport;
	}

	public Vector<Long> getImageMMOs() {
		return imageMMOs;
	}

	public void setImageMMOs(Vector<Long> imageMMOs) {
		this.imageMMOs = imageMMOs;
	}

	public Vector<String> getImagePaths() {
		return imagePaths;
	}

	public void setImagePaths(Vector<String> imagePaths) {
		this.imagePaths = imagePaths;
	}

	public Vector<String> getSopUIDs() {
		return sopUIDs;
	}

	public void setSopUIDs(Vector<String> sopUIDs) {
		this.sopUIDs = sopUIDs;
	}

	public HashMap<String, String> getInstanceHasVideoMap() {
		return instanceHasVideoMap;
	}

	public void setInstanceHasVideoMap(HashMap<String, String> instanceHasVideoMap) {
		this.instanceHasVideoMap = instanceHasVideoMap;
	}

}
