/*
 * An Android screen that shows one image series, lets the user step through it with a seek bar or
 * a timed cine loop, and supports pan, pinch-zoom and double-tap zoom on the image. onCreate loads
 * the series and its image records from DBAdapter, and getAllImageInstances builds SOP-UID lookup
 * maps and lists the images whose local files are missing. If any are missing, BackgroundAsyncTask
 * opens a socket to the configured server, sends the user's credentials, and calls downloadImages.
 * downloadImages writes a request, parses the tagged text response with readLine, readTagNewLine
 * and getPixelData, and saves each image file. The seek bar handler, the cine loop thread and the
 * download code all display images through the shared maps and fields.
 */
package com.ralvetro.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.ralvetro.base.exception.ExceptionHandler;
import com.ralvetro.base.medO.ImageSeriesMedO;
import com.ralvetro.base.mmo.ImageMMO;
import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.LogManager;
import com.ralvetro.base.platform.SettingManager;
import com.ralvetro.base.utils.AndroidUtils;
import com.ralvetro.base.zoom.BitmapResizer;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

/**
 * The activity is its own seek bar listener and its own touch listener on the image view, so
 * slider moves and touch gestures arrive in the methods below.
 */
public class ImageSwitcher extends Activity implements OnSeekBarChangeListener, OnTouchListener{
	Drawable d;
	DBAdapter mHelper;
	Bitmap myBitmap;
	ArrayList<ImageMMO> imagesList;
	private ImageSeriesMedO selectedSeries;
	private Context context;
	/**
	 * matrix is the live transform applied to the image view; savedMatrix holds it at the start of
	 * a gesture, so each move is applied to that snapshot rather than stacked on the last move.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	Matrix originalMatrix = new Matrix();
	float oldDist;
	PointF start = new PointF();
	/**
	 * Set only once, from the first bitmap that is shown; later images keep these values because
	 * every display path checks for zero first.
	 */
	int originalWidth;
	int originalHeight;

	int totalNoOfImages;
	boolean isZoomed;

	private static final String TAG = "Touch";
	// We can be in one of these 3 states
	public static final int NONE = 0;
	public static final int DRAG = 1;
	public static final int ZOOM = 2;
	/**
	 * Static, so the gesture state is shared by every instance of this activity rather than kept
	 * per screen.
	 */
	public static int mode = NONE;

	// Remember some things for zooming
	public static PointF mid = new PointF();

	ImageView imageView;
	WebView webView;
	SeekBar mSeekBar;
	private Resources res;
	private UserMO user;
	/**
	 * Number of the image on screen; the cine loop uses it to choose its start frame, and a value
	 * equal to totalNoOfImages makes the loop start over from the first frame.
	 */
	private int onImageCurrentImageNo;
	/**
	 * Written on the UI thread by the play button and on the cine thread when the loop ends; the
	 * cine thread checks it before each frame and stops when it is false.
	 */
	private boolean cineLoopRunning;
	private int cineLoopCurrentCount;
	private double currentSliderUnitInCineLoop;
	private ImageButton cineLoopButton;
	private int screenWidth;
	private int screenHeight;
	private AlertDialog alertDialog;
	private boolean errorSSPConnection;
	private DBAdapter dbAdapter;
	/**
	 * Time of the last single tap in milliseconds, or -1 after a double tap, so that a third quick
	 * tap does not count as a second double tap.
	 */
	private long lastTouchTime = -1;
	// list of instances for which there is no image data
	private ArrayList<String> instancesToDownload;
	/**
	 * Runs in step with instancesToDownload: each missing image adds its image id there and its
	 * SOP UID here.
	 */
	private ArrayList<String> sopUIDsToDownload;
	// list of instances for which there is some corrupted data or data is not present in SSP
	private ArrayList<String> instancesNotDownloaded;
	/**
	 * Replaced as a whole at the end of every downloadImages call; the retry loops in
	 * BackgroundAsyncTask continue while it is not empty.
	 */
	private ArrayList<String> sopUIDsNotDownloaded;
	/**
	 * Each map is keyed by a String; sopUIDImageMMOMap and sopUIDInstNoMMOMap are keyed by SOP UID
	 * and are what the seek bar and cine loop use to find an image from the series' ordered SOP
	 * UID list.
	 */
	private HashMap<String, ImageMMO> imageInstances;
	private HashMap<String, ImageMMO> sopUIDImageMMOMap;
	private HashMap<String, String> sopUIDInstNoMMOMap;
	/**
	 * True when every image in the series needs downloading; the request then leaves out the SOP
	 * UID list and asks for the whole series.
	 */
	private boolean allDownload;
	/**
	 * The socket streams of the current connection; every read and write helper uses these fields,
	 * so they are replaced whenever the background task reconnects.
	 */
	private OutputStream os;
	private InputStream is;
	private ImageSeriesMedO seriesMMO;
	private TextView tvImageNo;
	private AlertDialog alertDialogError;
	/**
	 * Progress on the window progress bar, which runs from 0 to 10000; each saved image adds
	 * 10000/totalNoOfImages, for example 2500 each for 4 images.
	 */
	private int downloadProgress = 0;
	/**
	 * Hand the current cine frame from the cine thread to the UI-thread Runnable it posts.
	 */
	private int cineLoopImageId;
	private String cineLoopSopId;
	/**
	 * Set on the background thread before each UI post; they tell the posted Runnable whether to
	 * show the image that was just saved, and from which file path.
	 */
	private boolean updateImageFlag;
	private String updateImageFilePath;

