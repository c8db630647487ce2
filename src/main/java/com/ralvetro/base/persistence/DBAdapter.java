/*
 * Stores and loads the app's model objects in one SQLite database, with one table per type,
 * through a shared adapter. Callers get the instance from getInstance, which opens the writable
 * database once, and every other method then works on that open handle. Each createOrUpdate method
 * except the HtmlData one first calls the matching fetch method with the object's persistence key,
 * deletes the rows under that key if one was found, and inserts a fresh row, so an update is a
 * delete followed by an insert. Collections, maps, HTML strings and nested objects go through Java
 * serialization into blob columns and come back through ObjectInputStream, while scalars use plain
 * columns and booleans become 1/0 values. Fetch methods read only the first matching row, map
 * columns by their position in the projection, and the object-returning ones give null when
 * nothing matches.
 */
package com.ralvetro.base.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ralvetro.base.beans.SearchResultsBean;
import com.ralvetro.base.medO.ImageSeriesMedO;
import com.ralvetro.base.medO.ImageStudyMedO;
import com.ralvetro.base.medO.LabReportMedO;
import com.ralvetro.base.medO.LabReportParamMedO;
import com.ralvetro.base.medO.LabTestGroupMedO;
import com.ralvetro.base.medO.MedicalObject;
import com.ralvetro.base.medO.RadReportMedO;
import com.ralvetro.base.medO.ReportMedO;
import com.ralvetro.base.mmo.ImageMMO;
import com.ralvetro.base.mo.ConfigurationMO;
import com.ralvetro.base.mo.ConversationMO;
import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.mo.StudySearchCriteriaMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.platform.LogManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Every table-name constant below is used for the writes, the reads and the deletes of one type,
 * so renaming a value here changes which table all three act on, and it must match a table that
 * exists in the database DBManager opens.
 */
public class DBAdapter {

	/**
	 * Rows here are only ever inserted by createOrUpdateHtmlData, never replaced, so the table can
	 * hold several rows under one persistenceKey.
	 */
	private static final String HtmlData_TABLE = "HtmlData";
	private static final String UserMO_TABLE = "UserMO";
	/**
	 * The physical table is named Configuration, while the log messages written for this type say
	 * ConfigurationMO.
	 */
	private static final String ConfigurationMO_TABLE = "Configuration";
	private static final String SettingMO_TABLE = "SettingMO";
	private static final String ImageMMO_TABLE = "ImageMMO";
	private static final String ConversationMO_TABLE = "ConversationMO";
	private static final String RadReportMedO_TABLE = "RadReportMedO";
	private static final String LabReportMedO_TABLE = "LabReportMedO";
	private static final String ImageStudyMedO_TABLE = "ImageStudyMedO";
	private static final String ImageSeriesMedO_TABLE = "ImageSeriesMedO";
	private static final String StudySearchCriteriaMO_TABLE = "StudySearchCriteriaMO";
	private static final String LabTestGroupMedO_TABLE = "LabTestGroupMedO";
	private static final String LabReportParamMedO_TABLE = "LabReportParamMedO";
	private static final String SearchResultsBean_TABLE = "SearchResultsBean";

	/**
	 * Process-wide instance, created and opened by getInstance and set back to null by close, so
	 * the next getInstance after a close builds and opens a new adapter.
	 */
	private static DBAdapter dbAdapter = null;
	/**
	 * Rebuilt by open whenever there is no live database handle; close hands its work to this
	 * object.
	 */
	private DBManager dbManager;
	/**
	 * The writable handle that every query, insert, update and delete in this class uses; open
	 * must have run on this instance before any of those methods is called.
	 */
	private SQLiteDatabase database;
	/**
	 * Kept only so that open can build a DBManager from it.
	 */
	private Context context;

	/**
	 * The constructor does not open the database; a caller that builds the adapter directly must
	 * call open itself, which getInstance does for its own instance.
	 */
	public DBAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Lazily builds the shared adapter and opens it. The ctx argument is used only on the call
	 * that creates the instance; later calls return the existing adapter and ignore the context
	 * passed in.
	 */
	public static DBAdapter getInstance(Context ctx){	
		// The check and the assignment are not synchronized, so the single instance holds only
		// when calls do not overlap.
		if(dbAdapter == null){                
			dbAdapter = new DBAdapter(ctx);	
			// Opening here is what lets callers use the returned adapter straight away, without
			// their own call to open.
			dbAdapter.open();        
		}
		return dbAdapter;
	}

	/**
	 * Makes sure database holds a writable handle and returns this adapter so calls can be
	 * chained; it is called once by getInstance and can be called again after the handle has been
	 * closed.
	 */
	public DBAdapter open() throws SQLException {
		// No handle yet, or the previous one was closed by close: a new DBManager is built from
		// the stored context and asked for a writable database.
		if(database == null || (!database.isOpen())){
			dbManager = new DBManager(context);
			database = dbManager.getWritableDatabase();
		}else {
			// A live handle exists, so the existing DBManager is reused and asked again for its
			// writable database instead of building a second manager.
			database = dbManager.getWritableDatabase();
		}
		return this;
	}

	/**
	 * Releases the database through DBManager, but only while the handle is still open, so a
	 * second call does nothing. The database field keeps pointing at the closed handle, which is
	 * why open checks isOpen and not only null.
	 */
	public void close() {
		if (database.isOpen()) {
			dbManager.close();
			// Clearing the static field makes the next getInstance build a fresh adapter instead
			// of handing out this closed one.
			if(dbAdapter!=null){
				dbAdapter=null;	
			}
		}
	}

	/**
	 * Function to delete exist HtmlData record persisted against particular persistenceKey "007"
	 * 
	 * @throws Exception
	 */
	public void deleteHtmlData() throws Exception{
		// Removes every row whose persistenceKey equals the number written into the where clause;
		// the key is part of the SQL text rather than a bound argument, and delete returns how
		// many rows went.
		int deleteRows = database.delete(HtmlData_TABLE, "persistenceKey =007", null);
		// The count is printed to standard output and also written to the app log on the next
		// line.
		System.out.println("No of rows deleted from HtmlData for persistenceKey:007 are:"+deleteRows);
		LogManager.getInstance().writeToLog("No of rows deleted from HtmlData for persistenceKey:007 are:"+deleteRows);
	}
	
	/**
	 * Function to persist HtmlData record against the given persistenceKey
	 * 
	 * @param htmlStr
	 *            - HTML String
	 * @param persistenceKey
	 *            - key to persist the record against
	 * @return boolean - true if successful else false
	 * @throws Exception
	 */
	public boolean createOrUpdateHtmlData(String htmlStr, String persistenceKey) throws Exception {
		// Unlike the other createOrUpdate methods there is no lookup or delete here, so each call
		// adds one more row; fetchHtmlData copes by reading the newest row under the key.
		ContentValues initialValues = new ContentValues();
		// convert HTML string to byte array
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The HTML is stored as a serialized String object rather than as plain text, so a reader
		// must use ObjectInputStream, as fetchHtmlData does; getString on this column would not
		// give the HTML back.
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(htmlStr);
		initialValues.put("htmlText", baos.toByteArray());
		initialValues.put("persistenceKey", persistenceKey);
		// SQLiteDatabase.insert returns the new rowid, or -1 when the insert fails; only -1 counts
		// as failure here.
		long insertedRows = database.insert(HtmlData_TABLE, null, initialValues);
		if (insertedRows == -1) {
			LogManager.getInstance().writeToLog("Error inserting row for HTMLData for persistenceKey:" + persistenceKey);

			return false;
		}

		return true;
	}

	/**
	 * Function to update UserMO record according to particular persistenceKey
	 * 
	 * @param userMO
	 *            - UserMO object
	 * @return boolean - true if successful else false
	 * @throws Exception
	 */
	public boolean createOrUpdateUserMO(UserMO userMO) throws Exception {

		// The key is turned into decimal text with + "" so it can go through fetchUserMO's string
		// where clause; for a key never stored before, the lookup also writes a No row returned
		// line to the log.
		UserMO usermodb = fetchUserMO(userMO.getPersistenceKey() + "");

		if (usermodb != null) {
			// All rows under the key are removed before the insert below, so after a successful
			// call exactly one row holds this user.
			int deleteRows = database.delete(UserMO_TABLE, "persistenceKey=" + userMO.getPersistenceKey(), null);
			LogManager.getInstance().writeToLog("No of rows deleted from UserMO for persistenceKey:" + userMO.getPersistenceKey() + " are:" + deleteRows);
		}

		// The values are gathered only after the delete, and nothing runs in a transaction, so a
		// failing insert leaves the key with no row at all.
		ContentValues initialValues = new ContentValues();
		// convert conversationKeyList object to byte array
		if (userMO.getConversationKeyList() != null) {
			// When the list is null its column is left out of the insert, and fetchUserMO then
			// skips the setter, leaving the field at whatever a new UserMO holds.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(userMO.getConversationKeyList());
			initialValues.put("conversationKeyList", baos.toByteArray());
		}
		// convert notificationConvsKeyList object to byte array
		if (userMO.getNotificationConvsKeyList() != null) {
			// Kept as a separate stream from the conversation list so each blob deserializes on
			// its own into one Vector.
			ByteArrayOutputStream notiBaos = new ByteArrayOutputStream();
			ObjectOutputStream notiOos = new ObjectOutputStream(notiBaos);
			notiOos.writeObject(userMO.getNotificationConvsKeyList());
			initialValues.put("notificationConvsKeyList", notiBaos.toByteArray());
		}

		initialValues.put("userName", userMO.getUserName());
		initialValues.put("firstName", userMO.getFirstName());
		initialValues.put("salutation", userMO.getSalutation());
		initialValues.put("password", userMO.getPassword());
		initialValues.put("userType", userMO.getUserType());
		// fetchUserMO reads this column back with getString and Long.parseLong, so it has to hold
		// numeric text; a stored 42 reads back as 42L.
		initialValues.put("lastAuthenticatedTime", userMO.getLastAuthenticatedTime());
		initialValues.put("SenderId", userMO.getSenderId());
		initialValues.put("Roles", userMO.getRoles());
		initialValues.put("OSType", userMO.getOsType());
		initialValues.put("DeviceType", userMO.getDeviceType());
		initialValues.put("AppVersion", userMO.getAppVersion());
		initialValues.put("ShowUserAgreement", userMO.getShowUserAgreement());
		initialValues.put("UserAgreementText", userMO.getUserAgreementText());
		// The flag is stored as the text 1 or 0, and fetchUserMO turns it back into true only for
		// 1.
		initialValues.put("IsNotification", userMO.isNotification() ? "1" : "0");
		initialValues.put("viewFullReportEmailStatus", userMO.getViewFullReportEmailStatus());
		initialValues.put("viewFullReportEmailID", userMO.getViewFullReportEmailID());
		// This is the value fetchUserMO, the delete above and every later update match on.
		initialValues.put("persistenceKey", userMO.getPersistenceKey());
		initialValues.put("UserAgreementID", userMO.getUserAgreementID());

		// Any column the schema holds that is not put above is left to the table's own default for
		// this new row.
		long insertedRows = database.insert(UserMO_TABLE, null, initialValues);
		if (insertedRows == -1) {
			LogManager.getInstance().writeToLog("Error inserting row for UserMO for persistenceKey:" + userMO.getPersistenceKey());
			return false;
		}

		return true;
	}

	/**
	 * Function to fetch HtmlData object from HtmlData table
	 * 
	 * @param persistenceKey
	 * @return String - HTML string persisted
	 * @throws Exception
	 */
	public String fetchHtmlData(String persistenceKey) throws Exception {
		// Rows are only ever inserted, so the newest row stored under the key is read.
		Cursor mCursor = database.query(HtmlData_TABLE, new String[] { "htmlText", "persistenceKey" }, "persistenceKey=?",
				new String[] { persistenceKey }, null, null, "rowid DESC", null);
		// Stays empty when no row has the key or when the stored blob is NULL.
		String persistedObj = "";
		if (mCursor != null && mCursor.moveToFirst()) {
			byte[] objData = mCursor.getBlob(0);
			if (objData != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(objData);
				// The blob was written by createOrUpdateHtmlData as a serialized String, so the
				// cast holds for rows written there; any other stored object type throws
				// ClassCastException.
				ObjectInputStream ois = new ObjectInputStream(bais);
				persistedObj = (String) ois.readObject();
			}

			// The key is read only to print it to the console.
			String persistenceKeyVal = mCursor.getString(1);
			System.out.println("Persistence Key -->" + persistenceKeyVal);

		}
		// The cursor is closed on both paths, including when no row matched and the empty string
		// is returned.
		if(mCursor!=null) {
			mCursor.close();
		}
		return persistedObj;
	}

