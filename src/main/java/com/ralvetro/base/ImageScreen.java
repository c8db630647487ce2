/*
 * Shows one stored image series full screen, with a thumbnail strip, and downloads any image files
 * that are missing from local storage. onCreate loads the series and its images from DBAdapter,
 * puts the id of each image with no local file into instancesToDownload, and starts
 * BackgroundAsyncTask when that list is not empty. The task opens a socket and sends the user's
 * credentials. downloadImages then runs a line-based tag protocol through readLine, readTagNewLine
 * and getPixelData, all of which share the is and os stream fields. Gallery taps and selections
 * decode the chosen file into imageView. onTouch drives dragging, pinch zoom and double-tap zoom
 * through a shared Matrix.
 */
package com.ralvetro.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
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
 * The activity listens to its own image view's touches and to the gallery's select and click
 * events, so all three paths update the same imageView and tvImageNo.
 */
public class ImageScreen extends Activity implements View.OnTouchListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
	DBAdapter mHelper;
	Bitmap myBitmap;
	int originalHeight, originalWidth,totalNoOfImages;
	WebView webView;
	private Gallery g;
	BaseAdapter adapter;
	/**
	 * Maps each image id, as a decimal string, to its ImageMMO record. downloadImages looks up
	 * received instance ids here to decide which local file path the bytes are written to.
	 */
	private HashMap<String, ImageMMO> imageInstances;
	/**
	 * When true, every image in the series lacks a local file, and downloadImages asks for the
	 * whole series without listing instance ids.
	 */
	private boolean allDownload;
	private boolean noImagesExist;
	/**
	 * instancesToDownload is filled once by getAllImageInstances. instancesNotDownloaded is
	 * replaced after every downloadImages call with the requested ids that did not arrive, and the
	 * retry loops poll it.
	 */
	private ArrayList<String> instancesToDownload,instancesNotDownloaded;
	private ImageSeriesMedO seriesMMO,selectedSeries;
	Drawable d;
	private int mProgressStatus = 0;
	ArrayList<ImageMMO> imagesList;
	ImageView imageView;
	boolean isZoomed;
	private static final int PROGRESS = 1;

	private TextView tvImageNo;

	/**
	 * Written on the background thread and read in onPostExecute to choose between the connection
	 * error dialog and the partial-download toast.
	 */
	private boolean errorSSPConnection;
	private AlertDialog alertDialog,alertDialogError;
	private Context context;
	private UserMO user;
	private int screenWidth;
	private int screenHeight;
	private DBAdapter dbAdapter;
	/**
	 * The socket streams are fields because readLine, readTagNewLine, getPixelData and
	 * downloadImages all read from or write to the current connection. Each reconnect replaces
	 * them.
	 */
	private InputStream is;
	private OutputStream os;
	private int increment;
	private boolean runLoop;
	
	/**
	 * Holds window progress in the 0 to 10000 range that Window progress bars use. It is raised
	 * per image on the download thread and read on the UI thread.
	 */
	private int downloadProgress=0;

	private UserMO userMO;

	/**
	 * When the app returns from the background, the device token is uploaded on a separate thread
	 * so network work stays off the UI thread. Without a loaded user, or with the salutation "NO",
	 * the saved user entry is removed and Login is opened in place of this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			userMO = SettingManager.getInstance().getUserMO();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The visibility flag is set here, before the thread starts, so only the first resume
		// after a pause triggers an upload.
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
				}
			};
			uploadToken.start();
		}
		if(userMO == null || userMO.getSalutation().equalsIgnoreCase("NO")){
			SharedPreferences settings =  getSharedPreferences("UserDetailsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("RalveTroUser");
			editor.commit();
			Intent mIntent = new Intent(ImageScreen.this,Login.class);
			
			startActivity(mIntent);
			finish();
		}

	}

	/**
	 * Records the last authenticated time as epoch milliseconds before the app is marked paused.
	 * onResume compares against that same flag.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (userMO != null)
			userMO.setLastAuthenticatedTime(Calendar.getInstance().getTime().getTime());
		MyApplication.activityPaused();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		if(userMO != null){
			BugSenseHandler.addCrashExtraData("USER",userMO.getUserName());
		}else{
			BugSenseHandler.addCrashExtraData("USER","-");			
		}
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));   
		context = this;

		// Window features must be requested before setContentView, and Android rejects the request
		// afterwards, so this order is required.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setProgressBarVisibility(true);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(true);
		setContentView(R.layout.image_screen);
		// The screen size is the bound that BitmapResizer scales each full image to in onItemClick
		// and onItemSelected.
		Display d = this.getWindowManager().getDefaultDisplay();
		screenWidth = d.getWidth();
		screenHeight = d.getHeight();
		mHelper = DBAdapter.getInstance(MyApplication.getAppContext());
		dbAdapter = DBAdapter.getInstance(MyApplication.getAppContext());
		// This dialog finishes the activity when dismissed. It is used for failures to load the
		// user or the series, because the screen cannot work without them.
		alertDialogError = new AlertDialog.Builder(ImageScreen.this).create();
		alertDialogError.setTitle("Unexpected Error!");
		alertDialogError.setMessage("Please try again in a few seconds");

		alertDialogError.setButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialogError.dismiss();
				ImageScreen.this.finish();	
			}
		});
		try {
			user = SettingManager.getInstance().getUserMO();
		} catch (Exception e2) {
			e2.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					alertDialogError.show();
				}
			});
			// Returns before the series is loaded, so none of the views or lists are set up, and
			// only the error dialog is shown.
			return;
		}
		context = this;
		Bundle extras = getIntent().getExtras();
		// The caller passes the persistence key of the series as a long, and it is turned into a
		// string to look up the record.
		Long selectedSeriesPersistenceKey = extras.getLong("CURRENT_SELECTED_SERIES");
		alertDialog = new AlertDialog.Builder(ImageScreen.this).create();
		try {
			selectedSeries = mHelper.fetchImageSeriesMedO(selectedSeriesPersistenceKey+"");
			totalNoOfImages = selectedSeries.getNoOfImages();
			imagesList = new ArrayList<ImageMMO>();
			Vector<Long> imagesKeyList = selectedSeries.getImageMMOs();
			if (imagesKeyList != null) {
				// Keys with no stored ImageMMO are skipped, so imagesList can be shorter than
				// totalNoOfImages.
				for (Long key : imagesKeyList) {
					ImageMMO image = dbAdapter.fetchImageMMO(key + "");
					if(image != null){
						imagesList.add(image);						
					}
				}
			}
			imageView = (ImageView)findViewById(R.id.image1);
			TextView tvPatientName = (TextView)findViewById(R.id.tvPatientName);
			TextView tvSeriesNo = (TextView)findViewById(R.id.tvSeriesNo);
			tvImageNo = (TextView)findViewById(R.id.tvImageNo);
			TextView tvModality = (TextView)findViewById(R.id.tvModality);
			tvPatientName.setText(selectedSeries.getPatientFullName()+" ("+selectedSeries.getPatientSex()+"/"+selectedSeries.getPatientAge()+")");
			tvSeriesNo.setText("Series : "+selectedSeries.getSeriesId());
			tvModality.setText(selectedSeries.getModality());
			imageView.setOnTouchListener(this);

			seriesMMO = selectedSeries;

			instancesToDownload = new ArrayList<String>();
			instancesNotDownloaded = new ArrayList<String>();
			// This must run after both lists are created, because it adds to instancesToDownload
			// and builds imageInstances from imagesList.
			getAllImageInstances();

			if (!instancesToDownload.isEmpty()) {
				setTitle("Downloading Images...");
				// For example, with 5 images where all 5 lack files, allDownload is true and the
				// server is asked for the whole series. If only 2 lack files, the request lists
				// those 2 ids.
				if(instancesToDownload.size()==imagesList.size()){
					allDownload=true;
				}else{
					allDownload=false;
				}
				BackgroundAsyncTask asyncTask = new BackgroundAsyncTask();
				asyncTask.execute("");
			} else {
				setTitle("Clinic Viewer - Images");
			}

			// The series and its images are read again, and the gallery adapter is bound to this
			// second list. The download task keeps working from imageInstances, which holds the
			// records of the first list.
			selectedSeries = mHelper.fetchImageSeriesMedO(selectedSeries.getPersistenceKey()+"");
			imagesList = new ArrayList<ImageMMO>();
			Vector<Long> imagesKeyList2 = selectedSeries.getImageMMOs();
			if (imagesKeyList2 != null) {
				for (Long key : imagesKeyList2) {
					ImageMMO image = dbAdapter.fetchImageMMO(key + "");
					if(image != null){
						imagesList.add(image);
					}
				}
			}
			// Image 1 is shown here because the Gallery starts at position 0. The selection
			// callbacks update the text later.
			tvImageNo.setText("Image 1 Of "+totalNoOfImages);
			g = (Gallery) findViewById(R.id.gallery1);

			adapter = new ImageAdapter(context,imagesList);
			g.setAdapter(adapter);
			g.setOnItemSelectedListener(this);
			g.setOnItemClickListener(this);
			LogManager.getInstance().writeToLog("Retrieved everything successfully...man!!!!");
		} catch (Exception e2) {
			e2.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					alertDialogError.show();
				}
			});
		}
	}

	/**
	 * Runs the whole download on a worker thread. It makes one connection with up to 10
	 * in-connection retries, then up to 10 reconnects, each with its own retries. onPostExecute
	 * then reports the result on the UI thread.
	 */
	public class BackgroundAsyncTask extends
	AsyncTask {

		boolean myTextOn;

		/**
		 * Overall the task makes at most 11 connections, including the first. Each connection
		 * makes one full request and up to 10 retry requests for leftover ids. Any non-IO
		 * exception, such as a parse failure, ends the task through the outer catch and sets
		 * errorSSPConnection.
		 */
		@Override
		protected Object doInBackground(Object... arg0) {
			try {
				errorSSPConnection = false;
				int retry = 0;

				boolean ioExceptionOnFirstAttempt = false;
				Socket connfd = null;
				String str = "";
				SettingManager settingManager = SettingManager.getInstance();
				SettingMO setMO = settingManager.getSettings();
				try {
					try {
						connfd = new Socket(setMO.getServerIP(), Integer.parseInt(setMO.getSSPPort()));
						// A 12000 ms read timeout makes a stalled server raise an IOException.
						// That exception falls through to the reconnect loop below instead of
						// blocking the thread forever.
						connfd.setSoTimeout(12000);
						is = connfd.getInputStream();
						os = connfd.getOutputStream();
					} catch (Exception e) {
						e.printStackTrace();
						Log.d("Touch", "Error in SSP connection - "+e);
						if (connfd != null)
							connfd.close();
						throw new IOException("Socket Connection Failed");
					}

					// The server sends one greeting line first. The username and password are then
					// written as two newline-ended lines, and no reply to them is read before the
					// download command.
					String greeting = readLine(is);
					LogManager.getInstance().writeToLog("Greeting: " + greeting);
					try {
						str = user.getUserName() + "\n";
						String s = user.getPassword() + "\n";
						os.write(str.getBytes());
						os.write(s.getBytes());
					} catch (IOException e) {
						LogManager.getInstance().writeToLog("Could not authenticate to SSP Server");
						throw e;
					}


					// The first pass requests instancesToDownload. Later passes request only what
					// the previous pass left in instancesNotDownloaded.
					downloadImages(instancesToDownload, allDownload);

					while (!instancesNotDownloaded.isEmpty()) {

						retry++;
						Log.d("Touch", "Some images not downloaded. Image Download attempt " + (retry));

						downloadImages(instancesNotDownloaded, false);

						// For example, if 2 ids are still missing after the 10th retry, the loop
						// logs and stops, and those ids are left for the reconnect loop.
						if (retry < 10)
							continue;

						if (!instancesNotDownloaded.isEmpty())
							Log.d("Touch", "Some images not downloaded after " + (retry) + " retries");
						break;
					}
					Log.d("Touch", "Image downloaded process ended.");
				} catch (IOException e) {
					e.printStackTrace();
					// Marks that the first connection failed, so the do-while below reconnects at
					// least once even though instancesNotDownloaded may still be empty.
					ioExceptionOnFirstAttempt = true;
				}
				int k = 0;

				boolean allNotDownloaded = false;
				do {
					// A reconnect happens only while ids remain, the first connection failed, or
					// the previous reconnect failed. Otherwise the task returns with
					// errorSSPConnection still false.
					if (!instancesNotDownloaded.isEmpty() || ioExceptionOnFirstAttempt || allNotDownloaded) {
						LogManager.getInstance().writeToLog("Download attempt : " + k + " after first attempt failed");
						allNotDownloaded = false;
						ioExceptionOnFirstAttempt = false;
						k++;
						// The old socket and streams are closed before new ones replace the is and
						// os fields, so only one connection is ever open.
						if (connfd != null)
							connfd.close();
						if (is != null)
							is.close();
						if (os != null)
							os.close();
						try {
							try {
								connfd = new Socket(setMO.getServerIP(), Integer.parseInt(setMO.getSSPPort()));
								connfd.setSoTimeout(12000);
								is = connfd.getInputStream();
								os = connfd.getOutputStream();
							} catch (Exception e) {
								e.printStackTrace();
								Log.d("Touch", "Error in SSP connection - "+e);
								if (connfd != null)
									connfd.close();
								ioExceptionOnFirstAttempt = true;
								throw new IOException("Socket Connection Failed");
							}

							String greeting = readLine(is);
							LogManager.getInstance().writeToLog("Greeting: " + greeting);
							try {
								str = user.getUserName() + "\n";
								String s = user.getPassword() + "\n";
								os.write(str.getBytes());
								os.write(s.getBytes());
							} catch (IOException e) {
								LogManager.getInstance().writeToLog("Could not authenticate to SSP Server");
								throw e;
							}

							// Each reconnect starts again with the full original request, not just
							// the leftovers, and then retries leftovers up to 10 times within that
							// connection.
							downloadImages(instancesToDownload, allDownload);

							int retryInConnection = 0;
							while (!instancesNotDownloaded.isEmpty()) {

								retryInConnection++;
								Log.d("Touch", "Some images not downloaded. Image Download attempt " + (retryInConnection));

								downloadImages(instancesNotDownloaded, false);

								if (retryInConnection < 10)
									continue;

								if (!instancesNotDownloaded.isEmpty())
									Log.d("Touch", "Some images not downloaded after " + (retryInConnection) + " retries");
								break;
							}
							Log.d("Touch", "Image downloaded process ended.");
						} catch (IOException e) {
							e.printStackTrace();
							// Forces another iteration even when the failure happened before
							// instancesNotDownloaded was updated.
							allNotDownloaded = true;
						}
					} else {
						return null;
					}
				} while (k < 10);
				// Reached after 10 reconnects. Success still counts if the last reconnect left
				// nothing missing.
				if (instancesNotDownloaded.isEmpty() && !allNotDownloaded) {
					return null;
				}
				Log.d("Touch", "Some images were not downloaded - for Connection : " + k);
				errorSSPConnection = true;
			} catch (Exception e) {
				e.printStackTrace();
				errorSSPConnection = true;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
		}

		@Override
		protected void onPostExecute(Object result) {
			if (errorSSPConnection) {
				alertDialog.setTitle("Connection Error!");
				alertDialog.setMessage("Could not connect to the server. Please check your connection.");
				alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
				alertDialog.show();
			} else {
				// Without a connection error, leftovers produce only a toast, and the images that
				// did arrive stay in the gallery.
				if (!instancesNotDownloaded.isEmpty()) {
					Toast.makeText(ImageScreen.this,
							"Some images could not be downloaded. Please go back and try again!", Toast.LENGTH_LONG)
							.show();
				}
			}
		}

	}

	/**
	 * Every image is put into imageInstances, and only those whose local file is absent are queued
	 * for download. A null or empty imagesList leaves both collections empty.
	 */
	private void getAllImageInstances() {
		imageInstances = new HashMap<String, ImageMMO>();
		if (imagesList == null || imagesList.size() == 0) {
			this.noImagesExist = false;
			return;
		}
		for (ImageMMO imageMMO : imagesList) {
			File imageFile = new File(getFullPath(imageMMO.getLocalFilePath()));
			if (imageFile.exists()) {
				imageInstances.put("" + imageMMO.getImageId(), imageMMO);
			} else {
				imageInstances.put("" + imageMMO.getImageId(), imageMMO);
				instancesToDownload.add("" + imageMMO.getImageId());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		ImageMMO image = imagesList.get(position);
		tvImageNo.setText("Image "+(position+1)+" Of "+totalNoOfImages);
		File imageFile = new File(getFullPath(image.getLocalFilePath()));
		if (imageFile.exists()) {
			myBitmap = BitmapFactory.decodeFile(getFullPath(image.getLocalFilePath()));

			Bitmap newBitmap = null;
			try{
				newBitmap=BitmapResizer.getBitmap(myBitmap, screenWidth, screenHeight);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			imageView.setImageBitmap(newBitmap);
			// newBitmap stays null when the file cannot be decoded.
			if(originalWidth==0 && newBitmap != null){
				originalWidth = newBitmap.getWidth();
				originalHeight = newBitmap.getHeight();
			}
		} else {
			imageView.setImageResource(R.drawable.noimage_new);
		}
	}

	@Override
	//Called when item is selected
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		ImageMMO image = imagesList.get(position);
		tvImageNo.setText("Image "+(position+1)+" Of "+totalNoOfImages);
		File imageFile = new File(getFullPath(image.getLocalFilePath()));
		if (imageFile.exists()) {
			myBitmap = BitmapFactory.decodeFile(getFullPath(image.getLocalFilePath()));

			Bitmap newBitmap = null;
			try{
				newBitmap=BitmapResizer.getBitmap(myBitmap, screenWidth, screenHeight);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			imageView.setImageBitmap(newBitmap);
			// newBitmap stays null when the file cannot be decoded.
			if(originalWidth==0 && newBitmap != null){
				originalWidth = newBitmap.getWidth();
				originalHeight = newBitmap.getHeight();
			}
		} else {
			imageView.setImageResource(R.drawable.noimage_new);
		}
	}

	/**
	 * Decodes the first image into the field d but does not put it into imageView.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		ImageMMO image = imagesList.get(0);
		File imageFile = new File(getFullPath(image.getLocalFilePath()));
		if (imageFile.exists()) {
			myBitmap = BitmapFactory.decodeFile(getFullPath(image.getLocalFilePath()));

			d = new BitmapDrawable(myBitmap);
		}
	}

	/**
	 * matrix is the live transform applied to imageView. savedMatrix is the snapshot taken when a
	 * drag or pinch starts, and each move recomputes matrix from it instead of stacking changes.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	Matrix originalMatrix = new Matrix();

	// We can be in one of these 3 states
	public static final int NONE = 0;
	public static final int DRAG = 1;
	public static final int ZOOM = 2;
	/**
	 * mode and mid are static, so they are shared by every instance of this activity and keep
	 * their values between gestures.
	 */
	public static int mode = NONE;

	// Remember some things for zooming
	PointF start = new PointF();
	public static PointF mid = new PointF();
	float oldDist;
	private static final String TAG = "Touch";
	private float[] matrixValues = new float[9];
	/**
	 * Time of the last single tap in milliseconds. The value -1 makes the next tap count as a
	 * first tap.
	 */
	private long lastTouchTime = -1;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		// The image counts as zoomed whenever any drag or scale has moved the matrix from
		// identity.
		if(matrix.isIdentity()){
			isZoomed=false;
		}else{
			isZoomed = true;
		}

		// Handle touch events here...
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			Log.d(TAG, "mode=DRAG");
			mode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
			// a second tap within 250 ms toggles between zoomed and original view
			long thisTime = System.currentTimeMillis(); 
			if (thisTime - lastTouchTime < 250){
				// When zoomed, reset leaves the identity matrix, because it runs after the set
				// call. Otherwise the saved matrix is scaled 2x around mid, which holds the last
				// pinch center, or (0,0) if the user has never pinched.
				if(isZoomed){
					matrix.set(originalMatrix);
					matrix.reset();
					mode = NONE;
					Log.d(TAG, "mode=NONE");						
				}else{
					lastTouchTime = -1; 
					matrix.set(savedMatrix);
					float scale=2;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}else{
				lastTouchTime = thisTime;
				mode = NONE;
				Log.d(TAG, "mode=NONE");
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			Log.d(TAG, "mode=NONE");
			break;
		// A second finger starts a zoom only if the fingers are more than 10 px apart. This keeps
		// the scale ratio from being divided by a distance near zero.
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
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// The offset is measured from the ACTION_DOWN point and applied to the snapshot.
				// For example, a move from (100,100) to (130,90) shifts the image by (+30,-10).
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY()
						- start.y); // create the transformation in
				// the matrix of points
			} else if (mode == ZOOM) {
				// pinch zooming
				float newDist = spacing(event);
				Log.d(TAG, "newDist=" + newDist);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// For example, fingers that start 100 px apart and move to 150 px apart give a
					// scale of 1.5 around the first midpoint.
					float scale = (newDist / oldDist); // setting the
					// scaling of the
					// matrix...if scale > 1 means
					// zoom in...if scale < 1 means
					// zoom out
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}

		view.setImageMatrix(matrix); // display the transformation on screen

		return true; // indicate event was handled
	}

	// Determine the space between the first two fingers
	private float spacing(MotionEvent event) {
		// Euclidean distance between pointers 0 and 1. Touches at (0,0) and (30,40) give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// Calculate the mid point of the first two fingers
	private void midPoint(PointF point, MotionEvent event) {
		// For the same touches, (0,0) and (30,40), the midpoint is (15,20).
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	public String getFullPath(String fileName) {
		return AndroidUtils.getFullPath(fileName);
	}

	/**
	 * Builds the thumbnail strip from the list it is given. Item ids are image ids, so the
	 * Gallery's id argument matches ImageMMO.getImageId.
	 */
	public class ImageAdapter extends BaseAdapter {

		int mGalleryItemBackground;
		private Context mContext;
		private ArrayList<ImageMMO> images;

		public ImageAdapter(Context c,ArrayList<ImageMMO> images) {
			this.images=images;
			mContext = c;
			// Reads the background resource at index 0 of the Theme styleable, with 0 as the
			// fallback. The TypedArray must be recycled once it has been read.
			TypedArray a = obtainStyledAttributes(R.styleable.Theme);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
		}

		public int getCount() {
			return images.size();
		}

		public Object getItem(int position) {
			return images.get(position);
		}

		public long getItemId(int position) {
			return images.get(position).getImageId();
		}

		/**
		 * A new 60 by 60 ImageView is created on each call without using convertView, and the full
		 * file is decoded for it. Images not yet on disk show the placeholder until
		 * notifyDataSetChanged causes the view to be rebuilt.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageMMO image = images.get(position);
			ImageView i = null;
			try {
				i = new ImageView(mContext);

				File imageFile = new File(getFullPath(image.getLocalFilePath()+""));
				if (imageFile.exists()) {
					Bitmap myBitmap = BitmapFactory.decodeFile(getFullPath(image.getLocalFilePath()+""));
					Drawable d = new BitmapDrawable(myBitmap);
					i.setImageDrawable(d);
				} else {
					i.setImageResource(R.drawable.noimage_new);
				}

				i.setLayoutParams(new Gallery.LayoutParams(60, 60));
				i.setBackgroundResource(mGalleryItemBackground);
				i.setAdjustViewBounds(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return i;
		}
	}

	/**
	 * Sends one download request on the open connection and saves every image that arrives. It
	 * then sets the instancesNotDownloaded field to the requested ids that were not received. The
	 * expected reply is an sr line, a noi count line, then for each image an IH line, in and sz
	 * tag lines, a closing line, and the pixel data between PD tags. An end line follows the last
	 * image.
	 */
	private void downloadImages(ArrayList<String> instances, boolean allDownload) throws IOException {
		ArrayList<String> instancesNotDownloaded = new ArrayList<String>();
		ArrayList<String> instancesDownloaded = new ArrayList<String>();
		String command = "goidn\n";
		os.write(command.getBytes());
		String getImageParams;
		// add "'" between each instance string
		if (!allDownload) {
			getImageParams = "iphone|" + seriesMMO.getModality() + "|" + seriesMMO.getStudyUID() + "|"
					+ seriesMMO.getSeriesUID();
			String instanceParam = "";
			// For instances "5" and "7" this builds '5','7', and the text is added to the request
			// after the series fields.
			for (int k = 0; k < instances.size(); k++) {
				String instanceId = instances.get(k);
				if (k == 0)
					instanceParam += "'" + instanceId + "'";
				else
					instanceParam += ("," + "'" + instanceId + "'");
			}
			getImageParams = getImageParams + "|" + instanceParam;
		} else {
			getImageParams = "iphone|" + seriesMMO.getModality() + "|" + seriesMMO.getStudyUID() + "|"
					+ seriesMMO.getSeriesUID();
		}
		getImageParams = getImageParams + "\n";
		// parse the response header for the number of images,
		// then read each image from the server
		LogManager.getInstance().writeToLog("Download Initiated | getImageParams : " + getImageParams);
		os.write(getImageParams.getBytes());
		int noOfImages = startParsingSSPResponseHeader();
		ArrayList<ImageMMO> imageMMOsList = new ArrayList<ImageMMO>();
		Vector<Long> imageMMOsKeys = new Vector<Long>();
		// If a header line is not IH, that index is only logged, and the next loop iteration reads
		// the next line as the next header.
		for (int i = 0; i < noOfImages; i++) {
			String imageHeader = readLine(is);
			if (imageHeader.compareTo("<IH>") != 0) {
				LogManager.getInstance().writeToLog("File does not exist on server for i: " + i);
			} else {
				String instanceId = readTagNewLine("in");
				String imageSize = readTagNewLine("sz");
				// skip the closing image header line
				readLine(is);

				if (imageHeader.compareTo("</IH>") != 0) {
				}
				if (instanceId.equals("null"))
					instanceId = "1000";
				ImageMMO currentImage = imageInstances.get(instanceId);
				// Ids the server returns that have no matching record get a new ImageMMO, built
				// from the series fields and stored before any bytes are written. If storing
				// fails, that image is skipped.
				if (currentImage == null) {
					currentImage = new ImageMMO();
					currentImage.setImageId(Integer.parseInt(instanceId));
					currentImage.setPatientFullName(seriesMMO.getPatientFullName());
					currentImage.setPatientId(seriesMMO.getPatientId());
					currentImage.setSeriesId(seriesMMO.getSeriesId());
					currentImage.setSeriesUID(seriesMMO.getSeriesUID());
					currentImage.setStudyId(seriesMMO.getStudyId());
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
				}
				// The sz value gives the exact byte count to read. A stream that ends early yields
				// null, and that instance stays missing.
				byte[] imageBytes = getPixelData(i, Integer.parseInt(imageSize));
				if (imageBytes == null) {
					LogManager.getInstance().writeToLog("Pixel Data corrupted for instance i: " + i);
				} else {
					FileOutputStream out = new FileOutputStream(getFullPath(currentImage.getLocalFilePath()));
					out.write(imageBytes);
					out.close();
					
					// Integer division spreads 10000 over the images. For example, 3 images add
					// 3333 each and reach 9999, and the completion step below raises the total to
					// 10000.
					downloadProgress+=10000/totalNoOfImages;
					runOnUiThread(new Runnable() {
						public void run() {
							setProgress(downloadProgress);
							
							adapter.notifyDataSetChanged();
							// The adapter is rebound after the first image arrives, so the Gallery
							// shows the new thumbnail and not only the placeholder.
							if(imagesList.size()==1 || downloadProgress==10000/totalNoOfImages){
								g.setAdapter(adapter);
							}
						}
					});
					instancesDownloaded.add(instanceId);
				}
			}
		}
		// mark the download as complete
		runOnUiThread(new Runnable() {
			public void run() {
				setTitle("Images - Download Completed");
				downloadProgress=10000;
				setProgress(downloadProgress);
			}
		});

		// The end line is read so that the next request on the same connection starts from a clean
		// line.
		parseSSPResponseEnd();
		// Leftovers are counted against this call's requested list. In allDownload mode that list
		// is instancesToDownload, which covers every image.
		for (String currentInstance : instances) {
			if (!instancesDownloaded.contains(currentInstance)) {
				instancesNotDownloaded.add(currentInstance);
			}
		}
		this.instancesNotDownloaded = instancesNotDownloaded;
	}

	/**
	 * Reads exactly size bytes in chunks of at most 1024. For example, 2500 bytes need at least
	 * reads of 1024, 1024 and 452, and short reads loop until cnt reaches size. A missing start
	 * tag is only logged.
	 */
	private byte[] getPixelData(int i, int size) throws IOException {
		String pixelDataStartTagString = readLine(is);
		if (pixelDataStartTagString.compareTo("<PD>") != 0) {
			LogManager.getInstance().writeToLog("No pixel data found i:" + i);
		}
		byte[] byteBuffer = null;
		byte[] fileBytes = new byte[size];
		int cnt = 0;
		while (cnt < size) {
			if ((size - cnt) >= 1024) {
				byteBuffer = new byte[1024];
			} else {
				byteBuffer = new byte[(size - cnt)];
			}
			int readBytes = is.read(byteBuffer);
			if (-1 == readBytes) {
				fileBytes = null;
				return fileBytes;
			}
			for (int in = 0; in < readBytes; in++) {
				fileBytes[cnt] = byteBuffer[in];
				cnt++;
			}
		}
		// Lines are skipped until one ends with the end tag, so stray text between the pixel data
		// and the tag is consumed.
		String pixelDataEndTag = readLine(is);
		if (!pixelDataEndTag.endsWith("</PD>")) {
			while (!pixelDataEndTag.endsWith("</PD>"))
				pixelDataEndTag = readLine(is);
			return fileBytes;
		}
		return fileBytes;
	}

	/**
	 * Reads the response opening and returns the image count from the noi line, so a line noi 3
	 * gives 3. A non-numeric count throws NumberFormatException.
	 */
	private int startParsingSSPResponseHeader() throws IOException {
		String SSPResponseHeader = readLine(is);
		if (SSPResponseHeader.compareTo("<sr>") != 0) {
			while (!SSPResponseHeader.equals("<sr>")) {
				SSPResponseHeader = readTagNewLine("SSPResponse");
			}
		} else {
			LogManager.getInstance().writeToLog("Got SSP Response");
		}
		String noOfImages = readTagNewLine("noi");
		int imagePacketSize;
		imagePacketSize = Integer.parseInt(noOfImages);
		return imagePacketSize;
	}

	private void parseSSPResponseEnd() throws IOException {
		if (readLine(is).compareTo("</sr>") == 0) {
			LogManager.getInstance().writeToLog("Got SSP Response Ender");
		}
	}

	/**
	 * Writes the username and the password as two newline-ended lines on the current output
	 * stream.
	 */
	private void handleAuthentication() throws IOException {
		String str = user.getUserName() + "\n";
		String s = user.getPassword() + "\n";
		os.write(str.getBytes());
		os.write(s.getBytes());
	}

	/**
	 * Returns the decimal String.hashCode of the id. For "abc" this is "96354", and the result can
	 * be negative.
	 */
	private String getImageFileName(String instanceId) {
		String fileName = Integer.toString(instanceId.hashCode());
		return fileName;
	}

	/**
	 * Reads one byte at a time and casts each byte to a char, so each byte becomes one character.
	 * The line stops at a newline, which is not included. EOFException is thrown only when the
	 * stream ends before any character is read, so a last line without a newline is still
	 * returned.
	 */
	private String readLine(InputStream is) throws IOException {
		char ch;
		String resp = "";
		int intch;
		while ((intch = is.read()) != -1) {
			ch = (char) intch;
			if ('\n' == ch)
				break;
			resp += ch;
		}
		// The server closed the stream before sending another line.
		if (intch == -1 && resp.length() == 0)
			throw new EOFException("SSP stream ended");
		return resp;
	}

	/**
	 * Reads one line and returns the text between the open and close tag of that name. For
	 * example, with tag sz, the line sz 2048 inside those tags gives "2048". If the end tag is
	 * missing, substring gets a negative end index and throws StringIndexOutOfBoundsException.
	 */
	private String readTagNewLine(String tag) throws IOException {
		char ch;
		String resp = "";
		int intch;
		while ((intch = is.read()) != -1) {
			ch = (char) intch;
			if ('\n' == ch)
				break;
			resp += ch;
		}
		String respString = "";
		String startTag = "<" + tag + ">";
		String endTag = "<" + "/" + tag + ">";
		int startTagIndex = resp.indexOf(startTag);
		int endTagIndex = resp.indexOf(endTag);
		int startValueIndex = startTagIndex + startTag.length();
		int endValueIndex = endTagIndex;
		respString = resp.substring(startValueIndex, endValueIndex);
		return respString;
	}

}
