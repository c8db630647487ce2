/*
 * Plain holder for the parts of a report response: a raw JS response string, per-group HTML keyed
 * by Integer, and separate patient and report HTML. Unlike the MedO classes it is not
 * Serializable.
 */
package com.ralvetro.base.medO;

import java.util.HashMap;

public class ReportHTMLResponse {

	private String jsRespString;
	private HashMap<Integer, String> testGroupHTMLDetailMap;
	private String					patientDataHTML;
	private String					reportDataHTML;

	public String getJsRespString() {
		return jsRespString;
	}

	public void setJsRespString(String jsRespString) {
		this.jsRespString = jsRespString;
	}

	/**
	 * Returned as stored, not copied, so caller changes show here.
	 */
	public HashMap<Integer, String> getTestGroupHTMLDetailMap() {
		return testGroupHTMLDetailMap;
	}

	public void setTestGroupHTMLDetailMap(HashMap<Integer, String> testGroupHTMLDetailMap) {
		this.testGroupHTMLDetailMap = testGroupHTMLDetailMap;
	}

	public String getPatientDataHTML() {
		return patientDataHTML;
	}

	public void setPatientDataHTML(String patientDataHTML) {
		this.patientDataHTML = patientDataHTML;
	}

	public String getReportDataHTML() {
		return reportDataHTML;
	}

	public void setReportDataHTML(String reportDataHTML) {
		this.reportDataHTML = reportDataHTML;
	}
}
