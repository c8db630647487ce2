/*
 * Robolectric tests that drive the report screens the way a user would. Each test starts the
 * server with Stage.server() and signs in and searches through SearchTest's helpers. It then
 * builds every next activity from the intent that the previous screen started, and checks what the
 * web views loaded, which alerts appeared and which requests the server recorded. The static
 * helpers at the end find menu items by title, open the share screen a menu item starts, build
 * that screen's list rows and press its Send button.
 */
package com.ralvetro.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLDecoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	/**
	 * Runs after every test, so each test begins from the state that Stage.reset leaves.
	 */
	@After
	public void tearDown() throws Exception {
		Stage.reset();
	}

	@Test
	public void testGroupShowsThatGroupsPageAndIsThenCached() throws Exception {
		// The server is kept so the test can read the requests it recorded and change its user
		// data partway through.
		StandInServer server = Stage.server();
		Search search = SearchTest.openSearch("drjones", "secret1");
		SearchTest.type(search, R.id.patientId, "P003");
		SeriesListListView groups = Robolectric
				.buildActivity(SeriesListListView.class, SearchTest.open(SearchTest.results(search), 0, SeriesListListView.class))
				.setup().get();
		// Row 0 of the groups list is the heading row, so the first real test group is row 1.
		assertEquals("View Complete Report", ImageStudyTest.rowText(groups, 0, R.id.tvTestGroupTypeHeading));
		assertEquals("Chest X-Ray", ImageStudyTest.rowText(groups, 1, R.id.tvTestGroup));

		ActivityController<ReportHTMLScreen> screen = Robolectric
				.buildActivity(ReportHTMLScreen.class, ImageStudyTest.tap(groups, 1, ReportHTMLScreen.class)).setup();
		ReportHTMLScreen page = screen.get();
		// shown() URL-decodes the data the web view loaded, so the HTML can be searched as plain
		// text.
		String shown = shown(page, R.id.wvReportHTML);
		assertTrue(shown.contains("<h3>Chest X-Ray</h3>") && shown.contains("No active disease"));
		// The group's displayed title has a space that the recorded testGroup value lacks, so the
		// request carries the name with spaces removed.
		assertEquals("ChestX-Ray", server.recorded("getLabReport").get(0).getString("testGroup"));
		// Tapping the same group again must not add a second getLabReport request; the count check
		// on the next line proves the page came from the cache.
		ImageStudyTest.tap(groups, 1, ReportHTMLScreen.class);
		assertEquals(1, server.recorded("getLabReport").size());
		// A full-screen view that is no frame is left alone.
		shadowOf((WebView) page.findViewById(R.id.wvReportHTML)).getWebChromeClient().onShowCustomView(new View(page), null);

		// The password is changed on the server only, so the app's stored credentials stop
		// matching and its next request is refused.
		server.user("drjones", "secret1").put("password", "changedElsewhere");
		ImageStudyTest.tapRow(groups, 0);
		// The refused request shows the invalid-user alert, and confirming it returns to Login.
		Stage.tap(Stage.alert("Invalid User. Please login again."), AlertDialog.BUTTON_POSITIVE);
		Stage.nextActivity(groups, Login.class);
		Stage.openSignedOut(screen);
	}

	@Test
	public void radiologyReportPageShowsItsReportAndFaxesIt() throws Exception {
		StandInServer server = Stage.server();
		// The stored markup has backslash-escaped quotes; the check at the shown() call below
		// expects plain quotes, so the page must un-escape them before display.
		server.data.getJSONArray("orders").getJSONObject(2).put("reportHtml", "<p align=\\\"center\\\">MRI Brain report.</p>");
		Search search = SearchTest.openSearch("drjones", "secret1");
		SearchTest.type(search, R.id.patientId, "P002");
		ReportHTMLScreen page = Robolectric
				.buildActivity(ReportHTMLScreen.class, SearchTest.open(SearchTest.results(search), 0, ReportHTMLScreen.class))
				.setup().get();
		assertEquals("Report Details", page.getTitle().toString());
		String shown = shown(page, R.id.wvReportHTML);
		assertTrue(shown.contains("MAJOR, Mary(F/40Y)") && shown.contains("<p align=\"center\">MRI Brain report.</p>"));

		ActivityController<ShareReportView> screen = openController(page, "Fax Report");
		ShareReportView fax = screen.get();
		assertEquals("Fax Report", fax.getTitle().toString());
		// On the fax screen rows[1] holds the number field, and the Send button sits in the last
		// row.
		ViewGroup[] rows = rows(fax);
		((EditText) rows[1].findViewById(R.id.fieldText)).setText("555-123");
		send(rows);
		AlertDialog error = Stage.alert("Error!");
		assertEquals("Please enter a valid Fax number.", shadowOf(error).getMessage().toString());
		Stage.tap(error, AlertDialog.BUTTON_POSITIVE);
		((EditText) rows[1].findViewById(R.id.fieldText)).setText("555-123-4567");
		send(rows);
		AlertDialog sentAlert = Stage.alert("Success!");
		assertEquals("Fax transmitted successfully.", shadowOf(sentAlert).getMessage().toString());
		JSONObject sent = server.recorded("fax").get(0);
		assertEquals("15551234567", sent.getString("faxNumber"));
		// A radiology report found by search is faxed by its orderId.
		assertEquals("601", sent.getString("orderId"));

		Stage.tap(sentAlert, AlertDialog.BUTTON_POSITIVE);
		// Once the server is stopped, the same send ends in the generic unexpected-error alert
		// rather than a success.
		server.stop();
		send(rows);
		Stage.alert("Unexpected Error!");
		Stage.openSignedOut(screen);
	}

	@Test
	public void structuredReportIsFaxedAsTheStudysRadiologyReport() throws Exception {
		StandInServer server = Stage.server();
		SeriesListListView list = ImageStudyTest.seriesList("drjones", "secret1", "P001", 1);
		ReportHTMLScreen page = Robolectric
				.buildActivity(ReportHTMLScreen.class, ImageStudyTest.tap(list, 0, ReportHTMLScreen.class)).setup().get();

		ViewGroup[] rows = rows(open(page, "Fax Report"));
		((EditText) rows[1].findViewById(R.id.fieldText)).setText("5551234567");
		send(rows);
		Stage.alert("Success!");
		assertEquals(ImageStudyTest.CT_STUDY, server.recorded("fax").get(0).getString("studyId"));
	}

	@Test
	public void shareChecksTheAddressAndPinThenSharesTheReport() throws Exception {
		StandInServer server = Stage.server();
		HTML5LabReportSummaryView summary = labSummary("drjones", "secret1");
		ShareReportView share = open(summary, "Share Report");
		assertEquals("Share Report", share.getTitle().toString());
		ViewGroup[] rows = rows(share);
		// Share rows are, in order, address, PIN, validity radio group and message. The first
		// validity radio is checked by default.
		EditText to = (EditText) rows[0].findViewById(R.id.fieldText);
		assertEquals(share.getString(R.string.hint_report_to), to.getHint().toString());
		assertTrue(((RadioButton) rows[2].findViewById(R.id.firstRadio)).isChecked());

		// An address without an @ is refused before any PIN check runs.
		to.setText("colleague.example.org");
		send(rows);
		assertEquals("Please provide a valid E-mail address.", shadowOf(Stage.alert("Error!")).getMessage().toString());
		to.setText("colleague@example.org");
		((EditText) rows[1].findViewById(R.id.fieldText)).setText("12345");
		send(rows);
		assertEquals("Please provide six digit numeric Pin.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The latest alert dialog is the PIN error just checked; dismissing it lets the next send
		// show its own alert.
		Stage.tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

		// A plus sign in the address is accepted and sent unchanged as adhocEmails.
		to.setText("col+league@example.org");
		((EditText) rows[1].findViewById(R.id.fieldText)).setText("123456");
		((EditText) rows[3].findViewById(R.id.fieldText)).setText("Please review");
		send(rows);
		AlertDialog done = Stage.alert("Success!");
		assertEquals("Report shared successfully.", shadowOf(done).getMessage().toString());
		JSONObject shared = server.recorded("share").get(0);
		assertEquals("501", shared.getString("hisOrder"));
		assertEquals("col+league@example.org", shared.getString("adhocEmails"));
		// The default first radio is sent as the 1-Day validity.
		assertEquals("1-Day", shared.getString("adhocValidFor"));
		assertEquals("Please review", shared.getString("message"));

		Stage.tap(done, AlertDialog.BUTTON_POSITIVE);
		// With the server stopped, a second share ends in the unexpected-error alert.
		server.stop();
		send(rows);
		Stage.alert("Unexpected Error!");
	}

	@Test
	public void studyIsSharedFromItsSeriesList() throws Exception {
		StandInServer server = Stage.server();
		SeriesListListView list = ImageStudyTest.seriesList("drjones", "secret1", "P001", 1);
		// The Share menu item on a series list opens the same share screen, titled for a study
		// instead of a report.
		list.onOptionsItemSelected(item(list, "Share"));
		ShareReportView share = Robolectric.buildActivity(ShareReportView.class, Stage.nextActivity(list, ShareReportView.class))
				.setup().get();
		assertEquals("Share Study", share.getTitle().toString());

		ViewGroup[] rows = rows(share);
		((EditText) rows[0].findViewById(R.id.fieldText)).setText("colleague@example.org");
		((EditText) rows[1].findViewById(R.id.fieldText)).setText("654321");
		((RadioButton) rows[2].findViewById(R.id.thirdRadio)).performClick();
		send(rows);
		assertEquals("Study shared successfully.", shadowOf(Stage.alert("Success!")).getMessage().toString());
		assertEquals(ImageStudyTest.CT_STUDY, server.recorded("share").get(0).getString("studyIuid"));
		assertEquals("1-Month", server.recorded("share").get(0).getString("adhocValidFor"));
	}

	@Test
	public void summaryShowsTheOrdersResultsWithTheMenuOfTheRoles() throws Exception {
		Stage.server();
		HTML5LabReportSummaryView summary = labSummary("drjones", "secret1");

		// The summary page is loaded with loadDataWithBaseURL. Its result links call the page's
		// Android bridge with parameter name, patient id and order id.
		String page = shadowOf((WebView) summary.findViewById(R.id.wvHTMLScreen)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("Potassium") && page.contains("5.9 mmol/L") && page.contains("Android.showHistory('Sodium','P001','1001')"));
		WebView view = (WebView) summary.findViewById(R.id.wvHTMLScreen);
		// An ordinary http link returns true from shouldOverrideUrlLoading, meaning the web view
		// does not load it. Instead an ACTION_VIEW intent for the same address is started, and the
		// web view's last loaded URL stays null.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://example.org/news"));
		Intent outside = shadowOf(summary).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://example.org/news", outside.getDataString());
		assertEquals(null, shadowOf(view).getLastLoadedUrl());
		RoboMenu menu = HomeTest.menu(summary);
		// The menu shown for this user's roles holds exactly three items, in this order.
		assertEquals(3, menu.size());
		assertEquals("View Full Report", menu.getItem(0).getTitle().toString());
		assertEquals("Share Report", menu.getItem(1).getTitle().toString());
		assertEquals("Fax Report", menu.getItem(2).getTitle().toString());
	}

	@Test
	public void historyListsTheParametersLastValuesAndDrillsDownToAnOrder() throws Exception {
		Stage.server();
		HTML5LabReportSummaryView summary = labSummary("drjones", "secret1");

		// The page's part: its link calls the bridge.
		WebView page = (WebView) summary.findViewById(R.id.wvHTMLScreen);
		((JavaScriptInterface) shadowOf(page).getJavascriptInterface("Android")).showHistory("Sodium", "P001", "1001");
		// Calling the bridge starts the history screen, which is built from that intent.
		HTML5LabReportHistoryView history = Robolectric
				.buildActivity(HTML5LabReportHistoryView.class, Stage.nextActivity(summary, HTML5LabReportHistoryView.class)).setup()
				.get();
		WebView historyPage = (WebView) history.findViewById(R.id.wvNextHTMLScreen);
		String shown = shadowOf(historyPage).getLastLoadDataWithBaseURL().data;
		// The parameter's two values both appear, with 140 before 133.
		assertTrue(shown.indexOf("140 mmol/L") > 0 && shown.indexOf("140 mmol/L") < shown.indexOf("133 mmol/L"));
		// As on the summary page, outside links leave the app through ACTION_VIEW and are not
		// loaded in the web view.
		shadowOf(historyPage).getWebViewClient().shouldOverrideUrlLoading(historyPage, "http://example.org/news");
		assertEquals(Intent.ACTION_VIEW, shadowOf(history).getNextStartedActivity().getAction());
		assertEquals(null, shadowOf(historyPage).getLastLoadedUrl());

		// A link with the app's own scheme is handled in the app: its orderId query value opens
		// that order's summary, passed as SelectedOrderId.
		shadowOf(historyPage).getWebViewClient().shouldOverrideUrlLoading(historyPage,
				"myRalveTroApp://report?orderId=502&patientId=P001");
		Intent drilled = Stage.nextActivity(history, HTML5LabReportSummaryView.class);
		assertEquals("502", drilled.getStringExtra("SelectedOrderId"));
		HTML5LabReportSummaryView other = Robolectric.buildActivity(HTML5LabReportSummaryView.class, drilled).setup().get();
		assertTrue(shadowOf((WebView) other.findViewById(R.id.wvHTMLScreen)).getLastLoadDataWithBaseURL().data.contains("133 mmol/L"));
	}

	@Test
	public void fullReportAsksForAnUnactivatedAddressFirst() throws Exception {
		StandInServer server = Stage.server();
		HTML5LabReportSummaryView summary = labSummary("drjones", "secret1");

		// For a user whose e-mail is not activated, View Full Report first shows a dialog holding
		// the etEmailID field.
		summary.onOptionsItemSelected(item(summary, "View Full Report"));
		// Waits until the latest alert dialog is the one carrying the etEmailID field, not merely
		// any alert.
		Stage.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etEmailID) != null);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("jane.jones@example.org", ((EditText) confirm.findViewById(R.id.etEmailID)).getText().toString());
		// Confirming sends sendAccountActivationRequest with the prefilled address and shows the
		// activation notice instead of the report.
		Stage.tap(confirm, AlertDialog.BUTTON_POSITIVE);
		Stage.alert("Please activate your Email account");
		assertEquals("jane.jones@example.org", server.recorded("sendAccountActivationRequest").get(0).getString("email"));
	}

	@Test
	public void fullReportThatCannotBeFetchedSaysSoAndStopsWaiting() throws Exception {
		StandInServer server = Stage.server();
		// Setting activationEmailStatus to Y skips the activation step, so the menu item goes
		// straight to the full-report screen.
		server.user("drjones", "secret1").put("activationEmailStatus", "Y");
		HTML5LabReportSummaryView summary = labSummary("drjones", "secret1");
		// The server is stopped only after the summary has loaded, so only the full-report fetch
		// fails.
		server.stop();

		summary.onOptionsItemSelected(item(summary, "View Full Report"));
		// Dialogs are counted before the screen opens, so the check below looks only at dialogs
		// shown afterwards. None of those may be a progress dialog still showing once the error
		// alert is up.
		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(JPGLabReportView.class, Stage.nextActivity(summary, JPGLabReportView.class)).setup();
		Stage.alert("Unexpected Error!");
		assertTrue(ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size()).stream()
				.noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
	}

	@Test
	public void fullReportOfAnActivatedUserShowsTheScannedReport() throws Exception {
		StandInServer server = Stage.server();
		server.user("drjones", "secret1").put("activationEmailStatus", "Y");
		HTML5LabReportSummaryView summary = labSummary("drjones", "secret1");

		summary.onOptionsItemSelected(item(summary, "View Full Report"));
		JPGLabReportView full = Robolectric
				.buildActivity(JPGLabReportView.class, Stage.nextActivity(summary, JPGLabReportView.class)).setup().get();
		// The full report is loaded as a URL, not as data, and that URL names the report endpoint
		// and orderId=501.
		String url = shadowOf((WebView) full.findViewById(R.id.jpgLabHTMLScreen)).getLastLoadedUrl();
		assertTrue(url.contains("labJpgReportForMobile") && url.contains("orderId=501"));
		// Opening the screen makes exactly one labJpgReportForMobile request.
		assertEquals(1, server.recorded("labJpgReportForMobile").size());
	}

	/** Searches P001's reports and opens the newest lab report's summary. */
	static HTML5LabReportSummaryView labSummary(String username, String password) throws Exception {
		Search search = SearchTest.openSearch(username, password);
		SearchTest.type(search, R.id.patientId, "P001");
		Intent opened = SearchTest.open(SearchTest.results(search), 0, HTML5LabReportSummaryView.class);
		return Robolectric.buildActivity(HTML5LabReportSummaryView.class, opened).setup().get();
	}

	/**
	 * Reads what was passed to loadData and URL-decodes it as UTF-8. A literal plus sign in the
	 * data would therefore come back as a space.
	 */
	static String shown(Activity activity, int webView) throws Exception {
		return URLDecoder.decode(shadowOf((WebView) activity.findViewById(webView)).getLastLoadData().data, "UTF-8");
	}

	/**
	 * Searches the activity's menu for an item whose title matches exactly; contentEquals is used
	 * because titles are CharSequences. If no item matches, an AssertionError naming the title
	 * fails the test.
	 */
	static MenuItem item(Activity activity, String title) {
		RoboMenu menu = HomeTest.menu(activity);
		for (int i = 0; i < menu.size(); i++) {
			if (title.contentEquals(menu.getItem(i).getTitle())) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Chooses the menu item and opens the share screen that it starts. */
	static ShareReportView open(Activity from, String title) throws Exception {
		return openController(from, title).get();
	}

	/**
	 * Returns the controller rather than the activity, so a test can later pass it to
	 * Stage.openSignedOut.
	 */
	static ActivityController<ShareReportView> openController(Activity from, String title) throws Exception {
		from.onOptionsItemSelected(item(from, title));
		return Robolectric.buildActivity(ShareReportView.class, Stage.nextActivity(from, ShareReportView.class)).setup();
	}

	/** The share screen's rows, built by its adapter in list order. */
	static ViewGroup[] rows(ShareReportView share) {
		// Each row is inflated fresh through getView with no recycled view. The tests type into
		// and click these returned row views.
		ListView list = share.getListView();
		ViewGroup[] rows = new ViewGroup[list.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = (ViewGroup) list.getAdapter().getView(i, null, list);
		}
		return rows;
	}

	/** Taps the Send button of the last row. */
	static void send(ViewGroup[] rows) {
		// Assumes the Send button is the last child of the last row; an empty row array throws
		// ArrayIndexOutOfBoundsException.
		ViewGroup last = rows[rows.length - 1];
		last.getChildAt(last.getChildCount() - 1).performClick();
	}

}
