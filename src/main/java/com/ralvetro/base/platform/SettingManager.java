/*
 * Loads and saves app settings, the stored user record and the configuration through DBAdapter.
 * getSettings and getConfigurationMO fall back to built-in defaults when nothing is stored under
 * their fixed keys; default settings are also written to the database, but default configuration
 * is not. The user record is found by a key derived from a value kept in shared preferences.
 * saveSettings uses the adapter field set by an earlier call such as getSettings, so one of those
 * calls must run first.
 */
package com.ralvetro.base.platform;

import android.app.Activity;

import com.ralvetro.base.MyApplication;
import com.ralvetro.base.mo.ConfigurationMO;
import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.persistence.DBAdapter;

import java.util.LinkedHashMap;

public class SettingManager {

	private static SettingManager manager = null;
	private DBAdapter dbAdapter;
	/**
	 * Static, so the last loaded or defaulted settings are shared across the process; getSettings
	 * replaces this value on every call.
	 */
	private static SettingMO settingMO;
	private long key = SettingMO.SETTING_KEY;
	private long configKey = ConfigurationMO.CONFIGURATION_KEY;

	protected SettingManager() {

	}

	public static SettingManager getInstance() {

		if (manager == null)
			manager = new SettingManager();

		return manager;
	}

	public SettingMO getSettings() throws Exception {

		dbAdapter = DBAdapter.getInstance(MyApplication.getAppContext());

		settingMO = dbAdapter.fetchSettingMO(key + "");

		if (settingMO == null)
			settingMO = getDefaultSettingMO();

		return settingMO;
	}

	/**
	 * The user key is the String hashCode of "RalveTroUser-" plus the stored phone, written as a
	 * decimal string. That string may start with "-". This method never returns null: a missing
	 * record or a failed fetch throws.
	 */
	public UserMO getUserMO() throws Exception {

		UserMO savedUserMO = null;
		dbAdapter = DBAdapter.getInstance(MyApplication.getAppContext());

		String storedUserName = MyApplication
				.getAppContext()
				.getSharedPreferences("UserDetailsFile", Activity.MODE_PRIVATE)
				.getString("RalveTroUser", "");

		if (storedUserName != null) {
			String userPK = "RalveTroUser" + "-" + storedUserName;
			userPK = userPK.hashCode() + "";
			try {
				savedUserMO = dbAdapter.fetchUserMO(userPK);
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception("UserMO is null");
			}
		} else
			throw new Exception("UserMO is null");

		if (savedUserMO == null) {
			throw new Exception("UserMO is null");
		}

		return savedUserMO;
	}

	public void updateConfigurationMO(ConfigurationMO configMO) throws Exception {
		dbAdapter = DBAdapter.getInstance(MyApplication.getAppContext());
		dbAdapter.createOrUpdateConfigurationMO(configMO);
	}

	public void updateUserMO(UserMO newUserMO) throws Exception {

		dbAdapter = DBAdapter.getInstance(MyApplication.getAppContext());

		String storedUserName = MyApplication
				.getAppContext()
				.getSharedPreferences("UserDetailsFile", Activity.MODE_PRIVATE)
				.getString("RalveTroUser", "");

		if (storedUserName != null) {
			String userPK = "RalveTroUser" + "-" + storedUserName;
			userPK = userPK.hashCode() + "";
		} else
			throw new Exception("UserMO is null");

		// Saves newUserMO as given, without setting a key on it.
		dbAdapter.createOrUpdateUserMO(newUserMO);
	}

	public void saveSettings(SettingMO setMO) throws Exception {

		// Forcing the fixed settings key makes every save target the single record that
		// getSettings reads.
		setMO.setPersistenceKey(key);
		dbAdapter.createOrUpdateSettingMO(setMO);
	}

	public ConfigurationMO getConfigurationMO() {
		ConfigurationMO configMO = null;
		try {
			dbAdapter = DBAdapter.getInstance(MyApplication.getAppContext());
			// Any exception here is logged and null is returned, so callers must handle a null
			// result.
			configMO = dbAdapter.fetchConfigurationMO(configKey + "");

			if (configMO == null) {
				configMO = getDefaultConfigurationMO();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return configMO;
	}

	private ConfigurationMO getDefaultConfigurationMO() {
		ConfigurationMO configMO = null;
		try {

			configMO = new ConfigurationMO();

			LinkedHashMap<String, String> helpDeskMap = new LinkedHashMap<String, String>();
			helpDeskMap.put("Marketing", "777777777");
			
			configMO.setHelpDeskHashmap(helpDeskMap);
			
			// This default is returned but not saved, so each later call builds it again until
			// some code stores a configuration.
			configMO.setPersistenceKey(configKey);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return configMO;
	}

	private SettingMO getDefaultSettingMO() {

		SettingMO setMo = null;
		try {

			setMo = new SettingMO();

			setMo.setServerIP("server.example");
			setMo.setServerPort("443");
			setMo.setUseHTTPS(true);
			setMo.setSSPPort("8280");
			setMo.setAutoLogout(true);
			setMo.setPushEnabled(true);
			setMo.setAutoDelete(false);
			// AutoDeleteService compares this value against elapsed seconds using value*60*60, so
			// it acts as hours: 24 keeps conversations for 86,400 seconds.
			setMo.setMaxDaysStudiesStored(24);
			setMo.setTimeIntervalPushListener(2);
			// LogoutService reads this value as whole minutes since the user's last
			// authentication.
			setMo.setAutoLogoutTimeInterval(5);
			setMo.setShowStatusBarNotifications(false);

			setMo.setMaxMemoryUsage(200);
			setMo.setImagePacketDownload(true);
			setMo.setImagePacketSize(10);
			setMo.setPushParallelTransfer(false);

			// Relies on dbAdapter having been set by getSettings, the only caller. If this write
			// throws, the default object is still returned to the caller but is not stored.
			dbAdapter.createOrUpdateSettingMO(setMo);

			settingMO = setMo;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return setMo;
	}
}
