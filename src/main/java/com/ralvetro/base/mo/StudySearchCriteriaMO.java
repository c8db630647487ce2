/*
 * Holds the fields of one search form and the paging counters of its results, each behind a plain
 * getter and setter with no parsing or validation. Dates, birth date and sex stay as the typed
 * strings. Unset strings read as null and unset ints as 0, so medicalObjectType also reads 0
 * before any type is chosen.
 */
package com.ralvetro.base.mo;

/**
 * The criteria of the current search and its paging: searchType is "SEARCH" or "LOOKUP",
 * medicalObjectType takes the codes of beans.MedicalMobileObjectType.
 */
public class StudySearchCriteriaMO extends MobileObject {

	private static final long	serialVersionUID	= 8871146273829470125L;

	private String	patientId;
	private String	patientName;
	private String	studyId;
	private String	modality;
	/**
	 * dateRange, fromDate and toDate are kept separately. Nothing here derives the two dates from
	 * the range or checks that fromDate comes before toDate.
	 */
	private String	dateRange;
	private String	fromDate;
	private String	toDate;
	/**
	 * The full name and the split first and last names are both kept, and no setter fills one from
	 * the other.
	 */
	private String	patientFirstName;
	private String	patientLastName;
	private String	patientDOB;
	private String	patientSex;
	private String	searchType;
	private String	testName;
	private String	testStatus;
	private String	accNoOrName;
	/**
	 * Has a setter only; no getter here reads the value back.
	 */
	private String	accType;
	/**
	 * Paging state is stored with the criteria. Nothing here keeps currentPage within noOfPages or
	 * ties noOfPages to recordCount, so the code that fills them must do it.
	 */
	private int	currentPage;
	private int	noOfPages;
	private int	recordCount;
	private int	medicalObjectType;

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getStudyId() {
		return studyId;
	}

	public void setStudyId(String studyId) {
		this.studyId = studyId;
	}

	public String getModality() {
		return modality;
	}

	public void setModality(String modality) {
		this.modality = modality;
	}

	public String getDateRange() {
		return dateRange;
	}

	public void setDateRange(String dateRange) {
		this.dateRange = dateRange;
	}

	public String getFromDate() {
		return fromDate;
	}

	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}

	public String getToDate() {
		return toDate;
	}

	public void setToDate(String toDate) {
		this.toDate = toDate;
	}

	public String getPatientFirstName() {
		return patientFirstName;
	}

	public void setPatientFirstName(String patientFirstName) {
		this.patientFirstName = patientFirstName;
	}

	public String getPatientLastName() {
		return patientLastName;
	}

	public void setPatientLastName(String patientLastName) {
		this.patientLastName = patientLastName;
	}

	public String getPatientDOB() {
		return patientDOB;
	}

	public void setPatientDOB(String patientDOB) {
		this.patientDOB = patientDOB;
	}

	public String getPatientSex() {
		return patientSex;
	}

	public void setPatientSex(String patientSex) {
		this.patientSex = patientSex;
	}

	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public String getTestStatus() {
		return testStatus;
	}

	public void setTestStatus(String testStatus) {
		this.testStatus = testStatus;
	}

	public String getAccNoOrName() {
		return accNoOrName;
	}

	public void setAccNoOrName(String accNoOrName) {
		this.accNoOrName = accNoOrName;
	}

	public void setAccType(String accType) {
		this.accType = accType;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getNoOfPages() {
		return noOfPages;
	}

	public void setNoOfPages(int noOfPages) {
		this.noOfPages = noOfPages;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	public int getMedicalObjectType() {
		return medicalObjectType;
	}

	public void setMedicalObjectType(int medicalObjectType) {
		this.medicalObjectType = medicalObjectType;
	}
}
