/*
 * Shows a remote image in an ImageView. A cache hit is set at once. A miss sets the noimage_new
 * placeholder and passes the download to one of three pool threads, which decode the stream, cache
 * the bitmap and post it to the activity's UI thread. The UI thread and the workers share the
 * cache, so it is wrapped as a synchronized map.
 */
package com.ralvetro.base;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Loads list-row images from their URL off the UI thread and keeps them in memory. A row shows
 * its image only while the ImageView's tag still holds that URL, because rows are recycled.
 */
public class ImageLoader {

	private final Map<String, Bitmap>	cache		= Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final ExecutorService		executor	= Executors.newFixedThreadPool(3);

	public ImageLoader(Context context) {
	}

	/**
	 * Expects imageView's tag to equal url when the download ends; otherwise the bitmap is cached
	 * but never shown in this view.
	 */
	public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.noimage_new);
		executor.submit(new Runnable() {
			public void run() {
				final Bitmap loaded = load(url);
				// A failed or undecodable download leaves the placeholder and caches nothing, so
				// the next call tries again.
				if (loaded == null) {
					return;
				}
				cache.put(url, loaded);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
