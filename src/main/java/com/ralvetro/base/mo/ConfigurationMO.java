/*
 * Serializable holder for app configuration values, with a fixed persistence key under which it
 * can be stored.
 */
package com.ralvetro.base.mo;

import java.util.LinkedHashMap;

public class ConfigurationMO extends MobileObject {

	/**
	 * Computed once at class load from a fixed literal, so it is the same value on every run; the
	 * int hash is widened to long.
	 */
	public final static long CONFIGURATION_KEY = ("RalveTroConfiguration").hashCode();
	String testStatuses;
	String enableViewReportAccountActivationFlow;
	private boolean isJPGUpdatedFlagRequired;
	/**
	 * LinkedHashMap keeps entries in insertion order, so iteration follows the order in which they
	 * were put.
	 */
	LinkedHashMap<String, String> helpDeskHashmap;
	
	public boolean isJPGUpdatedFlagRequired() {
		return isJPGUpdatedFlagRequired;
	}
	public void setJPGUpdatedFlagRequired(boolean isJPGUpdatedFlagRequired) {
		this.isJPGUpdatedFlagRequired = isJPGUpdatedFlagRequired;
	}
	public String getEnableViewReportAccountActivationFlow() {
		return enableViewReportAccountActivationFlow;
	}
	public void setEnableViewReportAccountActivationFlow(String enableViewReportAccountActivationFlow) {
		this.enableViewReportAccountActivationFlow = enableViewReportAccountActivationFlow;
	}
	public String getTestStatuses() {
		return testStatuses;
	}
	public void setTestStatuses(String testStatuses) {
		this.testStatuses = testStatuses;
	}
	public LinkedHashMap<String, String> getHelpDeskHashmap() {
		return helpDeskHashmap;
	}
	public void setHelpDeskHashmap(LinkedHashMap<String, String> helpDeskHashmap) {
		this.helpDeskHashmap = helpDeskHashmap;
	}

}
