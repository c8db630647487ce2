/*
 * Serializable report record extending MedicalObject, holding order, test, billing, registration,
 * location and doctor identifiers, statuses, and order, verification and result times. The times
 * are kept as strings next to a separate long UTC timestamp. Its one piece of logic builds a
 * persistence key from the report type, order id and order number; subclasses such as
 * LabReportMedO inherit it.
 */
package com.ralvetro.base.medO;

import java.io.Serializable;

public class ReportMedO extends MedicalObject implements Serializable {
	
	/**
	 * Changing this breaks reading of reports serialized earlier.
	 */
	private static final long	serialVersionUID	= -4491946836184462390L;
	
	private long				utcTimeStamp;
	private String				orderStatus;
	/**
	 * Independent of the persistence key; setting it does not change the key.
	 */
	private int					Id;
	private String				reportType;
	private int					orderId;
	private int					testId;
	private int					billId;
	private String				billNo;
	private String				orderNo;
	private int					registrationNo;
	private int					testStatus;
	private String				accessionNo;
	private int					hspLocationId;
	private int					doctorId;
	private int					refDoctorId;
	/**
	 * Stored as given; nothing here parses or validates these date strings.
	 */
	private String				orderDateTime;
	private String				verifiedDateAndTime;
	private String				resultDateAndTime;
	private String				reportDescription;
	private String				testName;
	private String				testStatusName;
	
	public int getId() {
		return Id;
	}
	
	public void setId(int id) {
		Id = id;
	}
	
	public String getOrderStatus() {
		return orderStatus;
	}
	
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	
	public String getReportType() {
		return reportType;
	}
	
	public void setReportType(String reportType) {
		this.reportType = reportType;
	}
	
	public int getOrderId() {
		return orderId;
	}
	
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	
	public int getTestId() {
		return testId;
	}
	
	public void setTestId(int testId) {
		this.testId = testId;
	}
	
	public int getBillId() {
		return billId;
	}
	
	public void setBillId(int billId) {
		this.billId = billId;
	}
	
	public String getBillNo() {
		return billNo;
	}
	
	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}
	
	public String getOrderNo() {
		return orderNo;
	}
	
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	
	public int getRegistrationNo() {
		return registrationNo;
	}
	
	public void setRegistrationNo(int registrationNo) {
		this.registrationNo = registrationNo;
	}
	
	public int getTestStatus() {
		return testStatus;
	}
	
	public void setTestStatus(int testStatus) {
		this.testStatus = testStatus;
	}
	
	public String getAccessionNo() {
		return accessionNo;
	}
	
	public void setAccessionNo(String accessionNo) {
		this.accessionNo = accessionNo;
	}
	
	public int getHspLocationId() {
		return hspLocationId;
	}
	
	public void setHspLocationId(int hspLocationId) {
		this.hspLocationId = hspLocationId;
	}
	
	public int getDoctorId() {
		return doctorId;
	}
	
	public void setDoctorId(int doctorId) {
		this.doctorId = doctorId;
	}
	
	public int getRefDoctorId() {
		return refDoctorId;
	}
	
	public void setRefDoctorId(int refDoctorId) {
		this.refDoctorId = refDoctorId;
	}
	
	public String getOrderDateTime() {
		return orderDateTime;
	}
	
	public void setOrderDateTime(String orderDateTime) {
		this.orderDateTime = orderDateTime;
	}
	
	public String getVerifiedDateAndTime() {
		return verifiedDateAndTime;
	}
	
	public void setVerifiedDateAndTime(String verifiedDateAndTime) {
		this.verifiedDateAndTime = verifiedDateAndTime;
	}
	
	public String getResultDateAndTime() {
		return resultDateAndTime;
	}
	
	public void setResultDateAndTime(String resultDateAndTime) {
		this.resultDateAndTime = resultDateAndTime;
	}
	
	public String getReportDescription() {
		return reportDescription;
	}
	
	public void setReportDescription(String reportDescription) {
		this.reportDescription = reportDescription;
	}
	
	public String getTestName() {
		return testName;
	}
	
	public void setTestName(String testName) {
		this.testName = testName;
	}
	
	public String getTestStatusName() {
		return testStatusName;
	}
	
	public void setTestStatusName(String testStatusName) {
		this.testStatusName = testStatusName;
	}
	
	public long getUtcTimeStamp() {
		return utcTimeStamp;
	}
	
	public void setUtcTimeStamp(long utcTimeStamp) {
		this.utcTimeStamp = utcTimeStamp;
	}
	
	/**
	 * Builds type + "Report" + orderId + orderNo and stores its hashCode; for example type "LAB",
	 * orderId 12 and orderNo "A7" give "LABReport12A7". A null type or order number becomes the
	 * text "null" instead of throwing. Test id and Id are not part of the key, so two reports of
	 * the same type on the same order get the same key.
	 */
	public void generatePersistenceKey() {
		
		String uniqueString = new StringBuilder(String.valueOf(reportType)).append("Report").append(orderId)
				.append(orderNo).toString();
		this.setPersistenceKey(uniqueString.hashCode());
	}
	
}
