package com.ralvetro.base.utils;

import android.view.View;

/**
 * Implemented by anything that reacts when a view reports new progress.
 */
public interface OnProgressChangeListener {
	/**
	 * Called when the progress of the given view changes.
	 * 
	 * @param view The view whose progress changed.
	 * @param progress The current progress.
	 */
	public void onProgressChanged(View view, int progress);
}