	/**
	 * Function to fetch the particular UserMO record according to given persistenceKey
	 * 
	 * @param persistenceKey
	 * @return UserMO object
	 * @throws Exception
	 */
	public UserMO fetchUserMO(String persistenceKey) throws Exception {
		// The key is concatenated into the where clause, so it must be numeric text such as the +
		// "" form createOrUpdateUserMO passes; the getX indexes below follow the order of this
		// projection, so adding or moving a column means shifting them.
		Cursor mCursor = database.query(true, UserMO_TABLE, new String[] { "userName", "firstName",
				"salutation", "password", "userType", "lastAuthenticatedTime",
				"conversationKeyList", "persistenceKey", "notificationConvsKeyList", "SenderId",
				"Roles", "OSType", "DeviceType", "AppVersion",
				"UserAgreementText", "IsNotification", "ShowUserAgreement",
				"viewFullReportEmailStatus", "viewFullReportEmailID", "UserAgreementID"
		}, "persistenceKey =" + persistenceKey, null, null, null, null, null);
		// Only the first row is read; with the delete-then-insert pattern of createOrUpdateUserMO
		// there is one row per key.
		if (mCursor != null && mCursor.moveToFirst()) {
			UserMO userMO = new UserMO();
			userMO.setUserName(mCursor.getString(0));
			userMO.setFirstName(mCursor.getString(1));
			userMO.setSalutation(mCursor.getString(2));
			userMO.setPassword(mCursor.getString(3));
			userMO.setUserType(mCursor.getInt(4));
			// Long.parseLong needs numeric text in this column, as written by
			// createOrUpdateUserMO; for example the text 42 becomes 42L.
			userMO.setLastAuthenticatedTime(Long.parseLong(mCursor.getString(5)));
			// The key is taken from the argument rather than from column 7, so a string such as 42
			// gives the key 42L and a non-numeric string makes parseLong throw
			// NumberFormatException.
			userMO.setPersistenceKey(Long.parseLong(persistenceKey));
			byte[] vectorData = mCursor.getBlob(6);
			if (vectorData != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(vectorData);
				ObjectInputStream ois = new ObjectInputStream(bais);
				// A raw Vector cast: only the runtime class is checked, not the element type.
				Vector<String> vectorObj = (Vector) ois.readObject();
				userMO.setConversationKeyList(vectorObj);
			}
			// reading notificationConvsKeyList
			byte[] nvectorData = mCursor.getBlob(8);
			if (nvectorData != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(nvectorData);
				ObjectInputStream ois = new ObjectInputStream(bais);
				Vector<String> notiVectorObj = (Vector) ois.readObject();
				userMO.setNotificationConvsKeyList(notiVectorObj);
			}

			userMO.setSenderId(mCursor.getString(9));
			userMO.setRoles(mCursor.getString(10));
			userMO.setOsType(mCursor.getString(11));
			userMO.setDeviceType(mCursor.getString(12));
			userMO.setAppVersion(mCursor.getString(13));
			userMO.setUserAgreementText(mCursor.getString(14));
			// Only the text 1, in any case, gives true; 0 or any other text gives false.
			userMO.setNotification(mCursor.getString(15).equalsIgnoreCase("1") ? true : false);
			userMO.setShowUserAgreement(mCursor.getString(16));
			userMO.setViewFullReportEmailStatus(mCursor.getString(17));
			userMO.setViewFullReportEmailID(mCursor.getString(18));
			userMO.setUserAgreementID(mCursor.getString(19));
			// mCursor is non-null in this branch, since moveToFirst succeeded on it; the close
			// happens before the object is returned so the cursor does not stay open.
			if(mCursor!=null) {
				mCursor.close();
			}
			return userMO;
		} else {
			// A null result tells createOrUpdateUserMO to skip its delete step.
			LogManager.getInstance().writeToLog("No row returned for UserMO for persistenceKey:" + persistenceKey);
			if(mCursor!=null) {
				mCursor.close();
			}
			return null;
		}
	}

	/**
	 * Function to update ConfigurationMO record according to particular persistenceKey
	 * 
	 * @param configuration
	 *            - ConfigurationMO object
	 * @return boolean - True if successful else false
	 * @throws Exception
	 */
	public boolean createOrUpdateConfigurationMO(ConfigurationMO configuration) throws Exception {

		// Same lookup, delete and insert sequence as for UserMO, keyed on the configuration's
		// persistence key.
		ConfigurationMO configurationExistdb = fetchConfigurationMO(configuration.getPersistenceKey() + "");

		if (configurationExistdb != null) {
			// Removes every row under the key, so the insert below leaves exactly one row for this
			// configuration when it succeeds.
			int deleteRows = database.delete(ConfigurationMO_TABLE, "persistenceKey=" + configuration.getPersistenceKey(), null);
			LogManager.getInstance().writeToLog(
					"No of rows deleted from ConfigurationMO for persistenceKey:" + configuration.getPersistenceKey() + " are:" + deleteRows);
		}

		ContentValues initialValues = new ContentValues();
		// convert helpDeskHashmap object to byte array
		if (configuration.getHelpDeskHashmap() != null) {
			// The map is serialized together with its runtime class, so a LinkedHashMap written
			// here comes back as a LinkedHashMap and keeps its entry order.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(configuration.getHelpDeskHashmap());
			initialValues.put("helpDeskHashmap", baos.toByteArray());
		}

		initialValues.put("persistenceKey", configuration.getPersistenceKey());
		initialValues.put("testStatuses", configuration.getTestStatuses());
		initialValues.put("enableViewReportAccountActivationFlow", configuration.getEnableViewReportAccountActivationFlow());
		// Stored as the text 1 or 0 and read back by fetchConfigurationMO with equalsIgnoreCase of
		// 1.
		initialValues.put("isJPGUpdatedFlagRequired", configuration.isJPGUpdatedFlagRequired() ? "1" : "0");

		// Only -1 from insert is treated as a failed save.
		long insertedRows = database.insert(ConfigurationMO_TABLE, null, initialValues);
		if (insertedRows == -1) {
			LogManager.getInstance().writeToLog("Error inserting row for ConfigurationMO for persistenceKey:" + configuration.getPersistenceKey());
			return false;
		}

		return true;
	}

	/**
	 * Function to fetch the particular ConfigurationMO according to given persistenceKey
	 * 
	 * @param persistenceKey
	 * @return ConfigurationMO
	 * @throws Exception
	 */
	public ConfigurationMO fetchConfigurationMO(String persistenceKey) throws Exception {
		// Distinct query on the string-built key; index 0 is the serialized help-desk map and
		// indexes 2 to 4 are the plain columns read further down.
		Cursor mCursor = database.query(true, ConfigurationMO_TABLE, new String[] { "helpDeskHashmap", "persistenceKey",
				"testStatuses", "enableViewReportAccountActivationFlow", "isJPGUpdatedFlagRequired" },
				"persistenceKey =" + persistenceKey, null, null, null, null, null);
		if (mCursor != null && mCursor.moveToFirst()) {
			ConfigurationMO configMO = new ConfigurationMO();
			// get LinkedHashMap data object from byte arrays
			byte[] helpDeskMapData = mCursor.getBlob(0);
			// This will return either LinkedHashMap or simple HashMap
			@SuppressWarnings("unchecked")
			Map<String, String> map = null;
			// With no blob stored, the setter is never called and the map stays at whatever a new
			// ConfigurationMO holds.
			if (helpDeskMapData != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(helpDeskMapData);
				ObjectInputStream ois = new ObjectInputStream(bais);
				// The cast to HashMap accepts a LinkedHashMap as well, because LinkedHashMap is a
				// subclass; any other stored type throws ClassCastException.
				map = (HashMap<String, String>) ois.readObject();
				// a plain HashMap is copied into a LinkedHashMap
				if (!(map instanceof LinkedHashMap)) {
					// A plain HashMap has no insertion order, so the copy follows the HashMap's
					// own iteration order; from then on the app holds a LinkedHashMap whatever was
					// stored.
					LinkedHashMap<String, String> linkedMap = new LinkedHashMap<String, String>();
					for (Map.Entry<String, String> entry : map.entrySet()) {
						linkedMap.put(entry.getKey(), entry.getValue());
					}

					// set this new LinkedHashMap object to be used in the app
					configMO.setHelpDeskHashmap(linkedMap);
				} else {
					// Already a LinkedHashMap: it is handed to the setter as is, without copying.
					map = (LinkedHashMap) map;
					configMO.setHelpDeskHashmap((LinkedHashMap) map);
				}
			}

			// The key comes from the argument, not from column 1; a non-numeric argument makes
			// parseLong throw.
			configMO.setPersistenceKey(Long.parseLong(persistenceKey));
			configMO.setTestStatuses(mCursor.getString(2));
			configMO.setEnableViewReportAccountActivationFlow(mCursor.getString(3));
			// The flag column must hold text here; 1 in any case gives true, and any other text
			// gives false.
			configMO.setJPGUpdatedFlagRequired(mCursor.getString(4).equalsIgnoreCase("1") ? true : false);
			if(mCursor!=null) {
				mCursor.close();
			}
			return configMO;
		} else {

			LogManager.getInstance().writeToLog("No row returned for ConfigurationMO for persistenceKey:" + persistenceKey);
			if(mCursor!=null) {
				mCursor.close();
			}
			// Null tells createOrUpdateConfigurationMO that there is nothing to delete before it
			// inserts.
			return null;
		}
	}

	/**
	 * Function to update SettingMO record according to particular persistenceKey
	 * 
	 * @param settingMO
	 *            - SettingMO object
	 * @return boolean - True if successful else false
	 * @throws Exception
	 */
	public boolean createOrUpdateSettingMO(SettingMO settingMO) throws Exception {
		// Looks the settings up by key only to decide whether the delete is needed before the
		// insert.
		SettingMO settingExistdb = fetchSettingMO(settingMO.getPersistenceKey() + "");

		if (settingExistdb != null) {
			// Removes all rows under the key so the insert below is the only one left.
			int deleteRows = database.delete(SettingMO_TABLE, "persistenceKey=" + settingMO.getPersistenceKey(), null);
			LogManager.getInstance().writeToLog("No of rows deleted from SettingMO for persistenceKey:" + settingMO.getPersistenceKey() + " are:" + deleteRows);
		}

		ContentValues initialValues = new ContentValues();
		// Booleans are stored as the integers 1 and 0, and fetchSettingMO treats only 1 as true.
		initialValues.put("pushEnabled", settingMO.isPushEnabled() ? 1 : 0);
		// fetchSettingMO reads this column back with getFloat, and the auto-logout interval below
		// is read the same way.
		initialValues.put("maxDaysStudiesStored", settingMO.getMaxDaysStudiesStored());
		initialValues.put("serverIP", settingMO.getServerIP());
		initialValues.put("serverPort", settingMO.getServerPort());
		initialValues.put("SSPPort", settingMO.getSSPPort());
		initialValues.put("useHTTPS", settingMO.isUseHTTPS() ? 1 : 0);
		initialValues.put("autoLogout", settingMO.isAutoLogout() ? 1 : 0);
		initialValues.put("autoDelete", settingMO.isAutoDelete() ? 1 : 0);
		initialValues.put("timeIntervalPushListener", settingMO.getTimeIntervalPushListener());
		initialValues.put("autoLogoutTimeInterval", settingMO.getAutoLogoutTimeInterval());
		initialValues.put("showStatusBarNotifications", settingMO.isShowStatusBarNotifications() ? 1 : 0);
		initialValues.put("persistenceKey", settingMO.getPersistenceKey());
		// The insert result is compared with -1 inline; any rowid means success.
		if (database.insert(SettingMO_TABLE, null, initialValues) == -1) {
			LogManager.getInstance().writeToLog("Error inserting row for SettingMO for persistenceKey:" + settingMO.getPersistenceKey());
			return false;
		}
		return true;
	}

	/**
	 * Function to fetch the particular SettingMO according to given persistenceKey
	 * 
	 * @param persistenceKey
	 * @return SettingMO
	 * @throws Exception
	 */
	public SettingMO fetchSettingMO(String persistenceKey) throws Exception {
		// The getX indexes below follow this projection's order: booleans at 0, 5, 6, 7 and 10,
		// text at 2 to 4, numbers at 1, 8 and 9.
		Cursor mCursor = database.query(true, SettingMO_TABLE, new String[] { "pushEnabled", "maxDaysStudiesStored",
				"serverIP", "serverPort", "SSPPort", "useHTTPS", "autoLogout",
				"autoDelete", "timeIntervalPushListener", "autoLogoutTimeInterval",
				"showStatusBarNotifications", "persistenceKey" }, "persistenceKey =" + persistenceKey,
				null, null, null, null, null);
		if (mCursor != null && mCursor.moveToFirst()) {
			SettingMO settingMO = new SettingMO();
			// Each setter reads its own index, so setting the booleans before the other fields has
			// no effect on the result.
			settingMO.setPushEnabled(mCursor.getInt(0) == 1);
			settingMO.setUseHTTPS(mCursor.getInt(5) == 1);
			settingMO.setAutoLogout(mCursor.getInt(6) == 1);
			settingMO.setAutoDelete(mCursor.getInt(7) == 1);
			settingMO.setMaxDaysStudiesStored(mCursor.getFloat(1));
			settingMO.setServerIP(mCursor.getString(2));
			settingMO.setServerPort(mCursor.getString(3));
			settingMO.setSSPPort(mCursor.getString(4));
			// The push listener interval is read as an int, while the auto-logout interval on the
			// next line but one is read as a float.
			settingMO.setTimeIntervalPushListener(mCursor.getInt(8));
			settingMO.setAutoLogoutTimeInterval(mCursor.getFloat(9));
			settingMO.setShowStatusBarNotifications(mCursor.getInt(10) == 1);
			// The key comes from the argument string; column 11 is selected but not read.
			settingMO.setPersistenceKey(Long.parseLong(persistenceKey));
			if(mCursor!=null) {
				mCursor.close();
			}
			return settingMO;
		} else {
			// Returning null lets createOrUpdateSettingMO skip its delete step on a first save.
			LogManager.getInstance().writeToLog("No row returned for SettingMO for persistenceKey:" + persistenceKey);
			if(mCursor!=null) {
				mCursor.close();
			}
			return null;
		}
	}

