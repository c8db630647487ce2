/*
 * Exercises MyBox, the conversation list fed by GetPendingEventService, along with its push,
 * status-bar notification, auto-delete and context-menu paths, against the StandInServer from
 * Stage. Tests sign in and open MyBox with openMyBox, then call poll to run the event service by
 * hand and wait for the broadcast that MyBox handles. After that, rows are found by conversation
 * id through position, row and conversation, and open taps a row and returns the intent of the
 * screen it starts. FakeContextMenu lets a long-press menu be built and its items fired. Several
 * static helpers here are also called from other test classes.
 */
package com.ralvetro.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gcm.GCMBroadcastReceiver;
import com.ralvetro.base.adapters.MyBoxListAdapter;
import com.ralvetro.base.mo.ConversationMO;
import com.ralvetro.base.mo.SettingMO;
import com.ralvetro.base.mo.UserMO;
import com.ralvetro.base.persistence.DBAdapter;
import com.ralvetro.base.platform.SettingManager;
import com.ralvetro.base.service.AutoDeleteService;
import com.ralvetro.base.service.GetPendingEventService;
import com.ralvetro.base.service.PushListenerService;
import com.ralvetro.base.utils.AndroidUtils;
import com.ralvetro.drc.GCMIntentService;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyBoxTest {

	@After
	public void tearDown() throws Exception {
		// Returns Stage to its initial state after every test, pass or fail.
		Stage.reset();
	}

	@Test
	public void pollingPutsEachNewConversationIntoMyBoxEvenAfterAPause() throws Exception {
		StandInServer server = Stage.server();
		// An event of a kind that the app does not know is passed over, not the whole round.
		server.data.getJSONArray("events").put(new JSONObject().put("activityId", "9100").put("username", "drjones")
				.put("type", "StudyArchived").put("conversationId", "c-101").put("details", "N|HIGH")
				.put("timestamp", 1768921000000L).put("processed", false));
		ActivityController<MyBoxListView> myBox = openMyBox("drjones", "secret1");
		// Before any poll the title carries no count.
		assertEquals("MyBox", myBox.get().getTitle().toString());
		// The pause and resume come before the poll, so the poll is shown to work after the list
		// has been through a pause.
		myBox.pause().resume();

		poll(myBox.get());
		// The count in the title matches the number of rows: each of the five known events became
		// one conversation, and the event of unknown type added none.
		assertEquals("MyBox (5)", myBox.get().getTitle().toString());
		assertEquals(5, list(myBox.get()).getAdapter().getCount());
		// Each handled event id must appear, in its bracketed form, in the text of the recorded
		// markEventsProcessed requests.
		for (String event : new String[] { "9001", "9002", "9003", "9004", "9005" }) {
			assertTrue(server.recorded("markEventsProcessed").toString().contains("[" + event + "]"));
		}
		View message = row(myBox.get(), "c-301");
		// created returns the resource a drawable was inflated from, so backgrounds and icons are
		// compared by resource id, not by pixels.
		assertEquals(R.xml.mybox_row, created(message.getBackground()));
		assertEquals("Administrator", ((android.widget.TextView) message.findViewById(R.id.PatientName)).getText().toString());
		assertEquals(R.drawable.mail, created(((android.widget.ImageView) message.findViewById(R.id.ivStudyTypeThumbnail)).getDrawable()));
		assertEquals(R.drawable.critical,
				created(((android.widget.ImageView) row(myBox.get(), "c-201").findViewById(R.id.ivConvSeverityThumbnail)).getDrawable()));
		RoboMenu menu = HomeTest.menu(myBox.get());
		assertTrue(menu.findItem(R.id.miSearch).isVisible());
		assertFalse(menu.findItem(R.id.miStudies).isVisible());
	}

	@Test
	public void updatedStudyReportAndMessageConversationsComeBackUnread() throws Exception {
		StandInServer server = Stage.server();
		ActivityController<MyBoxListView> myBox = openMyBox("drjones", "secret1");
		poll(myBox.get());
		String[] updated = { "c-101", "c-201", "c-301" };
		// Opening each conversation marks it read, which gives a baseline before the server posts
		// new messages.
		open(myBox.get(), "c-301", MyBoxMessageDetail.class);
		open(myBox.get(), "c-101", SeriesListListView.class);
		open(myBox.get(), "c-201", HTML5LabReportSummaryView.class);
		for (String id : updated) {
			assertTrue(id, conversation(myBox.get(), id).isRead());
		}

		// post adds a new message to each existing conversation on the server.
		server.post("c-101", "Dr. Sam Smith", "The liver looks fine.", "N|LOW");
		server.post("c-201", "Lab", "Potassium repeated: 5.8 mmol/L.", "Y|HIGH");
		server.post("c-301", "Administrator", "Reminder: the night shift starts at 8 pm.", "N|LOW");
		// The next poll delivers the posts. The count stays at five because they update existing
		// conversations, and each of those comes back unread with two messages.
		myBox.pause().resume();
		poll(myBox.get());
		assertEquals("MyBox (5)", myBox.get().getTitle().toString());
		for (String id : updated) {
			assertFalse(id, conversation(myBox.get(), id).isRead());
			assertEquals(id, 2, conversation(myBox.get(), id).getTotalMessages());
		}
		// The conversation's description follows its newest message.
		assertEquals("Reminder: the night shift starts at 8 pm.", conversation(myBox.get(), "c-301").getConversationDesc());
	}

	@Test
	public void openingItemsMarksThemReadAndOpensTheirScreens() throws Exception {
		StandInServer server = Stage.server();
		ActivityController<MyBoxListView> myBox = openMyBox("drjones", "secret1");
		poll(myBox.get());

		Intent study = open(myBox.get(), "c-101", SeriesListListView.class);
		// The study type passed to SeriesListListView depends on the conversation: 1 for c-101 and
		// 8 for c-203 below.
		assertEquals(1, study.getIntExtra("CURRENT_SELECTED_STUDY_TYPE", 0));
		Intent lab = open(myBox.get(), "c-201", HTML5LabReportSummaryView.class);
		assertEquals("MyBox", lab.getStringExtra("ParentClass"));
		HTML5LabReportSummaryView summary = Robolectric.buildActivity(HTML5LabReportSummaryView.class, lab).setup().get();
		// Refresh must send a second summary request on top of the one the screen made when it
		// opened.
		summary.onOptionsItemSelected(ReportTest.item(summary, "Refresh"));
		Stage.waitFor(() -> server.recorded("getHTML5LabReportSummary").size() == 2);
		Intent radiology = open(myBox.get(), "c-202", HTML5LabReportSummaryView.class);
		assertEquals("Rad", radiology.getStringExtra("ParentReportType"));
		Intent groups = open(myBox.get(), "c-203", SeriesListListView.class);
		assertEquals(8, groups.getIntExtra("CURRENT_SELECTED_STUDY_TYPE", 0));
		Robolectric.buildActivity(SeriesListListView.class, groups).setup();
		// c-301 stays unread until its row is tapped, so the read flag comes from opening, not
		// from polling.
		assertFalse(conversation(myBox.get(), "c-301").isRead());
		open(myBox.get(), "c-301", MyBoxMessageDetail.class);

		// The five read marks, one per opened conversation, are sent in the background and awaited
		// before the flags are checked.
		Stage.waitFor(() -> server.recorded("markConvMessageRead").size() == 5);
		for (String id : new String[] { "c-101", "c-201", "c-202", "c-203", "c-301" }) {
			assertTrue(id, conversation(myBox.get(), id).isRead());
		}
	}

	@Test
	public void messageDetailShowsSenderSubjectAndBody() throws Exception {
		Stage.server();
		ActivityController<MyBoxListView> myBox = openMyBox("drjones", "secret1");
		poll(myBox.get());

		MyBoxMessageDetail detail = Robolectric
				.buildActivity(MyBoxMessageDetail.class, open(myBox.get(), "c-301", MyBoxMessageDetail.class)).setup().get();
		ListView rows = detail.getListView();
		// Row 0 holds the sender, row 1 the subject and row 2 the body, which is rendered in a
		// WebView.
		assertEquals("From :", text(rows.getAdapter().getView(0, null, rows), R.id.LabelText));
		assertEquals("Administrator", text(rows.getAdapter().getView(0, null, rows), R.id.MessageText));
		assertEquals("Shift change", text(rows.getAdapter().getView(1, null, rows), R.id.MessageText));
		WebView body = (WebView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.rowWebview);
		// The body keeps its HTML markup, shown by the bold tags reaching the loaded data, while
		// its WebView runs no script.
		assertTrue(shadowOf(body).getLastLoadData().data.contains("night shift starts at <b>8 pm</b>"));
		assertFalse(body.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void signedOutUserLeavesMyBoxForOneLoginScreen() throws Exception {
		Stage.server();
		ActivityController<MyBoxListView> myBox = openMyBox("drjones", "secret1");
		UserMO user = SettingManager.getInstance().getUserMO();
		// A salutation of NO marks the stored user as signed out, and the next resume must react
		// to it.
		user.setSalutation("NO");
		SettingManager.getInstance().updateUserMO(user);

		myBox.pause().resume();
		int logins = 0;
		// Drains every started activity and counts those for Login, so a resume that started Login
		// twice would fail the count of one.
		for (Intent next; (next = shadowOf(myBox.get()).getNextStartedActivity()) != null;) {
			logins += next.getComponent().getClassName().equals(Login.class.getName()) ? 1 : 0;
		}
		assertEquals(1, logins);
		Stage.openSignedOut(myBox);
	}

	@Test
	public void deleteActionRemovesTheItemAndItsStoredReport() throws Exception {
		Stage.server();
		ActivityController<MyBoxListView> myBox = openMyBox("drjones", "secret1");
		poll(myBox.get());
		ConversationMO report = conversation(myBox.get(), "c-201");

		// contextMenu runs MyBox's own onCreateContextMenu on a FakeContextMenu, whose items hand
		// back the long-pressed row's info when selected.
		FakeContextMenu menu = contextMenu(myBox.get(), "c-201");
		assertEquals("Delete Actions", menu.header);
		assertEquals("Delete Report", menu.items.get(0).getTitle().toString());
		myBox.get().onContextItemSelected(menu.items.get(0));
		// A condition that is already true is used here only to let pending work run before the
		// count is read.
		Stage.waitFor(() -> true);
		assertEquals(4, list(myBox.get()).getAdapter().getCount());
		DBAdapter db = DBAdapter.getInstance(MyApplication.getAppContext());
		// The conversation row, its lab report and its key in the user's list must all be gone,
		// each checked with keys taken before the delete.
		assertNull(db.fetchConversationMO(report.getPersistenceKey() + ""));
		assertNull(db.fetchLabReportMedO(report.getMedicalObjectPersistenceKey() + ""));
		assertFalse(SettingManager.getInstance().getUserMO().getConversationKeyList().contains(report.getPersistenceKey() + ""));
	}

	@Test
	public void statusBarNotificationOpensMyBoxAndReportsTheClick() throws Exception {
		StandInServer server = Stage.server();
		// Media info is supplied for any source in advance so a notification sound can be prepared
		// under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		SettingMO settings = SettingManager.getInstance().getSettings();
		// Turned on and saved before MyBox opens, so that the poll below posts a notification.
		settings.setShowStatusBarNotifications(true);
		SettingManager.getInstance().saveSettings(settings);
		ActivityController<MyBoxListView> myBox = openMyBox("drjones", "secret1");

		poll(myBox.get());
		NotificationManager notifications = (NotificationManager) myBox.get().getSystemService(Context.NOTIFICATION_SERVICE);
		// With several new conversations the notification goes out under id 1 with the
		// multiple-notification icon.
		Notification alert = shadowOf(notifications).getNotification(1);
		assertEquals(R.drawable.multiple_notification_icon, alert.icon);
		Intent opened = shadowOf(alert.contentIntent).getSavedIntent();
		assertEquals(MyBoxListView.class.getName(), opened.getComponent().getClassName());
		Robolectric.buildActivity(MyBoxListView.class, opened).setup();
		// Opening MyBox from the notification reports the click once, with all five conversation
		// ids separated by commas.
		Stage.waitFor(() -> server.recorded("notificationClickedForConversation").size() == 1);
		assertEquals(5, server.recorded("notificationClickedForConversation").get(0).getString("convIds").split(",").length);
	}

	@Test
	public void pulledStudyArrivesInMyBoxAndOpensOnceItsImagesAreThere() throws Exception {
		StandInServer server = Stage.server();
		ActivityController<MyBoxListView> myBox = pullIntoMyBox();
		// The second recorded getStudyConversation request names the pulled conversation, which is
		// now a MyBox row.
		String pulled = server.recorded("getStudyConversation").get(1).getString("conversationId");
		open(myBox.get(), pulled, SeriesListListView.class);
		// Opening the row first asks for the study's image status, keyed by the study UID.
		assertEquals("1.2.826.0.1.3680043.1.3", server.recorded("getStudyImagesStatus").get(0).getString("studyId"));
	}

	@Test
	public void pulledStudyOfAUserThatTheServerNoLongerKnowsAsksForTheLoginAgain() throws Exception {
		StandInServer server = Stage.server();
		ActivityController<MyBoxListView> myBox = pullIntoMyBox();
		String pulled = server.recorded("getStudyConversation").get(1).getString("conversationId");
		// Changing the password on the server makes the stored credentials stale, so tapping the
		// pulled row ends in the invalid-user alert and then Login.
		server.user("drjones", "secret1").put("password", "changedElsewhere");

		int position = position(myBox.get(), pulled);
		list(myBox.get()).performItemClick(row(myBox.get(), pulled), position, position);
		Stage.tap(Stage.alert("Invalid User. Please login again."), android.app.AlertDialog.BUTTON_POSITIVE);
		Stage.nextActivity(myBox.get(), Login.class);
	}

	@Test
	public void pushRegistrationUploadsTheTokenAndAPushMessageLeadsToMyBox() throws Exception {
		StandInServer server = Stage.server();
		Login login = Stage.tapLogin("drjones", "secret1");
		Stage.nextActivity(login, Home.class);
		Intent registration = shadowOf(login.getApplication()).getNextStartedService();
		int uploads = server.recorded("uploadDeviceToken").size();

		// runGcm calls the service's handler directly, so registration finishes inside the test
		// and uploads the intent's registration_id as the token.
		runGcm(registration);
		Stage.waitFor(() -> server.recorded("uploadDeviceToken").size() > uploads);
		assertEquals(registration.getStringExtra("registration_id"),
				server.recorded("uploadDeviceToken").get(server.recorded("uploadDeviceToken").size() - 1).getString("token"));

		// A receive broadcast makes the receiver start the GCM service, which is then run by hand
		// to post the notification.
		new GCMBroadcastReceiver().onReceive(login,
				new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "New results for DOE, John"));
		runGcm(shadowOf(login.getApplication()).getNextStartedService());
		NotificationManager notifications = (NotificationManager) login.getSystemService(Context.NOTIFICATION_SERVICE);
		Stage.waitFor(() -> shadowOf(notifications).getNotification(0) != null);
		Intent tapped = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
		assertTrue(tapped.getBooleanExtra("hasPushNotification", false));
		// A second message replaces notification 0 instead of adding another, so its saved intent
		// now carries the newer message.
		new GCMBroadcastReceiver().onReceive(login,
				new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "New results for MAJOR, Mary"));
		runGcm(shadowOf(login.getApplication()).getNextStartedService());
		tapped = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
		assertEquals("New results for MAJOR, Mary", tapped.getStringExtra("message"));
		// Launching Login from the tapped notification with a live session forwards to MyBox,
		// which shows a loading dialog and clears the user's notification flag.
		Login again = Robolectric.buildActivity(Login.class, tapped).setup().get();
		MyBoxListView myBox = Robolectric.buildActivity(MyBoxListView.class, Stage.nextActivity(again, MyBoxListView.class)).setup().get();
		assertEquals("Loading...", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(SettingManager.getInstance().getUserMO().isNotification());
	}

	@Test
	public void autoDeleteRemovesItemsOlderThanTheSettingWithTheirFiles() throws Exception {
		Stage.server();
		// One downloaded image study and one opened lab report leave the user with two
		// conversations, one of each type.
		ActivityController<ImageSwitcher> viewer = ImageStudyTest.viewer(ImageStudyTest.seriesList("drjones", "secret1", "P001", 1), 1);
		Stage.waitFor(() -> "Images - Download Completed".contentEquals(viewer.get().getTitle()));
		Search search = Robolectric.buildActivity(Search.class).setup().get();
		SearchTest.type(search, R.id.patientId, "P001");
		SearchTest.open(SearchTest.results(search), 0, HTML5LabReportSummaryView.class);
		DBAdapter db = DBAdapter.getInstance(MyApplication.getAppContext());
		List<ConversationMO> items = new ArrayList<ConversationMO>();
		for (String key : SettingManager.getInstance().getUserMO().getConversationKeyList()) {
			items.add(db.fetchConversationMO(key));
		}
		// The study is whichever of the two has medical object type 1, and only it is aged.
		ConversationMO study = items.get(0).getMedicalObjectType() == 1 ? items.get(0) : items.get(1);
		// The first-download time is moved two hours back and saved, and auto-delete with a limit
		// setting of 1 must then remove this conversation and keep the other.
		study.setFirstDownloadTimeStamp(System.currentTimeMillis() - 2 * 3600 * 1000);
		db.createOrUpdateConversationMO(study);
		// The file path is followed from the study through its first series to its first image, so
		// the file's removal from disk can be checked.
		File image = new File(AndroidUtils.getFullPath(db.fetchImageMMO(
				db.fetchImageSeriesMedO(db.fetchImageStudyMedO(study.getMedicalObjectPersistenceKey() + "").getSeriesIdList().get(0))
						.getImageMMOs().get(0) + "").getLocalFilePath()));
		assertTrue(image.exists());
		SettingMO settings = SettingManager.getInstance().getSettings();
		settings.setAutoDelete(true);
		settings.setMaxDaysStudiesStored(1);
		SettingManager.getInstance().saveSettings(settings);

		// Creating the service is enough to start the sweep; no start command is sent.
		Robolectric.buildService(AutoDeleteService.class).create();
		// One remaining key means only the aged study was removed.
		Stage.waitFor(() -> SettingManager.getInstance().getUserMO().getConversationKeyList().size() == 1);
		assertFalse(image.exists());
		assertNull(db.fetchImageStudyMedO(study.getMedicalObjectPersistenceKey() + ""));
	}

	@Test
	public void comingBackFromTheBackgroundUploadsTheDeviceTokenAgain() throws Exception {
		StandInServer server = Stage.server();
		ActivityController<Home> home = Stage.signIn("drjones", "secret1");
		Stage.waitFor(() -> server.recorded("uploadDeviceToken").size() > 0);
		int uploads = server.recorded("uploadDeviceToken").size();

		// Pausing and resuming Home stands for going to the background and back, and each resume
		// must upload the token again, counted against the uploads already recorded.
		home.pause().resume();
		Stage.waitFor(() -> server.recorded("uploadDeviceToken").size() > uploads);
	}

	@Test
	public void pushListenerStartsThePollOnItsTimer() throws Exception {
		Stage.server();
		ActivityController<Home> home = Stage.signIn("drjones", "secret1");
		// Gives the intent Home used to start the listener, so the service below is created with
		// the same extras.
		Intent listener = started(home.get(), PushListenerService.class);
		SettingMO settings = SettingManager.getInstance().getSettings();
		// The interval is saved before the service is created, so the timer it starts uses this
		// value.
		settings.setTimeIntervalPushListener(1);
		SettingManager.getInstance().saveSettings(settings);

		PushListenerService service = Robolectric.buildService(PushListenerService.class, listener).create().get();
		Stage.waitFor(() -> {
			// The second argument of waitFor gives this wait a limit of 120000 ms.
			Intent next = shadowOf(service).getNextStartedService();
			return next != null && next.getComponent().getClassName().equals(GetPendingEventService.class.getName());
		}, 120000);
	}

	/** Signs in and opens MyBox from Home's menu. */
	static ActivityController<MyBoxListView> openMyBox(String username, String password) throws Exception {
		Home home = Stage.signIn(username, password).get();
		home.onOptionsItemSelected(HomeTest.menu(home).findItem(R.id.miMyBox));
		// The intent Home started is passed to buildActivity, so MyBox opens with the extras Home
		// set.
		return Robolectric.buildActivity(MyBoxListView.class, Stage.nextActivity(home, MyBoxListView.class)).setup();
	}

	/** Signs in, pulls P002's study, whose images are not on the server, and polls it into MyBox. */
	static ActivityController<MyBoxListView> pullIntoMyBox() throws Exception {
		SeriesListListView list = ImageStudyTest.seriesList("drjones", "secret1", "P002", 1);
		ImageStudyTest.tapRow(list, 0);
		// P002's images are missing on the server, so the row leads through the not-available
		// alert to a pull, and the pull is what the poll below brings into MyBox.
		Stage.tap(Stage.alert("Images not available!"), android.app.AlertDialog.BUTTON_POSITIVE);
		Stage.alert("Pull initiated!");
		// MyBox is built without an intent here, as a plain launch.
		ActivityController<MyBoxListView> myBox = Robolectric.buildActivity(MyBoxListView.class).setup();
		poll(myBox.get());
		return myBox;
	}

	/** Runs the GetPendingEventService that MyBox starts, and waits for its broadcast to be handled. */
	static void poll(MyBoxListView myBox) throws Exception {
		Intent service = started(myBox, GetPendingEventService.class);
		// The service is created and given one start command, as the system would do after
		// startService.
		Robolectric.buildService(GetPendingEventService.class, service).create().startCommand(0, 1);
		// MyBox learns of new events through a broadcast with ACTION_MAIN. Broadcasts are cleared
		// afterwards so the next poll waits for a fresh one instead of matching this one.
		Stage.waitFor(() -> shadowOf(myBox.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> Intent.ACTION_MAIN.equals(i.getAction())));
		shadowOf(myBox.getApplication()).clearBroadcastIntents();
		// A condition that is already true lets the receiver's follow-up work run before the
		// caller reads the list.
		Stage.waitFor(() -> true);
	}

	/** Waits for the activity or its services to start a service of that class. */
	static Intent started(Activity activity, Class<?> service) throws Exception {
		// A one-element array lets the lambda store the match, since captured locals must be
		// effectively final.
		final Intent[] found = new Intent[1];
		Stage.waitFor(() -> {
			// Every queued start is consumed and the last match is kept, so starts of other
			// classes are discarded and later calls cannot see them.
			for (Intent next; (next = shadowOf(activity.getApplication()).getNextStartedService()) != null;) {
				if (next.getComponent().getClassName().equals(service.getName())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	static void runGcm(Intent intent) throws Exception {
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create().get();
		// onHandleIntent is declared on the superclass and cannot be called from here, so
		// reflection reaches it; create alone never delivers the intent.
		java.lang.reflect.Method handle = GCMIntentService.class.getSuperclass().getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		// Anything the handler throws arrives wrapped in InvocationTargetException.
		handle.invoke(service, intent);
	}

	static ListView list(MyBoxListView myBox) {
		return myBox.getListView();
	}

	/**
	 * Scans the adapter in order and returns the first row with that conversation id; a missing id
	 * fails the test instead of returning -1.
	 */
	static int position(MyBoxListView myBox, String conversationId) {
		ListView list = list(myBox);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ConversationMO conversation = ((MyBoxListAdapter) list.getAdapter()).getItem(i);
			if (conversationId.equals(conversation.getConvId())) {
				return i;
			}
		}
		throw new AssertionError("no row for " + conversationId);
	}

	static ConversationMO conversation(MyBoxListView myBox, String conversationId) {
		return ((MyBoxListAdapter) list(myBox).getAdapter()).getItem(position(myBox, conversationId));
	}

	static View row(MyBoxListView myBox, String conversationId) {
		ListView list = list(myBox);
		// A null convertView asks the adapter for a new row view instead of the one on screen.
		return list.getAdapter().getView(position(myBox, conversationId), null, list);
	}

	/** Taps the conversation's row and returns the intent of the screen that it opens. */
	static Intent open(MyBoxListView myBox, String conversationId, Class<?> screen) throws Exception {
		int position = position(myBox, conversationId);
		// The position is passed both as the position and as the id.
		list(myBox).performItemClick(row(myBox, conversationId), position, position);
		return Stage.nextActivity(myBox, screen);
	}

	static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	static int created(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** The context menu that MyBox builds for a long press on the conversation's row. */
	static FakeContextMenu contextMenu(MyBoxListView myBox, String conversationId) {
		int position = position(myBox, conversationId);
		// AdapterContextMenuInfo carries the row, position and id as a long press would.
		FakeContextMenu menu = new FakeContextMenu(myBox,
				new AdapterView.AdapterContextMenuInfo(row(myBox, conversationId), position, position));
		myBox.onCreateContextMenu(menu, list(myBox), menu.info);
		return menu;
	}

	/** A context menu whose items carry the long-pressed row, as the framework's do. */
	static class FakeContextMenu extends RoboMenu implements ContextMenu {
		/**
		 * Handed to every item so onContextItemSelected can tell which row was pressed.
		 */
		final ContextMenuInfo	info;
		final List<MenuItem>	items	= new ArrayList<MenuItem>();
		CharSequence			header;

		FakeContextMenu(Context context, ContextMenuInfo info) {
			super(context);
			this.info = info;
		}

		@Override
		public MenuItem add(int group, int id, int order, CharSequence title) {
			// Each added item is a RoboMenuItem whose getMenuInfo returns this menu's info.
			MenuItem item = new RoboMenuItem(id) {
				@Override
				public ContextMenuInfo getMenuInfo() {
					return info;
				}
			}.setTitle(title);
			// Items are kept in the order added, so items.get(0) is the first action MyBox added.
			items.add(item);
			return item;
		}

		/**
		 * Header setters other than the text title are accepted and ignored; only a CharSequence
		 * title is recorded in header.
		 */
		public ContextMenu setHeaderTitle(int titleRes) {
			return this;
		}

		public ContextMenu setHeaderTitle(CharSequence title) {
			header = title;
			return this;
		}

		public ContextMenu setHeaderIcon(int iconRes) {
			return this;
		}

		public ContextMenu setHeaderIcon(Drawable icon) {
			return this;
		}

		public ContextMenu setHeaderView(View view) {
			return this;
		}

		public void clearHeader() {
		}
	}

}
