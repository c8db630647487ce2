/*
 * Holds one imaging study's patient details, assignment, timing, reading and report status, its
 * series and its linked conversations.
 */
package com.ralvetro.base;

public class Study {
	int studyId;
	int assignToId;
	String studyDesc;
	String patientId;
	String patientName;
	int patientAge;
	String patientSex;
	String assignedTo;
	String studyDatetime;
	String studyDatetimestamp;
	String studyIuid;
	String modsInStudy;
	String readingStatus;
	String hasReport;
	
	int numSeries;
	
	Series series;
	IdObject[] conversations;
	
	
	

}