	/**
	 * Function to delete ImageMMO record with specific persistenceKey
	 * 
	 * @param imageMMO
	 *            - ImageMMO
	 * @throws Exception
	 */
	public void deleteImageMMO(ImageMMO imageMMO) throws Exception {
		// Removes every row under the image's key; the count is only logged, and the caller gets
		// no signal when nothing matched.
		int deleteRows = database.delete(ImageMMO_TABLE, "persistenceKey=" + imageMMO.getPersistenceKey(), null);
		LogManager.getInstance().writeToLog("No of rows deleted from ImageMMO for persistenceKey:" + imageMMO.getPersistenceKey() + " are:" + deleteRows);
	}

	/**
	 * Saves an ImageMMO by the same lookup, delete and insert sequence as the other types,
	 * returning false only when the insert fails.
	 */
	public boolean createOrUpdateImageMMO(ImageMMO imageMMO) throws Exception {

		ImageMMO imdb = fetchImageMMO(imageMMO.getPersistenceKey() + "");
		if (imdb != null) {
			// The delete runs only after the lookup found a row, so the new row is the only one
			// under this key when the insert succeeds.
			int deleteRows = database.delete(ImageMMO_TABLE, "persistenceKey=" + imageMMO.getPersistenceKey(), null);
			LogManager.getInstance().writeToLog("No of rows deleted from ImageMMO for persistenceKey:" + imageMMO.getPersistenceKey() + " are:" + deleteRows);
		}

		ContentValues initialValues = new ContentValues();
		// The downloaded flag is stored as 1 or 0; fetchImageMMO reads it back as true only for 1.
		initialValues.put("downloaded", imageMMO.isDownloaded() ? 1 : 0);
		initialValues.put("sopIUID", imageMMO.getSopIUID());
		initialValues.put("seriesId", imageMMO.getSeriesId());
		initialValues.put("seriesUID", imageMMO.getSeriesUID());
		initialValues.put("studyId", imageMMO.getStudyId());
		initialValues.put("imageId", imageMMO.getImageId());
		initialValues.put("persistenceKey", imageMMO.getPersistenceKey());
		initialValues.put("localFilePath", imageMMO.getLocalFilePath());
		initialValues.put("patientFullName", imageMMO.getPatientFullName());
		initialValues.put("patientId", imageMMO.getPatientId());
		initialValues.put("patientSex", imageMMO.getPatientSex());
		initialValues.put("patientAge", imageMMO.getPatientAge());
		// A failed insert after a successful delete leaves no row for this key.
		if (database.insert(ImageMMO_TABLE, null, initialValues) == -1) {
			LogManager.getInstance().writeToLog("Error inserting row for ImageMMO for persistenceKey:" + imageMMO.getPersistenceKey());
			return false;
		}
		return true;
	}

	public ImageMMO fetchImageMMO(String persistenceKey) throws Exception {
		// Distinct query by the concatenated key; indexes 0 to 10 are read below in projection
		// order and index 11 is skipped.
		Cursor mCursor = database.query(true, ImageMMO_TABLE, new String[] { "downloaded", "sopIUID",
				"seriesId", "seriesUID", "studyId", "imageId",
				"localFilePath", "patientFullName", "patientId",
				"patientSex", "patientAge", "persistenceKey" },
				"persistenceKey =" + persistenceKey, null, null, null, null, null);
		if (mCursor != null && mCursor.moveToFirst()) {
			ImageMMO imageMMO = new ImageMMO();
			imageMMO.setDownloaded(mCursor.getInt(0) == 1);
			imageMMO.setSopIUID(mCursor.getString(1));
			imageMMO.setSeriesId(mCursor.getString(2));
			imageMMO.setSeriesUID(mCursor.getString(3));
			imageMMO.setStudyId(mCursor.getString(4));
			// imageId is read as an int, while the other identifiers in this row are read as text.
			imageMMO.setImageId(mCursor.getInt(5));
			imageMMO.setLocalFilePath(mCursor.getString(6));
			imageMMO.setPatientFullName(mCursor.getString(7));
			imageMMO.setPatientId(mCursor.getString(8));
			imageMMO.setPatientSex(mCursor.getString(9));
			imageMMO.setPatientAge(mCursor.getString(10));
			// The key is parsed from the argument rather than read from the row.
			imageMMO.setPersistenceKey(Long.parseLong(persistenceKey));
			if(mCursor!=null) {
				mCursor.close();
			}
			return imageMMO;
		} else {
			// Null signals that no image is stored under the key.
			LogManager.getInstance().writeToLog("No row returned for ImageMMO for persistenceKey:" + persistenceKey);
			if(mCursor!=null) {
				mCursor.close();
			}
			return null;
		}
	}

	/**
	 * Function to delete ConversationMO record with specific persistenceKey
	 * 
	 * @param medOBject
	 *            - ConversationMO
	 * @throws Exception
	 */
	public void deleteConversationMO(ConversationMO medOBject) throws Exception {
		// Removes every conversation row under the key and only logs how many went.
		int deleteRows = database.delete(ConversationMO_TABLE, "persistenceKey=" + medOBject.getPersistenceKey(), null);
		LogManager.getInstance().writeToLog(
				"No of rows deleted from ConversationMO for persistenceKey:" + medOBject.getPersistenceKey() + " are:" + deleteRows);
	}

	/**
	 * Saves a conversation by lookup, delete and insert; fetchConversationMO runs first, so an
	 * unreadable existing row throws here before anything is deleted.
	 */
	public boolean createOrUpdateConversationMO(ConversationMO medOBject) throws Exception {

		ConversationMO dbObject = fetchConversationMO(medOBject.getPersistenceKey() + "");

		if (dbObject != null) {
			// Clears all rows under the key so the insert below leaves one conversation row.
			int deleteRows = database.delete(ConversationMO_TABLE, "persistenceKey=" + medOBject.getPersistenceKey(), null);
			LogManager.getInstance().writeToLog(
					"No of rows deleted from ConversationMO for persistenceKey:" + medOBject.getPersistenceKey() + " are:" + deleteRows);
		}

		ContentValues initialValues = new ContentValues();
		// convert activitiesKeyList object to byte array
		if (medOBject.getActivitiesKeyList() != null) {
			// The activity keys are serialized into one blob; when the list is null the column is
			// left out and the reader skips the setter.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(medOBject.getActivitiesKeyList());
			initialValues.put("activitiesKeyList", baos.toByteArray());
		}

		initialValues.put("convId", medOBject.getConvId());
		initialValues.put("patientName", medOBject.getPatientName());
		initialValues.put("patientSex", medOBject.getPatientSex());
		initialValues.put("patientAge", medOBject.getPatientAge());
		initialValues.put("patientId", medOBject.getPatientId());
		initialValues.put("patientType", medOBject.getPatientType());
		// This and the other boolean flags below are stored as 1 or 0, and fetchConversationMO
		// treats only 1 as true.
		initialValues.put("cmoveCompleted", medOBject.isCmoveCompleted() ? 1 : 0);
		initialValues.put("conversationDesc", medOBject.getConversationDesc());
		initialValues.put("timeStamp", medOBject.getTimeStamp());
		// fetchConversationMO reads this back with getString and Long.parseLong, so it must come
		// back as numeric text.
		initialValues.put("medicalObjectPersistenceKey", medOBject.getMedicalObjectPersistenceKey());
		initialValues.put("medicalObjectId", medOBject.getMedicalObjectId());
		initialValues.put("medicalObjectType", medOBject.getMedicalObjectType());
		initialValues.put("unreadMessages", medOBject.getUnreadMessages());
		initialValues.put("totalMessages", medOBject.getTotalMessages());
		initialValues.put("read", medOBject.isRead() ? 1 : 0);
		// The UTC timestamp and the download and last-updated timestamps are read back with
		// getLong.
		initialValues.put("utcTimeStamp", medOBject.getUtcTimeStamp());
		initialValues.put("lastSender", medOBject.getLastSender());
		initialValues.put("convSubject", medOBject.getConvSubject());
		initialValues.put("hasMultipleSubscribers", medOBject.isHasMultipleSubscribers() ? 1 : 0);
		initialValues.put("atleastOneSeriesImageExists", medOBject.isAtleastOneSeriesImageExists() ? 1 : 0);
		initialValues.put("allSeriesImageExists", medOBject.isAllSeriesImageExists() ? 1 : 0);
		initialValues.put("atleastOneSeriesImageExistsOnDevice", medOBject.isAtleastOneSeriesImageExistsOnDevice() ? 1 : 0);
		initialValues.put("allSeriesImagesExistOnDevice", medOBject.isAllSeriesImagesExistOnDevice() ? 1 : 0);
		initialValues.put("receivedFlag", medOBject.isReceivedFlag() ? 1 : 0);
		initialValues.put("downloadedFlag", medOBject.isDownloadedFlag() ? 1 : 0);
		initialValues.put("firstDownloadTimeStamp", medOBject.getFirstDownloadTimeStamp());
		initialValues.put("persistenceKey", medOBject.getPersistenceKey());
		initialValues.put("hasReport", medOBject.isHasReport() ? 1 : 0);
		initialValues.put("lastUpdatedUTCTimeStamp", medOBject.getLastUpdatedUTCTimeStamp());
		initialValues.put("convSeverity", medOBject.getConvSeverity());
		initialValues.put("testNames", medOBject.getTestNames());

		// The insert result decides the return value; -1 means the row was not written.
		long insertedRows = database.insert(ConversationMO_TABLE, null, initialValues);
		if (insertedRows == -1) {
			LogManager.getInstance().writeToLog("Error inserting row for ConversationMO for persistenceKey:" + medOBject.getPersistenceKey());
			return false;
		}
		return true;
	}

	public ConversationMO fetchConversationMO(String persistenceKey) throws Exception {
		// Thirty-two columns; the getX indexes below follow this order, and index 15, the
		// activity-key blob, is read last.
		Cursor mCursor = database.query(true, ConversationMO_TABLE, new String[] { "convId",
				"patientName", "patientSex", "patientAge",
				"patientId", "patientType",
				"cmoveCompleted", "conversationDesc", "timeStamp",
				"medicalObjectPersistenceKey", "medicalObjectId", "medicalObjectType",
				"unreadMessages", "totalMessages", "read",
				"activitiesKeyList", "utcTimeStamp", "lastSender",
				"convSubject", "hasMultipleSubscribers", "atleastOneSeriesImageExists",
				"allSeriesImageExists", "atleastOneSeriesImageExistsOnDevice",
				"allSeriesImagesExistOnDevice", "receivedFlag",
				"downloadedFlag", "firstDownloadTimeStamp", "persistenceKey",
				"hasReport", "lastUpdatedUTCTimeStamp",
				"convSeverity", "testNames" }, "persistenceKey =" + persistenceKey,
				null, null, null, null, null);
		if (mCursor != null && mCursor.moveToFirst()) {
			ConversationMO cMO = new ConversationMO();
			cMO.setConvId(mCursor.getString(0));
			cMO.setPatientName(mCursor.getString(1));
			cMO.setPatientSex(mCursor.getString(2));
			cMO.setPatientAge(mCursor.getString(3));
			cMO.setPatientId(mCursor.getString(4));
			cMO.setPatientType(mCursor.getString(5));
			cMO.setCmoveCompleted(mCursor.getInt(6) == 1);
			cMO.setConversationDesc(mCursor.getString(7));
			cMO.setTimeStamp(mCursor.getString(8));
			// The linked medical object's key is parsed from text; a null or non-numeric value
			// makes parseLong throw.
			cMO.setMedicalObjectPersistenceKey(Long.parseLong(mCursor.getString(9)));
			cMO.setMedicalObjectId(mCursor.getString(10));
			cMO.setMedicalObjectType(mCursor.getInt(11));
			cMO.setUnreadMessages(mCursor.getInt(12));
			cMO.setTotalMessages(mCursor.getInt(13));
			cMO.setRead(mCursor.getInt(14) == 1);

			// Index 15 is skipped here and handled at the end, where the blob is deserialized.
			cMO.setUtcTimeStamp(mCursor.getLong(16));
			cMO.setLastSender(mCursor.getString(17));
			cMO.setConvSubject(mCursor.getString(18));
			cMO.setHasMultipleSubscribers(mCursor.getInt(19) == 1);
			cMO.setAtleastOneSeriesImageExists(mCursor.getInt(20) == 1);
			cMO.setAllSeriesImageExists(mCursor.getInt(21) == 1);
			cMO.setAtleastOneSeriesImageExistsOnDevice(mCursor.getInt(22) == 1);
			cMO.setAllSeriesImagesExistOnDevice(mCursor.getInt(23) == 1);
			cMO.setReceivedFlag(mCursor.getInt(24) == 1);
			cMO.setDownloadedFlag(mCursor.getInt(25) == 1);
			cMO.setFirstDownloadTimeStamp(mCursor.getLong(26));
			// The key comes from the argument; column 27 is selected but not read.
			cMO.setPersistenceKey(Long.parseLong(persistenceKey));
			cMO.setHasReport(mCursor.getInt(28) == 1);
			cMO.setLastUpdatedUTCTimeStamp(mCursor.getLong(29));
			cMO.setConvSeverity(mCursor.getString(30));
			cMO.setTestNames(mCursor.getString(31));
			// Deserialization errors here are not caught, so a blob that is not a serialized
			// Vector makes the whole fetch throw.
			byte[] blobData = mCursor.getBlob(15);
			if (blobData != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(blobData);
				ObjectInputStream ois = new ObjectInputStream(bais);
				Vector<String> keyList = (Vector<String>) ois.readObject();
				cMO.setActivitiesKeyList(keyList);
			}
			if(mCursor!=null) {
				mCursor.close();
			}
			return cMO;
		} else {
			// Null makes createOrUpdateConversationMO skip its delete and go straight to the
			// insert.
			LogManager.getInstance().writeToLog("No row returned for ConversationMO for persistenceKey:" + persistenceKey);
			if(mCursor!=null) {
				mCursor.close();
			}
			return null;
		}
	}

