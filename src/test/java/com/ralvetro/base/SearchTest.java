/*
 * Robolectric tests of the search screen: its filters, date range, lookup agreement, paging and
 * what opening a result starts. openSearch signs in through Stage and opens Search from Home's
 * menu. type, choose and pickDate fill the form, and results or resultsScreen press the search
 * button and build the results activity from the intent it started. open taps a result row and
 * returns the next screen's intent, and rowText reads one field from a freshly built row.
 * ReportTest calls these same helpers to reach its report screens.
 */
package com.ralvetro.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvetro.base.beans.SearchResultsBean;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.SettingManager;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Runs after every test, so each test starts from Stage.reset's state.
	 */
	@After
	public void tearDown() throws Exception {
		Stage.reset();
	}

	@Test
	public void searchByNameTypeAndModalityListsTheMatchingStudy() throws Exception {
		Stage.server();
		Search search = openSearch("drjones", "secret1");
		assertEquals("Search", search.getTitle().toString());
		// The plain search form is the one visible when the screen first opens.
		assertEquals(View.VISIBLE, search.findViewById(R.id.searchView).getVisibility());

		type(search, R.id.patientName, "doe");
		choose(search, R.id.searchTypeSpinner, "Image Studies");
		choose(search, R.id.modalitySpinner, "CT");
		// The controller is kept so that Stage.openSignedOut can use it at the end of the test.
		ActivityController<SearchResultsListView> screen = resultsScreen(search);
		SearchResultsListView results = screen.get();
		assertEquals("Search Results (Page 1 Of 1)", results.getTitle().toString());
		assertEquals(1, results.getListView().getAdapter().getCount());
		assertEquals("DOE, John (M/46Y)", rowText(results, 0, R.id.PatientName));
		// The modality column joins the study's modalities and its description, as the expected
		// text shows.
		assertEquals("CT,SR, CHEST", rowText(results, 0, R.id.Modality));
		Stage.openSignedOut(screen);
	}

	@Test
	public void searchWithoutMatchesSaysSo() throws Exception {
		Stage.server();
		Search search = openSearch("drjones", "secret1");

		type(search, R.id.patientName, "nobody");
		// The button is pressed directly because results() would wait for a results screen that a
		// search with no matches never starts.
		search.findViewById(R.id.phySearchButton).performClick();
		AlertDialog alert = Stage.alert("No Results!");
		assertEquals(search.getString(R.string.no_results_alert_message), shadowOf(alert).getMessage().toString());
	}

	@Test
	public void dateRangeSearchNeedsBothDatesAndKeepsToThem() throws Exception {
		Stage.server();
		Search search = openSearch("drjones", "secret1");
		choose(search, R.id.dateRangeSpinner, "Specify Date Range");
		// Only the start date is set, so the search below is refused with the incomplete-date
		// alert.
		pickDate(search, R.id.pickFromDate, 2026, 2, 1);

		search.findViewById(R.id.phySearchButton).performClick();
		Stage.alert("Incomplete Date!");
		// updateDate takes a zero-based month, as DatePickerDialog does.
		pickDate(search, R.id.pickToDate, 2026, 2, 31);
		SearchResultsListView results = results(search);
		assertEquals(2, results.getListView().getAdapter().getCount());
		assertEquals("Lab Report", rowText(results, 0, R.id.Modality));
		assertEquals("CT,SR, CHEST", rowText(results, 1, R.id.Modality));
		// The results are stored in DBAdapter under the decimal string of the hashCode of
		// CURRENT_SEARCH_RESULTS. The check reads back the first object's time in milliseconds.
		SearchResultsBean stored = DBAdapter.getInstance(MyApplication.getAppContext())
				.fetchSearchResultsBean("CURRENT_SEARCH_RESULTS".hashCode() + "");
		assertEquals(1773309600000L, stored.getMedicalObjectList().get(0).getDateTime().getTime());
	}

	@Test
	public void searchThatTheServerNoLongerLetsInAsksForTheLoginAgain() throws Exception {
		StandInServer server = Stage.server();
		Search search = openSearch("drjones", "secret1");
		// Changing the password on the server makes the next search fail authentication and send
		// the user back to Login.
		server.user("drjones", "secret1").put("password", "changedElsewhere");

		type(search, R.id.patientName, "doe");
		search.findViewById(R.id.phySearchButton).performClick();
		Stage.tap(Stage.alert("Invalid User. Please login again."), AlertDialog.BUTTON_POSITIVE);
		Stage.nextActivity(search, Login.class);
	}

	@Test
	public void pageThatCannotBeFetchedLeavesTheShownPageCurrent() throws Exception {
		StandInServer server = Stage.server();
		Search search = openSearch("drjones", "secret1");
		type(search, R.id.patientName, "doe");
		SearchResultsListView first = results(search);
		assertEquals("Search Results (Page 1 Of 2)", first.getTitle().toString());
		first.onOptionsItemSelected(HomeTest.menu(first).findItem(R.id.nextPage));
		SearchResultsListView second = Robolectric
				.buildActivity(SearchResultsListView.class, Stage.nextActivity(first, SearchResultsListView.class)).setup().get();
		// The criteria of the current search are stored under the decimal string of the hashCode
		// of CURRENT_SEARCH_CRITERIA, so the second page is fetched with the same patient name.
		assertEquals("doe", DBAdapter.getInstance(MyApplication.getAppContext())
				.fetchStudySearchCriteriaMO("CURRENT_SEARCH_CRITERIA".hashCode() + "").getPatientName());

		server.stop();
		// With the server stopped, asking for page 1 shows the no-response alert and page 2 stays
		// current.
		second.onOptionsItemSelected(HomeTest.menu(second).findItem(R.id.previousPage));
		Stage.tap(Stage.alert("No Response!"), AlertDialog.BUTTON_POSITIVE);
		// Page 2 of 2 is the last page, so next shows the no-more-results alert.
		second.onOptionsItemSelected(HomeTest.menu(second).findItem(R.id.nextPage));
		Stage.alert("No More Results");
	}

	@Test
	public void lookupAfterTheAgreementFindsThePatientsRecords() throws Exception {
		StandInServer server = Stage.server();
		Search search = openSearch("drjones", "secret1");
		search.findViewById(R.id.radioLookup).performClick();
		// Choosing lookup first shows the agreement dialog; its positive button accepts and
		// reveals the lookup form.
		Stage.tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, search.findViewById(R.id.lookUpLayout).getVisibility());
		// The agreement is recorded by a request that may arrive after the click, so the test
		// waits for it. The flag is sent as the string true.
		Stage.waitFor(() -> server.recorded("acceptedUserAgreement").size() == 1);
		assertEquals("true", server.recorded("acceptedUserAgreement").get(0).getString("isAgreementAccepted"));

		type(search, R.id.firstName, "Mary");
		type(search, R.id.lastName, "Major");
		// Name alone is not enough: lookup needs every field, including date of birth and gender.
		search.findViewById(R.id.searchButton).performClick();
		assertEquals("All fields are mandatory in LookUp Search.", shadowOf(Stage.alert("Warning!")).getMessage().toString());
		pickDate(search, R.id.dateOfBirth, 1985, 6, 2);
		search.findViewById(R.id.radioFemale).performClick();
		search.findViewById(R.id.searchButton).performClick();
		SearchResultsListView results = Robolectric
				.buildActivity(SearchResultsListView.class, Stage.nextActivity(search, SearchResultsListView.class)).setup().get();
		assertEquals(2, results.getListView().getAdapter().getCount());
		assertEquals("MAJOR, Mary (F/40Y)", rowText(results, 0, R.id.PatientName));
	}

	@Test
	public void rejectedLookupAgreementKeepsTheSearchAndIsRecorded() throws Exception {
		StandInServer server = Stage.server();
		Search search = openSearch("drjones", "secret1");
		search.findViewById(R.id.radioLookup).performClick();

		// Declining the agreement switches back to the search radio, keeps the lookup form hidden
		// and records false.
		Stage.tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(((android.widget.RadioButton) search.findViewById(R.id.radioSearch)).isChecked());
		assertEquals(View.GONE, search.findViewById(R.id.lookUpLayout).getVisibility());
		Stage.waitFor(() -> server.recorded("acceptedUserAgreement").size() == 1);
		assertEquals("false", server.recorded("acceptedUserAgreement").get(0).getString("isAgreementAccepted"));
	}

	@Test
	public void myStudiesListsOnlyThePatientsOwnRecordsPageByPage() throws Exception {
		Stage.server();
		Home home = Stage.signIn("pat001", "secret3").get();
		// A patient's Studies item lists only that patient's records, over two pages here.
		home.onOptionsItemSelected(HomeTest.menu(home).findItem(R.id.miStudies));
		SearchResultsListView first = Robolectric
				.buildActivity(SearchResultsListView.class, Stage.nextActivity(home, SearchResultsListView.class)).setup().get();
		assertEquals("Search Results (Page 1 Of 2)", first.getTitle().toString());

		// On page 1 there is no previous page; this alert text ends with an exclamation mark,
		// while the one on the last page does not.
		first.onOptionsItemSelected(HomeTest.menu(first).findItem(R.id.previousPage));
		Stage.alert("No More Results!");
		first.onOptionsItemSelected(HomeTest.menu(first).findItem(R.id.nextPage));
		SearchResultsListView second = Robolectric
				.buildActivity(SearchResultsListView.class, Stage.nextActivity(first, SearchResultsListView.class)).setup().get();
		assertEquals("Search Results (Page 2 Of 2)", second.getTitle().toString());
		assertEquals(1, second.getListView().getAdapter().getCount());
		assertEquals("DOE, John (M/46Y)", rowText(second, 0, R.id.PatientName));
		second.onOptionsItemSelected(HomeTest.menu(second).findItem(R.id.nextPage));
		Stage.alert("No More Results");
	}

	@Test
	public void openingAStudyListsItsSeriesAndALabReportOpensItsSummaryFromMyBox() throws Exception {
		StandInServer server = Stage.server();
		Search search = openSearch("drjones", "secret1");
		type(search, R.id.patientId, "P001");
		SearchResultsListView results = results(search);

		Intent summary = open(results, 0, HTML5LabReportSummaryView.class);
		// A lab report row opens the summary with its order id and Search as the parent screen.
		assertEquals("501", summary.getStringExtra("SelectedOrderId"));
		assertEquals("Search", summary.getStringExtra("ParentClass"));
		// Opening the lab row stored one conversation key for the signed-in user.
		assertEquals(1, SettingManager.getInstance().getUserMO().getConversationKeyList().size());
		Intent series = open(results, 1, SeriesListListView.class);
		// An image study opens its series list with study type 1. Building that list sends
		// getStudySeriesList with the study's id.
		assertEquals(1, series.getIntExtra("CURRENT_SELECTED_STUDY_TYPE", 0));
		SeriesListListView list = Robolectric.buildActivity(SeriesListListView.class, series).setup().get();
		assertEquals("Series List for DOE, John (M/46Y)", list.getTitle().toString());
		Stage.waitFor(() -> server.recorded("getStudySeriesList").size() == 1);
		assertEquals("1.2.826.0.1.3680043.1.1", server.recorded("getStudySeriesList").get(0).getString("studyId"));
	}

	@Test
	public void radiologyReportsOpenTheirReportOrTheirTestGroups() throws Exception {
		StandInServer server = Stage.server();
		Search search = openSearch("drjones", "secret1");
		type(search, R.id.patientId, "P002");
		Intent report = open(results(search), 0, ReportHTMLScreen.class);
		// A radiology report with report HTML opens ReportHTMLScreen with SHOW_RAW_HTML set to 2.
		assertEquals(2, report.getIntExtra("SHOW_RAW_HTML", 0));

		type(search, R.id.patientId, "P003");
		Intent groups = open(results(search), 0, SeriesListListView.class);
		// A radiology order with test groups opens the series list with study type 6, which
		// requests the groups for its order id.
		assertEquals(6, groups.getIntExtra("CURRENT_SELECTED_STUDY_TYPE", 0));
		SeriesListListView list = Robolectric.buildActivity(SeriesListListView.class, groups).setup().get();
		assertEquals("Test Groups for BROWN, Alan (M/74Y)", list.getTitle().toString());
		Stage.waitFor(() -> server.recorded("getLabReportTestGroupsList").size() == 1);
		assertEquals("602", server.recorded("getLabReportTestGroupsList").get(0).getString("orderId"));
	}

	/** Taps the row and returns the intent of the screen that the tap starts. */
	static Intent open(SearchResultsListView results, int row, Class<?> screen) throws Exception {
		ListView list = results.getListView();
		// Position and id are both passed as the row index.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return Stage.nextActivity(results, screen);
	}

	/** Taps the button, sets the date in the picker dialog that it opens and confirms it. */
	static void pickDate(Search search, int button, int year, int month, int day) throws Exception {
		search.findViewById(button).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month argument is zero-based, as in DatePickerDialog.updateDate.
		picker.updateDate(year, month, day);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// The wait's condition is already true, so Stage.waitFor returns once it has run its own
		// waiting step.
		Stage.waitFor(() -> true);
	}

	static Search openSearch(String username, String password) throws Exception {
		Home home = Stage.signIn(username, password).get();
		home.onOptionsItemSelected(HomeTest.menu(home).findItem(R.id.miSearch));
		return Robolectric.buildActivity(Search.class, Stage.nextActivity(home, Search.class)).setup().get();
	}

	static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Selects the first spinner entry whose toString equals the text. If none matches, an
	 * AssertionError naming the text fails the test.
	 */
	static void choose(android.app.Activity activity, int id, String item) throws Exception {
		Spinner spinner = (Spinner) activity.findViewById(id);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (item.equals(spinner.getItemAtPosition(i).toString())) {
				spinner.setSelection(i);
				Stage.waitFor(() -> true);
				return;
			}
		}
		throw new AssertionError("no " + item);
	}

	/** Taps the search button and opens the results screen that the search starts. */
	static SearchResultsListView results(Search search) throws Exception {
		return resultsScreen(search).get();
	}

	/**
	 * Returns the controller so callers can keep it. Fails inside Stage.nextActivity if the search
	 * does not start a results screen.
	 */
	static ActivityController<SearchResultsListView> resultsScreen(Search search) throws Exception {
		search.findViewById(R.id.phySearchButton).performClick();
		return Robolectric.buildActivity(SearchResultsListView.class, Stage.nextActivity(search, SearchResultsListView.class))
				.setup();
	}

	static String rowText(SearchResultsListView results, int row, int id) {
		// Builds the row with no recycled view, so the text is read from a row made just for this
		// call.
		View view = results.getListView().getAdapter().getView(row, null, results.getListView());
		return ((TextView) view.findViewById(id)).getText().toString();
	}

}
