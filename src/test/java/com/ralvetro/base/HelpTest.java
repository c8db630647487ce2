/*
 * Robolectric tests of the help desk screen opened from Home's help menu item. They cover choosing
 * a desk, calling it, sending a request that the StandInServer records, the input checks that
 * block sending, and a send while the server is stopped. Each test signs in through Stage first,
 * and Stage.reset runs after every test.
 */
package com.ralvetro.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowDialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@After
	public void tearDown() throws Exception {
		Stage.reset();
	}

	/**
	 * The chosen desk sets both the call and the request. After "Lab Desk", the button label and
	 * the dialled tel: URI carry the desk number, and the sent issue carries the desk name, phone
	 * and comment.
	 */
	@Test
	public void helpDeskRequestIsSentAndTheDeskCanBeCalled() throws Exception {
		StandInServer server = Stage.server();
		HelpdeskViewScreen help = openHelp();
		assertEquals(View.GONE, help.findViewById(R.id.feedbackLayout).getVisibility());
		RoboMenu menu = HomeTest.menu(help);
		assertTrue(menu.findItem(R.id.miSearch).isVisible());
		assertFalse(menu.findItem(R.id.miStudies).isVisible());

		SearchTest.choose(help, R.id.helpSpinner, "Lab Desk");
		Button call = (Button) help.findViewById(R.id.callButton);
		assertEquals("Call 5550101", call.getText().toString());
		// shadowOf records the started intent, so the call is checked without dialling.
		call.performClick();
		Intent dialed = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dialed.getAction());
		assertEquals("tel:5550101", dialed.getDataString());

		SearchTest.type(help, R.id.phoneNo_help, "5550123456");
		SearchTest.type(help, R.id.comments_help, "Printer in room 4 is down");
		help.findViewById(R.id.sendButton).performClick();
		assertEquals("Request processed successfully.", shadowOf(Stage.alert("Success")).getMessage().toString());
		JSONObject issue = server.recorded("saveHelpDeskIssue").get(0);
		assertEquals("Lab Desk", issue.getString("helpDeskName"));
		assertEquals("5550123456", issue.getString("userNumber"));
		assertEquals("Printer in room 4 is down", issue.getString("message"));
		// Reset clears the comment field; the request recorded above is unaffected.
		help.findViewById(R.id.resetButton).performClick();
		assertEquals("", HomeTest.text(help, R.id.comments_help));
	}

	/**
	 * The checks run in order: desk, then phone, then information. No desk blocks both call and
	 * send, a five-digit phone is rejected, and an empty phone gives "Invalid Information!". None
	 * of them reaches the server.
	 */
	@Test
	public void helpDeskRequestChecksTheDeskPhoneAndComment() throws Exception {
		StandInServer server = Stage.server();
		HelpdeskViewScreen help = openHelp();
		Button call = (Button) help.findViewById(R.id.callButton);
		call.performClick();
		// Null means no activity was started, since no desk is chosen yet.
		assertNull(shadowOf(help).getNextStartedActivity());

		help.findViewById(R.id.sendButton).performClick();
		assertEquals("Please select a HelpDesk option and then proceed.",
				shadowOf(Stage.alert("Invalid input!")).getMessage().toString());
		SearchTest.choose(help, R.id.helpSpinner, "Radiology Desk");
		SearchTest.type(help, R.id.phoneNo_help, "12345");
		help.findViewById(R.id.sendButton).performClick();
		Stage.alert("Invalid Phone Number!");
		SearchTest.type(help, R.id.phoneNo_help, "");
		help.findViewById(R.id.sendButton).performClick();
		Stage.alert("Invalid Information!");
		assertEquals(0, server.recorded("saveHelpDeskIssue").size());
	}

	/**
	 * The screen is set up before the server stops, so it opens normally and only the send fails.
	 * The wait passes once no ProgressDialog is showing, which proves the screen stops waiting
	 * instead of hanging.
	 */
	@Test
	public void helpDeskRequestWithTheServerDownStopsWaiting() throws Exception {
		StandInServer server = Stage.server();
		Home home = Stage.signIn("drjones", "secret1").get();
		home.onOptionsItemSelected(HomeTest.menu(home).findItem(R.id.miHelp));
		ActivityController<HelpdeskViewScreen> screen = Robolectric
				.buildActivity(HelpdeskViewScreen.class, Stage.nextActivity(home, HelpdeskViewScreen.class)).setup();
		HelpdeskViewScreen help = screen.get();
		server.stop();

		SearchTest.choose(help, R.id.helpSpinner, "Lab Desk");
		SearchTest.type(help, R.id.phoneNo_help, "5550123456");
		SearchTest.type(help, R.id.comments_help, "Printer in room 4 is down");
		help.findViewById(R.id.sendButton).performClick();
		Stage.waitFor(() -> ShadowDialog.getShownDialogs().stream()
				.noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
		Stage.openSignedOut(screen);
	}

	/**
	 * Signs in, picks the help item from Home's menu and builds HelpdeskViewScreen from the intent
	 * that Home started.
	 */
	static HelpdeskViewScreen openHelp() throws Exception {
		Home home = Stage.signIn("drjones", "secret1").get();
		home.onOptionsItemSelected(HomeTest.menu(home).findItem(R.id.miHelp));
		return Robolectric.buildActivity(HelpdeskViewScreen.class, Stage.nextActivity(home, HelpdeskViewScreen.class)).setup().get();
	}

}
