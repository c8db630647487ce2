/*
 * Serializable lab report that extends ReportMedO with a list of test groups, their names, two
 * HTML maps (one keyed by Integer, one by String), a second result string, an added-to-box
 * timestamp and HTML content. It adds only accessors and inherits ReportMedO's persistence key.
 */
package com.ralvetro.base.medO;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

public class LabReportMedO extends ReportMedO implements Serializable {

	/**
	 * Keep this value unchanged, or previously serialized reports fail to deserialize.
	 */
	private static final long			serialVersionUID	= 6195832947223225581L;

	private Vector<LabTestGroupMedO>	testGroupsList;
	private Vector<String>				testGroupsNameList;
	/**
	 * Nothing here keeps this map in step with groupReportHTMLMap or with the test group list;
	 * each is set on its own.
	 */
	private HashMap<Integer, String>	testGroupReportHTMLMap;
	private String						result2;
	private HashMap<String, String>		groupReportHTMLMap;
	private long						addedToMyBoxTimeStamp;
	private String						htmlContent;

	public HashMap<String, String> getGroupReportHTMLMap() {
		return groupReportHTMLMap;
	}

	public void setGroupReportHTMLMap(HashMap<String, String> groupReportHTMLMap) {
		this.groupReportHTMLMap = groupReportHTMLMap;
	}

	public String getResult2() {
		return result2;
	}

	public void setResult2(String result2) {
		this.result2 = result2;
	}

	public long getAddedToMyBoxTimeStamp() {
		return addedToMyBoxTimeStamp;
	}

	public void setAddedToMyBoxTimeStamp(long addedToMyBoxTimeStamp) {
		this.addedToMyBoxTimeStamp = addedToMyBoxTimeStamp;
	}

	/**
	 * The getter hands out the live Vector rather than a copy.
	 */
	public Vector<LabTestGroupMedO> getTestGroupsList() {
		return testGroupsList;
	}

	public void setTestGroupsList(Vector<LabTestGroupMedO> testGroupsList) {
		this.testGroupsList = testGroupsList;
	}

	public Vector<String> getTestGroupsNameList() {
		return testGroupsNameList;
	}

	public void setTestGroupsNameList(Vector<String> testGroupsNameList) {
		this.testGroupsNameList = testGroupsNameList;
	}

	public HashMap<Integer, String> getTestGroupReportHTMLMap() {
		return testGroupReportHTMLMap;
	}

	public void setTestGroupReportHTMLMap(HashMap<Integer, String> testGroupReportHTMLMap) {
		this.testGroupReportHTMLMap = testGroupReportHTMLMap;
	}

	public String getHtmlContent() {
		return htmlContent;
	}

	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}

}
