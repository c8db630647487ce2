/*
 * Holds one page of studies together with the total count and paging numbers.
 */
package com.ralvetro.base;

public class Studies {

	int studyCount;
	int pageNum;
	Study[] studyBundle;
	int totalPages;
	
	
	
}
