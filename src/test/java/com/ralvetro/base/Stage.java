package com.ralvetro.base;

import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import android.os.Looper;

import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.SettingManager;

/**
 * Test helpers: points the app's settings at a server as a user does in Preferences, and waits
 * for the app's worker threads while running the main looper.
 */
public class Stage {

	/** Saves the server settings (host 127.0.0.1, plain HTTP) as the Preferences screen does. */
	public static void pointAt(int httpPort, int sspPort) throws Exception {
		SettingManager manager = SettingManager.getInstance();
		SettingMO settings = manager.getSettings();
		settings.setServerIP("127.0.0.1");
		settings.setServerPort(String.valueOf(httpPort));
		settings.setSSPPort(String.valueOf(sspPort));
		settings.setUseHTTPS(false);
		manager.saveSettings(settings);
	}

	/** A local port where nothing listens. */
	public static int closedPort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/** Runs the main looper until the condition holds, or fails after 20 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

	/** Closes the shared database, so the next test opens its own. */
	public static void reset() {
		DBAdapter.getInstance(MyApplication.getAppContext()).close();
	}

}
