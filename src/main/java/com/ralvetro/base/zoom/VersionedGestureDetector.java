/*
 * Passes every touch to a ScaleGestureDetector for pinch factors, and tracks the last pointer
 * position itself for one-finger drags. newInstance always builds that single implementation.
 */
package com.ralvetro.base.zoom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns touch events into drag offsets (in pixels) and pinch scale factors for its listener.
 */
public abstract class VersionedGestureDetector {

	public interface OnGestureListener {
		public void onDrag(float dx, float dy);

		public void onScale(float scaleFactor);
	}

	public static VersionedGestureDetector newInstance(Context context, OnGestureListener listener) {
		return new ScaleDetector(context, listener);
	}

	public abstract boolean onTouchEvent(MotionEvent ev);

	/**
	 * Drags with one finger; pinches through ScaleGestureDetector, during which no drag is
	 * reported.
	 */
	private static class ScaleDetector extends VersionedGestureDetector {
		private final OnGestureListener		listener;
		private final ScaleGestureDetector	scaleDetector;
		private float						lastX;
		private float						lastY;

		ScaleDetector(Context context, final OnGestureListener listener) {
			this.listener = listener;
			scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					// getScaleFactor is the change since the previous event, not the total, so the
					// listener must multiply successive factors.
					listener.onScale(detector.getScaleFactor());
					return true;
				}
			});
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// Runs first so that isInProgress below already reflects this event.
			scaleDetector.onTouchEvent(ev);
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = ev.getX();
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Offsets are measured from the previous event: a down at (10,10) followed by a
				// move to (30,40) reports onDrag(20, 30).
				if (!scaleDetector.isInProgress() && ev.getPointerCount() == 1) {
					listener.onDrag(ev.getX() - lastX, ev.getY() - lastY);
				}
				// The position is also updated during pinches, so the first drag after a pinch
				// does not jump by the distance moved while scaling.
				lastX = ev.getX();
				lastY = ev.getY();
				break;
			}
			return true;
		}
	}

}
