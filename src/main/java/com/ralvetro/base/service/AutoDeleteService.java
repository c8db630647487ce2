/*
 * Runs an hourly background pass that removes locally stored image studies and reports whose
 * conversations are older than the configured retention, but only while auto delete is switched
 * on. onCreate loads the settings and starts a Timer whose first run is immediate. Each run
 * reloads the settings and the user record and loads every conversation the user lists. For each
 * conversation that is old enough, the run deletes its medical data, the conversation and its key
 * in the user's list, saving the user after each deletion. onDestroy cancels the timer.
 */
package com.ralvetro.base.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ralvetro.base.MyApplication;
import com.ralvetro.base.beans.MedicalMobileObjectType;
import com.ralvetro.base.medO.ImageSeriesMedO;
import com.ralvetro.base.medO.ImageStudyMedO;
import com.ralvetro.base.medO.LabReportMedO;
import com.ralvetro.base.mmo.ImageMMO;
import com.ralvetro.base.mo.ConversationMO;
import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.LogManager;
import com.ralvetro.base.platform.SettingManager;
import com.ralvetro.base.utils.AndroidUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class AutoDeleteService extends Service {

	/**
	 * A single Timer thread runs every pass, so passes never overlap; the timer is cancelled in
	 * _shutdownService.
	 */
	private Timer timer = new Timer();

	private DBAdapter mHelper;
	private UserMO userMO;
	private ArrayList<ConversationMO> convMOList;

	private SettingManager settingManager;
	private SettingMO setMO;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		_startService();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		_shutdownService();
	}

	private void _startService() {

		settingManager = SettingManager.getInstance();
		setMO = null;
		
		try {
			setMO = settingManager.getSettings();
		} catch (Exception e1) {
			e1.printStackTrace();
			// If the settings cannot be loaded, no timer is started and the service stays idle
			// until it is recreated.
			return;
		}

		// Clean up once an hour
		long autoDeleteTimeInterval = 60 * 1000 * 60;
		
		// Fixed rate with zero delay: the first pass runs at once, then every 3,600,000 ms. If a
		// pass runs long, the following passes start late and then run in quick succession to
		// catch up.
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				
				_cleanMyBox();
				
			}

		}, 0, autoDeleteTimeInterval);
		
		Log.i(getClass().getSimpleName(), "Auto Delete Timer started!!!");
	}
	
	private void _cleanMyBox() {
		
		try {
			// Reloaded on every pass, so a change to auto delete or to the retention period takes
			// effect without restarting the service.
			setMO = settingManager.getSettings();
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		
		if (setMO.isAutoDelete()) {
			
			LogManager.getInstance().writeToLog("Starting Auto Delete Thread");
			
			try {
				mHelper = DBAdapter.getInstance(MyApplication.getAppContext());
				// Read the stored userMO
				try {
					userMO = SettingManager.getInstance().getUserMO();
				} catch (Exception e2) {
					e2.printStackTrace();
					// Without a stored user there is nothing to clean, so this pass ends here.
					return;
				}
				
				Vector<String> convKeyList = userMO.getConversationKeyList();

				convMOList = new ArrayList<ConversationMO>();

			
				for (int i = 0; i < convKeyList.size(); i++) {
					// Keys are parsed as numbers and then written back as strings. A non-numeric
					// key throws, and the outer catch ends the whole pass.
					Long key =Long.parseLong(convKeyList.get(i));
					ConversationMO storedConv = mHelper.fetchConversationMO(key+"") ;
					
					if(storedConv!=null )
					convMOList.add(storedConv);
				}
				// Iterates over a copy because matched conversations are removed from convMOList
				// inside the loop.
				for (ConversationMO convMO : new ArrayList<ConversationMO>(convMOList)) {
					
					LogManager.getInstance().writeToLog("Attempting to delete conv with patient name as " + convMO.getPatientName());

					// Image studies are looked up as such, and medical, rad and lab reports as lab
					// reports. Conversations of any other type are left untouched.
					if(convMO.getMedicalObjectType()==MedicalMobileObjectType.IMAGE_STUDY)
					{
						ImageStudyMedO study = null;
						try {
							// A failed lookup returns from the method, so the remaining
							// conversations are skipped until the next hourly pass.
							study = mHelper.fetchImageStudyMedO(convMO.getMedicalObjectPersistenceKey()+"");
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						if( study != null ) {               
		                    Calendar currTimeCal = Calendar.getInstance();
		                    Date currTime = currTimeCal.getTime();
		                    
		                    long currentTimeStamp = currTime.getTime();
		                    
		                    // Age is measured from the first download time set when SearchManager
		                    // built the conversation, then truncated to whole seconds. With the
		                    // default of 24 the limit is 24*60*60 = 86,400 seconds, so a
		                    // conversation 86,399 seconds old is kept and one 86,400 seconds old
		                    // is deleted.
		                    long lastTimeStampDifference = currentTimeStamp - convMO.getFirstDownloadTimeStamp();
		                    lastTimeStampDifference = lastTimeStampDifference/1000;
		                    
		                    
		                    if(lastTimeStampDifference < setMO.getMaxDaysStudiesStored()*60*60) {
		                    	LogManager.getInstance().writeToLog("Not deleting conv with patient name " + convMO.getPatientName() + " as elapsedTime in seconds is " + lastTimeStampDifference);
		                    	continue;
		                    }

							LogManager.getInstance().writeToLog("Begun deleting conv with patient name " + convMO.getPatientName());
							try {
								
								Vector<String> seriesIdsList = study.getSeriesIdList();
								if (seriesIdsList != null) {
									for (int j = 0; j < seriesIdsList.size(); j++) {
										String pKey = seriesIdsList.get(j);
										
										ImageSeriesMedO series = mHelper.fetchImageSeriesMedO(pKey );
										if (series != null) {
											Vector<Long> imagesKeyList = series.getImageMMOs();
											if (imagesKeyList != null) {
												for (Long key : imagesKeyList) {
													ImageMMO image = mHelper.fetchImageMMO(key+"");
													if (image != null) {
														File imageFile = new File(
																AndroidUtils.getFullPath(image.getLocalFilePath()));
														// The image record is removed only when its file was
														// deleted, so an image file that cannot be removed
														// keeps its record; the series is deleted either
														// way.
														if (imageFile.delete()) {
															mHelper.deleteImageMMO(image);
														}
														
													}
												}
											}
										}
										mHelper.deleteImageSeriesMedO(series);
									}
								}
								mHelper.deleteImageStudyMedO(study);
								
								convMOList.remove(convMO);
								// The user's key list holds conversation keys as strings, so the
								// key is removed by its string form. The user is saved right away,
								// so a later failure still leaves the earlier deletions recorded.
								userMO.getConversationKeyList().remove(convMO.getPersistenceKey() +"");
								mHelper.deleteConversationMO(convMO);
								mHelper.createOrUpdateUserMO(userMO);

								LogManager.getInstance().writeToLog("Done deleting conv with patient name " + convMO.getPatientName());
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					else if (convMO.getMedicalObjectType()==MedicalMobileObjectType.LAB_REPORT 
							|| convMO.getMedicalObjectType()==MedicalMobileObjectType.RAD_REPORT
							|| convMO.getMedicalObjectType()==MedicalMobileObjectType.MEDICAL_REPORT)
					{
						LabReportMedO report;
						try {
							// Conversations of all three report types are loaded through the lab
							// report store. An exception here is caught below and skips only this
							// conversation.
							report = mHelper.fetchLabReportMedO(convMO.getMedicalObjectPersistenceKey()+"");
							if( report != null ) {               
			                    Calendar currTimeCal = Calendar.getInstance();
			                    Date currTime = currTimeCal.getTime();
			                    
			                    long currentTimeStamp = currTime.getTime();
			                    
			                    long lastTimeStampDifference = currentTimeStamp - convMO.getFirstDownloadTimeStamp();
			                    lastTimeStampDifference = lastTimeStampDifference/1000;
			                    
			                    if(lastTimeStampDifference < setMO.getMaxDaysStudiesStored()*60*60) {
			                    	LogManager.getInstance().writeToLog("Not deleting conv with patient name " + convMO.getPatientName() + " as elapsedTime in seconds is " + lastTimeStampDifference);
			                    	continue;
			                    }

								LogManager.getInstance().writeToLog("Begun deleting conv with patient name " + convMO.getPatientName());
				
									mHelper.deleteLabReportMedO(report);
									
									convMOList.remove(convMO);
									userMO.getConversationKeyList().remove(convMO.getPersistenceKey() +"");
									mHelper.deleteConversationMO(convMO);
									mHelper.createOrUpdateUserMO(userMO);
									LogManager.getInstance().writeToLog("Done deleting conv with patient name " + convMO.getPatientName());
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						
					}
					
				}
			} catch (Exception e) {
				LogManager.getInstance().writeToLog("Exception at AutoDelete: " + e);
				e.printStackTrace();
			}
			
		}
		
	}

	private void _shutdownService() {

		if (timer != null)
			timer.cancel();

		Log.i(getClass().getSimpleName(), "Timer stopped!!!");
	}
}