	/**
	 * Function to delete RadReportMedO record with specific persistenceKey
	 * 
	 * @param medOBject
	 *            - RadReportMedO
	 * @throws Exception
	 */
	public void deleteRadReportMedO(RadReportMedO medOBject) throws Exception {
		// Removes every radiology report row under the key and logs the count.
		int deleteRows = database.delete(RadReportMedO_TABLE, "persistenceKey=" + medOBject.getPersistenceKey(), null);
		LogManager.getInstance().writeToLog(
				"No of rows deleted from RadReportMedO for persistenceKey:" + medOBject.getPersistenceKey() + " are:" + deleteRows);
	}

	/**
	 * Saves a radiology report by lookup, delete and insert, the same way as the lab types below.
	 */
	public boolean createOrUpdateRadReportMedO(RadReportMedO medOBject) throws Exception {

		RadReportMedO dbObject = fetchRadReportMedO(medOBject.getPersistenceKey() + "");
		if (dbObject != null) {
			// The delete runs only when the lookup returned a report.
			int deleteRows = database.delete(RadReportMedO_TABLE, "persistenceKey=" + medOBject.getPersistenceKey(), null);
			LogManager.getInstance().writeToLog(
					"No of rows deleted from RadReportMedO for persistenceKey:" + medOBject.getPersistenceKey() + " are:" + deleteRows);
		}

		ContentValues initialValues = new ContentValues();
		// convert result2 object to byte array
		if (medOBject.getResult2() != null) {
			// result2 is stored serialized, and fetchRadReportMedO casts it back to String.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(medOBject.getResult2());
			initialValues.put("result2", baos.toByteArray());
		}

		initialValues.put("orderId", medOBject.getOrderId());
		initialValues.put("testId", medOBject.getTestId());
		initialValues.put("billId", medOBject.getBillId());
		initialValues.put("billNo", medOBject.getBillNo());
		initialValues.put("orderNo", medOBject.getOrderNo());
		initialValues.put("registrationNo", medOBject.getRegistrationNo());
		initialValues.put("testStatus", medOBject.getTestStatus());
		initialValues.put("accessionNo", medOBject.getAccessionNo());
		initialValues.put("hspLocationId", medOBject.getHspLocationId());
		initialValues.put("doctorId", medOBject.getDoctorId());
		initialValues.put("refDoctorId", medOBject.getRefDoctorId());
		initialValues.put("orderDateTime", medOBject.getOrderDateTime());
		initialValues.put("verifiedDateAndTime", medOBject.getVerifiedDateAndTime());
		initialValues.put("resultDateAndTime", medOBject.getResultDateAndTime());
		initialValues.put("utcTimeStamp", medOBject.getUtcTimeStamp());
		initialValues.put("reportDescription", medOBject.getReportDescription());
		initialValues.put("testName", medOBject.getTestName());
		initialValues.put("testStatusName", medOBject.getTestStatusName());
		initialValues.put("reportType", medOBject.getReportType());
		initialValues.put("medicalObjectType", medOBject.getMedicalObjectType());
		// dateTime is saved as the text form of getDateTime(); the fetch methods log that text but
		// never set it back on the object.
		initialValues.put("dateTime", medOBject.getDateTime() + "");
		initialValues.put("patientId", medOBject.getPatientId());
		initialValues.put("patientFullName", medOBject.getPatientFullName());
		initialValues.put("patientSex", medOBject.getPatientSex());
		initialValues.put("patientAge", medOBject.getPatientAge());
		initialValues.put("patientType", medOBject.getPatientType());
		// vip is stored as 1 or 0 and read back as true only for 1.
		initialValues.put("vip", medOBject.isVip() ? 1 : 0);
		initialValues.put("timeStamp", medOBject.getTimeStamp());
		initialValues.put("persistenceKey", medOBject.getPersistenceKey());

		// Returns false only when the insert gives -1.
		long insertedRows = database.insert(RadReportMedO_TABLE, null, initialValues);
		if (insertedRows == -1) {
			LogManager.getInstance().writeToLog("Error inserting row for RadReportMedO for persistenceKey:" + medOBject.getPersistenceKey());
			return false;
		}
		return true;
	}

	public RadReportMedO fetchRadReportMedO(String persistenceKey) throws Exception {
		// Distinct query by the concatenated key; index 0 is the result2 blob and the plain
		// columns run from 1 to 28 in this order.
		Cursor mCursor = database.query(
				true,
				RadReportMedO_TABLE,
				new String[] { "result2", "orderId", "testId ", "billId",
						"billNo", "orderNo", "registrationNo", "testStatus",
						"accessionNo", "hspLocationId", "doctorId", "refDoctorId",
						"orderDateTime", "verifiedDateAndTime", "resultDateAndTime",
						"utcTimeStamp", "reportDescription", "testName",
						"testStatusName", "reportType", "medicalObjectType",
						"dateTime", "patientId", "patientFullName",
						"patientSex", "patientAge", "patientType",
						"vip", "timeStamp", "persistenceKey" },
				"persistenceKey =" + persistenceKey, null, null, null, null, null);
		if (mCursor != null && mCursor.moveToFirst()) {
			RadReportMedO rmO = new RadReportMedO();
			// Ids are read with getInt and numbers such as billNo and orderNo as text, matching
			// the indexes of the projection above.
			rmO.setOrderId(mCursor.getInt(1));
			rmO.setTestId(mCursor.getInt(2));
			rmO.setBillId(mCursor.getInt(3));
			rmO.setBillNo(mCursor.getString(4));
			rmO.setOrderNo(mCursor.getString(5));
			rmO.setRegistrationNo(mCursor.getInt(6));
			rmO.setTestStatus(mCursor.getInt(7));
			rmO.setAccessionNo(mCursor.getString(8));
			rmO.setHspLocationId(mCursor.getInt(9));
			rmO.setDoctorId(mCursor.getInt(10));
			rmO.setRefDoctorId(mCursor.getInt(11));
			rmO.setOrderDateTime(mCursor.getString(12));
			rmO.setVerifiedDateAndTime(mCursor.getString(13));
			rmO.setResultDateAndTime(mCursor.getString(14));
			rmO.setUtcTimeStamp(mCursor.getLong(15));
			rmO.setReportDescription(mCursor.getString(16));
			rmO.setTestName(mCursor.getString(17));
			rmO.setTestStatusName(mCursor.getString(18));
			rmO.setReportType(mCursor.getString(19));
			rmO.setMedicalObjectType(mCursor.getInt(20));
			// dateTime is only logged, not set on the object
			String time = mCursor.getString(21);
			LogManager.getInstance().writeToLog("dateTime from DB : " + time);
			rmO.setPatientId(mCursor.getString(22));
			rmO.setPatientFullName(mCursor.getString(23));
			rmO.setPatientSex(mCursor.getString(24));
			rmO.setPatientAge(mCursor.getString(25));
			rmO.setPatientType(mCursor.getString(26));
			rmO.setVip(mCursor.getInt(27) == 1);
			rmO.setTimeStamp(mCursor.getString(28));
			// result2 is deserialized after the scalar columns; the cast assumes a String was
			// written, and a different type throws ClassCastException.
			byte[] objData = mCursor.getBlob(0);
			if (objData != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(objData);
				ObjectInputStream ois = new ObjectInputStream(bais);
				String result2Str = (String) ois.readObject();
				rmO.setResult2(result2Str);
			}
			// The persistence key is set from the argument; column 29 is selected but not read.
			rmO.setPersistenceKey(Long.parseLong(persistenceKey));
			if(mCursor!=null) {
				mCursor.close();
			}
			return rmO;
		} else {
			// Null signals no row under the key, which createOrUpdateRadReportMedO reads as
			// nothing to delete.
			LogManager.getInstance().writeToLog("No row returned for RadReportMedO for persistenceKey:" + persistenceKey);
			if(mCursor!=null) {
				mCursor.close();
			}
			return null;
		}
	}

	/**
	 * Function to delete LabReportMedO record with specific persistenceKey
	 * 
	 * @param medOBject
	 *            - LabReportMedO
	 * @throws Exception
	 */
	public void deleteLabReportMedO(LabReportMedO medOBject) throws Exception {
		// Removes every lab report row under the key and logs how many there were.
		int deleteRows = database.delete(LabReportMedO_TABLE, "persistenceKey=" + medOBject.getPersistenceKey(), null);
		LogManager.getInstance().writeToLog(
				"No of rows deleted from LabReportMedO for persistenceKey:" + medOBject.getPersistenceKey() + " are:" + deleteRows);
	}

	/**
	 * Saves a lab report with six optional serialized fields and many plain columns, through the
	 * same lookup, delete and insert sequence.
	 */
	public boolean createOrUpdateLabReportMedO(LabReportMedO medOBject) throws Exception {

		LabReportMedO dbObject = fetchLabReportMedO(medOBject.getPersistenceKey() + "");
		if (dbObject != null) {
			// All rows under the key are removed before the insert, so the updated report replaces
			// the old one whole, including every blob column.
			int deleteRows = database.delete(LabReportMedO_TABLE, "persistenceKey=" + medOBject.getPersistenceKey(), null);
			LogManager.getInstance().writeToLog(
					"No of rows deleted from LabReportMedO for persistenceKey:" + medOBject.getPersistenceKey() + " are:" + deleteRows);
		}

		ContentValues initialValues = new ContentValues();
		// convert testGroupsList object to byte array
		if (medOBject.getTestGroupsList() != null) {
			// Each blob block below is written only when its getter returns non-null; a null field
			// leaves that column out of the new row, so a stored blob is not carried over from the
			// deleted row.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(medOBject.getTestGroupsList());
			initialValues.put("testGroupsList", baos.toByteArray());
		}
		// convert testGroupReportHTMLMap object to byte array
		if (medOBject.getTestGroupReportHTMLMap() != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(medOBject.getTestGroupReportHTMLMap());
			initialValues.put("testGroupReportHTMLMap", baos.toByteArray());
		}
		// convert testGroupsNameList object to byte array
		if (medOBject.getTestGroupsNameList() != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(medOBject.getTestGroupsNameList());
			initialValues.put("testGroupsNameList", baos.toByteArray());
		}
		// convert result2 object to byte array
		if (medOBject.getResult2() != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(medOBject.getResult2());
			initialValues.put("result2", baos.toByteArray());
		}

		// convert HTML content to byte array
		if (medOBject.getHtmlContent() != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(medOBject.getHtmlContent());
			initialValues.put("htmlContent", baos.toByteArray());
		}

		// convert HTML map content to byte array
		if (medOBject.getGroupReportHTMLMap() != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(medOBject.getGroupReportHTMLMap());
			initialValues.put("groupReportHTMLMap", baos.toByteArray());
		}

		// The timestamp is read back with getLong at index 1.
		initialValues.put("addedToMyBoxTimeStamp", medOBject.getAddedToMyBoxTimeStamp());

		initialValues.put("orderId", medOBject.getOrderId());
		initialValues.put("testId", medOBject.getTestId());
		initialValues.put("billId", medOBject.getBillId());
		initialValues.put("billNo", medOBject.getBillNo());
		initialValues.put("orderNo", medOBject.getOrderNo());
		initialValues.put("registrationNo", medOBject.getRegistrationNo());
		initialValues.put("testStatus", medOBject.getTestStatus());
		initialValues.put("accessionNo", medOBject.getAccessionNo());
		initialValues.put("hspLocationId", medOBject.getHspLocationId());
		initialValues.put("doctorId", medOBject.getDoctorId());
		initialValues.put("refDoctorId", medOBject.getRefDoctorId());
		initialValues.put("orderDateTime", medOBject.getOrderDateTime());
		initialValues.put("verifiedDateAndTime", medOBject.getVerifiedDateAndTime());
		initialValues.put("resultDateAndTime", medOBject.getResultDateAndTime());
		initialValues.put("utcTimeStamp", medOBject.getUtcTimeStamp());
		initialValues.put("reportDescription", medOBject.getReportDescription());
		initialValues.put("testName", medOBject.getTestName());
		initialValues.put("testStatusName", medOBject.getTestStatusName());
		initialValues.put("reportType", medOBject.getReportType());
		// orderStatus is read back at index 36, the last position in fetchLabReportMedO's
		// projection.
		initialValues.put("orderStatus", medOBject.getOrderStatus());
		initialValues.put("medicalObjectType", medOBject.getMedicalObjectType());
		initialValues.put("dateTime", medOBject.getDateTime() + "");
		initialValues.put("patientId", medOBject.getPatientId());
		initialValues.put("patientFullName", medOBject.getPatientFullName());
		initialValues.put("patientSex", medOBject.getPatientSex());
		initialValues.put("patientAge", medOBject.getPatientAge());
		initialValues.put("patientType", medOBject.getPatientType());
		initialValues.put("vip", medOBject.isVip() ? 1 : 0);
		initialValues.put("timeStamp", medOBject.getTimeStamp());
		initialValues.put("persistenceKey", medOBject.getPersistenceKey());

		// Returns false only when insert reports -1.
		long insertedRows = database.insert(LabReportMedO_TABLE, null, initialValues);
		if (insertedRows == -1) {
			LogManager.getInstance().writeToLog("Error inserting row for LabReportMedO for persistenceKey:" + medOBject.getPersistenceKey());
			return false;
		}
		return true;
	}

