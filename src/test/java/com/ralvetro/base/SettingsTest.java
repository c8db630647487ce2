/*
 * Drives the settings screens against StandInServer after a real sign-in and checks each change by
 * its effect: Home's connection status turning FAIL or SUCCESS, the stored SettingMO values, an
 * alert, or requests the server recorded. Most tests first make the app fail against a closed
 * port, so that a later SUCCESS can only come from the value the screen saved. Pausing and
 * resuming Home is what makes it check the connection again, so each change must be saved before
 * that step. Every test leaves its clean-up to Stage.reset in tearDown.
 */
package com.ralvetro.base;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.widget.EditText;

import com.ralvetro.base.platform.SettingManager;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Runs after every test, passing or failing, so the server, database and singletons of one
	 * test cannot carry into the next.
	 */
	@After
	public void tearDown() throws Exception {
		Stage.reset();
	}

	@Test
	public void preferencesFromHomeSaveTheServerPortThatTheNextCallUses() throws Exception {
		StandInServer server = Stage.server();
		ActivityController<Home> home = Stage.signIn("drjones", "secret1");
		pointAwayAndSeeItFail(home, server);
		// Opens Preferences the way a user does, from Home's menu; nextActivity then waits for the
		// intent this tap started and builds the screen from it.
		home.get().onOptionsItemSelected(HomeTest.menu(home.get()).findItem(R.id.miSettings));
		Preferences preferences = Robolectric
				.buildActivity(Preferences.class, Stage.nextActivity(home.get(), Preferences.class)).setup().get();

		// Only the listener sees the new port; the wait below holds once the value has reached
		// SettingManager, and only then is Home resumed, or it could still check the closed port.
		change(preferences, "ralveTroServerPort", String.valueOf(server.httpPort()));
		Stage.waitFor(() -> SettingManager.getInstance().getSettings().getServerPort().equals(String.valueOf(server.httpPort())));
		home.pause().resume();
		Stage.waitFor(() -> "SUCCESS".equals(HomeTest.text(home.get(), R.id.tvConnectionStatusResult)));
	}

	@Test
	public void preferencesRefuseANumberThatIsNone() throws Exception {
		Stage.server();
		Stage.signIn("drjones", "secret1");
		// Built without an intent, as no Home screen is opened in this test.
		Preferences preferences = Robolectric.buildActivity(Preferences.class).setup().get();

		// "two" is not a number, so the listener must refuse it with its alert and leave the
		// interval as it was; the assertion expects that stored value, 2.
		change(preferences, "autoRefreshTime", "two");
		Stage.alert("Invalid Input Error!");
		assertEquals(2, SettingManager.getInstance().getSettings().getTimeIntervalPushListener());
	}

	@Test
	public void settingsScreenSavesTheServerThatTheNextCallUses() throws Exception {
		StandInServer server = Stage.server();
		ActivityController<Home> home = Stage.signIn("drjones", "secret1");
		pointAwayAndSeeItFail(home, server);
		ActivityController<Settings> screen = Robolectric.buildActivity(Settings.class).setup();
		Settings settings = screen.get();

		// The edit button is tapped before the port is typed and save after, in the order a user
		// follows on this screen.
		settings.findViewById(R.id.editButton).performClick();
		((EditText) settings.findViewById(R.id.etServerPort)).setText(String.valueOf(server.httpPort()));
		settings.findViewById(R.id.saveButton).performClick();
		home.pause().resume();
		Stage.waitFor(() -> "SUCCESS".equals(HomeTest.text(home.get(), R.id.tvConnectionStatusResult)));
		// Also checks that this screen, reopened once the stored user is gone, sends the user to
		// Login.
		Stage.openSignedOut(screen);
	}

	@Test
	public void preferencesBackFromTheBackgroundUploadTheDeviceToken() throws Exception {
		StandInServer server = Stage.server();
		Stage.signIn("drjones", "secret1");
		// Signing in uploads the device token at least once; the count is taken only after that,
		// so the later wait needs an upload caused by the resume alone.
		Stage.waitFor(() -> server.recorded("uploadDeviceToken").size() > 0);
		int uploads = server.recorded("uploadDeviceToken").size();
		ActivityController<Preferences> preferences = Robolectric.buildActivity(Preferences.class).setup();

		preferences.pause().resume();
		Stage.waitFor(() -> server.recorded("uploadDeviceToken").size() > uploads);
		Stage.openSignedOut(preferences);
	}

	@Test
	public void useHttpsAgainstThePlainServerFailsWithTheAppsOwnErrorsUntilUnticked() throws Exception {
		Stage.server();
		ActivityController<Home> home = Stage.signIn("drjones", "secret1");
		// Waits for a first SUCCESS so that the FAIL after ticking can only come from the HTTPS
		// setting.
		Stage.waitFor(() -> "SUCCESS".equals(HomeTest.text(home.get(), R.id.tvConnectionStatusResult)));
		Preferences preferences = Robolectric.buildActivity(Preferences.class).setup().get();

		tick(preferences, "useHTTPS", true);
		Stage.waitFor(() -> SettingManager.getInstance().getSettings().isUseHTTPS());
		home.pause().resume();
		Stage.waitFor(() -> "FAIL".equals(HomeTest.text(home.get(), R.id.tvConnectionStatusResult)));
		// A search made while HTTPS is on must also fail; its alert is awaited last, after HTTPS
		// is off again.
		Search search = Robolectric.buildActivity(Search.class).setup().get();
		SearchTest.type(search, R.id.patientName, "BROWN");
		search.findViewById(R.id.phySearchButton).performClick();
		tick(preferences, "useHTTPS", false);
		Stage.waitFor(() -> !SettingManager.getInstance().getSettings().isUseHTTPS());
		home.pause().resume();
		Stage.waitFor(() -> "SUCCESS".equals(HomeTest.text(home.get(), R.id.tvConnectionStatusResult)));
		// Allows 90 s rather than the usual 60 for the alert from that search.
		Stage.alert("No Response!", 90000);
	}

	/** Points the app at a closed port, as another setting would, and sees Home's check fail. */
	private static void pointAwayAndSeeItFail(ActivityController<Home> home, StandInServer server) throws Exception {
		// Waits for the first check to finish, so that the FAIL awaited below comes from the
		// closed port and not from the start-up check.
		Stage.waitFor(() -> "SUCCESS".equals(HomeTest.text(home.get(), R.id.tvConnectionStatusResult)));
		// Keeps the server's SSP port and changes only the HTTP port.
		Stage.pointAt(Stage.closedPort(), server.sspPort());
		home.pause().resume();
		Stage.waitFor(() -> "FAIL".equals(HomeTest.text(home.get(), R.id.tvConnectionStatusResult)));
	}

	/** Ticks or unticks a check box as a tap does: its listener hears of it before it is stored. */
	private static void tick(Preferences preferences, String key, boolean checked) {
		CheckBoxPreference preference = (CheckBoxPreference) preferences.findPreference(key);
		// The listener's boolean answer is not checked and nothing here stores the value, so a
		// test sees a change only once the listener itself has saved it to SettingManager.
		preference.getOnPreferenceChangeListener().onPreferenceChange(preference, checked);
	}

	/** Enters a value as the preference's dialog does: its listener hears of it before it is stored. */
	private static void change(Preferences preferences, String key, String value) {
		EditTextPreference preference = (EditTextPreference) preferences.findPreference(key);
		preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
	}

}
