/*
 * A test screen holding a HorizontalSlider whose progress drives the window's title-bar progress
 * indicator. Resume and pause update the app's visibility flags, and pause also stamps the user's
 * last authenticated time.
 */
package com.ralvetro.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ralvetro.base.platform.SettingManager;
import com.ralvetro.base.utils.HorizontalSlider;

import java.util.Calendar;

public class SliderTest extends Activity {
	private HorizontalSlider slider;

	@Override
	protected void onResume() {

		super.onResume();

		MyApplication.activityResumed();

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			// A missing user or a failed read throws here, and then activityPaused is skipped
			// because it comes after this call in the same try.
			SettingManager.getInstance().getUserMO().setLastAuthenticatedTime(Calendar.getInstance().getTime().getTime());
			MyApplication.activityPaused();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Passes each slider value straight to Activity.setProgress, which updates the title-bar
	 * progress bar.
	 */
	private HorizontalSlider.OnProgressChangeListener changeListener = new HorizontalSlider.OnProgressChangeListener() {

		public void onProgressChanged(View v, int progress) {
			setProgress(progress);

		}

	};

	
	/** Called with the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		try{
		// The window feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.slider_test);
		setProgressBarVisibility(true);
		slider = (HorizontalSlider) findViewById(R.id.slider);
		slider.setOnProgressChangeListener(changeListener);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
