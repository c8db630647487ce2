package com.ralvetro.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@After
	public void tearDown() {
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
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("NO", MyApplication.getAppContext().getSharedPreferences("AppCrashFlags", Context.MODE_PRIVATE)
				.getString("didAppCrash", null));
	}

}
