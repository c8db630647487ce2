/*
 * Holds one set of search results: the raw JSON reply, typed lists of reports, lab and rad
 * reports, studies and medical objects, and the criteria that produced them. Each setter stores
 * the given reference and each getter returns that same object, so editing a returned list edits
 * the bean. Every field is null until its setter runs.
 */
package com.ralvetro.base.beans;

import com.ralvetro.base.medO.ImageStudyMedO;
import com.ralvetro.base.medO.LabReportMedO;
import com.ralvetro.base.medO.MedicalObject;
import com.ralvetro.base.medO.ReportMedO;
import com.ralvetro.base.mo.MobileObject;
import com.ralvetro.base.mo.StudySearchCriteriaMO;

import java.io.Serializable;
import java.util.ArrayList;

//contains the search results and the JSON response string received.  
public class SearchResultsBean extends MobileObject implements Serializable{

	/**
	 * Kept fixed so serialized beans keep reading back; changing it makes earlier serialized
	 * copies fail to load. Serializing also writes every list element and the criteria, so each of
	 * those types must be Serializable or writing fails.
	 */
	private static final long serialVersionUID = -1049481977166863160L;

	//contains the response JSON string
	private String  jsonRespString ;
	//contains the report list
	private ArrayList<ReportMedO>  reportList ;
	//contains the medical object list
	private ArrayList<MedicalObject>  medicalObjectList ;
	/**
	 * Lab-report results, kept as LabReportMedO entries apart from the ReportMedO list above.
	 */
	private ArrayList<LabReportMedO>  labReportList ;
	/**
	 * Also holds LabReportMedO entries, the same element type as labReportList, not ReportMedO.
	 */
	private ArrayList<LabReportMedO>  radReportList ;
	//contains the study list
	private ArrayList<ImageStudyMedO>  studyList; 
	//the search Criteria used to generate the current list of search results
	private StudySearchCriteriaMO searchCriteria;
	
	/**
	 * @return the jsonRespString
	 */
	public String getJsonRespString() {
		return jsonRespString;
	}
	/**
	 * @param jsonRespString the jsonRespString to set
	 */
	public void setJsonRespString(String jsonRespString) {
		this.jsonRespString = jsonRespString;
	}
	/**
	 * @return the reportList
	 */
	public ArrayList<ReportMedO> getReportList() {
		return reportList;
	}
	/**
	 * @param reportList the reportList to set
	 */
	public void setReportList(ArrayList<ReportMedO> reportList) {
		this.reportList = reportList;
	}
	/**
	 * @return the medicalObjectList
	 */
	public ArrayList<MedicalObject> getMedicalObjectList() {
		return medicalObjectList;
	}
	/**
	 * @param medicalObjectList the medicalObjectList to set
	 */
	public void setMedicalObjectList(ArrayList<MedicalObject> medicalObjectList) {
		this.medicalObjectList = medicalObjectList;
	}
	/**
	 * @return the labReportList
	 */
	public ArrayList<LabReportMedO> getLabReportList() {
		return labReportList;
	}
	/**
	 * @param labReportList the labReportList to set
	 */
	public void setLabReportList(ArrayList<LabReportMedO> labReportList) {
		this.labReportList = labReportList;
	}
	/**
	 * @return the radReportList
	 */
	public ArrayList<LabReportMedO> getRadReportList() {
		return radReportList;
	}
	/**
	 * @param radReportList the radReportList to set
	 */
	public void setRadReportList(ArrayList<LabReportMedO> radReportList) {
		this.radReportList = radReportList;
	}
	/**
	 * @return the studyList
	 */
	public ArrayList<ImageStudyMedO> getStudyList() {
		return studyList;
	}
	/**
	 * @param studyList the studyList to set
	 */
	public void setStudyList(ArrayList<ImageStudyMedO> studyList) {
		this.studyList = studyList;
	}
	/**
	 * @return the searchCriteria
	 */
	public StudySearchCriteriaMO getSearchCriteria() {
		return searchCriteria;
	}
	/**
	 * @param searchCriteria the searchCriteria to set
	 */
	public void setSearchCriteria(StudySearchCriteriaMO searchCriteria) {
		// Stored without copying, so later edits to the criteria object also change what this bean
		// reports as the search that produced it.
		this.searchCriteria = searchCriteria;
	}
	
}
