/*
 * Robolectric tests of the image study path: searching a patient's image studies, the series list,
 * structured reports, the viewer and gallery with their SSP downloads, pulls from the archive,
 * video clips, the slider and the video page. StandInServer serves both HTTP and SSP.
 * Stage.pointAt switches the ports the app uses, so one test can substitute its own socket server
 * or a closed port. The helpers at the end open screens from list rows and build one- and
 * two-finger touch events.
 */
package com.ralvetro.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralvetro.base.utils.HorizontalSlider;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ImageStudyTest {

	/**
	 * The first study's UID. The tests expect its series UID to be this plus ".1", and its first
	 * instance this plus ".1.1".
	 */
	static final String	CT_STUDY	= "1.2.826.0.1.3680043.1.1";

	@After
	public void tearDown() throws Exception {
		Stage.reset();
	}

	/**
	 * Row 0 is the report entry, and the CT series follows as row 1 with its description and image
	 * count.
	 */
	@Test
	public void seriesListShowsTheReportFirstThenTheSeries() throws Exception {
		Stage.server();
		ActivityController<SeriesListListView> screen = seriesListScreen("drjones", "secret1", "P001", 1);
		SeriesListListView list = screen.get();

		assertEquals("Report Available", rowText(list, 0, R.id.tvSeriesId));
		assertEquals("Series 1 (CT)", rowText(list, 1, R.id.tvSeriesId));
		assertEquals("Description : AXIAL", rowText(list, 1, R.id.tvSeriesDesc));
		assertEquals("(3 Images)", rowText(list, 1, R.id.tvImageCount));
		HomeTest.menu(Stage.openSignedOut(screen));
	}

	/**
	 * Tapping the report row opens ReportHTMLScreen, whose page must contain the server's report
	 * text and the patient header.
	 */
	@Test
	public void structuredReportSeriesShowsTheServersReport() throws Exception {
		Stage.server();
		SeriesListListView list = seriesList("drjones", "secret1", "P001", 1);

		ReportHTMLScreen report = Robolectric.buildActivity(ReportHTMLScreen.class, tap(list, 0, ReportHTMLScreen.class))
				.setup().get();
		String shown = ReportTest.shown(report, R.id.wvReportHTML);
		assertTrue(shown.contains("No focal consolidation") && shown.contains("DOE, John(M/46Y)"));
	}

	/**
	 * Removing reportHtml from the first study makes the same tap end in an alert instead of a
	 * screen.
	 */
	@Test
	public void structuredReportMissingOnTheServerIsUnavailable() throws Exception {
		StandInServer server = Stage.server();
		server.data.getJSONArray("studies").getJSONObject(0).remove("reportHtml");
		SeriesListListView list = seriesList("drjones", "secret1", "P001", 1);

		tapRow(list, 0);
		Stage.alert("Report unavailable!");
	}

	@Test
	public void viewerDownloadsTheSeriesOverSspAndPagesZoomsAndPlaysIt() throws Exception {
		StandInServer server = Stage.server();
		ActivityController<ImageSwitcher> screen = viewer(seriesList("drjones", "secret1", "P001", 1), 1);
		ImageSwitcher viewer = screen.get();
		// The download runs in the background, so the test waits for the title. goidn2 must ask
		// for all 3 images.
		Stage.waitFor(() -> "Images - Download Completed".contentEquals(viewer.getTitle()));
		assertEquals("3", server.recorded("goidn2").get(0).getString("images"));
		Stage.waitFor(() -> server.recorded("getStudySeriesImages").size() == 1);
		ImageView image = (ImageView) viewer.findViewById(R.id.image1);
		Stage.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		assertEquals("Image 1 Of 3", HomeTest.text(viewer, R.id.tvImageNo));

		((SeekBar) viewer.findViewById(R.id.seek)).setProgress(50);
		assertEquals("Image 2 Of 3", HomeTest.text(viewer, R.id.tvImageNo));

		// A down at (10,10) and a move to (30,40) set the translation to the move's offsets, 20
		// and 30.
		touch(image, MotionEvent.ACTION_DOWN, 10, 10);
		touch(image, MotionEvent.ACTION_MOVE, 30, 40);
		touch(image, MotionEvent.ACTION_UP, 30, 40);
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		assertEquals(20f, values[Matrix.MTRANS_X], 0.01f);
		assertEquals(30f, values[Matrix.MTRANS_Y], 0.01f);
		// A second down and up at the same spot soon after the first counts as a double tap and
		// restores the identity matrix.
		touch(image, MotionEvent.ACTION_DOWN, 30, 40);
		touch(image, MotionEvent.ACTION_UP, 30, 40);
		assertTrue("double tap resets the zoom", image.getImageMatrix().isIdentity());
		// The pointers start 100 apart and end 200 apart, so the span doubles and the scale reads
		// 2.
		pinch(image, 100, 200);
		image.getImageMatrix().getValues(values);
		assertEquals(2f, values[Matrix.MSCALE_X], 0.01f);

		// Cine shows the pause button while playing, then the play button again once it stops on
		// the last image.
		View cine = viewer.findViewById(R.id.cineLoopButton);
		cine.performClick();
		assertEquals(R.drawable.pause_button, shadowOf(cine.getBackground()).getCreatedFromResId());
		Stage.waitFor(() -> shadowOf(cine.getBackground()).getCreatedFromResId() == R.drawable.play_button);
		assertEquals("Image 3 Of 3", HomeTest.text(viewer, R.id.tvImageNo));
		Stage.openSignedOut(screen);
	}

	/**
	 * The app is given a socket server of its own that sends the greeting and the start of one
	 * image, then closes. Both the viewer and the gallery must end in a Connection Error alert.
	 */
	@Test
	public void viewerAndGalleryEndInAConnectionErrorWhenTheServerClosesMidImage() throws Exception {
		StandInServer server = Stage.server();
		Intent series = tap(seriesList("drjones", "secret1", "P001", 1), 1, ImageSwitcher.class);
		// Port 0 lets the system pick a free port on the loopback address, with a backlog of 50.
		ServerSocket ssp = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread answer = new Thread(() -> {
			// Each session: the greeting, then one image whose bytes are followed by nothing.
			while (!ssp.isClosed()) {
				try (Socket session = ssp.accept()) {
					session.getOutputStream().write("SSP ready\n".getBytes("US-ASCII"));
					InputStream in = session.getInputStream();
					String command = "";
					// Reads four request lines one byte at a time up to each newline, and keeps
					// the third as the command.
					for (int line = 0; line < 4; line++) {
						StringBuilder read = new StringBuilder();
						for (int c; (c = in.read()) != -1 && c != '\n';) {
							read.append((char) c);
						}
						command = line == 2 ? read.toString() : command;
					}
					// Only a goidn request gets the header without the pk and sop lines; every
					// other command gets both.
					String header = command.equals("goidn") ? "" : "<pk>1</pk>\n<sop>" + CT_STUDY + ".1.1</sop>\n";
					// The reply announces one image of size 4 and sends exactly 4 bytes, after
					// which the try block closes the session.
					session.getOutputStream().write(("<sr>\n<noi>1</noi>\n<IH>\n<in>1</in>\n" + header
							+ "<sz>4</sz>\n</IH>\n<PD>\nabcd").getBytes("US-ASCII"));
				} catch (IOException closed) {
					// the test is over
				}
			}
		});
		// A daemon thread never keeps the JVM alive. Closing ssp at the end makes accept throw,
		// and the loop then sees the closed socket and stops.
		answer.setDaemon(true);
		answer.start();
		Stage.pointAt(server.httpPort(), ssp.getLocalPort());

		// The viewer's alert is confirmed first, and the gallery is then built on the same series
		// intent.
		Robolectric.buildActivity(ImageSwitcher.class, series).setup();
		Stage.tap(Stage.alert("Connection Error!"), AlertDialog.BUTTON_POSITIVE);
		Robolectric.buildActivity(ImageScreen.class, series).setup();
		Stage.alert("Connection Error!");
		ssp.close();
	}

	/**
	 * The server stops after the list has loaded, so only the viewer's download fails.
	 */
	@Test
	public void viewerWithTheServerDownIsAConnectionError() throws Exception {
		StandInServer server = Stage.server();
		SeriesListListView list = seriesList("drjones", "secret1", "P001", 1);
		server.stop();

		viewer(list, 1);
		Stage.alert("Connection Error!");
	}

	/**
	 * With isJPGUpdatedFlagRequired set to "Y", the viewer calls getSeriesImagesStatus with the
	 * series UID, CT_STUDY plus ".1".
	 */
	@Test
	public void seriesImagesStatusIsAskedWhenTheConfigurationSaysSo() throws Exception {
		StandInServer server = Stage.server();
		server.data.getJSONObject("config").put("isJPGUpdatedFlagRequired", "Y");
		viewer(seriesList("drjones", "secret1", "P001", 1), 1);

		assertEquals("1.2.826.0.1.3680043.1.1.1", server.recorded("getSeriesImagesStatus").get(0).getString("seriesId"));
	}

	/**
	 * The study opened for P002 has no images. Confirming the alert starts a pull, recorded as
	 * createStudyConversation, and marks the third study in the server's data onServer. A second
	 * tap then only reports the earlier request and sends nothing.
	 */
	@Test
	public void seriesWithoutImagesIsPulledFromTheArchiveOnce() throws Exception {
		StandInServer server = Stage.server();
		SeriesListListView list = seriesList("drjones", "secret1", "P002", 1);

		tapRow(list, 0);
		Stage.tap(Stage.alert("Images not available!"), AlertDialog.BUTTON_POSITIVE);
		Stage.alert("Pull initiated!");
		assertEquals("1.2.826.0.1.3680043.1.3", server.recorded("createStudyConversation").get(0).getString("studyIuid"));
		assertTrue(server.data.getJSONArray("studies").getJSONObject(2).getBoolean("onServer"));
		tapRow(list, 0);
		Stage.alert("Images requested!");
		assertEquals(1, server.recorded("createStudyConversation").size());
	}

	/**
	 * The same path with the server stopped before the tap ends in Unexpected Error.
	 */
	@Test
	public void pullWithTheServerDownSaysSo() throws Exception {
		StandInServer server = Stage.server();
		SeriesListListView list = seriesList("drjones", "secret1", "P002", 1);
		server.stop();

		tapRow(list, 0);
		Stage.tap(Stage.alert("Images not available!"), AlertDialog.BUTTON_POSITIVE);
		Stage.alert("Unexpected Error!");
	}

	/**
	 * The second P001 study lists one clip, whose poster loads in the background. Tapping the clip
	 * opens PlayVideo on a stream URI that names its sopIuid.
	 */
	@Test
	public void videoSeriesListsItsClipsWithPostersAndPlaysTheStream() throws Exception {
		Stage.server();
		SeriesListListView list = seriesList("drjones", "secret1", "P001", 2);

		ActivityController<ThumbnailActivity> screen = Robolectric
				.buildActivity(ThumbnailActivity.class, tap(list, 0, ThumbnailActivity.class)).setup();
		ThumbnailActivity clips = screen.get();
		ListView rows = clips.getListView();
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		ImageView poster = (ImageView) row.findViewById(R.id.Thumbnail);
		Stage.waitFor(() -> poster.getDrawable() instanceof BitmapDrawable);
		rows.performItemClick(row, 0, 0);
		PlayVideo play = Robolectric.buildActivity(PlayVideo.class, Stage.nextActivity(clips, PlayVideo.class)).setup().get();
		String stream = shadowOf((VideoView) play.findViewById(R.id.video)).getVideoURIString();
		assertTrue(stream.contains("sopIuid=1.2.826.0.1.3680043.1.2.1.1"));

		// The player's part: a ranged read of the stream.
		HttpURLConnection connection = (HttpURLConnection) new URL(stream).openConnection();
		// A request for bytes 0 to 7 must get status 206 and eight bytes whose last four read
		// ftyp.
		connection.setRequestProperty("Range", "bytes=0-7");
		assertEquals(206, connection.getResponseCode());
		assertEquals("ftyp", new String(StandInServer.readAll(connection.getInputStream()), "US-ASCII").substring(4));
		Stage.openSignedOut(screen);
	}

	/**
	 * With a closed SSP port, the gallery shows the alert. With the real port, it downloads all
	 * three images and sends goidn the params iphone|CT|study UID|series UID. An item click at
	 * position 2 then shows the third image.
	 */
	@Test
	public void galleryScreenDownloadsTheSeriesAndShowsItOrTheConnectionError() throws Exception {
		StandInServer server = Stage.server();
		Intent series = tap(seriesList("drjones", "secret1", "P001", 1), 1, ImageSwitcher.class);
		Stage.pointAt(server.httpPort(), Stage.closedPort());
		Robolectric.buildActivity(ImageScreen.class, series).setup();
		Stage.alert("Connection Error!");

		Stage.pointAt(server.httpPort(), server.sspPort());
		ActivityController<ImageScreen> screen = Robolectric.buildActivity(ImageScreen.class, series).setup();
		ImageScreen gallery = screen.get();
		Stage.waitFor(() -> "Images - Download Completed".contentEquals(gallery.getTitle()));
		assertEquals("iphone|CT|" + CT_STUDY + "|" + CT_STUDY + ".1", server.recorded("goidn").get(0).getString("params"));
		assertEquals(3, ((android.widget.Gallery) gallery.findViewById(R.id.gallery1)).getAdapter().getCount());
		gallery.onItemClick(null, null, 2, 2);
		assertEquals("Image 3 Of 3", HomeTest.text(gallery, R.id.tvImageNo));
		assertTrue(((ImageView) gallery.findViewById(R.id.image1)).getDrawable() instanceof BitmapDrawable);
		Stage.openSignedOut(screen);
	}

	/**
	 * With the slider laid out 200 pixels wide, a touch at x 50 is a quarter of the width, or 2500
	 * of the slider's 10000.
	 */
	@Test
	public void sliderTestDrivesTheWindowProgress() throws Exception {
		Stage.server();
		Stage.signIn("drjones", "secret1");
		SliderTest screen = Robolectric.buildActivity(SliderTest.class).setup().get();
		HorizontalSlider slider = (HorizontalSlider) screen.findViewById(R.id.slider);
		slider.layout(0, 0, 200, 20);

		touch(slider, MotionEvent.ACTION_DOWN, 50, 10);
		assertEquals(2500, slider.getProgress());
	}

	/**
	 * The WebView must load the template address on the configured HTTP port with the account's
	 * credentials in the query. The page it names must hold the video and image tags for the
	 * study's clip and image.
	 */
	@Test
	public void videoPageScreenLoadsTheSeriesPageOfTheConfiguredServer() throws Exception {
		StandInServer server = Stage.server();
		Stage.signIn("drjones", "secret1");
		ActivityController<VideoHTMLScreen> controller = Robolectric.buildActivity(VideoHTMLScreen.class).setup();
		VideoHTMLScreen screen = controller.get();

		String address = shadowOf((WebView) screen.findViewById(R.id.wvReportHTML)).getLastLoadedUrl();
		assertTrue(address.startsWith("http://127.0.0.1:" + server.httpPort()
				+ "/connectwebapp/api/getHTML5VideoAndImageTemplateForMobile?username=drjones&password=secret1&"));
		String page = Stage.fetch(address, null);
		assertTrue(page.contains("<video controls src=\"streamVideoInFormat?studyIuid=1.2.840.113619.2.297.21281.1332832259.0.2734"
				+ "&seriesIuid=1.2.840.113619.2.297.21281.1332832259.0.2735&sopIuid=1.2.826.0.1.3680043.1.2.1.1&"));
		assertTrue(page.contains("<img src=\"getImageForWebViewer?sopId=1.2.826.0.1.3680043.1.2.1.2&"));
		Stage.openSignedOut(controller);
	}

	/** Searches the patient's image studies and opens the one in that row of the results. */
	static SeriesListListView seriesList(String username, String password, String patientId, int row) throws Exception {
		return seriesListScreen(username, password, patientId, row).get();
	}

	/**
	 * row is 1-based here: row 1 opens the first search result, which is passed to SearchTest.open
	 * as index 0.
	 */
	static ActivityController<SeriesListListView> seriesListScreen(String username, String password, String patientId, int row)
			throws Exception {
		Search search = SearchTest.openSearch(username, password);
		SearchTest.type(search, R.id.patientId, patientId);
		SearchTest.choose(search, R.id.searchTypeSpinner, "Image Studies");
		Intent opened = SearchTest.open(SearchTest.results(search), row - 1, SeriesListListView.class);
		return Robolectric.buildActivity(SeriesListListView.class, opened).setup();
	}

	static ActivityController<ImageSwitcher> viewer(SeriesListListView list, int row) throws Exception {
		return Robolectric.buildActivity(ImageSwitcher.class, tap(list, row, ImageSwitcher.class)).setup();
	}

	/**
	 * Builds a fresh row view from the adapter and clicks it at the same position and id.
	 */
	static void tapRow(SeriesListListView list, int row) {
		ListView rows = list.getListView();
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
	}

	static Intent tap(SeriesListListView list, int row, Class<?> screen) throws Exception {
		tapRow(list, row);
		return Stage.nextActivity(list, screen);
	}

	/**
	 * Each call builds a new row view, so it reads the adapter's current data rather than a view
	 * on screen.
	 */
	static String rowText(SeriesListListView list, int row, int id) {
		ListView rows = list.getListView();
		return ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(id)).getText().toString();
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time share one timestamp. The event is recycled after dispatch
		// because obtain takes it from a shared pool.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Two fingers that start apart by from pixels and end apart by to. */
	static void pinch(View view, float from, float to) {
		// Both pointers have x 100. Pointer 0 stays at y 100 while pointer 1 moves from 100 + from
		// to 100 + to, so the span goes from from to to.
		long now = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		view.dispatchTouchEvent(event(now, MotionEvent.ACTION_DOWN, ids, 1, 100, 100, 100 + from));
		// POINTER_DOWN carries the index of the new pointer, 1, in the bits above
		// ACTION_POINTER_INDEX_SHIFT.
		view.dispatchTouchEvent(event(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids,
				2, 100, 100, 100 + from));
		view.dispatchTouchEvent(event(now, MotionEvent.ACTION_MOVE, ids, 2, 100, 100, 100 + to));
	}

	/**
	 * count sets how many of the two pointers the event carries, so the first down sends only
	 * pointer 0.
	 */
	private static MotionEvent event(long now, int action, MotionEvent.PointerProperties[] ids, int count, float x, float y0, float y1) {
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = x;
		coords[0].y = y0;
		coords[1].x = x;
		coords[1].y = y1;
		return MotionEvent.obtain(now, now, action, count, ids, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
	}

}
