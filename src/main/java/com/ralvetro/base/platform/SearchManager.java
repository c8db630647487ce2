/*
 * Builds conversation records for image studies and reports and saves them through DBAdapter. Each
 * getConversation call copies patient and description fields from the medical object into a new
 * ConversationMO. The new record starts with zero message counts and an empty activity key list,
 * and its download and update times are stamped with the current clock. The method then generates
 * the record's persistence key and stores it with createOrUpdateConversationMO. Callers reach
 * SearchManager through the lazily created instance returned by getInstance.
 */
package com.ralvetro.base.platform;

import com.ralvetro.base.MyApplication;
import com.ralvetro.base.beans.MedicalMobileObjectType;
import com.ralvetro.base.medO.ImageStudyMedO;
import com.ralvetro.base.medO.ReportMedO;
import com.ralvetro.base.mo.ConversationMO;
import com.ralvetro.base.persistence.DBAdapter;

import java.text.SimpleDateFormat;
import java.util.Vector;

public class SearchManager {

	private static SearchManager manager = null;

	/**
	 * Creates the single instance on the first call and returns that same object on every later
	 * call.
	 */
	public static SearchManager getInstance() {
		if(manager == null)
			manager = new SearchManager();
		
		return manager;
	}

	// ----------------------------------------------------------------------------------------------------------------

	private DBAdapter mHelper;
	
	/**
	 * Returns a freshly built ConversationMO for the study even when the study already lists
	 * conversation ids; the listed ids are not used to load a stored record.
	 */
	public ConversationMO getConversation( ImageStudyMedO study ) throws Exception {
		ConversationMO retConvMO = null;
		
		Vector<String> convIdList = study.getConversationIdList();
		
		// Both branches fill the same patient and study fields, but only the else branch below
		// copies the study's UTC time stamp.
		if ( convIdList != null && !convIdList.isEmpty() ) {
			String s =convIdList.get(0);
		
				if( retConvMO == null ) {
					retConvMO = new ConversationMO( );
					retConvMO.setActivitiesKeyList(new Vector<String>());
					retConvMO.setConversationDesc("");
					retConvMO.setMedicalObjectType(MedicalMobileObjectType.IMAGE_STUDY);
					retConvMO.setMedicalObjectId(study.getStudyUID());
					retConvMO.setMedicalObjectPersistenceKey(study.getPersistenceKey());
					retConvMO.setPatientName(study.getPatientFullName());
					retConvMO.setPatientAge(study.getPatientAge());
					retConvMO.setPatientSex(study.getPatientSex());
					retConvMO.setConversationDesc(study.getStudyDescription());
					retConvMO.setTimeStamp(study.getTimeStamp());
					retConvMO.setTotalMessages(0);
					retConvMO.setUnreadMessages(0);
					retConvMO.setHasReport(study.isHasReport());
					retConvMO.setLastUpdatedUTCTimeStamp(System.currentTimeMillis());
				}
				else {
					retConvMO.setMedicalObjectPersistenceKey(study.getPersistenceKey());
				}
		}else {
			retConvMO = new ConversationMO( );
			retConvMO.setActivitiesKeyList(new Vector<String>());
			retConvMO.setMedicalObjectType(MedicalMobileObjectType.IMAGE_STUDY);
			retConvMO.setMedicalObjectId(study.getStudyUID());
			retConvMO.setMedicalObjectPersistenceKey(study.getPersistenceKey());
			retConvMO.setPatientName(study.getPatientFullName());
			retConvMO.setPatientAge(study.getPatientAge());
			retConvMO.setPatientSex(study.getPatientSex());
			retConvMO.setConversationDesc(study.getStudyDescription());
			retConvMO.setUtcTimeStamp(study.getUtcTimeStamp());
			retConvMO.setFirstDownloadTimeStamp(System.currentTimeMillis());
			
			SimpleDateFormat parseDate = new SimpleDateFormat("dd-MMM-yyyy hh:mm aa");

			retConvMO.setTimeStamp(study.getTimeStamp());
			retConvMO.setTotalMessages(0);
			retConvMO.setUnreadMessages(0);
			retConvMO.setHasReport(study.isHasReport());
			retConvMO.setLastUpdatedUTCTimeStamp(System.currentTimeMillis());
		}

		// Overwrites any value set above, so the first download time is the moment of this call;
		// AutoDeleteService measures a conversation's age from this value.
		retConvMO.setFirstDownloadTimeStamp(System.currentTimeMillis());
		mHelper=DBAdapter.getInstance(MyApplication.getAppContext());
		retConvMO.generatePersistenceKey();
		mHelper.createOrUpdateConversationMO(retConvMO);
		return retConvMO;
	}
	
	/**
	 * The object type comes from the report itself. AutoDeleteService looks up medical, rad and
	 * lab report conversations as lab reports through the medical object persistence key set here.
	 */
	public ConversationMO getConversation( ReportMedO reportMedO, int medicalMobileObjectType ) throws Exception {
		ConversationMO retConvMO = null;
		
		if ( retConvMO == null ) {
			retConvMO = new ConversationMO( );
			retConvMO.setActivitiesKeyList(new Vector<String>());
			retConvMO.setConversationDesc(reportMedO.getReportDescription());
			retConvMO.setMedicalObjectType(reportMedO.getMedicalObjectType());
			// The order id is turned into a string by concatenation, so an order id of 42 becomes
			// "42".
			retConvMO.setMedicalObjectId(reportMedO.getOrderId()+"");
			retConvMO.setMedicalObjectPersistenceKey(reportMedO.getPersistenceKey());
			retConvMO.setPatientName(reportMedO.getPatientFullName());
			retConvMO.setPatientAge(reportMedO.getPatientAge());
			retConvMO.setPatientSex(reportMedO.getPatientSex());
			retConvMO.setPatientId(reportMedO.getPatientId());
			// The order date time becomes the conversation's display time stamp, while the UTC
			// stamp is copied separately below.
			retConvMO.setTimeStamp(reportMedO.getOrderDateTime());
			retConvMO.setTotalMessages(0);
			retConvMO.setUnreadMessages(0);
			retConvMO.setUtcTimeStamp(reportMedO.getUtcTimeStamp());
			// This first download time is not overwritten after the block, but it is the current
			// clock, so AutoDeleteService ages report conversations from the moment they were
			// built here.
			retConvMO.setFirstDownloadTimeStamp(System.currentTimeMillis());
			retConvMO.setTestNames(reportMedO.getTestName());
			retConvMO.setLastUpdatedUTCTimeStamp(System.currentTimeMillis());
		}

		mHelper=DBAdapter.getInstance(MyApplication.getAppContext());
		retConvMO.generatePersistenceKey();
		mHelper.createOrUpdateConversationMO(retConvMO);
		return retConvMO;
	}
}
