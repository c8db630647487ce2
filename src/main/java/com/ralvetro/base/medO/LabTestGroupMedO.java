/*
 * A lab test group is itself a ReportMedO that carries its own list of LabReportParamMedO
 * parameters.
 */
package com.ralvetro.base.medO;

import java.io.Serializable;
import java.util.Vector;

public class LabTestGroupMedO extends ReportMedO implements Serializable{

	private static final long	serialVersionUID	= -8332700015863948100L;
	private Vector<LabReportParamMedO> paramsList;

	public Vector<LabReportParamMedO> getParamsList() {
		return paramsList;
	}

	public void setParamsList(Vector<LabReportParamMedO> paramsList) {
		this.paramsList = paramsList;
	}
	
	
}