	/**
	 * Checks the signed-in user on every resume. If the app was not visible before, it marks it as
	 * resumed and uploads the device token on a separate thread so the network call stays off the
	 * UI thread. With no user, or a salutation equal to "NO" ignoring case, it removes the stored
	 * user entry and replaces this screen with Login.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			user = SettingManager.getInstance().getUserMO();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (!MyApplication.isActivityVisible()) {
			MyApplication.activityResumed();
			Thread uploadToken = new Thread() {
				@Override
				public void run() {
					try {
						JSONManager jsonManager = JSONManager.getInstance();
						jsonManager.uploadDeviceToken(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			uploadToken.start();
		}

		if (user == null || user.getSalutation().equalsIgnoreCase("NO")) {
			SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.remove("RalveTroUser");
	        editor.commit();

			// Create a new Intent object
			Intent mIntent = new Intent(this, Login.class);
			this.startActivity(mIntent);
			this.finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (user != null)
			user.setLastAuthenticatedTime(Calendar.getInstance().getTime().getTime());
		MyApplication.activityPaused();

	}

	/**
	 * Builds the screen, loads the series whose persistence key arrives in the intent extra
	 * CURRENT_SELECTED_SERIES, shows the first image, and starts the download task when files are
	 * missing. Any exception while loading shows alertDialogError, whose button closes the
	 * activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(ImageSwitcher.this));
		context = this;
		// Window features must be requested before setContentView, which is why both progress
		// features come first.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setProgressBarVisibility(true);
		
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(true);
		setContentView(R.layout.image_switcher);
		
		mSeekBar = (SeekBar) findViewById(R.id.seek);
		mSeekBar.setOnSeekBarChangeListener(this);
		res = getResources();
		onImageCurrentImageNo = 1;
		cineLoopButton = (ImageButton) findViewById(R.id.cineLoopButton);
		Drawable myImage = res.getDrawable(R.drawable.play_button);
		cineLoopButton.setBackgroundDrawable(myImage);
		cineLoopButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				try {
					if(cineLoopRunning) {
						cineLoopRunning = false;
						Drawable myImage = res.getDrawable(R.drawable.play_button);
						cineLoopButton.setBackgroundDrawable(myImage);
					}
					else {
						cineLoopRunning = true;
						Drawable myImage = res.getDrawable(R.drawable.pause_button);
						cineLoopButton.setBackgroundDrawable(myImage);

						Thread cineLoopThread = new Thread(cineLoopProcessThread);
						cineLoopThread.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
		});
		// The screen size is the target box for every BitmapResizer call in this class.
		Display d = getWindowManager().getDefaultDisplay();
		screenWidth = d.getWidth();
		screenHeight = d.getHeight();
		mHelper = DBAdapter.getInstance(MyApplication.getAppContext());
		dbAdapter = DBAdapter.getInstance(MyApplication.getAppContext());
		alertDialogError = new AlertDialog.Builder(ImageSwitcher.this).create();
		alertDialogError.setTitle("Unexpected Error!");
		alertDialogError.setMessage("Please try again in a few seconds");
		alertDialogError.setButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialogError.dismiss();
				finish();
			}
		});
		
		// Without a user the rest of the setup cannot run, because the crash-report call below
		// reads the user name, so setup shows the error dialog and stops here.
		try {
			user = SettingManager.getInstance().getUserMO();
		} catch (Exception e) {
			e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						alertDialogError.show();
					}
				});
			return;
		}
		
		BugSenseHandler.initAndStartSession(ImageSwitcher.this, "YOUR_BUGSENSE_API_KEY");
		BugSenseHandler.addCrashExtraData("USER", user.getUserName());
		Bundle extras = getIntent().getExtras();
		Long selectedSeriesPersistenceKey = extras.getLong("CURRENT_SELECTED_SERIES");
		alertDialog = new AlertDialog.Builder(ImageSwitcher.this).create();
		
		try {
			selectedSeries = mHelper.fetchImageSeriesMedO(selectedSeriesPersistenceKey + "");
			totalNoOfImages = selectedSeries.getNoOfImages();
			
			// A single-image series has nothing to step through, so the cine button and the seek
			// bar are hidden.
			if(totalNoOfImages == 1) {
				cineLoopButton.setVisibility(View.INVISIBLE);
				mSeekBar.setVisibility(View.INVISIBLE);
			}
			
			// Keys whose record is missing from the database are skipped, so imagesList can be
			// shorter than the series' image count.
			imagesList = new ArrayList<ImageMMO>();
			Vector<Long> imagesKeyList = selectedSeries.getImageMMOs();
			if (imagesKeyList != null) {
				for (Long key : imagesKeyList) {
					ImageMMO image;
						image = dbAdapter.fetchImageMMO(key + "");
					if (image != null) {
						imagesList.add(image);
					}
				}
			}
			imageView = (ImageView) findViewById(R.id.image1);
			TextView tvPatientName = (TextView) findViewById(R.id.tvPatientName);
			TextView tvSeriesNo = (TextView) findViewById(R.id.tvSeriesNo);
			tvImageNo = (TextView) findViewById(R.id.tvImageNo);
			TextView tvModality = (TextView) findViewById(R.id.tvModality);
			tvPatientName.setText(selectedSeries.getPatientFullName() + " (" + selectedSeries.getPatientSex() + "/" + selectedSeries.getPatientAge() + ")");
			tvSeriesNo.setText("Series : " + selectedSeries.getSeriesId());
			tvModality.setText(selectedSeries.getModality());
			
			imageView.setOnTouchListener(this);
			seriesMMO = selectedSeries;
			instancesToDownload = new ArrayList<String>();
			instancesNotDownloaded = new ArrayList<String>();

			sopUIDsToDownload = new ArrayList<String>();
			sopUIDsNotDownloaded = new ArrayList<String>();
			// Must run after the four download lists are created, because it adds the missing
			// images to them.
			getAllImageInstances();

			int format = this.getWindow().getAttributes().format;
			this.getWindow().setFormat(PixelFormat.RGBA_8888);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// An empty imagesList makes get(0) throw, which is caught below and shows the error
			// dialog.
			if (new File(getFullPath(imagesList.get(0).getLocalFilePath())).exists()) {
				myBitmap = BitmapFactory.decodeFile(getFullPath(imagesList.get(0).getLocalFilePath()), opts);
				Bitmap newBitmap = null;
				try {
					newBitmap = BitmapResizer.getBitmap(myBitmap, screenWidth, screenHeight);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				imageView.setImageBitmap(newBitmap);
				if (originalWidth == 0) {
					originalWidth = newBitmap.getWidth();
					originalHeight = newBitmap.getHeight();
				}
			} else {
				imageView.setImageResource(R.drawable.noimage_new);
			}

			// Example: with 3 images and 3 missing files, allDownload is true and the whole series
			// is requested; with 1 of 3 missing, only that SOP UID is requested.
			if (!instancesToDownload.isEmpty()) {
				setTitle("Downloading Images...");
				if (instancesToDownload.size() == imagesList.size()) {
					allDownload = true;
				} else {
					allDownload = false;
				}
				BackgroundAsyncTask asyncTask = new BackgroundAsyncTask();
				asyncTask.execute("");
			} else {
				setTitle("Mobile Connect - Images");
			}
			
			// Reloads the series and its image records from the database, so imagesList reflects
			// what is stored at this point after the download task has been started.
			selectedSeries = mHelper.fetchImageSeriesMedO(selectedSeries.getPersistenceKey() + "");
			imagesList = new ArrayList<ImageMMO>();
			Vector<Long> imagesKeyList2 = selectedSeries.getImageMMOs();
			if (imagesKeyList2 != null) {
				for (Long key : imagesKeyList2) {
					ImageMMO image;
						image = dbAdapter.fetchImageMMO(key + "");
					if (image != null) {
						imagesList.add(image);
					}
				}
			}
			
			tvImageNo.setText("Image 1 Of " + totalNoOfImages);
			LogManager.getInstance().writeToLog("Retrieved everything successfully...man!!!!");
		} catch (Exception e) {
			e.printStackTrace();
			
			runOnUiThread(new Runnable() {
				public void run() {
					alertDialogError.show();
				}
			});
		}
	}

	/**
	 * Maps the slider position 0 to 100 onto a band of equal width for each image, walking the
	 * series' ordered SOP UIDs until the band that contains progress is found. Example: with 4
	 * images each band is 25 wide; progress 30 fails 0 to 25, then matches 25 to 50, so the second
	 * SOP UID is shown. Progress 100 matches no band, because each band excludes its upper end, so
	 * the image does not change.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
		// Integer division is avoided by the 100.00 literal, so bands are fractional; for 3 images
		// each band is about 33.33 wide.
		double sliderUnits = 100.00/totalNoOfImages;
		double sliderUnitsLower = sliderUnits;
		int unitCount = 0;
		
		// The code below works only if the ordered sopUIDs are the keys of sopUIDImageMMOMap
		Vector<String> orderedSopIds = seriesMMO.getSopUIDs();
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		for(int i=0;i<orderedSopIds.size();i++) {
			String key = orderedSopIds.get(i);
			String sopId = key+"";
					
			ImageMMO image = sopUIDImageMMOMap.get(sopId);
			String instanceId = sopUIDInstNoMMOMap.get(sopId);
			unitCount++;
		
			// sliderUnitsLower is the upper end of the current band, so the band runs from that
			// value minus sliderUnits up to, but not including, that value.
			if((progress >= sliderUnitsLower-sliderUnits) && (progress < sliderUnitsLower)) {
				tvImageNo.setText("Image " + instanceId + " Of " + totalNoOfImages);
				
				File imageFile = new File(getFullPath(image.getLocalFilePath()));
				if(imageFile.exists()) {
					myBitmap = BitmapFactory.decodeFile(getFullPath(image.getLocalFilePath()), opts);
					Bitmap newBitmap = null;
					try {
						newBitmap = BitmapResizer.getBitmap(myBitmap, screenWidth, screenHeight);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					onImageCurrentImageNo = Integer.parseInt(instanceId);
					imageView.setImageBitmap(newBitmap);
					if (originalWidth == 0) {
						originalWidth = newBitmap.getWidth();
						originalHeight = newBitmap.getHeight();
					}
				}
				else {
					imageView.setImageResource(R.drawable.noimage_new);
				}
			break;
			}
			else {
				// Moves to the next band when this one does not contain progress.
				sliderUnitsLower += sliderUnits;
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		LogManager.getInstance().writeToLog("On start tracking");
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		LogManager.getInstance().writeToLog("On stop tracking");
	}

	/**
	 * Downloads the missing images off the UI thread. It makes a first connection, then reconnects
	 * up to 10 more times while images are still missing or a connection failed, and reports the
	 * result in onPostExecute through errorSSPConnection and sopUIDsNotDownloaded.
	 */
	public class BackgroundAsyncTask extends AsyncTask {
		boolean myTextOn = false;