	/**
	 * Rewrites only the htmlContent column of the rows under the key, without the delete and
	 * insert used by createOrUpdateLabReportMedO; when no row exists nothing is added.
	 */
	public boolean updateLabReportMedOHTMLContent(LabReportMedO medOBject) throws Exception {

		// When getHtmlContent returns null nothing is put, so the values passed to update are
		// empty.
		ContentValues initialValues = new ContentValues();

		// convert HTML content to byte array
		if (medOBject.getHtmlContent() != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(medOBject.getHtmlContent());
			initialValues.put("htmlContent", baos.toByteArray());
		}

		// update returns how many rows changed, so a key with no row gives 0 and the method still
		// returns true; only -1 is taken as failure.
		int impactedRows = database.update(LabReportMedO_TABLE, initialValues, "persistenceKey =" + medOBject.getPersistenceKey(), null);
		if (impactedRows == -1) {
			LogManager.getInstance().writeToLog("Error updating HTML Content for LabReportMedO for persistenceKey:" + medOBject.getPersistenceKey());
			return false;
		}
		return true;
	}

	public LabReportMedO fetchLabReportMedO(String persistenceKey) throws Exception {
		// Thirty-seven columns; blobs sit at 0, 2, 3, 32, 33 and 34, and the getX indexes below
		// depend on this order.
		Cursor mCursor = database.query(
				true,
				LabReportMedO_TABLE,
				new String[] { "testGroupsList", "addedToMyBoxTimeStamp",
						"testGroupReportHTMLMap", "testGroupsNameList", "orderId",
						"testId ", "billId", "billNo", "orderNo",
						"registrationNo", "testStatus", "accessionNo", "hspLocationId",
						"doctorId", "refDoctorId", "orderDateTime", "verifiedDateAndTime",
						"resultDateAndTime", "utcTimeStamp", "reportDescription",
						"testName", "testStatusName", "reportType",
						"medicalObjectType", "dateTime", "patientId",
						"patientFullName", "patientSex", "patientAge",
						"patientType", "vip", "timeStamp",
						"result2", "htmlContent", "groupReportHTMLMap",
						"persistenceKey", "orderStatus" }, "persistenceKey =" + persistenceKey, null, null,
				null, null, null);
		if (mCursor != null && mCursor.moveToFirst()) {
			LabReportMedO lrMO = new LabReportMedO();
			// Index 0 holds the serialized test group list.
			byte[] listData = mCursor.getBlob(0);
			if (listData != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(listData);
				ObjectInputStream ois = new ObjectInputStream(bais);
				Vector<LabTestGroupMedO> keyList = null;
				// A failing deserialization here is caught and printed, and the setter below then
				// receives null, so a bad blob clears the field instead of failing the fetch.
				try {
					keyList = (Vector<LabTestGroupMedO>) ois.readObject();
				} catch (Exception e) {
					e.printStackTrace();
				}
				lrMO.setTestGroupsList(keyList);
			}

			// The timestamp is set here and again from the same column further down, so both calls
			// give the same value.
			lrMO.setAddedToMyBoxTimeStamp(mCursor.getLong(1));

			byte[] testGroupReportMapData = mCursor.getBlob(2);
			if (testGroupReportMapData != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(testGroupReportMapData);
				ObjectInputStream ois = new ObjectInputStream(bais);
				HashMap<Integer, String> map = null;
				try {
					// Same pattern as the group list: a failure leaves map null and the setter
					// gets null.
					map = (HashMap<Integer, String>) ois.readObject();
				} catch (Exception e) {
					e.printStackTrace();
				}
				lrMO.setTestGroupReportHTMLMap(map);
			}

			// reading testGroupsNameList object
			byte[] testGroupsNameListDBObject = mCursor.getBlob(3);
			if (testGroupsNameListDBObject != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(testGroupsNameListDBObject);
				ObjectInputStream ois = new ObjectInputStream(bais);
				Vector<String> testGroupsNameListObject = null;
				try {
					// A failure here is printed and the name list is set to null.
					testGroupsNameListObject = (Vector<String>) ois.readObject();
				} catch (Exception e) {
					e.printStackTrace();
				}
				lrMO.setTestGroupsNameList(testGroupsNameListObject);
			}

			// Plain columns start at index 4, after the blob columns 0, 2 and 3 and the timestamp
			// at 1.
			lrMO.setOrderId(mCursor.getInt(4));
			lrMO.setTestId(mCursor.getInt(5));
			lrMO.setBillId(mCursor.getInt(6));
			lrMO.setBillNo(mCursor.getString(7));
			lrMO.setOrderNo(mCursor.getString(8));
			lrMO.setRegistrationNo(mCursor.getInt(9));
			lrMO.setTestStatus(mCursor.getInt(10));
			lrMO.setAccessionNo(mCursor.getString(11));
			lrMO.setHspLocationId(mCursor.getInt(12));
			lrMO.setDoctorId(mCursor.getInt(13));
			lrMO.setRefDoctorId(mCursor.getInt(14));
			lrMO.setOrderDateTime(mCursor.getString(15));
			lrMO.setVerifiedDateAndTime(mCursor.getString(16));
			lrMO.setResultDateAndTime(mCursor.getString(17));
			lrMO.setUtcTimeStamp(mCursor.getLong(18));
			lrMO.setReportDescription(mCursor.getString(19));
			lrMO.setTestName(mCursor.getString(20));
			lrMO.setTestStatusName(mCursor.getString(21));
			lrMO.setReportType(mCursor.getString(22));
			lrMO.setMedicalObjectType(mCursor.getInt(23));
			// dateTime is only logged, not set on the object
			String time = mCursor.getString(24);
			LogManager.getInstance().writeToLog("dateTime from DB : " + time);
			lrMO.setPatientId(mCursor.getString(25));
			lrMO.setPatientFullName(mCursor.getString(26));
			lrMO.setPatientSex(mCursor.getString(27));
			lrMO.setPatientAge(mCursor.getString(28));
			lrMO.setPatientType(mCursor.getString(29));
			lrMO.setVip(mCursor.getInt(30) == 1);
			lrMO.setTimeStamp(mCursor.getString(31));

			// Unlike the three blobs above, the reads of result2, htmlContent and the group report
			// map are not wrapped, so a bad blob in any of them makes the whole fetch throw.
			byte[] objData2 = mCursor.getBlob(32);
			if (objData2 != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(objData2);
				ObjectInputStream ois = new ObjectInputStream(bais);
				// result2 must have been stored as a String for this cast.
				String obj = (String) ois.readObject();
				lrMO.setResult2(obj);

			}

			byte[] htmlContent = mCursor.getBlob(33);
			if (htmlContent != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(htmlContent);
				ObjectInputStream ois = new ObjectInputStream(bais);
				String obj = (String) ois.readObject();
				// htmlContent may also have been written by updateLabReportMedOHTMLContent, which
				// serializes it the same way.
				lrMO.setHtmlContent(obj);
			}

			byte[] htmlReportMapData = mCursor.getBlob(34);
			if (htmlReportMapData != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(htmlReportMapData);
				ObjectInputStream ois = new ObjectInputStream(bais);
				@SuppressWarnings("unchecked")
				HashMap<String, String> obj = (HashMap<String, String>) ois.readObject();
				lrMO.setGroupReportHTMLMap(obj);
			}

			lrMO.setAddedToMyBoxTimeStamp(mCursor.getLong(1));
			// The key comes from the argument; column 35 is selected but not read.
			lrMO.setPersistenceKey(Long.parseLong(persistenceKey));
			// orderStatus is the last column of the projection, index 36.
			lrMO.setOrderStatus(mCursor.getString(36));
			if(mCursor!=null) {
				mCursor.close();
			}
			return lrMO;
		} else {
			// Null makes createOrUpdateLabReportMedO insert without a prior delete.
			LogManager.getInstance().writeToLog("No row returned for LabReportMedO for persistenceKey:" + persistenceKey);
			if(mCursor!=null) {
				mCursor.close();
			}
			return null;
		}
	}

	/**
	 * Function to delete ImageStudyMedO record with specific persistenceKey
	 * 
	 * @param medOBject
	 *            - ImageStudyMedO
	 * @throws Exception
	 */
	public void deleteImageStudyMedO(ImageStudyMedO medOBject) throws Exception {
		// Removes every study row under the key and logs the count.
		int deleteRows = database.delete(ImageStudyMedO_TABLE, "persistenceKey=" + medOBject.getPersistenceKey(), null);
		LogManager.getInstance().writeToLog(
				"No of rows deleted from ImageStudyMedO for persistenceKey:" + medOBject.getPersistenceKey() + " are:" + deleteRows);
	}

	/**
	 * Saves an imaging study by lookup, delete and insert; the two id lists go into blob columns.
	 */
	public boolean createOrUpdateImageStudyMedO(ImageStudyMedO medOBject) throws Exception {

		ImageStudyMedO dbObject = fetchImageStudyMedO(medOBject.getPersistenceKey() + "");
		if (dbObject != null) {
			// The delete only runs when a study already exists under the key.
			int deleteRows = database.delete(ImageStudyMedO_TABLE, "persistenceKey=" + medOBject.getPersistenceKey(), null);
			LogManager.getInstance().writeToLog(
					"No of rows deleted from ImageStudyMedO for persistenceKey:" + medOBject.getPersistenceKey() + " are:" + deleteRows);
		}

		ContentValues initialValues = new ContentValues();
		// convert seriesIdList object to byte array
		if (medOBject.getSeriesIdList() != null) {
			// seriesIdList and conversationIdList are each serialized separately;
			// fetchImageStudyMedO reads them at indexes 7 and 9.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(medOBject.getSeriesIdList());
			initialValues.put("seriesIdList", baos.toByteArray());
		}
		// convert conversationIdList object to byte array
		if (medOBject.getConversationIdList() != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(medOBject.getConversationIdList());
			initialValues.put("conversationIdList", baos.toByteArray());
		}

		initialValues.put("studyId", medOBject.getStudyId());
		initialValues.put("studyUID", medOBject.getStudyUID());
		initialValues.put("utcTimeStamp", medOBject.getUtcTimeStamp());
		initialValues.put("noOfSeries", medOBject.getNoOfSeries());
		initialValues.put("modality", medOBject.getModality());
		initialValues.put("institution", medOBject.getInstitution());
		initialValues.put("studyDescription", medOBject.getStudyDescription());
		// jpgAvailable and the other flags below are stored as 1 or 0 and read back as true only
		// for 1.
		initialValues.put("jpgAvailable", medOBject.isJpgAvailable() ? 1 : 0);
		initialValues.put("hasMultipleSubscribers", medOBject.isHasMultipleSubscribers() ? 1 : 0);
		initialValues.put("atleastOneSeriesImageExists", medOBject.isAtleastOneSeriesImageExists() ? 1 : 0);
		initialValues.put("allSeriesImageExists", medOBject.isAllSeriesImageExists() ? 1 : 0);
		initialValues.put("atleastOneSeriesImageExistsOnDevice", medOBject.isAtleastOneSeriesImageExistsOnDevice() ? 1 : 0);
		initialValues.put("allSeriesImagesExistOnDevice", medOBject.isAllSeriesImagesExistOnDevice() ? 1 : 0);
		initialValues.put("addedToMyBoxTimeStamp", medOBject.getAddedToMyBoxTimeStamp());
		initialValues.put("pfpActivated", medOBject.isPfpActivated() ? 1 : 0);
		initialValues.put("medicalObjectType", medOBject.getMedicalObjectType());
		// Stored as text; fetchImageStudyMedO only logs it.
		initialValues.put("dateTime", medOBject.getDateTime() + "");
		initialValues.put("patientId", medOBject.getPatientId());
		initialValues.put("patientFullName", medOBject.getPatientFullName());
		initialValues.put("patientSex", medOBject.getPatientSex());
		initialValues.put("patientAge", medOBject.getPatientAge());
		initialValues.put("patientType", medOBject.getPatientType());
		initialValues.put("vip", medOBject.isVip() ? 1 : 0);
		initialValues.put("timeStamp", medOBject.getTimeStamp());
		initialValues.put("persistenceKey", medOBject.getPersistenceKey());
		initialValues.put("hasReport", medOBject.isHasReport() ? 1 : 0);

		// Returns false only when insert reports -1.
		long insertedRows = database.insert(ImageStudyMedO_TABLE, null, initialValues);
		if (insertedRows == -1) {
			LogManager.getInstance().writeToLog("Error inserting row for ImageStudyMedO for persistenceKey:" + medOBject.getPersistenceKey());
			return false;
		}
		return true;
	}

