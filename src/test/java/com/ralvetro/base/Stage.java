/*
 * Shares one StandInServer, held in server, between server() and reset(), and runs every wait on
 * the test thread: until idles Robolectric's main looper, tests the condition and sleeps 20 ms, so
 * results that the app's worker threads post to the main thread get run. signIn builds on tapLogin
 * and nextActivity, and alert and openSignedOut build on the same waits. Tests call server()
 * first, as it also saves the settings pointing at it, and reset() after, which clears what the
 * app keeps in static fields.
 */
package com.ralvetro.base;

import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.JSONManager;
import com.ralvetro.base.platform.LogManager;
import com.ralvetro.base.platform.PushManager;
import com.ralvetro.base.platform.SearchManager;
import com.ralvetro.base.platform.SettingManager;

import standin.StandInServer;

/**
 * Test helpers: starts the stand-in server and points the app's settings at it as a user does in
 * Preferences, signs in through the real Login screen, and waits for the app's worker threads
 * while running the main looper.
 */
public class Stage {

	/**
	 * Set by server(), stopped and cleared by reset(); null when no server is running.
	 */
	static StandInServer	server;

	/** Starts the stand-in server on free ports and points the app at it. */
	public static StandInServer server() throws Exception {
		server = StandInServer.start(0, 0);
		pointAt(server.httpPort(), server.sspPort());
		return server;
	}

	/** Saves the server settings (host 127.0.0.1, plain HTTP) as the Preferences screen does. */
	public static void pointAt(int httpPort, int sspPort) throws Exception {
		SettingManager manager = SettingManager.getInstance();
		SettingMO settings = manager.getSettings();
		settings.setServerIP("127.0.0.1");
		settings.setServerPort(String.valueOf(httpPort));
		settings.setSSPPort(String.valueOf(sspPort));
		// Always turns HTTPS off as well, so a test that ticked it leaves no trace after pointAt.
		settings.setUseHTTPS(false);
		// Saved through SettingManager so that the app's next call reads these values.
		manager.saveSettings(settings);
	}

	/** A local port where nothing listens. */
	public static int closedPort() throws Exception {
		// Port 0 lets the system pick a free port; once the socket is closed nothing listens
		// there.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/** Starts Login from the launcher, types the credentials and taps its login button. */
	public static Login tapLogin(String username, String password) throws Exception {
		// The MAIN/LAUNCHER intent is the one the launcher sends, so Login starts as on a cold
		// launch.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(MyApplication.getAppContext(), Login.class.getName());
		Login login = Robolectric.buildActivity(Login.class, launch).setup().get();
		((EditText) login.findViewById(R.id.etUsername)).setText(username);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.loginButton).performClick();
		return login;
	}

	/** Signs in through Login and opens the Home screen that it starts. */
	public static ActivityController<Home> signIn(String username, String password) throws Exception {
		Login login = tapLogin(username, password);
		// Waits until Login has started Home, which needs the sign-in to succeed, then builds Home
		// with that very intent.
		return Robolectric.buildActivity(Home.class, nextActivity(login, Home.class)).setup();
	}

	/**
	 * Opens the screen again, with the intent that opened it, once the stored user is gone, as after
	 * a sign-out elsewhere: it opens Login, and pauses without failing. Returns the new screen.
	 */
	public static Activity openSignedOut(ActivityController<? extends Activity> opened) throws Exception {
		// Mode 0 is MODE_PRIVATE; commit writes synchronously, so the key is gone before the
		// screen is rebuilt.
		MyApplication.getAppContext().getSharedPreferences("UserDetailsFile", 0).edit().remove("RalveTroUser").commit();
		ActivityController<? extends Activity> again = Robolectric.buildActivity(opened.get().getClass(), opened.getIntent()).setup();
		// Fails after 60 s unless the rebuilt screen starts Login.
		nextActivity(again.get(), Login.class);
		again.pause();
		return again.get();
	}

	/** Waits for the activity to start one of that class, and returns its intent. */
	public static Intent nextActivity(Activity from, final Class<?> started) throws Exception {
		// A one-element array, as the lambda cannot assign a local variable.
		final Intent[] next = new Intent[1];
		waitFor(() -> {
			Intent intent = shadowOf(from).getNextStartedActivity();
			// getNextStartedActivity takes intents off the queue, so intents for other classes are
			// dropped on the way and a later call cannot find them.
			while (intent != null && !intent.getComponent().getClassName().equals(started.getName())) {
				intent = shadowOf(from).getNextStartedActivity();
			}
			next[0] = intent;
			return intent != null;
		});
		return next[0];
	}

