/*
 * Extends ReportMedO with the single result2 field and adds no key or checks of its own.
 */
package com.ralvetro.base.medO;

/**
 * A radiology report: the report fields and the report body (HTML) in result2.
 */
public class RadReportMedO extends ReportMedO {

	private static final long	serialVersionUID	= 2533270912283613941L;

	private String				result2;

	public String getResult2() {
		return result2;
	}

	public void setResult2(String result2) {
		this.result2 = result2;
	}

}