	public ImageStudyMedO fetchImageStudyMedO(String persistenceKey) throws Exception {
		// Distinct query by the concatenated key; plain columns and blobs are mixed, with blobs at
		// 7 and 9, so indexes below must follow this exact order.
		Cursor mCursor = database.query(
				true,
				ImageStudyMedO_TABLE,
				new String[] { "studyId", "studyUID", "utcTimeStamp",
						"noOfSeries", "modality", "institution",
						"studyDescription", "seriesIdList",
						"jpgAvailable", "conversationIdList",
						"hasMultipleSubscribers", "atleastOneSeriesImageExists",
						"allSeriesImageExists", "atleastOneSeriesImageExistsOnDevice",
						"allSeriesImagesExistOnDevice", "addedToMyBoxTimeStamp",
						"pfpActivated", "medicalObjectType", "dateTime",
						"patientId", "patientFullName", "patientSex",
						"patientAge", "patientType", "vip",
						"timeStamp", "persistenceKey", "hasReport" }, "persistenceKey"
						+ " =" + persistenceKey, null, null, null, null, null);
		if (mCursor != null && mCursor.moveToFirst()) {
			ImageStudyMedO iMO = new ImageStudyMedO();
			iMO.setStudyId(mCursor.getString(0));
			iMO.setStudyUID(mCursor.getString(1));
			iMO.setUtcTimeStamp(mCursor.getLong(2));
			iMO.setNoOfSeries(mCursor.getInt(3));
			iMO.setModality(mCursor.getString(4));
			iMO.setInstitution(mCursor.getString(5));
			iMO.setStudyDescription(mCursor.getString(6));

			// A stored list must be a serialized Vector; any other type throws, and this error is
			// not caught.
			byte[] seriesListBlobData = mCursor.getBlob(7);
			if (seriesListBlobData != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(seriesListBlobData);
				ObjectInputStream ois = new ObjectInputStream(bais);
				Vector<String> seriesIdList = (Vector<String>) ois.readObject();
				iMO.setSeriesIdList(seriesIdList);
			}

			// Index 8 sits between the two blobs in the projection.
			iMO.setJpgAvailable(mCursor.getInt(8) == 1);

			byte[] convIdListBlobData = mCursor.getBlob(9);
			if (convIdListBlobData != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(convIdListBlobData);
				ObjectInputStream ois = new ObjectInputStream(bais);
				Vector<String> convIdList = (Vector<String>) ois.readObject();
				iMO.setConversationIdList(convIdList);
			}

			iMO.setHasMultipleSubscribers(mCursor.getInt(10) == 1);
			iMO.setAtleastOneSeriesImageExists(mCursor.getInt(11) == 1);
			iMO.setAllSeriesImageExists(mCursor.getInt(12) == 1);
			iMO.setAtleastOneSeriesImageExistsOnDevice(mCursor.getInt(13) == 1);
			iMO.setAllSeriesImagesExistOnDevice(mCursor.getInt(14) == 1);
			iMO.setAddedToMyBoxTimeStamp(mCursor.getLong(15));
			iMO.setPfpActivated(mCursor.getInt(16) == 1);
			iMO.setMedicalObjectType(mCursor.getInt(17));

			// dateTime is only logged, not set on the object
			String time = mCursor.getString(18);
			LogManager.getInstance().writeToLog("dateTime from DB : " + time);
			iMO.setPatientId(mCursor.getString(19));
			iMO.setPatientFullName(mCursor.getString(20));
			iMO.setPatientSex(mCursor.getString(21));
			iMO.setPatientAge(mCursor.getString(22));
			iMO.setPatientType(mCursor.getString(23));
			iMO.setVip(mCursor.getInt(24) == 1);
			iMO.setTimeStamp(mCursor.getString(25));
			// The key is parsed from the argument; column 26 is skipped and hasReport is read from
			// 27.
			iMO.setPersistenceKey(Long.parseLong(persistenceKey));
			iMO.setHasReport(mCursor.getInt(27) == 1);
			if(mCursor!=null) {
				mCursor.close();
			}
			return iMO;
		} else {
			// Null tells createOrUpdateImageStudyMedO to insert without deleting.
			LogManager.getInstance().writeToLog("No row returned for ImageStudyMedO for persistenceKey:" + persistenceKey);
			if(mCursor!=null) {
				mCursor.close();
			}
			return null;
		}
	}

	/**
	 * Function to delete ImageSeriesMedO record with specific persistenceKey
	 * 
	 * @param medOBject
	 *            - ImageSeriesMedO
	 * @throws Exception
	 */
	public void deleteImageSeriesMedO(ImageSeriesMedO medOBject) throws Exception {
		// Removes every series row under the key and logs the count.
		int deleteRows = database.delete(ImageSeriesMedO_TABLE, "persistenceKey=" + medOBject.getPersistenceKey(), null);
		LogManager.getInstance().writeToLog(
				"No of rows deleted from ImageSeriesMedO for persistenceKey:" + medOBject.getPersistenceKey() + " are:" + deleteRows);
	}

	/**
	 * Saves an image series by lookup, delete and insert, with five optional serialized fields.
	 */
	public boolean createOrUpdateImageSeriesMedO(ImageSeriesMedO medOBject) throws Exception {

		ImageSeriesMedO dbObject = fetchImageSeriesMedO(medOBject.getPersistenceKey() + "");
		if (dbObject != null) {
			// The delete happens only when the lookup returned a series.
			int deleteRows = database.delete(ImageSeriesMedO_TABLE, "persistenceKey=" + medOBject.getPersistenceKey(), null);
			LogManager.getInstance().writeToLog(
					"No of rows deleted from ImageSeriesMedO for persistenceKey:" + medOBject.getPersistenceKey() + " are:" + deleteRows);
		}

		ContentValues initialValues = new ContentValues();
		// convert imageMMOs object to byte array
		if (medOBject.getImageMMOs() != null) {
			// The image list is serialized whole; fetchImageSeriesMedO casts it back to Vector of
			// Long.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(medOBject.getImageMMOs());
			initialValues.put("imageMMOs", baos.toByteArray());
		}
		// convert imagePaths object to byte array
		if (medOBject.getImagePaths() != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(medOBject.getImagePaths());
			initialValues.put("imagePaths", baos.toByteArray());
		}
		// convert sopUIDs object to byte array
		if (medOBject.getSopUIDs() != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(medOBject.getSopUIDs());
			initialValues.put("sopUIDs", baos.toByteArray());
		}
		// convert htmlReport object to byte array
		if (medOBject.getHtmlReport() != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(medOBject.getHtmlReport());
			initialValues.put("htmlReport", baos.toByteArray());
		}

		// convert instanceHasVideoMap object to byte array
		if (medOBject.getInstanceHasVideoMap() != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(medOBject.getInstanceHasVideoMap());
			// The video map goes in the same way and is read back at index 25 as a HashMap.
			initialValues.put("instanceHasVideoMap", baos.toByteArray());
		}

		initialValues.put("studyId", medOBject.getStudyId());
		initialValues.put("studyUID", medOBject.getStudyUID());
		initialValues.put("seriesId", medOBject.getSeriesId());
		initialValues.put("seriesUID", medOBject.getSeriesUID());
		initialValues.put("modality", medOBject.getModality());
		initialValues.put("institution", medOBject.getInstitution());
		initialValues.put("noOfImages", medOBject.getNoOfImages());
		initialValues.put("seriesDesc", medOBject.getSeriesDesc());
		initialValues.put("priority", medOBject.getPriority());
		initialValues.put("atleastOneImageExistsOnDevice", medOBject.isAtleastOneImageExistsOnDevice() ? 1 : 0);
		initialValues.put("medicalObjectType", medOBject.getMedicalObjectType());
		// Stored as text and only logged when read back.
		initialValues.put("dateTime", medOBject.getDateTime() + "");
		initialValues.put("patientId", medOBject.getPatientId());
		initialValues.put("patientFullName", medOBject.getPatientFullName());
		initialValues.put("patientSex", medOBject.getPatientSex());
		initialValues.put("patientAge", medOBject.getPatientAge());
		initialValues.put("patientType", medOBject.getPatientType());
		initialValues.put("vip", medOBject.isVip() ? 1 : 0);
		initialValues.put("timeStamp", medOBject.getTimeStamp());

		// Stored as 1 or 0, read back at index 23.
		initialValues.put("imagesExistOnServer", medOBject.isImagesExistOnServer() ? 1 : 0);

		initialValues.put("hasVideo", medOBject.isHasVideo() ? 1 : 0);
		initialValues.put("persistenceKey", medOBject.getPersistenceKey());

		// Returns false only when insert reports -1.
		long insertedRows = database.insert(ImageSeriesMedO_TABLE, null, initialValues);
		if (insertedRows == -1) {
			LogManager.getInstance().writeToLog("Error inserting row for ImageSeriesMedO for persistenceKey:" + medOBject.getPersistenceKey());
			return false;
		}
		return true;
	}

	public ImageSeriesMedO fetchImageSeriesMedO(String persistenceKey) throws Exception {
		// Twenty-seven columns; blobs sit at 10, 11, 22, 25 and 26, and none of their
		// deserializations are caught, so a bad blob makes the fetch throw.
		Cursor mCursor = database.query(true, ImageSeriesMedO_TABLE, new String[] { "studyId",
				"studyUID", "seriesId", "seriesUID",
				"modality", "institution", "noOfImages",
				"seriesDesc", "priority", "atleastOneImageExistsOnDevice",
				"imageMMOs", "imagePaths",
				"medicalObjectType", "dateTime", "patientId",
				"patientFullName", "patientSex", "patientAge",
				"patientType", "vip", "timeStamp",
				"persistenceKey", "htmlReport", "imagesExistOnServer",
				"hasVideo", "instanceHasVideoMap", "sopUIDs" },
				"persistenceKey =" + persistenceKey, null, null, null, null, null);
		if (mCursor != null && mCursor.moveToFirst()) {
			ImageSeriesMedO iMO = new ImageSeriesMedO();
			iMO.setStudyId(mCursor.getString(0));
			iMO.setStudyUID(mCursor.getString(1));
			iMO.setSeriesId(mCursor.getString(2));
			iMO.setSeriesUID(mCursor.getString(3));
			iMO.setModality(mCursor.getString(4));
			iMO.setInstitution(mCursor.getString(5));
			iMO.setNoOfImages(mCursor.getInt(6));
			iMO.setSeriesDesc(mCursor.getString(7));
			iMO.setPriority(mCursor.getInt(8));
			iMO.setAtleastOneImageExistsOnDevice(mCursor.getInt(9) == 1);

			// The stored image list must be a serialized Vector; element types are not checked by
			// the cast.
			byte[] imageMMOsBlobData = mCursor.getBlob(10);
			if (imageMMOsBlobData != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(imageMMOsBlobData);
				ObjectInputStream ois = new ObjectInputStream(bais);
				Vector<Long> imageMMOList = (Vector<Long>) ois.readObject();
				iMO.setImageMMOs(imageMMOList);
			}

			byte[] imagePathsListBlobData = mCursor.getBlob(11);
			if (imagePathsListBlobData != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(imagePathsListBlobData);
				ObjectInputStream ois = new ObjectInputStream(bais);
				Vector<String> imagePathsList = (Vector<String>) ois.readObject();
				iMO.setImagePaths(imagePathsList);
			}

			// Plain columns resume at 12, after the two blobs.
			iMO.setMedicalObjectType(mCursor.getInt(12));
			// dateTime is only logged, not set on the object
			String time = mCursor.getString(13);
			LogManager.getInstance().writeToLog("dateTime from DB : " + time);
			iMO.setPatientId(mCursor.getString(14));
			iMO.setPatientFullName(mCursor.getString(15));
			iMO.setPatientSex(mCursor.getString(16));
			iMO.setPatientAge(mCursor.getString(17));
			iMO.setPatientType(mCursor.getString(18));
			iMO.setVip(mCursor.getInt(19) == 1);
			iMO.setTimeStamp(mCursor.getString(20));
			// The key comes from the argument; column 21 is selected but not read.
			iMO.setPersistenceKey(Long.parseLong(persistenceKey));
			// reading htmlReport
			byte[] objData2 = mCursor.getBlob(22);
			// The HTML report blob at index 22 must hold a serialized String.
			if (objData2 != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(objData2);
				ObjectInputStream ois = new ObjectInputStream(bais);
				String obj = (String) ois.readObject();
				iMO.setHtmlReport(obj);
			}
			iMO.setImagesExistOnServer(mCursor.getInt(23) == 1);
			iMO.setHasVideo(mCursor.getInt(24) == 1);

			// Index 25 holds the video map, written by createOrUpdateImageSeriesMedO.
			byte[] instanceHasVideoMapData = mCursor.getBlob(25);
			if (instanceHasVideoMapData != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(instanceHasVideoMapData);
				ObjectInputStream ois = new ObjectInputStream(bais);
				HashMap<String, String> map = (HashMap<String, String>) ois.readObject();
				iMO.setInstanceHasVideoMap(map);
			}

			// The SOP UID list sits last, at index 26, and is deserialized like the other Vector
			// blobs.
			byte[] sopUIDsListBlobData = mCursor.getBlob(26);
			if (sopUIDsListBlobData != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(sopUIDsListBlobData);
				ObjectInputStream ois = new ObjectInputStream(bais);
				Vector<String> sopUIDs = (Vector<String>) ois.readObject();
				iMO.setSopUIDs(sopUIDs);
			}
			if(mCursor!=null) {
				mCursor.close();
			}
			return iMO;
		} else {
			// Null lets createOrUpdateImageSeriesMedO insert without deleting.
			LogManager.getInstance().writeToLog("No row returned for ImageSeriesMedO for persistenceKey:" + persistenceKey);
			if(mCursor!=null) {
				mCursor.close();
			}
			return null;
		}
	}
	
