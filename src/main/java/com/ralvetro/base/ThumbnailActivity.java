/*
 * Lists video poster thumbnails for one image series, which is loaded from the local database by
 * the "SelectedPersistenceKey" extra. initializeObjects fetches the series and collects the SOP
 * ids whose has-video flag is "Y" into sopIds. The inner adapter draws one row per id and loads
 * each poster image from a URL built by JSONManager. Tapping a row adds that SOP id, along with
 * the series and study UIDs, to the launch extras and starts PlayVideo. Resume and pause follow
 * the same sign-in, token upload and last-authenticated-time steps as the app's other screens.
 */
package com.ralvetro.base;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.bugsense.trace.BugSenseHandler;
import com.ralvetro.base.exception.ExceptionHandler;
import com.ralvetro.base.medO.ImageSeriesMedO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.SettingManager;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ThumbnailActivity extends ListActivity {

	private ImageSeriesMedO selectedSeriesMedO;
	String[] videoFileList = {"http://content.bitsontherun.com/videos/bkaovAYt-27m5HpIu.webm", "http://content.bitsontherun.com/videos/bkaovAYt-27m5HpIu.webm"};
	/**
	 * sopIdList is an array copy of sopIds in the same order; the adapter and the click handler
	 * read sopIds.
	 */
	String[] sopIdList = null;
	DBAdapter mHelper;
	Context mContext;
	/**
	 * This is the launching intent's own extras bundle, which is extended here and then reused for
	 * every PlayVideo launch, so each click overwrites the earlier "SopId".
	 */
	Bundle bundle;
	ArrayList<String> sopIds;
	private Context context;
	private UserMO userMO;

	@Override
	protected void onResume() {
		
		super.onResume(); 
		
		try {
			// If the read throws, userMO keeps its earlier value, which is null on the first
			// resume.
			userMO = SettingManager.getInstance().getUserMO();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The visibility flag is cleared by activityPaused, so the token upload only starts when
		// the app returns from the background. It runs on its own thread so that onResume does not
		// wait for it.
		if(!MyApplication.isActivityVisible()){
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
		
		// The null test comes first so getSalutation is never called on null. The stored user
		// entry is committed away before Login starts, and finish removes this screen from the
		// back stack.
		if(userMO == null || userMO.getSalutation().equalsIgnoreCase("NO"))
		{
			SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("RalveTroUser");
			editor.commit();
			
			Intent mIntent = new Intent(ThumbnailActivity.this,Login.class);
			ThumbnailActivity.this.startActivity(mIntent);
			ThumbnailActivity.this.finish();
		}
	}

	
	  @Override
	  protected void onPause() {
	  	super.onPause();
	  	// Guarded because the read in onResume can fail and leave userMO null.
	  	if (userMO != null)
		  	userMO.setLastAuthenticatedTime(Calendar.getInstance().getTime().getTime());
	  	MyApplication.activityPaused();
	  }
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		if (userMO != null)
			BugSenseHandler.addCrashExtraData("USER", userMO.getUserName());
		else
			BugSenseHandler.addCrashExtraData("USER", "-");
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
		context = this;

        bundle = getIntent().getExtras();
        String seriesKey = bundle.getString("SelectedPersistenceKey");
        

        // This must run before the adapter is set and before selectedSeriesMedO is used below. If
        // the fetch fails, selectedSeriesMedO stays null and the lines that read its UIDs throw.
        initializeObjects(seriesKey);
        
        // The constructor also sets mContext, which the click handler needs later.
        setListAdapter(new MyThumbnailAdapter(this, this, R.layout.row, sopIdList));
        
        // The UIDs are stored once, before any click, so every PlayVideo launch carries them.
        bundle.putString("SeriesIUID", selectedSeriesMedO.getSeriesUID());
        bundle.putString("StudyIUID", selectedSeriesMedO.getStudyUID());
		      
       
		ListView list = getListView();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Create a new Intent object
				
				String selectedURL = sopIds.get(position);
              
                bundle.putString("SopId", selectedURL);
     
                Intent in = new Intent(mContext, PlayVideo.class);
     			in.putExtras(bundle);
     			startActivity(in);
			}
		});

	}
	
	private void initializeObjects(String persistenceKey){
		
				
		try {
			mHelper = DBAdapter.getInstance(MyApplication.getAppContext());
			selectedSeriesMedO = mHelper.fetchImageSeriesMedO(persistenceKey);
				
			// HashMap iteration order is unspecified, so the thumbnail order need not follow the
			// series order. For example, {"a":"Y","b":"N","c":"Y"} yields a and c in either order.
			// A null value throws, and the catch below then leaves sopIds only partly filled.
			HashMap<String, String> hasVideoMap = selectedSeriesMedO.getInstanceHasVideoMap();
			sopIds = new ArrayList<String>();
			   for(Map.Entry<String, String> tempMap : hasVideoMap.entrySet()){
		           System.out.println("Key = " + tempMap.getKey() + ", Value = " + tempMap.getValue());
		           if(tempMap.getValue().equals("Y")){
		        	   sopIds.add(tempMap.getKey()); 
		           }
		               
		      }
			   
			sopIdList = new String[sopIds.size()];
	              
        
	        // The array is sized to the list, so toArray fills it in place and returns it.
	        sopIdList = sopIds.toArray(sopIdList); 
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	
	  /**
	   * Keeps a row's two image views on its tag, so a recycled row skips the findViewById
	   * lookups.
	   */
	  public static class ViewHolder{
		  public ImageView imageThumbnail;
		  public ImageView playThumbnail;
	    }
	  
	public class MyThumbnailAdapter extends BaseAdapter {

		private Activity thumbnailActivity;
		public ImageLoader imageLoader; 
		private LayoutInflater inflater = null;
		
		public MyThumbnailAdapter(Context context, Activity act,
				int textViewResourceId, String[] objects) {
			// Sets the outer activity's mContext. The layout id and array arguments are not
			// stored.
			mContext = context;
			imageLoader = new ImageLoader(mContext);
			thumbnailActivity = act;
			inflater = (LayoutInflater) thumbnailActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			View row=convertView;
		    ViewHolder holder;

		    // A recycled convertView already has its holder stored as a tag from when it was first
		    // inflated.
		    if(convertView == null)
		    {
		        row = inflater.inflate(R.layout.row, parent, false);
		        holder=new ViewHolder();
		        holder.imageThumbnail=(ImageView)row.findViewById(R.id.Thumbnail);
		        holder.playThumbnail=(ImageView)row.findViewById(R.id.play);
		        row.setTag(holder);
		    } else {
		        holder=(ViewHolder)row.getTag();
		    }
		    
		    
			try{		
				Drawable myIcon = getResources().getDrawable(R.drawable.play_button);
				
				holder.playThumbnail.setImageDrawable(myIcon);
				
				JSONManager jsonManager = JSONManager.getInstance();
				String url = jsonManager.getPosterUrl(sopIds.get(position));
			   // The image view is tagged with the URL it should show before the loader is asked
			   // to fill it.
			   holder.imageThumbnail.setTag(url);
				imageLoader.DisplayImage(url, thumbnailActivity, holder.imageThumbnail);
				
			} catch(Exception ex){
				ex.printStackTrace();
			}
			
			return row;
		}

		public int getCount() {
			// The count comes from sopIds, so only SOP ids flagged "Y" produce rows.
			return sopIds.size();
		}

		/**
		 * Returns the position itself, boxed, rather than the SOP id.
		 */
		public Object getItem(int arg0) {
			return arg0;
		}

		public long getItemId(int arg0) {

			return arg0;
		}

	}

	/**
	 * Returns whatever URL.getContent yields for the address. The callers below cast it to
	 * InputStream, so a different content type throws ClassCastException, which they catch.
	 */
	public Object fetch(String address) throws Exception {
		URL url = new URL(address);
		URLConnection conn = url.openConnection();
		conn.connect();
		Object content = url.getContent();
		System.out.println("Content -->"+content);
		return content;
	}

	 /**
	  * Any failure, including the cast, is swallowed and gives a null Drawable.
	  */
	 private Drawable ImageOperations(Context ctx, String url) { 
		 Drawable drawable = null;
		 try{ 
		  InputStream is = (InputStream) this.fetch(url); 
		  drawable = Drawable.createFromStream(is, "src"); 
		  } catch (Exception e) {}  
		       return drawable; 
	 } 
	 
	 /**
	  * This yields null both when fetching throws and when BitmapFactory cannot decode the stream.
	  */
	 private Bitmap GetBitmapImage(String url) {
		 Bitmap bitmap = null;
		  InputStream in = null;     
		  try {
		    in = (InputStream) this.fetch(url);
		    BufferedInputStream bis = new BufferedInputStream(in);
		    bitmap = BitmapFactory.decodeStream(bis);         
		    
		  } catch (Exception e) {}
		  
		  return bitmap;         
		  } 

}
