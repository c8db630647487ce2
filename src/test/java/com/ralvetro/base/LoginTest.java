package com.ralvetro.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.security.Permission;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralvetro.base.exception.ExceptionHandler;

import com.ralvetro.base.platform.SettingManager;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@After
	public void tearDown() throws Exception {
		Stage.reset();
	}

	@Test
	public void startShowsLoginFormWithFailingConnectionStatus() throws Exception {
		Stage.pointAt(Stage.closedPort(), Stage.closedPort());
		final Login login = Robolectric.buildActivity(Login.class).setup().get();

		assertEquals("Login", login.getTitle().toString());
		assertEquals(View.VISIBLE, login.findViewById(R.id.etUsername).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginButton).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.forgotPwdButton).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.tvAIMSAlertLabelId).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.tvCopyrightText).getVisibility());
		final TextView status = (TextView) login.findViewById(R.id.tvConnectionStatusResult);
		Stage.waitFor(() -> "FAIL".equals(status.getText().toString()));
	}

	@Test
	public void crashFlagShowsRecoveredAlertWhoseOkClearsIt() throws Exception {
		Stage.pointAt(Stage.closedPort(), Stage.closedPort());
		MyApplication.getAppContext().getSharedPreferences("AppCrashFlags", Context.MODE_PRIVATE).edit()
				.putString("didAppCrash", "YES").commit();
		Robolectric.buildActivity(Login.class).setup();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Unexpected Error!", shadowOf(alert).getTitle().toString());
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
		assertEquals("YES", SettingManager.getInstance().getUserMO().getSalutation());
		Intent registration = shadowOf(login.getApplication()).getNextStartedService();
		assertEquals("com.ralvetro.drc.GCMIntentService", registration.getComponent().getClassName());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		Stage.server();
		Login login = Stage.tapLogin("drjones", "wrong");

		AlertDialog alert = Stage.alert("Authentication Failure!");
		assertEquals("Incorrect Username/Password. Please try again.", shadowOf(alert).getMessage().toString());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void serverDownGivesConnectionError() throws Exception {
		Stage.pointAt(Stage.closedPort(), Stage.closedPort());
		Stage.tapLogin("drjones", "secret1");

		Stage.alert("Connection Error!");
	}

	@Test
	public void acceptedAgreementOpensHomeAndIsRecorded() throws Exception {
		StandInServer server = Stage.server();
		Login login = Stage.tapLogin("drsmith", "secret2");
		AlertDialog agreement = agreement();
		assertEquals("Patient data shown here is confidential. Use it for care only.",
				((TextView) agreement.findViewById(R.id.agreementTextView)).getText().toString());

		Stage.tap(agreement, AlertDialog.BUTTON_POSITIVE);
		Stage.nextActivity(login, Home.class);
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
	}

	private static AlertDialog agreement() throws Exception {
		Stage.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.agreementTextView) != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void expiredPasswordIsChangedOnTheServersPage() throws Exception {
		StandInServer server = Stage.server();
		Login login = Stage.tapLogin("drold", "secret4");
		Stage.tap(Stage.alert("Authentication Failure!"), AlertDialog.BUTTON_NEGATIVE);
		ChangePasswordView change = Robolectric
				.buildActivity(ChangePasswordView.class, Stage.nextActivity(login, ChangePasswordView.class)).setup().get();
		WebView page = (WebView) change.findViewById(R.id.wvChangePasswordScreen);

		// The page's part, which WebView does not run here: its form, then its call of the bridge.
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(Stage.fetch(url, null).contains("newPassword"));
		String done = Stage.fetch(url, "username=drold&password=secret4&newPassword=fresh5&confirmPassword=fresh5");
		Matcher redirect = Pattern.compile("redirectApp\\('(.*?)','(.*?)'\\)").matcher(done);
		assertTrue(redirect.find());
		((JavaScriptInterface) shadowOf(page).getJavascriptInterface("Android")).redirectApp(redirect.group(1),
				redirect.group(2));

		Robolectric.buildActivity(Login.class, Stage.nextActivity(change, Login.class)).setup();
		assertEquals("Your password has been changed. Please login again.",
				shadowOf(Stage.alert("Alert!")).getMessage().toString());
		Stage.nextActivity(Stage.tapLogin("drold", "fresh5"), Home.class);
	}

	@Test
	public void uncaughtExceptionSchedulesTheCrashScreenAndFlagsTheNextLogin() throws Exception {
		Stage.pointAt(Stage.closedPort(), Stage.closedPort());
		Home home = Robolectric.buildActivity(Home.class).get();
		SecurityManager before = System.getSecurityManager();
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
			System.setSecurityManager(before);
		}

		ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
		Intent crash = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		CrashActivity screen = Robolectric.buildActivity(CrashActivity.class, crash).setup().get();
		assertTrue(((TextView) screen.findViewById(R.id.test)).getText().toString().contains("IllegalStateException: boom"));
		Robolectric.buildActivity(Login.class).setup();
		Stage.alert("Unexpected Error!");
	}

}