	/**
	 * Function to update StudySearchCriteriaMO record according to particular persistenceKey
	 * 
	 * @param medO
	 *            - StudySearchCriteriaMO object
	 * @return boolean - True if successful else false
	 * @throws Exception
	 */
	public boolean createOrUpdateStudySearchCriteriaMO(StudySearchCriteriaMO medO) throws Exception {
		// Saves search criteria by the same lookup, delete and insert sequence; this type has no
		// blob columns.
		StudySearchCriteriaMO medOdb = fetchStudySearchCriteriaMO(medO.getPersistenceKey() + "");

		if (medOdb != null) {
			// Removes all rows under the key, so after the insert one criteria row remains.
			int deleteRows = database.delete(StudySearchCriteriaMO_TABLE, "persistenceKey=" + medO.getPersistenceKey(), null);
			LogManager.getInstance().writeToLog(
					"No of rows deleted from StudySearchCriteriaMO for persistenceKey:" + medO.getPersistenceKey() + " are:" + deleteRows);
		}

		ContentValues initialValues = new ContentValues();

		initialValues.put("patientName", medO.getPatientName());
		initialValues.put("patientId", medO.getPatientId());
		initialValues.put("studyId", medO.getStudyId());
		initialValues.put("modality", medO.getModality());
		initialValues.put("dateRange", medO.getDateRange());
		// noOfPages and currentPage are read back with getInt at indexes 5 and 6.
		initialValues.put("noOfPages", medO.getNoOfPages());
		initialValues.put("currentPage", medO.getCurrentPage());
		initialValues.put("medicalObjectType", medO.getMedicalObjectType());
		initialValues.put("fromDate", medO.getFromDate());
		initialValues.put("toDate", medO.getToDate());

		// RecordCount is read back at index 11, the last position of the projection.
		initialValues.put("RecordCount", medO.getRecordCount());
		initialValues.put("persistenceKey", medO.getPersistenceKey());

		// Returns false only when insert reports -1.
		long insertedRows = database.insert(StudySearchCriteriaMO_TABLE, null, initialValues);
		if (insertedRows == -1) {
			LogManager.getInstance().writeToLog("Error inserting row for StudySearchCriteriaMO for persistenceKey:" + medO.getPersistenceKey());
			return false;
		}
		return true;
	}

	/**
	 * Function to fetch the particular StudySearchCriteriaMO according to given persistenceKey
	 * 
	 * @param persistenceKey
	 * @return StudySearchCriteriaMO
	 * @throws Exception
	 */
	public StudySearchCriteriaMO fetchStudySearchCriteriaMO(String persistenceKey) throws Exception {
		// Distinct query by the concatenated key; index 10, the stored key, is selected but the
		// key is set from the argument.
		Cursor mCursor = database.query(true, StudySearchCriteriaMO_TABLE, new String[] { "patientName",
				"patientId", "studyId",
				"modality", "dateRange",
				"noOfPages", "currentPage",
				"medicalObjectType", "fromDate",
				"toDate", "persistenceKey", "RecordCount" },
				"persistenceKey =" + persistenceKey, null, null, null, null, null);
		if (mCursor != null && mCursor.moveToFirst()) {
			StudySearchCriteriaMO medO = new StudySearchCriteriaMO();
			medO.setPatientName(mCursor.getString(0));
			medO.setPatientId(mCursor.getString(1));
			medO.setStudyId(mCursor.getString(2));
			medO.setModality(mCursor.getString(3));
			medO.setDateRange(mCursor.getString(4));
			medO.setNoOfPages(mCursor.getInt(5));
			medO.setCurrentPage(mCursor.getInt(6));
			medO.setMedicalObjectType(mCursor.getInt(7));
			medO.setFromDate(mCursor.getString(8));
			medO.setToDate(mCursor.getString(9));
			medO.setPersistenceKey(Long.parseLong(persistenceKey));
			// Index 11 holds RecordCount.
			medO.setRecordCount(mCursor.getInt(11));
			if(mCursor!=null) {
				mCursor.close();
			}
			return medO;
		} else {
			// Null tells the caller that no criteria are stored under the key.
			LogManager.getInstance().writeToLog("No row returned for StudySearchCriteriaMO for persistenceKey:" + persistenceKey);
			if(mCursor!=null) {
				mCursor.close();
			}
			return null;
		}
	}

	/**
	 * Function to delete LabTestGroupMedO record with specific persistenceKey
	 * 
	 * @param medOBject
	 *            - LabTestGroupMedO
	 * @throws Exception
	 */
	public void deleteLabTestGroupMedO(LabTestGroupMedO medOBject) throws Exception {
		// Removes every test group row under the key and logs the count.
		int deleteRows = database.delete(LabTestGroupMedO_TABLE, "persistenceKey=" + medOBject.getPersistenceKey(), null);
		LogManager.getInstance().writeToLog(
				"No of rows deleted from LabTestGroupMedO for persistenceKey:" + medOBject.getPersistenceKey() + " are:" + deleteRows);
	}

	/**
	 * Saves a lab test group by lookup, delete and insert; its parameter list is stored as one
	 * serialized blob.
	 */
	public boolean createOrUpdateLabTestGroupMedO(LabTestGroupMedO medOBject) throws Exception {

		LabTestGroupMedO dbObject = fetchLabTestGroupMedO(medOBject.getPersistenceKey() + "");
		if (dbObject != null) {
			// The delete runs only when the lookup found a group.
			int deleteRows = database.delete(LabTestGroupMedO_TABLE, "persistenceKey=" + medOBject.getPersistenceKey(), null);
			LogManager.getInstance().writeToLog(
					"No of rows deleted from LabTestGroupMedO for persistenceKey:" + medOBject.getPersistenceKey() + " are:" + deleteRows);
		}

		ContentValues initialValues = new ContentValues();
		// convert paramsList object to byte array
		if (medOBject.getParamsList() != null) {
			// The whole parameter list, with its elements, is serialized into a single blob, and
			// fetchLabTestGroupMedO casts it back to Vector.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(medOBject.getParamsList());
			initialValues.put("paramsList", baos.toByteArray());
		}

		initialValues.put("orderId", medOBject.getOrderId());
		initialValues.put("testId", medOBject.getTestId());
		initialValues.put("billId", medOBject.getBillId());
		initialValues.put("billNo", medOBject.getBillNo());
		initialValues.put("orderNo", medOBject.getOrderNo());
		initialValues.put("registrationNo", medOBject.getRegistrationNo());
		initialValues.put("testStatus", medOBject.getTestStatus());
		initialValues.put("accessionNo", medOBject.getAccessionNo());
		initialValues.put("hspLocationId", medOBject.getHspLocationId());
		initialValues.put("doctorId", medOBject.getDoctorId());
		initialValues.put("refDoctorId", medOBject.getRefDoctorId());
		initialValues.put("orderDateTime", medOBject.getOrderDateTime());
		initialValues.put("verifiedDateAndTime", medOBject.getVerifiedDateAndTime());
		initialValues.put("resultDateAndTime", medOBject.getResultDateAndTime());
		initialValues.put("utcTimeStamp", medOBject.getUtcTimeStamp());
		initialValues.put("reportDescription", medOBject.getReportDescription());
		initialValues.put("testName", medOBject.getTestName());
		initialValues.put("testStatusName", medOBject.getTestStatusName());
		initialValues.put("reportType", medOBject.getReportType());
		initialValues.put("medicalObjectType", medOBject.getMedicalObjectType());
		initialValues.put("dateTime", medOBject.getDateTime() + "");
		initialValues.put("patientId", medOBject.getPatientId());
		initialValues.put("patientFullName", medOBject.getPatientFullName());
		initialValues.put("patientSex", medOBject.getPatientSex());
		initialValues.put("patientAge", medOBject.getPatientAge());
		initialValues.put("patientType", medOBject.getPatientType());
		initialValues.put("vip", medOBject.isVip() ? 1 : 0);
		initialValues.put("timeStamp", medOBject.getTimeStamp());
		initialValues.put("persistenceKey", medOBject.getPersistenceKey());

		// Returns false only when insert reports -1.
		long insertedRows = database.insert(LabTestGroupMedO_TABLE, null, initialValues);
		if (insertedRows == -1) {
			LogManager.getInstance().writeToLog("Error inserting row for LabTestGroupMedO for persistenceKey:" + medOBject.getPersistenceKey());
			return false;
		}
		return true;
	}

	public LabTestGroupMedO fetchLabTestGroupMedO(String persistenceKey) throws Exception {
		// Distinct query by the concatenated key; the paramsList blob sits at index 0 and the
		// plain columns follow in this order.
		Cursor mCursor = database.query(
				true,
				LabTestGroupMedO_TABLE,
				new String[] { "paramsList", "orderId", "testId ", "billId",
						"billNo", "orderNo", "registrationNo", "testStatus",
						"accessionNo", "hspLocationId", "doctorId", "refDoctorId",
						"orderDateTime", "verifiedDateAndTime", "resultDateAndTime",
						"utcTimeStamp", "reportDescription", "testName",
						"testStatusName", "reportType", "medicalObjectType",
						"dateTime", "patientId", "patientFullName",
						"patientSex", "patientAge", "patientType",
						"vip", "timeStamp", "persistenceKey" }, "persistenceKey"
						+ " =" + persistenceKey, null, null, null, null, null);
		if (mCursor != null && mCursor.moveToFirst()) {
			LabTestGroupMedO lrMO = new LabTestGroupMedO();
			byte[] listData = mCursor.getBlob(0);
			if (listData != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(listData);
				ObjectInputStream ois = new ObjectInputStream(bais);
				// This read is not wrapped, so a blob that cannot be deserialized makes the whole
				// fetch throw, unlike the caught reads in fetchLabReportMedO.
				Vector<LabReportParamMedO> keyList = (Vector<LabReportParamMedO>) ois.readObject();
				lrMO.setParamsList(keyList);
			}

			lrMO.setOrderId(mCursor.getInt(1));
			lrMO.setTestId(mCursor.getInt(2));
			lrMO.setBillId(mCursor.getInt(3));
			lrMO.setBillNo(mCursor.getString(4));
			lrMO.setOrderNo(mCursor.getString(5));
			lrMO.setRegistrationNo(mCursor.getInt(6));
			lrMO.setTestStatus(mCursor.getInt(7));
			lrMO.setAccessionNo(mCursor.getString(8));
			lrMO.setHspLocationId(mCursor.getInt(9));
			lrMO.setDoctorId(mCursor.getInt(10));
			lrMO.setRefDoctorId(mCursor.getInt(11));
			lrMO.setOrderDateTime(mCursor.getString(12));
			lrMO.setVerifiedDateAndTime(mCursor.getString(13));
			lrMO.setResultDateAndTime(mCursor.getString(14));
			lrMO.setUtcTimeStamp(mCursor.getLong(15));
			lrMO.setReportDescription(mCursor.getString(16));
			lrMO.setTestName(mCursor.getString(17));
			lrMO.setTestStatusName(mCursor.getString(18));
			lrMO.setReportType(mCursor.getString(19));
			lrMO.setMedicalObjectType(mCursor.getInt(20));
			// dateTime is read only to be logged; it is not set on the object.
			String time = mCursor.getString(21);
			LogManager.getInstance().writeToLog("dateTime from DB : " + time);
			lrMO.setPatientId(mCursor.getString(22));
			lrMO.setPatientFullName(mCursor.getString(23));
			lrMO.setPatientSex(mCursor.getString(24));
			lrMO.setPatientAge(mCursor.getString(25));
			lrMO.setPatientType(mCursor.getString(26));
			lrMO.setVip(mCursor.getInt(27) == 1);
			lrMO.setTimeStamp(mCursor.getString(28));
			// The key comes from the argument; column 29 is selected but not read.
			lrMO.setPersistenceKey(Long.parseLong(persistenceKey));
			if(mCursor!=null) {
				mCursor.close();
			}
			return lrMO;
		} else {
			// Null lets createOrUpdateLabTestGroupMedO insert without deleting.
			LogManager.getInstance().writeToLog("No row returned for LabTestGroupMedO for persistenceKey:" + persistenceKey);
			if(mCursor!=null) {
				mCursor.close();
			}
			return null;
		}
	}

