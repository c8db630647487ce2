/*
 * Runs one pass of pending-event processing on a background thread each time the service is
 * started, then stops itself. onCreate stores the service as its context. onStart launches a
 * BackgroundAsyncTask that hands the notification manager and notification number to
 * Utils.executePendingEvents. When the task finishes, onPostExecute broadcasts a MAIN action
 * intent and stops the service.
 */
package com.ralvetro.base.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.ralvetro.base.Utils;
import com.ralvetro.base.platform.LogManager;

public class GetPendingEventService extends Service {

	/**
	 * Passed unchanged on every run; nothing in this class increments it.
	 */
	private int notificationNumber = 1;
	private Context context;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	public void onStart(Intent intent, int startid) {
		
		BackgroundAsyncTask asyncTask=new BackgroundAsyncTask();
		asyncTask.execute("");
		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		context = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		
	}

	
	public class BackgroundAsyncTask extends AsyncTask
	{
    	
    	boolean myTextOn;
    	
        @Override
        protected Object doInBackground(Object... arg0) 
        {
        	try {
        		Utils util = new Utils();
        		try {
        			String ns = Context.NOTIFICATION_SERVICE;
        			NotificationManager nManager = (NotificationManager) getSystemService(ns);
        			
        			// Exceptions from the pending-event pass are logged and swallowed, so
        			// onPostExecute still broadcasts and stops the service.
        			util.executePendingEvents( getApplicationContext(), context, nManager, notificationNumber );
        		} 
        		catch (Exception e) 
        		{
        			LogManager.getInstance().writeToLog("Exception at Get PendingEvent Service: " + e);
        			e.printStackTrace();
        		}
    		}catch (Exception e) {
    			e.printStackTrace();
			}
      		
    		return null;
        }
         
        @Override
        protected void onProgressUpdate(Object[] values) {
           
        }

        @Override
        protected void onPostExecute(Object result) 
        {
        	Intent inte = new Intent("android.intent.action.MAIN").putExtra("some_msg", "I will be sent!");
        	context.sendBroadcast(inte);
        	
        	// Stops the service after each pass, so it does not stay running between start
        	// commands.
        	context.stopService( new Intent( context, GetPendingEventService.class ) );
        }   
	}
}