		@Override
		protected Object doInBackground(Object... arg0) {
			Socket connfd = null;
			try {
				// Reset before every run, so onPostExecute reports only the failures of this run.
				errorSSPConnection = false;
				boolean ioExceptionOnFirstAttempt = false;
				
				int retry = 0;
				SettingManager settingManager = SettingManager.getInstance();
				SettingMO setMO = settingManager.getSettings();
				try {
					try {
						// Host and port come from the stored settings; any failure while
						// connecting is turned into an IOException, so the reconnect loop below
						// handles it.
						connfd = new Socket(setMO.getServerIP(), Integer.parseInt(setMO.getSSPPort()));
						// A read that waits 12 seconds without data throws a socket timeout, which
						// is an IOException and leads to the reconnect path.
						connfd.setSoTimeout(12 * 1000);
						is = connfd.getInputStream();
						os = connfd.getOutputStream();
					} catch (Exception e) {
						e.printStackTrace();
						Log.d(TAG, "Error in SSP connection - " + e);
						
						if (connfd != null) {
							connfd.close();
						}
						throw new IOException("Socket Connection Failed");						
					}
					
					// The server sends a greeting line first, which must be read before the user
					// name and password lines are written.
					String greeting = readLine(is);
					LogManager.getInstance().writeToLog("Greeting: " + greeting);
					try {
						String username = user.getUserName() + "\n";
						String passwd = user.getPassword() + "\n";
						os.write(username.getBytes());
						os.write(passwd.getBytes());
					} catch (IOException i) {
						LogManager.getInstance().writeToLog("Could not authenticate to SSP Server");
						throw i;
					}
					// After this first call, up to 10 further calls on the same connection retry
					// whatever is left in sopUIDsNotDownloaded.
					downloadImages(instancesToDownload, allDownload, sopUIDsToDownload);
					
					while(!sopUIDsNotDownloaded.isEmpty()) {
						retry++;
						Log.d(TAG,"Some images not downloaded. Image Download attempt "+retry);
						downloadImages(instancesNotDownloaded,false,sopUIDsToDownload);
						if(retry<10) {
							continue;
						}
						else {
							if(!sopUIDsNotDownloaded.isEmpty()) {
								Log.d(TAG,"Some images not downloaded after "+retry+" retries");
							}
							break;
						}
					}
					Log.d(TAG,"Image downloaded process ended.");
				} catch (IOException e) {
					e.printStackTrace();
					ioExceptionOnFirstAttempt = true;
				}
				
				// Reconnection loop: each pass closes the old socket and streams, opens a new
				// connection, logs in again, and repeats the full request followed by up to 10
				// in-connection retries.
				int retryConnection = 0;
				boolean allNotDownloaded = false;
				
				// Keeps going while images are still missing, the first attempt hit an
				// IOException, or the last reconnection failed with one.
				while((sopUIDsNotDownloaded.isEmpty() == false) || (ioExceptionOnFirstAttempt) || allNotDownloaded) {
					LogManager.getInstance().writeToLog("Download attempt : "+retryConnection+" after first attempt failed");
					allNotDownloaded = false;
					ioExceptionOnFirstAttempt = false;
					retryConnection++;
					
					if(connfd != null) {
						connfd.close();
					}
					if(is != null) {
						is.close();
					}
					if(os != null) {
						os.close();
					}
					
					try {
						try {
							connfd = new Socket(setMO.getServerIP(), Integer.parseInt(setMO.getSSPPort()));
							connfd.setSoTimeout(12 * 1000);
							is = connfd.getInputStream();
							os = connfd.getOutputStream();
						} catch (Exception e) {
							e.printStackTrace();
							Log.d(TAG, "Error in SSP connection - " + e);
							
							if (connfd != null) {
								connfd.close();
							}
							ioExceptionOnFirstAttempt = true;
							throw new IOException("Socket Connection Failed");						
						}
						String greeting = readLine(is);
						LogManager.getInstance().writeToLog("Greeting: " + greeting);
						
						try {
							String username = user.getUserName() + "\n";
							String passwd = user.getPassword() + "\n";
							os.write(username.getBytes());
							os.write(passwd.getBytes());
						} catch (IOException i) {
							LogManager.getInstance().writeToLog("Could not authenticate to SSP Server");
							throw i;
						}
						
						// Each reconnection asks again for the original missing set, not only for
						// the images still outstanding.
						downloadImages(instancesToDownload, allDownload, sopUIDsToDownload);
						int retryInConnection = 0;
						
						while (!sopUIDsNotDownloaded.isEmpty()) {
							retryInConnection++;
							Log.d(TAG,"Some images not downloaded. Image Download attempt " + retryInConnection);
							downloadImages(instancesNotDownloaded,false,sopUIDsNotDownloaded);
							if (retryInConnection < 10) {
								continue;
							} else {
								if (!sopUIDsNotDownloaded.isEmpty()) {
									Log.d(TAG, "Some images not downloaded after "+ retryInConnection + " retries");
								}
								break;
							}
						}
						Log.d(TAG, "Image downloaded process ended.");
					} catch (IOException e) {
						e.printStackTrace();
						allNotDownloaded = true;
					}
					
					// Stops after 10 reconnections; errorSSPConnection is set only if images are
					// still missing or the last attempt failed.
					if(retryConnection>=10) {
						if((sopUIDsNotDownloaded.isEmpty() == false) || (allNotDownloaded)) {
							Log.d(TAG,"Some images were not downloaded - for Connection : "+retryConnection);
							errorSSPConnection = true;
						}
						return null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorSSPConnection = true;
			}
			return null;
		}

		protected void onProgressUpdate(Object[] objects) {

		}

		/**
		 * Runs on the UI thread: a connection error gets a dialog, and a partial download gets a
		 * toast.
		 */
		@Override
		protected void onPostExecute(Object result) {
			
			if (errorSSPConnection) {
				alertDialog.setTitle("Connection Error!");
				alertDialog.setMessage("Could not connect to the server. Please check your connection.");
				alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
				alertDialog.show();
			} else {
				if (!sopUIDsNotDownloaded.isEmpty()) {
					Toast.makeText(ImageSwitcher.this,
							"Some images could not be downloaded. Please go back and try again!",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Cine loop run on its own thread: it advances through the ordered SOP UIDs about every 100
	 * ms, posts each frame to the UI thread, and moves the seek bar by one band per frame. It
	 * stops when cineLoopRunning becomes false, when a frame's file is missing, or after the last
	 * frame.
	 */
	Runnable cineLoopProcessThread = new Runnable() {
		public void run() {
			// When the last image is on screen the loop starts again from the first frame;
			// otherwise it continues from the current image and the current slider position.
			if(onImageCurrentImageNo == totalNoOfImages) {
				cineLoopCurrentCount = 0;
				currentSliderUnitInCineLoop = 0;
			}
			else {
				currentSliderUnitInCineLoop = mSeekBar.getProgress();
				cineLoopCurrentCount = onImageCurrentImageNo-1;
			}
			
			// The same band width as in onProgressChanged, so for 5 images the slider moves 20 per
			// frame.
			double sliderUnits = 100.00/totalNoOfImages;
			double sliderUnitsLower = currentSliderUnitInCineLoop;
			
			Vector<String> orderedSopIds = seriesMMO.getSopUIDs();
			
			for(int i=cineLoopCurrentCount;i<orderedSopIds.size();i++) {
				String key = orderedSopIds.get(i);
				// Remembers the index where it stopped, but the next start recomputes its start
				// from onImageCurrentImageNo.
				if(cineLoopRunning == false) {
					cineLoopCurrentCount = i;
					break;
				}
				
				String sopId = key+"";
				ImageMMO image = sopUIDImageMMOMap.get(sopId);
				String instanceId = sopUIDInstNoMMOMap.get(sopId);
				cineLoopImageId = image.getImageId();
				cineLoopSopId = sopId;
				// The slider is moved to the upper end of the frame's band, for example 20 for the
				// first of 5 frames.
				sliderUnitsLower += sliderUnits;
				currentSliderUnitInCineLoop = sliderUnitsLower;
				
				// Views may only be changed on the UI thread; the posted Runnable reads the frame
				// from the shared cineLoopSopId and cineLoopImageId fields.
				runOnUiThread(new Runnable() {
					public void run() {
						int instanceId = cineLoopImageId;
						ImageMMO image = sopUIDImageMMOMap.get(cineLoopSopId);

						File imageFile = new File(getFullPath(image.getLocalFilePath()));
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
	
						if(imageFile.exists()) {			
							tvImageNo.setText("Image " + instanceId + " Of " + totalNoOfImages);
							
							myBitmap = BitmapFactory.decodeFile(getFullPath(image.getLocalFilePath()), opts);
							Bitmap newBitmap = null;
							try {
								newBitmap = BitmapResizer.getBitmap(myBitmap, screenWidth, screenHeight);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							onImageCurrentImageNo = instanceId;
							imageView.setImageBitmap(newBitmap);
							
							if (originalWidth == 0) {
								originalWidth = newBitmap.getWidth();
								originalHeight = newBitmap.getHeight();
							}
						}
						else {
							imageView.setImageResource(R.drawable.noimage_new);
							cineLoopRunning = false;
							Drawable myImage = res.getDrawable(R.drawable.play_button);
							cineLoopButton.setBackgroundDrawable(myImage);
						}
						mSeekBar.setProgress((int)currentSliderUnitInCineLoop);
					}
				});
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// After the last frame the loop resets its position and turns the button back to
				// play on the UI thread.
				if(i == (sopUIDImageMMOMap.size()-1)) {
					cineLoopCurrentCount = 0;
					cineLoopRunning = false;
					currentSliderUnitInCineLoop = 0;
					
					runOnUiThread(new Runnable () {
					public void run () {
						Drawable myImage = res.getDrawable(R.drawable.play_button);
						cineLoopButton.setBackgroundDrawable(myImage);
						}
					});
				}
			}
		}
	};

	/**
	 * Rebuilds the three lookup maps from imagesList. Every image goes into all three maps; images
	 * whose local file does not exist are also added to instancesToDownload and sopUIDsToDownload.
	 * Those lists must already exist before this is called.
	 */
	private void getAllImageInstances() {
		imageInstances = new HashMap<String, ImageMMO>();
		sopUIDImageMMOMap = new HashMap<String, ImageMMO>();
		sopUIDInstNoMMOMap = new HashMap<String, String>();
		
		if(imagesList == null || imagesList.size() == 0) {
			return;
		}
		for (ImageMMO imageMMO : imagesList) {
			File imageFile = new File(getFullPath(imageMMO.getLocalFilePath()));
			if (imageFile.exists()) {
				imageInstances.put(imageMMO.getImageId() + "", imageMMO);
				sopUIDImageMMOMap.put(imageMMO.getSopIUID()+"", imageMMO);
				sopUIDInstNoMMOMap.put(imageMMO.getSopIUID(), imageMMO.getImageId() + "");
			} else {
				imageInstances.put(imageMMO.getImageId() + "", imageMMO);
				sopUIDImageMMOMap.put(imageMMO.getSopIUID()+"", imageMMO);
				instancesToDownload.add(imageMMO.getImageId() + "");
				sopUIDsToDownload.add(imageMMO.getSopIUID());
				sopUIDInstNoMMOMap.put(imageMMO.getSopIUID(), imageMMO.getImageId() + "");
			}
		}
	}

	/**
	 * Handles drag, pinch-zoom and double-tap on the image by changing matrix and applying it to
	 * the view after every event; returning true keeps the rest of the gesture coming to this
	 * listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		if (matrix.isIdentity()) {
			isZoomed = false;
		} else {
			isZoomed = true;
		}

		// Handle touch events here...
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// One finger down starts a drag from a snapshot of the current matrix.
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			Log.d(TAG, "mode=DRAG");
			mode = DRAG;
			break;
		// A second finger starts a zoom only if the fingers are more than 10 pixels apart, so a
		// tiny pinch cannot produce a huge scale ratio.
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			Log.d(TAG, "oldDist=" + oldDist);
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
				Log.d(TAG, "mode=ZOOM");
			}
			break;
		case MotionEvent.ACTION_UP:
			long thisTime = System.currentTimeMillis();
			// Two lifts less than 250 ms apart form a double tap: a zoomed image returns to the
			// identity matrix, while an unzoomed one is scaled 2x around mid, the last stored
			// pinch midpoint.
			if (thisTime - lastTouchTime < 250) {
				if (isZoomed) {
					matrix.set(originalMatrix);

					matrix.reset();
					mode = NONE;
					Log.d(TAG, "mode=NONE");
					break;
				} else {
					lastTouchTime = -1;
					matrix.set(savedMatrix);
					float scale = 2f;
					matrix.postScale(scale, scale, mid.x, mid.y);
					break;
				}
			} else {
				// A single tap only records its time and then falls through, so the mode is also
				// set to NONE.
				lastTouchTime = thisTime;
			}
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			Log.d(TAG, "mode=NONE");
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				Log.d(TAG, "newDist=" + newDist);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Scale is relative to the gesture start: fingers moving from 100 to 150
					// pixels apart give 1.5x applied to savedMatrix.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}
		view.setImageMatrix(matrix);
		return true;
	}

	/**
	 * Straight-line distance between the first two pointers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Writes the midpoint of the first two pointers into point rather than returning a new object.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	public String getFullPath(String fileName) {
		return AndroidUtils.getFullPath(fileName);
	}
	
	/**
	 * Sends one image request over os and reads the response from is. For each image header it
	 * creates a database record if the SOP UID is not yet known, reads the pixel bytes, writes
	 * them to the image's local file, and updates the progress bar on the UI thread. Requested ids
	 * or SOP UIDs that were not saved become the new instancesNotDownloaded and
	 * sopUIDsNotDownloaded. The local lists shadow the fields of the same names, so the fields
	 * change only after the whole response has been read.
	 */
	private void downloadImages(ArrayList<String> instances, boolean allDownloaded, ArrayList<String> sopUIDs)
			throws IOException {
		ArrayList<String> instancesNotDownloaded = new ArrayList<String>();
		ArrayList<String> instancesDownloaded = new ArrayList<String>();
		ArrayList<String> sopUIDsNotDownloaded = new ArrayList<String>();
		ArrayList<String> sopUIDsDownloaded = new ArrayList<String>();
		
		String command = "goidn2\n";
		os.write(command.getBytes());
		String getImageParams;
		// A partial request ends with the SOP UIDs, quoted and comma-separated, for example
		// 'a','b'; a full request sends only the series fields.
		if(allDownloaded==false) {
			getImageParams = "iphone" + "|" + seriesMMO.getModality() + "|" + seriesMMO.getStudyUID() + "|"
					+ seriesMMO.getSeriesUID();
			String sopUIDParam = "";
			for(int i=0;i<sopUIDs.size();i++) {
				String sopUID = sopUIDs.get(i);
				if(i==0) {
					sopUIDParam = sopUIDParam+"'"+sopUID+"'";
				}
				else {
					sopUIDParam = sopUIDParam+","+"'"+sopUID+"'";
				}
			}
			getImageParams = getImageParams+"|"+sopUIDParam;
		}
		else {
			getImageParams = "iphone" + "|" + seriesMMO.getModality() + "|" + seriesMMO.getStudyUID() + "|"
					+ seriesMMO.getSeriesUID();
		}
		// The request is one newline-terminated line, fields separated by "|".
		getImageParams+="\n";
		LogManager.getInstance().writeToLog("Download Initiated | getImageParams : "+getImageParams);
		os.write(getImageParams.getBytes());
		
		// Returns the image count the server announced; the loop below reads that many image
		// entries.
		int noi = startParsingSSPResponseHeader();

		ArrayList<ImageMMO> imageMMOsList = new ArrayList<ImageMMO>();
		Vector<Long> imageMMOsKeys = new Vector<Long>();
		
		for (int i = 0; i < noi; i++) {
			String tmp = readLine(is);
			// An entry that does not start with <IH> is logged and skipped without reading any of
			// its tags.
			if (tmp.compareTo("<IH>") != 0) {
				LogManager.getInstance().writeToLog("File does not exist on server for i: " + i);
				continue;
			}
			// Each header field arrives on its own line wrapped in its tag, in the order in, pk,
			// sop, sz.
			String instanceId = readTagNewLine("in");
			String instancePk = readTagNewLine("pk");
			String sopUID = readTagNewLine("sop");
			String sizeStr = readTagNewLine("sz");
			
			System.out.println("Saving image with inst_no:"+instanceId+" and pk:"+instancePk+" and sopUID:"+sopUID);
			
			tmp = readLine(is);
			tmp.compareTo("</IH>");
			
			// An instance number sent as the text "null" is replaced with the fixed id 1000 so
			// that parseInt below succeeds.
			if(instanceId.equals("null")) {
				instanceId = "1000";
			}
			
			// Known SOP UIDs reuse their existing record and file path; only unknown ones get a
			// new record, which is stored and added to the maps.
			ImageMMO currentImage = sopUIDImageMMOMap.get(sopUID);
			if(currentImage == null) {
				currentImage = new ImageMMO();
				currentImage.setImageId(Integer.parseInt(instanceId));
				currentImage.setPatientFullName(seriesMMO.getPatientFullName());
				currentImage.setPatientId(seriesMMO.getPatientId());
				currentImage.setSeriesId(seriesMMO.getSeriesId());
				currentImage.setSeriesUID(seriesMMO.getSeriesUID());
				currentImage.setStudyId(seriesMMO.getStudyId());
				currentImage.setSopIUID(sopUID);

				currentImage.generatePersistenceKey();
				currentImage.generateFileName();
				currentImage.setDownloaded(false);
				
				try {
					mHelper.createOrUpdateImageMMO(currentImage);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				
				imageMMOsKeys.addElement(currentImage.getPersistenceKey());
				imageMMOsList.add(currentImage);
				imageInstances.put(instanceId, currentImage);
				sopUIDImageMMOMap.put(sopUID, currentImage);
				sopUIDInstNoMMOMap.put(sopUID, instanceId);
			}
			
			// A null result means the stream ended in the middle of the pixel data; the image is
			// skipped and ends up in the not-downloaded lists.
			byte[] b = getPixelData(i, Integer.parseInt(sizeStr));
			if (null == b) {
				LogManager.getInstance().writeToLog("Pixel Data corrupted for instance i: " + i);
				continue;
			}

			FileOutputStream out = new FileOutputStream(getFullPath(currentImage.getLocalFilePath()));
			out.write(b);
			out.close();
			
			downloadProgress = downloadProgress + (10000/totalNoOfImages);

			// The image just saved is shown if it is the first new record made in this call, or if
			// it is the first image saved since the activity started.
			if((imageMMOsList.size() == 1) || downloadProgress == (10000/totalNoOfImages)) {
				updateImageFlag = true;
				updateImageFilePath = currentImage.getLocalFilePath();
			}
			else {
				updateImageFlag = false;
			}
			
			// Posted on the UI thread because the progress bar and image view may only be changed
			// there.
			runOnUiThread(new Runnable() {
				public void run() {
					setProgress(downloadProgress);
					if (updateImageFlag) {
						try {
							Bitmap newBitmap = BitmapResizer.getBitmap(BitmapFactory.decodeFile(getFullPath(updateImageFilePath)),screenWidth, screenHeight);
							imageView.setImageBitmap(newBitmap);

							if (originalWidth == 0) {
								originalWidth = newBitmap.getWidth();
								originalHeight = newBitmap.getHeight();
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			});
			instancesDownloaded.add(instanceId);
			sopUIDsDownloaded.add(sopUID);
		}
		
		// After the loop the title and full progress are set, even when some images failed.
		runOnUiThread(new Runnable() {
			public void run() {
				setTitle("Images - Download Completed");
				downloadProgress = 10000;
				setProgress(downloadProgress);
			}
		});
		
		// Reads the closing line of the response so that the next request on the same connection
		// starts at a clean line.
		parseSSPResponseEnd();
		
		for(String currentInstance:instances) {
			if(instancesDownloaded.contains(currentInstance) == false) {
				instancesNotDownloaded.add(currentInstance);
			}
		}
		
		for(String currentInstance:sopUIDs) {
			if(sopUIDsDownloaded.contains(currentInstance) == false) {
				sopUIDsNotDownloaded.add(currentInstance);
			}
		}
		this.instancesNotDownloaded = instancesNotDownloaded;
		this.sopUIDsNotDownloaded = sopUIDsNotDownloaded;
	}
	
	/**
	 * Reads one image's pixel data: a <PD> line, exactly size bytes, then lines up to one ending
	 * in </PD>. A negative size throws; the end of the stream in the middle of the bytes returns
	 * null.
	 */
	private byte[] getPixelData(int i, int size) throws IOException {
		String tmp = readLine(is);
		if (tmp.compareTo("<PD>") != 0) {
			LogManager.getInstance().writeToLog("No pixel data found i:" + i);
		}

		if (size < 0) {
			throw new IOException("Invalid pixel data size: " + size);
		}

		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] dummy = new byte[1024];
		int cnt = 0;
		// Reads in chunks of at most 1024 bytes and never past size; for size 2500 that is 1024,
		// 1024 and 452 bytes, or more calls if a read returns fewer.
		while (cnt < size) {
			int len = Math.min(size - cnt, dummy.length);

			int ret = is.read(dummy, 0, len);
			if (-1 == ret) {
				return null;
			}

			data.write(dummy, 0, ret);
			cnt += ret;
		}
		byte[] b = data.toByteArray();
		// Lines after the bytes are skipped until the closing tag, which keeps the stream aligned
		// with the next image header.
		tmp = readLine(is);
		if (!tmp.endsWith("</PD>")) {
			while (!tmp.endsWith("</PD>")) {
				tmp = readLine(is);
			}
		}
		return b;
	}

	
	/**
	 * Finds the response start and returns the announced image count. If the first line is not
	 * <sr>, it keeps reading lines with readTagNewLine until one yields "<sr>", then reads the noi
	 * tag and parses it as an int.
	 */
	private int startParsingSSPResponseHeader() throws IOException {
		String tmp;
		tmp = readLine(is);
		if (tmp.compareTo("<sr>") != 0) {
			while (!tmp.equals("<sr>")) {
				tmp = readTagNewLine("SSPResponse");
			}
		} else {
			LogManager.getInstance().writeToLog("Got SSP Response");
		}

		tmp = readTagNewLine("noi");
		int noi = Integer.parseInt(tmp);
		return noi;
	}

	/**
	 * Consumes one line and only logs whether it was the </sr> closing tag.
	 */
	private void parseSSPResponseEnd() throws IOException {
		String tmp;
		tmp = readLine(is);
		if (tmp.compareTo("</sr>") == 0) {
			LogManager.getInstance().writeToLog("Got SSP Response Ender");
		}
	}

	// This function will read data from inputStream until a '\n' is found.
	private String readLine(InputStream input) throws IOException {
		// Builds the line one byte at a time, each byte cast to a char, so multi-byte characters
		// are not decoded.
		String Response = "";
		int i;

		// Stops at a newline, which is not included, or at the end of the stream.
		while (true) {
			i = input.read();
			if (-1 == i) {
				break;
			}
			char c = (char) i;
			if ('\n' == c) {
				break;
			}
			Response += c;
		}
		// The server closed the stream before sending another line.
		if (-1 == i && Response.length() == 0) {
			throw new EOFException("SSP stream ended");
		}
		return Response;
	}

	/**
	 * Reads one line from the is field and returns the text between the first <tag> and the first
	 * </tag> on it. For the line <sz>2048</sz> and tag "sz" it returns "2048".
	 */
	private String readTagNewLine(String tag) throws IOException {
		String Response = "";
		int i;
		while (true) {
			i = is.read();
			if (-1 == i) {
				break;
			}
			char c = (char) i;
			if ('\n' == c) {
				break;
			}
			Response += c;
		}
		String tag1 = "<" + tag + ">";
		String tag2 = "</" + tag + ">";
		int index1 = Response.indexOf(tag1);
		int index2 = Response.indexOf(tag2);
		// The value starts right after the opening tag; if either tag is missing from the line,
		// the substring indexes do not match and the call throws.
		String respString = Response.substring(index1 + tag1.length(), index2);
		return respString;
	}
}