	/**
	 * Function to delete LabReportParamMedO record with specific persistenceKey
	 * 
	 * @param medOBject
	 *            - LabReportParamMedO
	 * @throws Exception
	 */
	public void deleteLabReportParamMedO(LabReportParamMedO medOBject) throws Exception {
		// Removes every parameter row under the key and logs the count.
		int deleteRows = database.delete(LabReportParamMedO_TABLE, "persistenceKey=" + medOBject.getPersistenceKey(), null);
		LogManager.getInstance().writeToLog(
				"No of rows deleted from LabReportParamMedO for persistenceKey:" + medOBject.getPersistenceKey() + " are:" + deleteRows);
	}

	/**
	 * Saves a single lab parameter by lookup, delete and insert; there are no blob columns.
	 */
	public boolean createOrUpdateLabReportParamMedO(LabReportParamMedO medOBject) throws Exception {

		LabReportParamMedO dbObject = fetchLabReportParamMedO(medOBject.getPersistenceKey() + "");
		if (dbObject != null) {
			// All rows under the key are removed before the insert.
			int deleteRows = database.delete(LabReportParamMedO_TABLE, "persistenceKey=" + medOBject.getPersistenceKey(), null);
			LogManager.getInstance().writeToLog(
					"No of rows deleted from LabReportParamMedO for persistenceKey:" + medOBject.getPersistenceKey() + " are:" + deleteRows);
		}

		ContentValues initialValues = new ContentValues();

		initialValues.put("orderId", medOBject.getOrderId());
		initialValues.put("testId", medOBject.getTestId());
		initialValues.put("parameter", medOBject.getParameter());
		initialValues.put("result", medOBject.getResult());
		initialValues.put("unit", medOBject.getUnit());
		initialValues.put("referenceRange", medOBject.getReferenceRange());
		// normal is stored as 1 or 0 and read back as true only for 1.
		initialValues.put("normal", medOBject.isNormal() ? 1 : 0);
		initialValues.put("medicalObjectType", medOBject.getMedicalObjectType());
		initialValues.put("dateTime", medOBject.getDateTime() + "");
		initialValues.put("patientId", medOBject.getPatientId());
		initialValues.put("patientFullName", medOBject.getPatientFullName());
		initialValues.put("patientSex", medOBject.getPatientSex());
		initialValues.put("patientAge", medOBject.getPatientAge());
		initialValues.put("patientType", medOBject.getPatientType());
		initialValues.put("vip", medOBject.isVip() ? 1 : 0);
		initialValues.put("timeStamp", medOBject.getTimeStamp());
		initialValues.put("persistenceKey", medOBject.getPersistenceKey());

		// Returns false only when insert reports -1.
		long insertedRows = database.insert(LabReportParamMedO_TABLE, null, initialValues);
		if (insertedRows == -1) {
			LogManager.getInstance().writeToLog("Error inserting row for LabReportParamMedO for persistenceKey:" + medOBject.getPersistenceKey());
			return false;
		}
		return true;
	}

	public LabReportParamMedO fetchLabReportParamMedO(String persistenceKey) throws Exception {
		// Distinct query by the concatenated key; indexes 0 to 15 are read below in this order and
		// index 16 is skipped.
		Cursor mCursor = database.query(
				true,
				LabReportParamMedO_TABLE,
				new String[] { "orderId", "testId", "parameter", "result",
						"unit", "referenceRange", "normal",
						"medicalObjectType", "dateTime", "patientId",
						"patientFullName", "patientSex", "patientAge",
						"patientType", "vip", "timeStamp",
						"persistenceKey" }, "persistenceKey =" + persistenceKey, null, null, null, null, null);
		if (mCursor != null && mCursor.moveToFirst()) {
			LabReportParamMedO lrMO = new LabReportParamMedO();
			lrMO.setOrderId(mCursor.getInt(0));
			lrMO.setTestId(mCursor.getInt(1));
			lrMO.setParameter(mCursor.getString(2));
			lrMO.setResult(mCursor.getString(3));
			lrMO.setUnit(mCursor.getString(4));
			lrMO.setReferenceRange(mCursor.getString(5));
			lrMO.setNormal(mCursor.getInt(6) == 1);
			lrMO.setMedicalObjectType(mCursor.getInt(7));
			// dateTime is read only to be logged, as in the other fetch methods.
			String time = mCursor.getString(8);
			LogManager.getInstance().writeToLog("dateTime from DB : " + time);
			lrMO.setPatientId(mCursor.getString(9));
			lrMO.setPatientFullName(mCursor.getString(10));
			lrMO.setPatientSex(mCursor.getString(11));
			lrMO.setPatientAge(mCursor.getString(12));
			lrMO.setPatientType(mCursor.getString(13));
			lrMO.setVip(mCursor.getInt(14) == 1);
			lrMO.setTimeStamp(mCursor.getString(15));
			// The persistence key is parsed from the argument string.
			lrMO.setPersistenceKey(Long.parseLong(persistenceKey));
			if(mCursor!=null) {
				mCursor.close();
			}
			return lrMO;
		} else {
			// Null tells the caller that no parameter is stored under the key.
			LogManager.getInstance().writeToLog("No row returned for LabReportParamMedO for persistenceKey:" + persistenceKey);
			if(mCursor!=null) {
				mCursor.close();
			}
			return null;
		}
	}
	
	/**
	 * Function to delete SearchResultsBean record with specific persistenceKey
	 * 
	 * @param medOBject
	 *            - SearchResultsBean
	 * @throws Exception
	 */
	public void deleteSearchResultsBean(SearchResultsBean medOBject) throws Exception {
		// Removes every search result row under the key and logs the count.
		int deleteRows = database.delete(SearchResultsBean_TABLE, "persistenceKey=" + medOBject.getPersistenceKey(), null);
		LogManager.getInstance().writeToLog(
				"No of rows deleted from SearchResultsBean for persistenceKey:" + medOBject.getPersistenceKey() + " are:" + deleteRows);
	}

	/**
	 * Saves a search result bean by lookup, delete and insert, with up to six serialized lists or
	 * objects and no plain columns besides the key.
	 */
	public boolean createOrUpdateSearchResultsBean(SearchResultsBean medOBject) throws Exception {

		SearchResultsBean dbObject = null;
		// Unlike the other createOrUpdate methods, an exception from the lookup is caught and
		// printed; dbObject then stays null, the delete is skipped and the insert goes ahead,
		// which can leave more than one row under the key.
		try {
			dbObject = fetchSearchResultsBean(medOBject.getPersistenceKey() + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only a bean the lookup actually returned leads to the delete.
		if (dbObject != null) {
			int deleteRows = database.delete(SearchResultsBean_TABLE, "persistenceKey=" + medOBject.getPersistenceKey(), null);
			LogManager.getInstance().writeToLog(
					"No of rows deleted from SearchResultsBean for persistenceKey:" + medOBject.getPersistenceKey() + " are:" + deleteRows);
		}

		ContentValues initialValues = new ContentValues();
		// convert studyList object to byte array
		if (medOBject.getStudyList() != null) {
			// Each list is serialized whole with its elements, so every element type has to be
			// serializable or writeObject throws and nothing is inserted.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(medOBject.getStudyList());
			initialValues.put("studyList", baos.toByteArray());
		}
		// convert labReportList object to byte array
		if (medOBject.getLabReportList() != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(medOBject.getLabReportList());
			initialValues.put("labReportList", baos.toByteArray());
		}
		// convert radReportList object to byte array
		if (medOBject.getRadReportList() != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(medOBject.getRadReportList());
			initialValues.put("radReportList", baos.toByteArray());
		}
		// convert reportList object to byte array
		if (medOBject.getReportList() != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(medOBject.getReportList());
			initialValues.put("reportList", baos.toByteArray());
		}
		// convert searchCriteria object to byte array
		if (medOBject.getSearchCriteria() != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(medOBject.getSearchCriteria());
			// The search criteria object is serialized here and cast back to StudySearchCriteriaMO
			// on read.
			initialValues.put("searchCriteria", baos.toByteArray());
		}
		// convert medicalObjectList object to byte array
		if (medOBject.getMedicalObjectList() != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(medOBject.getMedicalObjectList());
			initialValues.put("medicalObjectList", baos.toByteArray());
		}

		// The key is the only plain column written for this type.
		initialValues.put("persistenceKey", medOBject.getPersistenceKey());

		// Returns false only when insert reports -1.
		long insertedRows = database.insert(SearchResultsBean_TABLE, null, initialValues);
		if (insertedRows == -1) {
			LogManager.getInstance().writeToLog("Error inserting row for SearchResultsBean for persistenceKey:" + medOBject.getPersistenceKey());
			return false;
		}
		return true;
	}

	public SearchResultsBean fetchSearchResultsBean(String persistenceKey) throws Exception {
		// Distinct query by the concatenated key; the six blob columns are at indexes 0 to 5 and
		// the stored key at 6 is not read.
		Cursor mCursor = database.query(true, SearchResultsBean_TABLE, new String[] { "studyList",
				"labReportList", "radReportList",
				"reportList", "searchCriteria",
				"medicalObjectList", "persistenceKey" }, "persistenceKey ="
				+ persistenceKey, null, null, null, null, null);
		if (mCursor != null && mCursor.moveToFirst()) {
			SearchResultsBean lrMO = new SearchResultsBean();
			// reading studyList object
			byte[] studyListDBObject = mCursor.getBlob(0);
			if (studyListDBObject != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(studyListDBObject);
				ObjectInputStream ois = new ObjectInputStream(bais);
				ArrayList<ImageStudyMedO> keyList = null;
				// Each of the six blob reads is caught on its own: a failure prints the stack
				// trace and the setter receives null, so one bad blob clears only its own field.
				try {
					keyList = (ArrayList<ImageStudyMedO>) ois.readObject();
				} catch (Exception e) {
					e.printStackTrace();
				}
				lrMO.setStudyList(keyList);
			}
			// reading labReportList object
			byte[] labReportListDBObject = mCursor.getBlob(1);
			if (labReportListDBObject != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(labReportListDBObject);
				ObjectInputStream ois = new ObjectInputStream(bais);
				ArrayList<LabReportMedO> labReportList = null;
				try {
					labReportList = (ArrayList<LabReportMedO>) ois.readObject();
				} catch (Exception e) {
					e.printStackTrace();
				}
				lrMO.setLabReportList(labReportList);
			}
			// reading radReportList object
			byte[] radReportListDBObject = mCursor.getBlob(2);
			if (radReportListDBObject != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(radReportListDBObject);
				ObjectInputStream ois = new ObjectInputStream(bais);
				ArrayList<LabReportMedO> radReportList = null;
				try {
					radReportList = (ArrayList<LabReportMedO>) ois.readObject();
				} catch (Exception e) {
					e.printStackTrace();
				}
				lrMO.setRadReportList(radReportList);
			}
			
			// reading reportList object
			byte[] reportListDBObject = mCursor.getBlob(3);
			if (reportListDBObject != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(reportListDBObject);
				ObjectInputStream ois = new ObjectInputStream(bais);
				ArrayList<ReportMedO> reportList = null;
				try {
					reportList = (ArrayList<ReportMedO>) ois.readObject();
				} catch (Exception e) {
					e.printStackTrace();
				}
				lrMO.setReportList(reportList);
			}
			
			// reading searchCriteria object
			byte[] objData2 = mCursor.getBlob(4);
			if (objData2 != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(objData2);
				ObjectInputStream ois = new ObjectInputStream(bais);
				StudySearchCriteriaMO obj = null;
				// A blob that is not a serialized StudySearchCriteriaMO fails the cast, which is
				// caught here, leaving the criteria null.
				try {
					obj = (StudySearchCriteriaMO) ois.readObject();
				} catch (Exception e) {
					e.printStackTrace();
				}
				lrMO.setSearchCriteria(obj);
			}

			// reading medicalObjectList object
			byte[] listData = mCursor.getBlob(5);
			if (listData != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(listData);
				ObjectInputStream ois = new ObjectInputStream(bais);
				ArrayList<MedicalObject> keyList = null;
				try {
					keyList = (ArrayList<MedicalObject>) ois.readObject();
				} catch (Exception e) {
					e.printStackTrace();
				}
				lrMO.setMedicalObjectList(keyList);
			}
			// The key is parsed from the argument; a non-numeric argument makes parseLong throw,
			// which is not caught.
			lrMO.setPersistenceKey(Long.parseLong(persistenceKey));
			if(mCursor!=null) {
				mCursor.close();
			}
			return lrMO;
		} else {
			// Null signals no stored bean under the key.
			LogManager.getInstance().writeToLog("No row returned for SearchResultsBean for persistenceKey:" + persistenceKey);
			if(mCursor!=null) {
				mCursor.close();
			}
			return null;
		}
	}

}
