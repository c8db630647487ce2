/*
 * Turns each image path of one series into an ImageMMO, persists it through DBAdapter, then stores
 * the collected persistence keys on the series and persists the series. Image paths and SOP UIDs
 * are matched by position, and every image copies the patient, series and study identifiers from
 * the series.
 */
package com.ralvetro.base.platform;

import android.content.Context;

import com.ralvetro.base.MyApplication;
import com.ralvetro.base.medO.ImageSeriesMedO;
import com.ralvetro.base.mmo.ImageMMO;
import com.ralvetro.base.persistence.DBAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class ImageDownloadUtils {

	private ArrayList<String> listOfFiles;
	private ArrayList<ImageMMO> imageMMOList;
	private ImageSeriesMedO seriesMMO;

	private DBAdapter mHelper = DBAdapter.getInstance(MyApplication.getAppContext());

	public ImageDownloadUtils(Context context, ImageSeriesMedO seriesMedO) {
		this.seriesMMO = seriesMedO;
	}

	public ArrayList getImageMMOList() throws Exception {
		imageMMOList = new ArrayList<ImageMMO>();
		ImageMMO currentImage;
		Vector<Long> imageMMOsKeysList = new Vector<Long>();
		try {
			Iterator<String> filesEnum = seriesMMO.getImagePaths().iterator();

			Vector<String> sopUIDs = seriesMMO.getSopUIDs();
			int i = 0;
			while (filesEnum.hasNext()) {
				String instanceID = filesEnum.next();
				currentImage = new ImageMMO();
				// The path string must parse as an integer, or NumberFormatException goes to the
				// catch below.
				currentImage.setImageId(Integer.parseInt(instanceID));
				currentImage.setPatientFullName(seriesMMO.getPatientFullName());
				currentImage.setPatientId(seriesMMO.getPatientId());
				currentImage.setSeriesId(seriesMMO.getSeriesId());
				currentImage.setSeriesUID(seriesMMO.getSeriesUID());
				currentImage.setStudyId(seriesMMO.getStudyId());
				// The i-th path takes the i-th SOP UID, so fewer UIDs than paths throws once the
				// UID list runs out.
				currentImage.setSopIUID(sopUIDs.get(i++));
				currentImage.generatePersistenceKey();
				currentImage.generateFileName();
				currentImage.setDownloaded(true);
				mHelper.createOrUpdateImageMMO(currentImage);
				imageMMOsKeysList.addElement(currentImage.getPersistenceKey());
				imageMMOList.add(currentImage);
			}
			// Replaces the series' image key list with the keys in path order, e.g. three paths
			// give three keys.
			seriesMMO.setImageMMOs(imageMMOsKeysList);
			LogManager.getInstance().writeToLog(
					"ImageMMOs for persistence Key - " + seriesMMO.getPersistenceKey() + " detail - "
							+ imageMMOsKeysList.toString());
			mHelper.createOrUpdateImageSeriesMedO(seriesMMO);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return imageMMOList;
	}
}
