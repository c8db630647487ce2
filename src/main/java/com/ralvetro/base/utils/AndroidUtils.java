/*
 * Resolves file names to absolute paths in the app's external files folder, falling back to
 * internal storage.
 */
package com.ralvetro.base.utils;

import java.io.File;

import android.content.Context;

import com.ralvetro.base.MyApplication;

/**
 * Paths of the files that the app keeps on the device: the log and the downloaded images.
 */
public class AndroidUtils {

	/**
	 * Returns the absolute path of fileName in the app's storage folder, which is created when
	 * missing, or null while no storage is available.
	 */
	public static String getFullPath(String fileName) {
		Context context = MyApplication.getAppContext();
		// The context is set only in MyApplication.onCreate, so a call before that returns null.
		if (context == null) {
			return null;
		}
		File folder = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable, and the internal
		// folder is used then.
		if (folder == null) {
			folder = context.getFilesDir();
		}
		folder.mkdirs();
		return new File(folder, fileName).getAbsolutePath();
	}

}
