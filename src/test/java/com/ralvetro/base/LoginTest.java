/*
 * Drives the Login activity under Robolectric and checks what the user sees and which screen,
 * service or server call follows. The server is either the StandInServer from Stage.server() or,
 * where a test needs it unreachable, two closed ports. Each test sets up the server or stored
 * state, builds the activity, walks its dialogs with Stage.tap and reads the next started intent
 * with Stage.nextActivity. Stage keeps state between tests, so the Stage.reset in tearDown is what
 * keeps them independent.
 */
package com.ralvetro.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Permission;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralvetro.base.constants.ConnectionConstants;
import com.ralvetro.base.exception.ExceptionHandler;
import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.persistence.DBManager;

import com.ralvetro.base.platform.SettingManager;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@After
	public void tearDown() throws Exception {
		// Runs after every test, pass or fail, so server pointers, settings and stored rows from
		// one test cannot carry into the next.
		Stage.reset();
	}

	@Test
	public void startShowsLoginFormWithFailingConnectionStatus() throws Exception {
		// Both addresses point at closed ports, so every connection attempt fails, and that
		// failure is what sets the status label to FAIL.
		Stage.pointAt(Stage.closedPort(), Stage.closedPort());
		final Login login = Robolectric.buildActivity(Login.class).setup().get();

		assertEquals("Login", login.getTitle().toString());
		assertEquals(View.VISIBLE, login.findViewById(R.id.etUsername).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginButton).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.forgotPwdButton).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.tvAIMSAlertLabelId).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.tvCopyrightText).getVisibility());
		final TextView status = (TextView) login.findViewById(R.id.tvConnectionStatusResult);
		// The connection check finishes in the background, so the label is polled instead of read
		// once right after setup.
		Stage.waitFor(() -> "FAIL".equals(status.getText().toString()));
	}

	@Test
	public void crashFlagShowsRecoveredAlertWhoseOkClearsIt() throws Exception {
		Stage.pointAt(Stage.closedPort(), Stage.closedPort());
		// The flag is written before the activity is built because Login reads it during setup.
		MyApplication.getAppContext().getSharedPreferences("AppCrashFlags", Context.MODE_PRIVATE).edit()
				.putString("didAppCrash", "YES").commit();
		Robolectric.buildActivity(Login.class).setup();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Unexpected Error!", shadowOf(alert).getTitle().toString());
		// Pressing OK is what writes NO back under the same preferences file and key that the
		// assertion below reads.
		Stage.tap(alert, AlertDialog.BUTTON_POSITIVE);
		assertEquals("NO", MyApplication.getAppContext().getSharedPreferences("AppCrashFlags", Context.MODE_PRIVATE)
				.getString("didAppCrash", null));
	}

	@Test
	public void signInOpensHomeAndRegistersTheDevice() throws Exception {
		StandInServer server = Stage.server();
		Login login = Stage.tapLogin("drjones", "secret1");

		Intent home = Stage.nextActivity(login, Home.class);
		assertTrue(home.getBooleanExtra("IsPhysician", false));
		// SettingManager holds the signed-in user after a successful login; MyBoxTest sets this
		// salutation to NO to mark the user as signed out.
		assertEquals("YES", SettingManager.getInstance().getUserMO().getSalutation());
		// Registration is started as a service on the application, so it is read from the
		// application's shadow, not the activity's.
		Intent registration = shadowOf(login.getApplication()).getNextStartedService();
		assertEquals("com.ralvetro.drc.GCMIntentService", registration.getComponent().getClassName());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		Stage.server();
		Login login = Stage.tapLogin("drjones", "wrong");

		AlertDialog alert = Stage.alert("Authentication Failure!");
		assertEquals("Incorrect Username/Password. Please try again.", shadowOf(alert).getMessage().toString());
		// A refused login must not start any activity.
		assertEquals(null, shadowOf(login).getNextStartedActivity());

		// No account signs in without the server.
		Stage.tap(alert, AlertDialog.BUTTON_POSITIVE);
		// The first alert is dismissed before the second attempt so that the next Authentication
		// Failure alert comes from this attempt.
		Login poc = Stage.tapLogin("pocuser", "POC_PASSWORD");
		Stage.alert("Authentication Failure!");
		assertEquals(null, shadowOf(poc).getNextStartedActivity());
	}

	@Test
	public void serverDownGivesConnectionError() throws Exception {
		Stage.pointAt(Stage.closedPort(), Stage.closedPort());
		// With both ports closed the request fails at the connection, which gives a different
		// alert title from a refused password.
		Stage.tapLogin("drjones", "secret1");

		Stage.alert("Connection Error!");
	}

	@Test
	public void acceptedAgreementOpensHomeAndIsRecorded() throws Exception {
		StandInServer server = Stage.server();
		// This account needs the user agreement, so sign-in stops at the agreement dialog instead
		// of opening Home.
		Login login = Stage.tapLogin("drsmith", "secret2");
		AlertDialog agreement = agreement();
		assertEquals("Patient data shown here is confidential. Use it for care only.",
				((TextView) agreement.findViewById(R.id.agreementTextView)).getText().toString());

		Stage.tap(agreement, AlertDialog.BUTTON_POSITIVE);
		Stage.nextActivity(login, Home.class);
		// The agreement status is posted in the background after Home opens, so the test waits
		// until exactly one call has been recorded.
		Stage.waitFor(() -> server.recorded("updateUserAgreementStatus").size() == 1);
		assertEquals("8", server.recorded("updateUserAgreementStatus").get(0).getString("userAgreementId"));
	}

	@Test
	public void rejectedAgreementStaysOnLogin() throws Exception {
		Stage.server();
		Login login = Stage.tapLogin("drsmith", "secret2");

		Stage.tap(agreement(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		assertTrue(!login.isFinishing());
		// A second Login built afterwards must not skip ahead either, which shows the declined
		// login left no signed-in session behind.
		Login next = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals(null, shadowOf(next).getNextStartedActivity());
	}

	@Test
	public void pushAfterTheAutoLogoutIntervalAsksForTheLoginAgain() throws Exception {
		Stage.server();
		Stage.nextActivity(Stage.tapLogin("drjones", "secret1"), Home.class);
		SettingMO settings = SettingManager.getInstance().getSettings();
		// With an interval of 0, any time since sign-in counts as past the limit, so the next push
		// launch must ask for the password again.
		settings.setAutoLogoutTimeInterval(0);
		SettingManager.getInstance().saveSettings(settings);

		Intent push = new Intent().setClassName(MyApplication.getAppContext(), Login.class.getName())
				.putExtra("hasPushNotification", true);
		// hasPushNotification marks the launch as coming from a push; in MyBoxTest the same kind
		// of launch with a live session goes on to MyBox instead.
		Login login = Robolectric.buildActivity(Login.class, push).setup().get();
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginButton).getVisibility());
	}

	@Test
	public void passwordsWithReservedCharactersReachTheServerWhole() throws Exception {
		StandInServer server = Stage.server();
		// The password contains a space, an ampersand, a plus and a hash, each of which has a
		// meaning in URLs and form bodies, so it only survives if every request keeps it intact.
		String password = "se cret&1+#";
		// The server's stored password for this user is changed to match before signing in.
		server.user("drjones", "secret1").put("password", password);
		// MyBox polling sends the stored password, so five conversations arriving shows each poll
		// request carried it whole.
		ActivityController<MyBoxListView> myBox = MyBoxTest.openMyBox("drjones", password);
		MyBoxTest.poll(myBox.get());
		assertEquals("MyBox (5)", myBox.get().getTitle().toString());

		String clip = ConnectionConstants.getVideoUrl("1.2.840.113619.2.297.21281.1332832259.0.2734",
				"1.2.840.113619.2.297.21281.1332832259.0.2735", "1.2.826.0.1.3680043.1.2.1.1");
		// The clip is fetched with a plain HttpURLConnection, outside the app's own code, from the
		// URL that ConnectionConstants builds.
		assertEquals("video/mp4", ((HttpURLConnection) new URL(clip).openConnection()).getContentType());
		Bundle change = new Bundle();
		change.putString("Username", "drjones");
		change.putString("Password", password);
		// RedirectScreen CHANGE opens the change-password page with the given credentials and no
		// prior login failure.
		change.putString("RedirectScreen", "CHANGE");
		ChangePasswordView page = Robolectric
				.buildActivity(ChangePasswordView.class, new Intent().putExtras(change)).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.wvChangePasswordScreen)).getLastLoadedUrl();
		// A null second argument fetches without a form body, unlike the submission in
		// expiredPasswordIsChangedOnTheServersPage; the form appearing means the server accepted
		// the credentials in the URL.
		assertTrue(Stage.fetch(url, null).contains("newPassword"));
	}

	@Test
	public void startUpgradesAnOlderDatabaseWithEveryLaterColumn() throws Exception {
		Context context = MyApplication.getAppContext();
		// Each column that an upgrade adds, with the version that added it.
		Object[][] added = { { 2, "UserMO", "IsNotification" }, { 3, "UserMO", "ShowUserAgreement" },
				{ 3, "StudySearchCriteriaMO", "RecordCount" }, { 4, "Configuration", "testStatuses" },
				{ 4, "LabReportMedO", "orderStatus" }, { 5, "UserMO", "viewFullReportEmailStatus" },
				{ 5, "UserMO", "viewFullReportEmailID" }, { 6, "Configuration", "enableViewReportAccountActivationFlow" },
				{ 7, "Configuration", "isJPGUpdatedFlagRequired" }, { 8, "UserMO", "UserAgreementID" },
				{ 9, "ImageSeriesMedO", "sopUIDs" } };
		// Each pass builds the newest schema, drops the columns added after the given version,
		// stamps the file with that version and reopens it through the app. From version 1 all
		// eleven listed columns are dropped; from 6 only the three added in 7, 8 and 9.
		for (int version : new int[] { 1, 6 }) {
			// Deleting first keeps the previous pass's file from being reused.
			context.deleteDatabase("ralvetro.db");
			SQLiteDatabase old = context.openOrCreateDatabase("ralvetro.db", 0, null);
			// onCreate writes the newest schema onto the empty file, which is the starting point
			// before columns are removed.
			new DBManager(context).onCreate(old);
			for (Object[] column : added) {
				if ((Integer) column[0] > version) {
					old.execSQL("ALTER TABLE " + column[1] + " DROP COLUMN " + column[2]);
				}
			}
			// setVersion writes SQLite's user_version, the number an opener compares against its
			// own to decide which upgrade steps to run.
			old.setVersion(version);
			old.close();

			// The column checks below run only after DBAdapter.getInstance has opened the
			// downgraded file; closing it at once frees the file for the direct reads.
			DBAdapter.getInstance(context).close();
			SQLiteDatabase upgraded = context.openOrCreateDatabase("ralvetro.db", 0, null);
			for (Object[] column : added) {
				// LIMIT 0 returns no rows but still reports the table's column names.
				Cursor row = upgraded.rawQuery("SELECT * FROM " + column[1] + " LIMIT 0", null);
				assertTrue("from version " + version + ": " + column[2],
						java.util.Arrays.asList(row.getColumnNames()).contains(column[2]));
				row.close();
			}
			upgraded.close();
		}
	}

	private static AlertDialog agreement() throws Exception {
		// Waits until the newest dialog is the agreement, recognised by its agreement text view,
		// because another dialog may be the latest one at first.
		Stage.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.agreementTextView) != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void expiredPasswordIsChangedOnTheServersPage() throws Exception {
		StandInServer server = Stage.server();
		Login login = Stage.tapLogin("drold", "secret4");
		// This account's password has expired on the server, and the negative button of the
		// failure alert is the one that leads to the change-password screen.
		Stage.tap(Stage.alert("Authentication Failure!"), AlertDialog.BUTTON_NEGATIVE);
		ChangePasswordView change = Robolectric
				.buildActivity(ChangePasswordView.class, Stage.nextActivity(login, ChangePasswordView.class)).setup().get();
		WebView page = (WebView) change.findViewById(R.id.wvChangePasswordScreen);

		// The page's part, which WebView does not run here: its form, then its call of the bridge.
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(Stage.fetch(url, null).contains("newPassword"));
		// Posts the form as a URL-encoded body with old and new passwords; the response carries
		// the redirectApp call that the page would make.
		String done = Stage.fetch(url, "username=drold&password=secret4&newPassword=fresh5&confirmPassword=fresh5");
		// Non-greedy groups stop at the first closing quote, so each group holds exactly one
		// argument for the bridge registered as Android.
		Matcher redirect = Pattern.compile("redirectApp\\('(.*?)','(.*?)'\\)").matcher(done);
		assertTrue(redirect.find());
		((JavaScriptInterface) shadowOf(page).getJavascriptInterface("Android")).redirectApp(redirect.group(1),
				redirect.group(2));

		// The bridge's redirect starts Login with an intent that makes it show the
		// password-changed alert.
		Robolectric.buildActivity(Login.class, Stage.nextActivity(change, Login.class)).setup();
		assertEquals("Your password has been changed. Please login again.",
				shadowOf(Stage.alert("Alert!")).getMessage().toString());
		// Signing in with the new password shows the server stored the change.
		Stage.nextActivity(Stage.tapLogin("drold", "fresh5"), Home.class);
	}

	@Test
	public void uncaughtExceptionSchedulesTheCrashScreenAndFlagsTheNextLogin() throws Exception {
		Stage.pointAt(Stage.closedPort(), Stage.closedPort());
		// Home is only instantiated, not set up; it serves as the context the handler needs.
		Home home = Robolectric.buildActivity(Home.class).get();
		SecurityManager before = System.getSecurityManager();
		// While this manager is installed, every permission check passes except exit, which throws
		// instead. The System.exit inside the handler therefore comes back to the test as a
		// SecurityException carrying the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			new ExceptionHandler(home).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		} catch (SecurityException exited) {
			assertEquals("exit 2", exited.getMessage());
		} finally {
			// Restored in finally so a failing assertion cannot leave the throwing manager in
			// place for later tests.
			System.setSecurityManager(before);
		}

		ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
		// The handler schedules the crash screen through an AlarmManager PendingIntent, and its
		// saved intent carries the exception text.
		Intent crash = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		CrashActivity screen = Robolectric.buildActivity(CrashActivity.class, crash).setup().get();
		assertTrue(((TextView) screen.findViewById(R.id.test)).getText().toString().contains("IllegalStateException: boom"));
		// The handler also set the crash flag, so the next Login shows the same alert as in
		// crashFlagShowsRecoveredAlertWhoseOkClearsIt.
		Robolectric.buildActivity(Login.class).setup();
		Stage.alert("Unexpected Error!");
	}

}
