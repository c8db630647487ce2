/*
 * Holds fixed int codes for kinds of medical mobile objects: 1 through 8 for studies, images and
 * reports, and 30 for MyBox messages.
 */
package com.ralvetro.base.beans;

public class MedicalMobileObjectType {


	public static final int IMAGE_STUDY = 1;
	public static final int CLINICAL_REPORT = 2;
	public static final int DICOM_IMAGE = 3;
	public static final int IMAGE_SERIES = 4;
	public static final int STUDY_AND_REPORT = 5;
	public static final int MEDICAL_REPORT = 6;
	public static final int RAD_REPORT = 7;
	public static final int LAB_REPORT = 8;
	
	public static final int MYBOX_MESSAGE = 30;

}
