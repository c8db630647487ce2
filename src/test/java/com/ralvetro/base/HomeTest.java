/*
 * Robolectric tests of Home after Stage.signIn. They cover its title, user and counter fields, the
 * menu items each account sees, connection status, logout, log sending and automatic logout. The
 * StandInServer from Stage.server records each request by name, and the tests count and read those
 * records. Stopping the server makes later requests fail.
 */
package com.ralvetro.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.platform.LogManager;
import com.ralvetro.base.platform.SettingManager;
import com.ralvetro.base.service.LogoutService;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@After
	public void tearDown() throws Exception {
		Stage.reset();
	}

	/**
	 * This account sees Search and Help but not My Studies, and My Box opens MyBoxListView.
	 */
	@Test
	public void homeShowsTheUserAndThePhysiciansMenu() throws Exception {
		Stage.server();
		Home home = Stage.signIn("drjones", "secret1").get();

		assertEquals("Home", home.getTitle().toString());
		assertEquals("Dr. Jane Jones", text(home, R.id.tvLoggedInUser));
		assertEquals("0", text(home, R.id.tvStudiesInMyBox));
		RoboMenu menu = menu(home);
		assertTrue(menu.findItem(R.id.miSearch).isVisible());
		assertFalse(menu.findItem(R.id.miStudies).isVisible());
		assertTrue(menu.findItem(R.id.miHelp).isVisible());
		home.onOptionsItemSelected(menu.findItem(R.id.miMyBox));
		Stage.nextActivity(home, MyBoxListView.class);
	}

	/**
	 * With an empty helpDesk object on the server, the Help item is hidden. This account gets My
	 * Studies in place of Search.
	 */
	@Test
	public void patientsMenuOffersMyStudiesInsteadOfSearchAndNoHelpWithoutHelpDesks() throws Exception {
		Stage.server().data.put("helpDesk", new JSONObject());
		RoboMenu menu = menu(Stage.signIn("pat001", "secret3").get());

		assertFalse(menu.findItem(R.id.miSearch).isVisible());
		assertTrue(menu.findItem(R.id.miStudies).isVisible());
		assertFalse(menu.findItem(R.id.miHelp).isVisible());
	}

	/**
	 * The status is filled asynchronously, so the test uses waitFor. After the server stops, a
	 * touch on the status text checks again and shows FAIL.
	 */
	@Test
	public void connectionStatusFollowsTheServerAndIsCheckedAgainOnTap() throws Exception {
		StandInServer server = Stage.server();
		Home home = Stage.signIn("drjones", "secret1").get();
		Stage.waitFor(() -> "SUCCESS".equals(text(home, R.id.tvConnectionStatusResult)));

		server.stop();
		TextView status = (TextView) home.findViewById(R.id.tvConnectionStatusResult);
		status.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, 1, 1, 0));
		Stage.waitFor(() -> "FAIL".equals(text(home, R.id.tvConnectionStatusResult)));
	}

	/**
	 * Logout must reach the server once and remove the saved user from the UserDetailsFile
	 * preferences before Login opens.
	 */
	@Test
	public void logoutTellsTheServerAndReturnsToLogin() throws Exception {
		StandInServer server = Stage.server();
		Home home = Stage.signIn("drjones", "secret1").get();

		home.findViewById(R.id.logoutButton).performClick();
		Stage.nextActivity(home, Login.class);
		assertEquals(1, server.recorded("logout").size());
		assertFalse(home.getSharedPreferences("UserDetailsFile", 0).contains("RalveTroUser"));
	}

	/**
	 * The password is changed on the server after sign-in, so the next request from the menu is
	 * refused. Confirming the alert logs out once and returns to Login.
	 */
	@Test
	public void credentialsNoLongerAcceptedForceTheUserOut() throws Exception {
		StandInServer server = Stage.server();
		Home home = Stage.signIn("pat001", "secret3").get();
		server.user("pat001", "secret3").put("password", "changedElsewhere");

		home.onOptionsItemSelected(menu(home).findItem(R.id.miStudies));
		Stage.tap(Stage.alert("Invalid User. Please login again."), AlertDialog.BUTTON_POSITIVE);
		Stage.nextActivity(home, Login.class);
		assertEquals(1, server.recorded("logout").size());
	}

	/**
	 * The uploaded log must be a non-empty prefix of the log now on the device, since the device
	 * log can grow after the upload. The action is recorded separately, as logSendLogsAction.
	 */
	@Test
	public void sendLogsUploadsTheLogOverSsp() throws Exception {
		StandInServer server = Stage.server();
		Home home = Stage.signIn("drjones", "secret1").get();

		home.findViewById(R.id.sendLogButton).performClick();
		Stage.alert("Success!");
		Stage.waitFor(() -> server.recorded("sendLog").size() == 1);
		assertEquals("drjones", server.recorded("sendLog").get(0).getString("username"));
		String log = server.recorded("sendLog").get(0).getString("log");
		assertTrue(log.length() > 0 && LogManager.getInstance().readLog().startsWith(log));
		Stage.waitFor(() -> server.recorded("logSendLogsAction").size() == 1);
	}

	@Test
	public void sendLogsWithTheServerDownIsAConnectionError() throws Exception {
		StandInServer server = Stage.server();
		Home home = Stage.signIn("drjones", "secret1").get();
		server.stop();

		home.findViewById(R.id.sendLogButton).performClick();
		Stage.alert("Connection Error!");
	}

	/**
	 * An interval of 0 is saved before sign-in, and Home is paused so no screen is visible. The
	 * service is created by hand because Robolectric only records started services. The test waits
	 * up to 120000 ms for the salutation "NO", and resuming Home then sends it to Login.
	 */
	@Test
	public void autoLogoutSignsOutAfterTheIntervalWhileNoScreenIsVisible() throws Exception {
		StandInServer server = Stage.server();
		SettingMO settings = SettingManager.getInstance().getSettings();
		settings.setAutoLogoutTimeInterval(0);
		SettingManager.getInstance().saveSettings(settings);
		ActivityController<Home> home = Stage.signIn("drjones", "secret1");
		Intent service = shadowOf(home.get().getApplication()).getNextStartedService();
		// Each getNextStartedService call removes one intent, in start order, so other services
		// are skipped until LogoutService is found.
		while (!service.getComponent().getClassName().equals(LogoutService.class.getName())) {
			service = shadowOf(home.get().getApplication()).getNextStartedService();
		}

		home.pause();
		Robolectric.buildService(LogoutService.class, service).create();
		Stage.waitFor(() -> "NO".equals(SettingManager.getInstance().getUserMO().getSalutation()), 120000);
		assertEquals(1, server.recorded("logout").size());
		home.resume();
		Stage.nextActivity(home.get(), Login.class);
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Calls onCreateOptionsMenu and then onPrepareOptionsMenu, so item visibility matches what the
	 * screen sets just before the menu shows.
	 */
	static RoboMenu menu(android.app.Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

}
