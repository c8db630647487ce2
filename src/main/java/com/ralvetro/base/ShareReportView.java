/*
 * Shows a list of share or fax options for one study, radiology report or order, with rows built
 * by ShareReportListAdapter. onCreate reads the "Share" and "Action" extras, then picks the
 * identifier and the window title before it attaches the adapter. On each resume the signed-in
 * user is reloaded from SettingManager. When the app returns from the background, a device-token
 * upload starts on a separate thread. With no user, or a salutation of "NO", the stored user is
 * cleared and Login replaces this screen. onPause stamps the user's last authenticated time and
 * marks the app as paused.
 */
package com.ralvetro.base;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bugsense.trace.BugSenseHandler;
import com.ralvetro.base.adapters.ShareReportListAdapter;
import com.ralvetro.base.exception.ExceptionHandler;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.LogManager;
import com.ralvetro.base.platform.SettingManager;

import java.util.Calendar;

public class ShareReportView extends ListActivity{

   	private ShareReportListAdapter adapter;
   	private ProgressDialog dialog;
   	private AlertDialog alertDialog;
   	private Context context;
   	private UserMO userMO;
   	
   	/**
   	 * Set to false for the STUDY and RAD_REPORT share types; every other share type leaves it
   	 * true.
   	 */
   	private Boolean isReport = true;
   	
      
    @Override
   	protected void onResume() {
   		
   		super.onResume(); 
   		
   		try {
   			// The user is read again on every resume, so a sign-out made elsewhere is seen here.
   			// If the read throws, userMO keeps its earlier value, which is null on the first
   			// resume.
   			userMO = SettingManager.getInstance().getUserMO();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
   		// The visibility flag is cleared by activityPaused in onPause, so this branch runs when
   		// the app comes back to the foreground. The upload runs on its own thread, so onResume
   		// does not wait for it; context is already set because onCreate runs first.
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
   		
   		// The null test comes first so that getSalutation is never called on a null user. The
   		// entry is removed from the private preferences file and committed before Login starts,
   		// and finish drops this screen from the back stack.
   		if(userMO == null || userMO.getSalutation().equalsIgnoreCase("NO"))
   		{
   			SharedPreferences settings = getSharedPreferences("UserDetailsFile", MODE_PRIVATE);
   			SharedPreferences.Editor editor = settings.edit();
   			editor.remove("RalveTroUser");
   			editor.commit();
   			
   			Intent mIntent = new Intent(ShareReportView.this,Login.class);
   			ShareReportView.this.startActivity(mIntent);
   			ShareReportView.this.finish();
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
      protected void onCreate(Bundle savedInstanceState) {
    	  super.onCreate(savedInstanceState);
    	  // The crash-reporting session starts before any other setup, so failures later in
    	  // onCreate are reported with the USER extra attached.
    	  BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
    	  if (userMO != null)
    		  BugSenseHandler.addCrashExtraData("USER", userMO.getUserName());
    	  else
    		  BugSenseHandler.addCrashExtraData("USER", "-");
    	  
    	  // This becomes the default handler for uncaught exceptions on every thread of the
    	  // process, not only this activity's.
    	  Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

         context = this;
         String Id ;
         // The launching intent must carry the "Share" and "Action" strings; a missing extras
         // bundle or missing string throws NullPointerException here or in the comparisons below.
         Bundle extras = getIntent().getExtras(); 
         String shareType = extras.getString("Share");
         String actionName = extras.getString("Action");
         // STUDY and RAD_REPORT both take the "StudyIuid" string; any other share type uses the
         // int "OrderId" turned into text. For example, 42 becomes "42", and a missing OrderId
         // reads as 0 and gives "0". An unmatched action keeps the default title.
         if(shareType.equalsIgnoreCase("STUDY")){
        	 isReport = false;
        	 Id = extras.getString("StudyIuid");
        	 if(actionName.equalsIgnoreCase("SHARE")){
        		 setTitle("Share Study");
        	 } 
         }
         else if(shareType.equalsIgnoreCase("RAD_REPORT")){
        	 isReport = false;
        	 Id = extras.getString("StudyIuid");
        	 if(actionName.equalsIgnoreCase("FAX")){
        		 setTitle("Fax Report");
        	 } else if(actionName.equalsIgnoreCase("SHARE")){
        		 setTitle("Share Report");
        	 }
         } else {
        	 int orderId = extras.getInt("OrderId");
        	 Id=""+orderId;
        	 if(actionName.equalsIgnoreCase("FAX")){
        		 setTitle("Fax Report");
        	 } else if(actionName.equalsIgnoreCase("SHARE")){
        		 setTitle("Share Report");
        	 }
         }
         System.out.println("Report Order Id --> "+Id);
         
    	try {

  			// The dialog is built before anything that can throw, so the catch block can set it up
  			// without a null check.
  			alertDialog = new AlertDialog.Builder(this) .create();
  			String[] dataInList = {"NULL", "NULL","NULL"};
  			adapter = new ShareReportListAdapter(this, Id,shareType,actionName);
  			
  			ListView listView = getListView();
  			// This lets focusable widgets inside the adapter's rows receive focus instead of the
  			// whole row taking it.
  			listView.setItemsCanFocus(true);  
  			listView.setAdapter(adapter);      
  			listView.refreshDrawableState();
  			// The cache colour hint matches the background so that rows drawn during scrolling do
  			// not flash the platform's default colour.
  			listView.setBackgroundColor(Color.parseColor("#F1F1EF"));
  			listView.setCacheColorHint(Color.parseColor("#F1F1EF"));
  		} catch (Exception e) {
  			
  			alertDialog.setTitle("Fatal Error.");
  			alertDialog.setMessage(null);
  			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
  				public void onClick(DialogInterface dialog, int which) {
  					alertDialog.dismiss();
  				}
  			});
  			e.printStackTrace();				
  			LogManager.getInstance().writeToLog("Exception in Loading Marketing Message");
  		}
         
         
         
      }

      @Override
      protected void onListItemClick(ListView listView, View view, int position, long id) {
         // Only a click on the first row changes focus handling. FOCUS_AFTER_DESCENDANTS lets the
         // list take focus only when none of its children want it.
         switch (position) {
            case 0:
               listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
               break;
         }
      }
 }