	/** Waits for an alert dialog with that title to show, and returns it. */
	public static AlertDialog alert(final String title) throws Exception {
		return alert(title, 60000);
	}

	/** Waits that many milliseconds for an alert dialog with that title to show, and returns it. */
	public static AlertDialog alert(final String title, long millis) throws Exception {
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns a null title into text instead of throwing, so the check goes
			// on waiting.
			return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
		}, millis);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the dialog's button and runs what the tap posts. */
	public static void tap(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs, on the test thread, whatever the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the condition holds; one that throws, say while a row is being rewritten, does not yet. */
	private static boolean holds(Callable<Boolean> condition) {
		try {
			return condition.call();
		} catch (Exception e) {
			return false;
		}
	}

	/** Runs the main looper until the condition holds, or fails after 60 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor(condition, 60000);
	}

	/** Runs the main looper until the condition holds, or fails after that many milliseconds. */
	public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
		if (!until(condition, millis)) {
			throw new AssertionError("condition not met in time");
		}
	}

	/** Runs the main looper until the condition holds or that many milliseconds pass; says which. */
	private static boolean until(Callable<Boolean> condition, long millis) throws Exception {
		// Example: millis 60000 with 20 ms naps allows at most about 3000 rounds, fewer as each
		// idle takes time too.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Idling first runs what worker threads have posted, so the condition sees their
			// results.
			shadowOf(Looper.getMainLooper()).idle();
			if (holds(condition)) {
				return true;
			}
			// The time is tested after the condition, so even a deadline already past gives the
			// condition one try.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// Sleeping lets worker threads move on between rounds instead of spinning.
			Thread.sleep(20);
		}
	}

	/** Sends a request (a POST when body is not null) and returns the answer's text. */
	public static String fetch(String url, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			// Turning output on makes HttpURLConnection send a POST; without a body it stays a
			// GET.
			connection.setDoOutput(true);
			connection.getOutputStream().write(body.getBytes("UTF-8"));
		}
		// getInputStream sends the request and throws an IOException when the answer has an error
		// status.
		InputStream in = connection.getInputStream();
		String text = new String(StandInServer.readAll(in), "UTF-8");
		in.close();
		return text;
	}

	/**
	 * Whether one of the app's worker threads is still at work rather than asleep between rounds;
	 * one left running past reset would reopen the database with no context.
	 */
	private static boolean appAtWork() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = thread.getValue();
			// Skips the test thread itself, threads with no stack, and any whose top frame is a
			// sleep, which counts as resting between rounds; a thread blocked elsewhere, say in
			// I/O, still counts as at work.
			if (thread.getKey() == Thread.currentThread() || stack.length == 0 || stack[0].getMethodName().equals("sleep")) {
				continue;
			}
			for (StackTraceElement frame : stack) {
				// Any frame of the app's package anywhere on the stack counts, not just the top
				// one.
				if (frame.getClassName().startsWith("com.ralvetro.base.")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Waits up to 30 s for the app's worker threads, stops the stand-in server, closes the shared
	 * database and clears the app's singletons, as a new process would, so that the next test starts
	 * anew.
	 */
	public static void reset() throws Exception {
		// The result is ignored, so after 30 s reset goes on even with a worker still busy; the
		// wait must come before closing the database.
		until(() -> !appAtWork(), 30000);
		if (server != null) {
			server.stop();
			server = null;
		}
		// Closes the database kept by DBAdapter, so the next test opens it afresh.
		DBAdapter.getInstance(MyApplication.getAppContext()).close();
		for (Class<?> holder : new Class<?>[] { JSONManager.class, PushManager.class, SearchManager.class, SettingManager.class,
				LogManager.class, MyApplication.class, Search.class }) {
			for (Field field : holder.getDeclaredFields()) {
				// Only static fields that can be reassigned are cleared; constants stay as they
				// are.
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					// Booleans go to false, longs to 0 and all else to null, so the listed classes
					// must hold no static fields of other primitive types, as Field.set cannot
					// store null in them.
					field.set(null, field.getType() == boolean.class ? (Object) false : field.getType() == long.class ? (Object) 0L : null);
				}
			}
		}
	}

}
