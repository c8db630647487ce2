/*
 * Scales a bitmap by one factor so it fits a box.
 */
package com.ralvetro.base.zoom;

import android.graphics.Bitmap;

/**
 * Scales images to the screen.
 */
public class BitmapResizer {

	/**
	 * Returns src scaled to fit within maxWidth x maxHeight with its aspect ratio kept, or null for
	 * a null src.
	 */
	public static Bitmap getBitmap(Bitmap src, int maxWidth, int maxHeight) {
		if (src == null) {
			return null;
		}
		// The smaller ratio wins: 1000x500 into 200x200 gives min(0.2, 0.4) = 0.2, which is
		// 200x100. A smaller source is scaled up.
		float scale = Math.min((float) maxWidth / src.getWidth(), (float) maxHeight / src.getHeight());
		// Each side is at least 1, because createScaledBitmap rejects a zero size; 1x10000 into
		// 100x100 would otherwise round to width 0.
		int width = Math.max(1, Math.round(src.getWidth() * scale));
		int height = Math.max(1, Math.round(src.getHeight() * scale));
		return Bitmap.createScaledBitmap(src, width, height, true);
	}

}
