/*
 * Stand-in for the medical images and reports server that the app talks to, which can't be had
 * here: the "connectwebapp" HTTP API (every call a GET with the user's credentials in the query)
 * and the raw SSP socket for image downloads and log uploads. It answers from the data file
 * stubs/server/data.json, checks the credentials on every API call and records in memory, where
 * tests read them, each call under its name and each fax, share, log upload and image download. Run alone (after mvn test-compile):
 *   java -cp target/test-classes:<android-all jar> standin.StandInServer [httpPort] [sspPort]
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {

	static final String			INVALID_LOGIN	= "{\"error\":[{\"code\":\"1\",\"message\":\"Invalid Login\"}]}";
	static final String			SUCCESS			= "{\"success\":[{\"code\":\"0\",\"message\":\"Success\"}]}";
	static final String			INVALID_CONVERSATION	= "{\"error\":[{\"code\":\"5\",\"message\":\"No such item\"}]}";

	/** The folder of the data file and of the files it names. */
	public static final Path	HOME			= Paths.get("stubs", "server");

	public final JSONObject		data;
	final Catalog				catalog;
	final Pages					pages;
	final Inbox					inbox;
	private final List<JSONObject>	recorded	= new ArrayList<JSONObject>();
	private HttpServer			http;
	private ServerSocket		ssp;

	private StandInServer(JSONObject data) {
		this.data = data;
		this.catalog = new Catalog(data);
		this.pages = new Pages(catalog);
		this.inbox = new Inbox(data, catalog);
	}

	/** Loads the data file and listens on 127.0.0.1; a port of 0 takes a free one. */
	public static StandInServer start(int httpPort, int sspPort) throws Exception {
		StandInServer server = new StandInServer(new JSONObject(new String(Files.readAllBytes(HOME.resolve("data.json")),
				StandardCharsets.UTF_8)));
		InetAddress local = InetAddress.getByName("127.0.0.1");
		server.http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
		server.http.createContext("/connectwebapp/", exchange -> server.serve(exchange));
		server.http.setExecutor(Executors.newCachedThreadPool());
		server.http.start();
		server.ssp = new ServerSocket(sspPort, 50, local);
		Thread accept = new Thread(() -> server.acceptSsp(), "stand-in SSP");
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? Integer.parseInt(args[1]) : 8280);
		System.out.println("Stand-in server: HTTP 127.0.0.1:" + server.httpPort() + ", SSP 127.0.0.1:" + server.sspPort());
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int sspPort() {
		return ssp.getLocalPort();
	}

	public void stop() throws IOException {
		http.stop(0);
		ssp.close();
	}

	/**
	 * Adds a message to a conversation of the data file, which raises the events that tell its
	 * readers; details is "&lt;pull content Y|N&gt;|&lt;notification type&gt;".
	 */
	public void post(String conversationId, String sender, String text, String details) throws JSONException {
		inbox.post(conversationId, sender, text, details);
	}

	/** The actions recorded under that name, oldest first. */
	public synchronized List<JSONObject> recorded(String action) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject entry : recorded) {
			if (entry.optString("action").equals(action)) {
				found.add(entry);
			}
		}
		return found;
	}

	synchronized void record(String action, Map<String, String> fields) {
		JSONObject entry = new JSONObject();
		try {
			entry.put("action", action);
			for (Map.Entry<String, String> field : fields.entrySet()) {
				if (!field.getKey().toLowerCase().endsWith("password")) {
					entry.put(field.getKey(), field.getValue());
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		recorded.add(entry);
	}

	// ---------------------------------------------------------------- HTTP

	/** An answer: status, content type and body. */
	static class Reply {
		final int		status;
		final String	type;
		final byte[]	body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(Object json) {
			return new Reply(200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
		}

		static Reply html(String html) {
			return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			String path = exchange.getRequestURI().getPath().substring("/connectwebapp/".length());
			Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
			if ("POST".equals(exchange.getRequestMethod())) {
				query.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
			}
			reply = path.isEmpty() ? Reply.html("<html><body>Stand-in server</body></html>") : answer(path, query, exchange);
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain", ("Error " + e).getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	/** The answer to one API call: credentials first, except for logout, which carries none. */
	Reply answer(String path, Map<String, String> q, HttpExchange exchange) throws Exception {
		if (!path.startsWith("api/")) {
			return new Reply(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
		String call = path.substring("api/".length());
		if (call.equals("logout")) {
			record("logout", q);
			return Reply.json(SUCCESS);
		}
		JSONObject user = user(q.get("username"), q.get("password"));
		if (user == null) {
			return Reply.json(INVALID_LOGIN);
		}
		record(call, q);
		switch (call) {
		case "getUserDetails":
			return Reply.json(userDetails(user));
		case "uploadDeviceToken":
		case "logSendLogsAction":
		case "acceptedUserAgreement":
		case "getStudySeriesImages":
			return Reply.json(SUCCESS);
		case "getStudySeriesList":
			return catalog.study(user, q.get("studyId")) == null ? Reply.json(Catalog.NO_RESULTS) : Reply.json(SUCCESS);
		case "getLabReportTestGroupsList":
			return catalog.order(user, q.get("orderId")) == null ? Reply.json(Catalog.NO_RESULTS) : Reply.json(SUCCESS);
		case "searchMedicalObjects":
			return Reply.json(catalog.search(user, q));
		case "getSeriesImagesStatus": {
			JSONObject study = catalog.study(user, q.get("studyId"));
			boolean ready = study != null && Catalog.series(study, q.get("seriesId")) != null && study.getBoolean("onServer");
			return Reply.json(new JSONObject().put("series", new JSONObject().put("jpgAvailable", ready ? "Y" : "N")));
		}
		case "getStudyImagesStatus": {
			JSONObject study = catalog.study(user, q.get("studyId"));
			boolean ready = study != null && study.getBoolean("onServer");
			return Reply.json(new JSONObject().put("study", new JSONObject().put("oneJpgAvailable", ready ? "Y" : "N")));
		}
		case "createStudyConversation":
			return Reply.json(pull(user, q));
		case "getRadiologyReport": {
			JSONObject study = catalog.study(user, q.get("studyId"));
			if (study == null || !study.has("reportHtml")) {
				return Reply.html("Error: no report for study " + q.get("studyId"));
			}
			return Reply.html(q.containsKey("faxNumber") ? fax(q) : study.getString("reportHtml"));
		}
		case "getLabReport": {
			JSONObject order = catalog.order(user, q.get("orderId"));
			if (order == null) {
				return Reply.html("Error: no order " + q.get("orderId"));
			}
			return Reply.html(q.containsKey("faxNumber") ? fax(q) : pages.labReport(order, String.valueOf(q.get("testGroup"))));
		}
		case "getHTML5LabReportSummary": {
			JSONObject order = catalog.order(user, q.get("orderId"));
			return order == null ? new Reply(404, "text/html; charset=UTF-8", new byte[0]) : Reply.html(pages.summary(order));
		}
		case "getHTML5LabReportHistory":
			return Reply.html(pages.history(user, q.get("patientId"), q.get("parameterName"), Integer.parseInt(q.get("historyNumber"))));
		case "searchReports": {
			JSONObject order = catalog.order(user, q.get("orderPk"));
			JSONArray reports = order == null ? new JSONArray() : new JSONArray().put(catalog.reportObject(order));
			return Reply.json(new JSONObject().put("reports", new JSONObject().put("reports", reports)));
		}
		case "labJpgReportForMobile": {
			JSONObject order = catalog.order(user, q.get("orderId"));
			return order == null || !order.has("jpgReport") ? new Reply(404, "text/plain", new byte[0])
					: new Reply(200, "image/png", Files.readAllBytes(HOME.resolve(order.getString("jpgReport"))));
		}
		case "sendAccountActivationRequest":
			user.put("email", q.get("email"));
			return Reply.json(new JSONObject().put("success", new JSONObject().put("code", "0")));
		case "createConversation":
			return Reply.json(share(user, q));
		case "getPendingPhysicianEvents":
			return Reply.json(inbox.pending(user));
		case "markEventsProcessed":
			inbox.processed(user, q.get("activityIds"));
			return Reply.json(SUCCESS);
		case "getStudyConversation":
		case "getReportConversation":
		case "getMessageConversation": {
			JSONObject conversation = inbox.conversation(user, q.get("conversationId"));
			return Reply.json(conversation == null ? new JSONObject(INVALID_CONVERSATION) : inbox.shape(user, conversation));
		}
		case "getStudy": {
			JSONObject study = catalog.study(user, q.get("studyId"));
			return Reply.json(study == null ? new JSONObject(INVALID_CONVERSATION) : inbox.study(study));
		}
		case "markConvMessageRead": {
			JSONObject conversation = inbox.conversation(user, q.get("conversationId"));
			if (conversation == null) {
				return Reply.json(INVALID_CONVERSATION);
			}
			inbox.read(user, conversation);
			return Reply.json(SUCCESS);
		}
		case "notificationClickedForConversation":
		case "sendFeedBack":
			return Reply.json(SUCCESS);
		case "saveHelpDeskIssue": {
			boolean known = data.getJSONObject("helpDesk").has(String.valueOf(q.get("helpDeskName")));
			return Reply.json(known && !Catalog.blank(q.get("message")).isEmpty() ? SUCCESS
					: "{\"success\":[{\"code\":\"1\",\"message\":\"Unknown help desk or empty request\"}]}");
		}
		case "getImageForWebViewer": {
			JSONObject instance = catalog.instance(user, q.get("sopId"));
			return instance == null ? new Reply(404, "text/plain", new byte[0])
					: new Reply(200, "image/png", Files.readAllBytes(HOME.resolve(instance.getString("image"))));
		}
		case "getHTML5VideoAndImageTemplateForMobile": {
			JSONObject study = catalog.study(user, q.get("studyIuid"));
			JSONObject series = study == null ? null : Catalog.series(study, q.get("seriesIuid"));
			return series == null ? new Reply(404, "text/html; charset=UTF-8", new byte[0])
					: Reply.html(pages.videoAndImages(study, series, "&username=" + URLEncoder.encode(q.get("username"), "UTF-8")
							+ "&password=" + URLEncoder.encode(q.get("password"), "UTF-8")));
		}
		case "streamVideoInFormat": {
			JSONObject instance = catalog.instance(user, q.get("sopIuid"));
			if (instance == null || !instance.has("video")) {
				return new Reply(404, "text/plain", new byte[0]);
			}
			return ranged(Files.readAllBytes(HOME.resolve(instance.getString("video"))), exchange);
		}
		case "updateUserAgreementStatus":
			user.put("showUserAgreement", "N");
			return Reply.json(SUCCESS);
		case "changePassword":
			return Reply.html(changePassword(user, q));
		default:
			return new Reply(404, "text/plain", ("Error: no call " + call).getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * createStudyConversation: the pull of a study from the archive, which makes its images
	 * available on the server.
	 */
	private JSONObject pull(JSONObject user, Map<String, String> q) throws JSONException {
		JSONObject study = catalog.study(user, q.get("studyIuid"));
		if (study == null) {
			return new JSONObject("{\"error\":[{\"code\":\"3\",\"message\":\"No such study\"}]}");
		}
		study.put("onServer", true);
		String id = inbox.open("study", "Retrieved from the archive", new JSONObject().put("studyIuid", study.getString("studyIuid")),
				user.getString("username"));
		inbox.post(id, "Administrator", "The study's images are now available.", "N|LOW");
		return new JSONObject(SUCCESS);
	}

	/** A fax of a report to faxNumber, recorded as sent. */
	private String fax(Map<String, String> q) {
		record("fax", q);
		return "Success: report faxed to " + q.get("faxNumber");
	}

	/**
	 * createConversation: an order (hisOrder) or a study (studyIuid) shared with an e-mail address
	 * behind a six-digit PIN for the given validity.
	 */
	private JSONObject share(JSONObject user, Map<String, String> q) throws JSONException {
		boolean found = q.containsKey("hisOrder") ? catalog.order(user, q.get("hisOrder")) != null
				: catalog.study(user, q.get("studyIuid")) != null;
		if (!found || !String.valueOf(q.get("adhocEmails")).matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")
				|| !String.valueOf(q.get("adhocPin")).matches("\\d{6}")) {
			return new JSONObject("{\"error\":[{\"code\":\"4\",\"message\":\"Share refused\"}]}");
		}
		record("share", q);
		return new JSONObject(SUCCESS);
	}

	/** The whole video, or the byte range that the Range header asks for. */
	private static Reply ranged(byte[] video, HttpExchange exchange) {
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range == null || !range.startsWith("bytes=")) {
			return new Reply(200, "video/mp4", video);
		}
		String[] bounds = range.substring("bytes=".length()).split("-", -1);
		int from = Integer.parseInt(bounds[0]);
		int to = bounds[1].isEmpty() ? video.length - 1 : Math.min(video.length - 1, Integer.parseInt(bounds[1]));
		exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + video.length);
		byte[] part = new byte[to - from + 1];
		System.arraycopy(video, from, part, 0, part.length);
		return new Reply(206, "video/mp4", part);
	}

	/** The user whose name and password these are, or null. */
	public JSONObject user(String username, String password) throws JSONException {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			if (user.getString("username").equals(username) && user.getString("password").equals(password)) {
				return user;
			}
		}
		return null;
	}

	private JSONObject userDetails(JSONObject user) throws JSONException {
		JSONObject details = new JSONObject();
		JSONObject shown = new JSONObject();
		for (String key : new String[] { "name", "showUserAgreement", "userAgreementText", "userAgreementId",
				"activationEmailStatus", "email", "passwordNeedsToBeChanged" }) {
			if (user.has(key)) {
				shown.put(key, user.get(key));
			}
		}
		shown.put("roles", join(user.getJSONArray("roles")));
		details.put("user", new JSONArray().put(shown));
		details.put("config", new JSONArray().put(data.getJSONObject("config")));
		details.put("helpDesk", new JSONArray().put(data.getJSONObject("helpDesk")));
		return details;
	}

	/**
	 * The change-password page: its form posts back here with the new password twice; a valid one
	 * replaces the stored password and the page hands the result to the app's Android bridge.
	 */
	private String changePassword(JSONObject user, Map<String, String> q) throws JSONException {
		String message = "";
		String newPassword = q.get("newPassword");
		if (newPassword != null) {
			if (newPassword.isEmpty() || !newPassword.matches("[A-Za-z0-9]+")) {
				message = "The new password must be letters and digits only.";
			} else if (!newPassword.equals(q.get("confirmPassword"))) {
				message = "The two passwords differ.";
			} else {
				user.put("password", newPassword);
				user.put("passwordNeedsToBeChanged", "N");
				return "<html><body><script>Android.redirectApp('0','Your password has been changed. Please login again.');</script></body></html>";
			}
		}
		return "<html><body><h3>Change password</h3><p>" + message + "</p>"
				+ "<form method=\"post\" action=\"changePassword\">"
				+ "<input type=\"hidden\" name=\"username\" value=\"" + user.getString("username") + "\"/>"
				+ "<input type=\"hidden\" name=\"password\" value=\"" + user.getString("password") + "\"/>"
				+ "New password <input type=\"password\" name=\"newPassword\"/><br/>"
				+ "Confirm <input type=\"password\" name=\"confirmPassword\"/><br/>"
				+ "<input type=\"submit\" value=\"Change\"/></form></body></html>";
	}

	static String join(JSONArray array) throws JSONException {
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < array.length(); i++) {
			joined.append(i == 0 ? "" : ",").append(array.getString(i));
		}
		return joined.toString();
	}

	/** Form-decodes a query; keys without a name are dropped. */
	static Map<String, String> parse(String raw) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				if (!key.isEmpty()) {
					map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- SSP

	private void acceptSsp() {
		while (!ssp.isClosed()) {
			try {
				final Socket socket = ssp.accept();
				Thread session = new Thread(() -> sspSession(socket), "stand-in SSP session");
				session.setDaemon(true);
				session.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/**
	 * One SSP session: a greeting, the user name and password lines (wrong ones close the socket),
	 * then commands until the client closes or stays idle for 30 s.
	 */
	private void sspSession(Socket socket) {
		try {
			socket.setSoTimeout(30000);
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			out.write("SSP stand-in ready\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			String username = readLine(in);
			JSONObject user = user(username, readLine(in));
			if (user == null) {
				return;
			}
			for (String command; (command = readLine(in)) != null;) {
				if (command.equals("sendLog")) {
					StringBuilder log = new StringBuilder();
					for (String line; (line = readLine(in)) != null && !line.equals("RALVETRO_ENDOFLOG");) {
						log.append(line).append('\n');
					}
					Map<String, String> fields = new LinkedHashMap<String, String>();
					fields.put("username", username);
					fields.put("log", log.toString());
					record("sendLog", fields);
				} else if (command.equals("goidn2") || command.equals("goidn")) {
					sendImages(user, command, readLine(in), out);
				}
			}
		} catch (Exception e) {
			// the client went away or stayed idle
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/**
	 * goidn2: the images of the series that "iphone|modality|studyUID|seriesUID[|'sop',...]" names
	 * (all of them, or the listed SOP instances), each with its header and its bytes; goidn: the
	 * same, with instance numbers in the list and only the number and size in the header.
	 */
	private void sendImages(JSONObject user, String command, String params, OutputStream out) throws Exception {
		boolean byNumber = command.equals("goidn");
		String[] parts = params.split("\\|");
		List<JSONObject> images = new ArrayList<JSONObject>();
		JSONObject study = parts.length > 3 ? catalog.study(user, parts[2]) : null;
		JSONObject series = study == null || !study.getBoolean("onServer") ? null : Catalog.series(study, parts[3]);
		for (int i = 0; series != null && i < series.getJSONArray("instances").length(); i++) {
			JSONObject instance = series.getJSONArray("instances").getJSONObject(i);
			String name = byNumber ? String.valueOf(instance.getInt("instNo")) : instance.getString("sopIuid");
			if (parts.length < 5 || parts[4].contains("'" + name + "'")) {
				images.add(instance);
			}
		}
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("username", user.getString("username"));
		fields.put("params", params);
		fields.put("images", String.valueOf(images.size()));
		record(command, fields);
		out.write(("<sr>\n<noi>" + images.size() + "</noi>\n").getBytes(StandardCharsets.US_ASCII));
		for (JSONObject image : images) {
			byte[] bytes = Files.readAllBytes(HOME.resolve(image.getString("image")));
			String header = "<IH>\n<in>" + image.getInt("instNo") + "</in>\n"
					+ (byNumber ? "" : "<pk>" + image.getInt("instNo") + "</pk>\n<sop>" + image.getString("sopIuid") + "</sop>\n")
					+ "<sz>" + bytes.length + "</sz>\n</IH>\n<PD>\n";
			out.write(header.getBytes(StandardCharsets.US_ASCII));
			out.write(bytes);
			out.write("\n</PD>\n".getBytes(StandardCharsets.US_ASCII));
		}
		out.write("</sr>\n".getBytes(StandardCharsets.US_ASCII));
		out.flush();
	}

	/** Reads one line ending with \n, without it; null at the end of the stream. */
	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			line.write(b);
		}
		if (b == -1 && line.size() == 0) {
			return null;
		}
		return new String(line.toByteArray(), StandardCharsets.UTF_8);
	}

}
