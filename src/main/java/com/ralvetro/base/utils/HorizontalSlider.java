/*
 * Maps a touch's x position to progress on a 0 to 10000 scale and reports each down or move to one
 * listener. All other actions are consumed without change.
 */
package com.ralvetro.base.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import android.widget.ProgressBar;

/**
 * A horizontal bar whose progress follows the finger: a touch at x sets the progress to the same
 * share of getMax() and tells the listener.
 */
public class HorizontalSlider extends ProgressBar {

	/**
	 * The listener of this slider: onProgressChanged receives the slider and its new progress.
	 */
	public interface OnProgressChangeListener extends com.ralvetro.base.utils.OnProgressChangeListener {
	}

	private com.ralvetro.base.utils.OnProgressChangeListener	listener;

	public HorizontalSlider(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public HorizontalSlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Activity.setProgress, which the listener usually feeds, takes 0 to 10000.
		setMax(10000);
	}

	public void setOnProgressChangeListener(com.ralvetro.base.utils.OnProgressChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// The clamp sets touches left of the bar to 0 and touches past it to the full width.
			// At width 200, a touch at x 50 gives 0.25, and round(0.25 × 10000) is 2500.
			float share = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
			int progress = Math.round(share * getMax());
			setProgress(progress);
			if (listener != null) {
				listener.onProgressChanged(this, progress);
			}
		}
		// Returning true for every event keeps the later events of a gesture coming to this view
		// after its down.
		return true;
	}

}
