/*
 * Holds one series' identifiers, description, modality, instance numbers and flags.
 */
package com.ralvetro.base;

public class Series {
	int seriesNo;
	String seriesIuid;
	String seriesDesc;
	String modality;
	int[] instances;
	int numInstances;
	char j2kUpdated;
	char jpgUpdated;
	char dcmUpdated;
}
