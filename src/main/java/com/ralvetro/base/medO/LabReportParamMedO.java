/*
 * Holds one lab parameter as plain fields under orderId and testId. Result, unit and reference
 * range are kept as text and never parsed.
 */
package com.ralvetro.base.medO;

/**
 * One parameter of a lab test: its result, unit and reference range. normal is true when the
 * result lies within the range.
 */
public class LabReportParamMedO extends MedicalObject {

	private static final long	serialVersionUID	= -7436153937322416624L;

	private int					orderId;
	private int					testId;
	private String				parameter;
	private String				result;
	private String				unit;
	private String				referenceRange;
	/**
	 * Stored as set. Nothing here compares result with referenceRange, so whoever fills the row
	 * decides normal, and it is false until set.
	 */
	private boolean				normal;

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

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getReferenceRange() {
		return referenceRange;
	}

	public void setReferenceRange(String referenceRange) {
		this.referenceRange = referenceRange;
	}

	public boolean isNormal() {
		return normal;
	}

	public void setNormal(boolean normal) {
		this.normal = normal;
	}

}
