package com.ralvetro.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.SettingManager;

import java.util.Calendar;

/**
 * Plays one video stream in a loop. Tapping the screen pauses or resumes it.
 */
public class PlayVideo extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

	private VideoView video;
	private MediaController ctlr;

	private UserMO userMO;
	private Context context;
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			SettingManager settingManager = SettingManager.getInstance();
			userMO = settingManager.getUserMO();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// The device token is uploaded only when no activity is marked visible, as in the other
		// screens.
		if (!MyApplication.isActivityVisible()) {
			MyApplication.activityResumed();
			Thread uploadToken = new Thread() {
				public void run() {
					try {
						JSONManager jsonManager = JSONManager.getInstance();
						jsonManager.uploadDeviceToken(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			};
			uploadToken.start();
		}
		// Salutation "NO" sends a logged-out user back to Login and finishes this screen.
		if (userMO == null || userMO.getSalutation().equalsIgnoreCase("NO")) {
			SharedPreferences settings = getSharedPreferences(
					"UserDetailsFile", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("RalveTroUser");
			editor.commit();
			Intent mIntent = new Intent(PlayVideo.this, Login.class);
			startActivity(mIntent);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (userMO != null)
			userMO.setLastAuthenticatedTime(Calendar.getInstance().getTime()
				.getTime());
		MyApplication.activityPaused();
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// make background windows pixel format transparent for video
		// rendering
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		
		setContentView(R.layout.video);
		
		// getExtras() is null when the intent has no extras, and the calls below then throw
		// outside the try.
		Bundle bundle = getIntent().getExtras();
		String seriesIUID = bundle.getString("SeriesIUID");
		String studyIUID = bundle.getString("StudyIUID");
		String sopId=bundle.getString("SopId");
		
		video = (VideoView) findViewById(R.id.video);
		try {
			JSONManager jsonManager = JSONManager.getInstance();
			Uri uri = Uri.parse(jsonManager.getVideoUrl(studyIUID, seriesIUID,sopId));
			video.setVideoURI(uri);
			ctlr = new MediaController(this);
			ctlr.setMediaPlayer(video);
			video.setMediaController(ctlr);
			video.requestFocus();
			
			//used to listen when video is ready to play / fired once video becomes ready
	        video.setOnPreparedListener(this);
	        
	        //used to listen when video is over / complete
	        video.setOnCompletionListener(this);
	        
	        //prevents the screen from sleeping or dimming
	        video.setKeepScreenOn(true);
	        // Start is requested here and again in onPrepared, so playback begins once the stream
	        // is ready.
	        video.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
    @Override
    protected void onDestroy() {
            super.onDestroy();
    }

    @Override
    protected void onStop() {
            super.onStop();
    }

	public void onPrepared(MediaPlayer mp) {
		//call play on the VideoView upon successfully loading and preparing the video stream
		video.start();
	}

	/**
	 * Restarting on completion makes the video loop until the user pauses it or leaves the screen.
	 */
	public void onCompletion(MediaPlayer mp) {
		//lets loop it infinitely
		video.start();
	}

	/**
	 * Only ACTION_DOWN toggles playback and is consumed. Moves and releases return false.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		   //if the user taps the screen during playback, play or pause playback on the VideoView
		  if (event.getAction() == MotionEvent.ACTION_DOWN) {
		    if (video.isPlaying()) {
		      video.pause();
		    }
		    else {
		      video.start();
		    }
		    return true;
		  }
		  else {
		    return false;
		  }
	}
}
