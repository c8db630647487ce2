/*
 * Holds a static stream copy helper and executePendingEvents, which processes push messages
 * waiting in PushManager. Pending messages are fetched first, and a null or empty result is thrown
 * as an exception. Each message is then handed to handlePushMessage. Each message that is handled
 * may get a status-bar notification, depending on its notification type and the user's settings,
 * and its activity ids are then marked processed. A failure on one message is logged and the loop
 * moves on, while a failure to fetch reaches the caller.
 */
package com.ralvetro.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.ralvetro.base.beans.MedicalMobileObjectType;
import com.ralvetro.base.mo.PushMessageMO;
import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.platform.LogManager;
import com.ralvetro.base.platform.PushManager;
import com.ralvetro.base.platform.SettingManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class Utils {
	
	
	/**
	 * Copies in 1024-byte chunks until read returns -1. Any exception ends the copy silently,
	 * leaving partial output, and neither stream is closed here.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		try {
			byte[] bytes = new byte[1024];
			while (true) {
				int count = is.read(bytes, 0, bytes.length);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
		}

	}
	
	/**
	 * numMessages supplies the number shown on the notification.
	 */
	public void executePendingEvents(Context applicationContext,Context packageContext,NotificationManager mNotificationManager,int numMessages) throws Exception{
		PushManager manager = PushManager.getInstance();
		SettingManager settingManager = SettingManager.getInstance();
		// The settings are read once, before the loop, so every message in this run is checked
		// against the same status-bar setting.
		SettingMO setMO = settingManager.getSettings();
		
		LogManager.getInstance().writeToLog("Starting Push Listener Thread");		
		try {
			LogManager.getInstance().writeToLog("RalveTro Checking for Push Messages");
			Vector<PushMessageMO> messages = null; 
			try {
				messages = manager.getPendingPushMessages();
			} catch (Exception e) {
				System.out.println("Exception in getting Pending messages.");
				throw e;
			}
			// Null and empty results are both reported as a thrown Exception, not a normal return,
			// so callers must treat "nothing pending" as an exception.
			if (messages == null) throw new Exception ("No pending push messages");
			
			LogManager.getInstance().writeToLog("RalveTro Done Checking for Push Messages - Size:" + messages.size() );
			
			if (messages.isEmpty()) throw new Exception ("No pending push messages");
			Enumeration<PushMessageMO> messagesEnum = messages.elements();
			
			// Messages are handled one by one; the inner catch keeps one failing message from
			// stopping the rest.
			while (messagesEnum.hasMoreElements()) {
				PushMessageMO message = messagesEnum.nextElement();
				try {
					LogManager.getInstance().writeToLog("PushListenerThread:Handling pushed Image Study for conv id:" + message.getConversation().getConvId());						
					boolean status = manager.handlePushMessage(message);
					LogManager.getInstance().writeToLog("PushListenerThread:Pushed Image Study for conv id:" + message.getConversation().getConvId() + " handling : " + status);
					// Only messages that handlePushMessage reports as handled get a notification
					// and are marked processed; the rest are left unmarked.
					if(status){
						try{
							
							// A notification needs a non-empty notification type and the
							// status-bar setting turned on.
							if(message.getNotificationType() != null && message.getNotificationType().toUpperCase() != null && !message.getNotificationType().toUpperCase().equals("") && setMO.isShowStatusBarNotifications()){
								
								UserMO userMO = null;
								try {
									userMO = SettingManager.getInstance().getUserMO();
								} catch (Exception e) {
									e.printStackTrace();
									System.out.println("UserMO is NULL in Utils executing Pending Events");
									throw e;
								}
								
								// Without a user no notification is shown, but the message is still marked processed
								if(userMO != null){
									// The notification built below is posted with id 1, so it
									// replaces any earlier one; this is why the summary branch
									// lists every stored conversation key.
									NotificationManager mNotificationManager_local = mNotificationManager;
								    CharSequence tickerText = "RalveTro App Notification";
								    long when = System.currentTimeMillis();
								    Notification notification = null;
								    CharSequence contentTitle = null;
									CharSequence contentText = null;
									Intent notificationIntent;
									PendingIntent contentIntent;
									
								    // The key list is kept on the user and holds at most one copy
								    // of each conversation key. All copies are removed, then the
								    // key is appended at the end. For example, ["5","9"] with a
								    // message for conversation 5 becomes ["9","5"]. updateUserMO
								    // saves the list so it lasts across runs.
								    Vector<String> notificationConvsKeyList = userMO.getNotificationConvsKeyList();
								    if(notificationConvsKeyList == null){
								    	notificationConvsKeyList = new Vector<String>();
								    }
								    while(notificationConvsKeyList.contains(message.getConversation().getPersistenceKey()+"")){
									    	notificationConvsKeyList.removeElement(message.getConversation().getPersistenceKey()+"");
									    }
									    notificationConvsKeyList.add(message.getConversation().getPersistenceKey()+"");
									    userMO.setNotificationConvsKeyList(notificationConvsKeyList);
									    settingManager.updateUserMO(userMO);
								    
								    // The list cannot be empty here because a key was just added,
								    // so this branch means two or more keys. The title then reads,
								    // for example, "2 new RalveTro Alerts", and the keys are
								    // comma-joined, such as "9,5", for MyBoxListView.
								    if(notificationConvsKeyList.size()!=1){
								    	notification = new Notification(R.drawable.multiple_notification_icon, tickerText, when);
								    	contentTitle = notificationConvsKeyList.size()+" new RalveTro Alerts";
								    	contentText = "Please check your RalveTro MyBox";
								    	String persistenceKeys = "";
								    	for(int i=0;i<notificationConvsKeyList.size();i++){
								    		if(i==0){
								    			persistenceKeys = notificationConvsKeyList.get(i);
								    		}else{
								    			persistenceKeys = persistenceKeys+","+notificationConvsKeyList.get(i);
								    		}
								    	}
								    	Bundle bundle = new Bundle();
								    	bundle.putString("NOTIFICATION_MYBOX_CONV", persistenceKeys);
								    	notificationIntent = new Intent(packageContext, MyBoxListView.class);
										notificationIntent.putExtras(bundle);
								    }else{
								    	// A single pending conversation gets a title chosen by its
								    	// object type. Types other than lab and radiology reports
								    	// leave the title and text null.
								    	notification = new Notification(R.drawable.notification_icon, tickerText, when);
								    	
								    	if(message.getConversation().getMedicalObjectType() == MedicalMobileObjectType.LAB_REPORT){
									    	contentTitle = "Lab Report Alert!";
									    	contentText = "For Patient - "+message.getConversation().getPatientName();		
									    }
								    	else if(message.getConversation().getMedicalObjectType() == MedicalMobileObjectType.RAD_REPORT){
									    	contentTitle = "Radiology Report Alert!";
									    	contentText = "For Patient - "+message.getConversation().getPatientName();		
								    	}
								    	Bundle bundle = new Bundle();
								    	bundle.putString("NOTIFICATION_MYBOX_CONV", message.getConversation().getPersistenceKey()+"");
								    	
								    	notificationIntent = new Intent(packageContext, MyBoxListView.class);
										notificationIntent.putExtras(bundle);
								    }
								    
								    // FLAG_CANCEL_CURRENT with request code 0 replaces any earlier
								    // pending intent, so a tap always delivers the newest key
								    // list.
								    contentIntent = PendingIntent.getActivity(packageContext, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
								    	
								    // Vibration and auto-cancel on tap apply at every priority;
								    // the checks below add sound only for some types.
								    notification.defaults |= Notification.DEFAULT_VIBRATE;
								    notification.flags |= Notification.FLAG_AUTO_CANCEL;
								    notification.setLatestEventInfo(applicationContext, contentTitle, contentText, contentIntent);
								    
								    notification.number = numMessages;
								    numMessages++;
								    
								    // The type is upper-cased before matching, so "high" matches
								    // HIGH. LOW and LOW MEDIUM add nothing. MEDIUM, MEDIUM HIGH
								    // and HIGH play the bundled asset sound at once. HIGH URGENT
								    // and URGENT make the default sound repeat until the user
								    // responds. Any other type only vibrates.
								    if(message.getNotificationType().toUpperCase().equals("LOW") || message.getNotificationType().toUpperCase().equals("LOW MEDIUM") || message.getNotificationType().toUpperCase().equals("LOW MEDIUM")){
								    	//do nothing
								    	
								    }else if(message.getNotificationType().toUpperCase().equals("MEDIUM") || message.getNotificationType().toUpperCase().equals("MEDIUM HIGH") || message.getNotificationType().toUpperCase().equals("HIGH")){
								    	AssetFileDescriptor afd = packageContext.getAssets().openFd("windows_balloon.wav");
								    	MediaPlayer player = new MediaPlayer();
								    		    player.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
								    	// The descriptor can be closed once setDataSource has
								    	// returned; the player keeps its own access to the data.
								    	afd.close();
								    	player.prepare();
								    	player.start();
									    
								    }else if(message.getNotificationType().toUpperCase().equals("HIGH URGENT") || message.getNotificationType().toUpperCase().equals("URGENT") || message.getNotificationType().toUpperCase().equals("URGENT")){
								    	notification.flags |= Notification.FLAG_INSISTENT;
								    	notification.defaults |= Notification.DEFAULT_SOUND;
								    }
								    
								    // Send the notification.
								    mNotificationManager_local.notify(1, notification);
								}
							}
						}catch(Exception e){
							LogManager.getInstance().writeToLog("Exception during parsing notification - "+e.getMessage());
							e.printStackTrace();
						}
						
						// Marking sits outside the notification try, so a notification that fails
						// to build or play does not stop the message from being marked processed.
						if(manager.markMessagesProcessed(message.getActivityIds())){
							LogManager.getInstance().writeToLog("Marked pending acitivities processed: "+message.getActivityIds());
						}else{
							LogManager.getInstance().writeToLog("Error marking pending acitivities for ConvId:"+message.getConversation().getConvId()+" processed: "+message.getActivityIds());
						}
					}
				}
				catch (Exception ex) {
					LogManager.getInstance().writeToLog("Exception in iterating through messages - " + ex.getMessage());
					ex.printStackTrace();
				}				
			}
			
		}
		catch (Exception e) {
			// Rethrown so the caller sees fetch failures and the "No pending push messages"
			// exceptions.
			throw e;
		}
	}
}
