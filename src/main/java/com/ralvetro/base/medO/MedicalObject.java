/*
 * Adds the patient and medical fields shared by every medO type to MobileObject, as plain getters
 * and setters with no checks. The class is abstract, so only subclasses such as ImageSeriesMedO
 * are created, and that class uses patientAge and patientSex in its persistence key.
 */
package com.ralvetro.base.medO;

import java.util.Date;

import com.ralvetro.base.mo.MobileObject;

/**
 * Base of the stored studies, series, images and reports: the patient and medical fields that
 * every medO table holds. medicalObjectType takes the codes of beans.MedicalMobileObjectType.
 */
public abstract class MedicalObject extends MobileObject {

	private static final long	serialVersionUID	= 4417201318406452317L;

	/**
	 * Reads 0 until a type code is set.
	 */
	private int					medicalObjectType;
	/**
	 * getDateTime returns this same mutable Date, so changing it changes the stored time without a
	 * setter call. timeStamp is a separate string that is not derived from it here, so the two can
	 * disagree unless both are set together.
	 */
	private Date				dateTime;
	private String				patientId;
	private String				patientFullName;
	private String				patientSex;
	private String				patientAge;
	private String				patientType;
	private boolean				vip;
	/**
	 * Display form of the date, for example "dd MMM yyyy hh:mm aa".
	 */
	private String				timeStamp;

	public int getMedicalObjectType() {
		return medicalObjectType;
	}

	public void setMedicalObjectType(int medicalObjectType) {
		this.medicalObjectType = medicalObjectType;
	}

	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getPatientFullName() {
		return patientFullName;
	}

	public void setPatientFullName(String patientFullName) {
		this.patientFullName = patientFullName;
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

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

}
