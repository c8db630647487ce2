/*
 * Part of the stand-in server (see StandInServer): the report pages that the app shows in its
 * WebViews, rendered from the orders of the data file, and the page of a series' clips and images.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Pages {

	private final Catalog	catalog;

	Pages(Catalog catalog) {
		this.catalog = catalog;
	}

	private String header(JSONObject order, String title) throws JSONException {
		JSONObject patient = catalog.patient(order.getString("patientId"));
		return "<div><h3>" + title + "</h3><p>" + Catalog.name(patient) + " (" + patient.getString("sex") + "/"
				+ Catalog.age(patient, order.getLong("orderDate")) + ") &middot; Patient ID " + patient.getString("patientId")
				+ " &middot; Order " + order.getString("orderNo") + " &middot; "
				+ Catalog.format("dd-MMM-yyyy hh:mm a", order.getLong("orderDate")) + "</p></div>";
	}

	private static String flag(JSONObject parameter) throws JSONException {
		return "N".equals(parameter.optString("normal")) ? "" : parameter.optString("normal");
	}

	/**
	 * getLabReport: the patient header (with "Complete Report"), a rule, each test that the group
	 * names ("All" for every test) in its TestName block, the end marker, and the footer.
	 */
	String labReport(JSONObject order, String testGroup) throws JSONException {
		StringBuilder html = new StringBuilder(header(order, "Complete Report")).append("<hr/>");
		JSONArray tests = order.getJSONArray("tests");
		for (int i = 0; i < tests.length(); i++) {
			JSONObject test = tests.getJSONObject(i);
			String name = test.getString("testName");
			if (testGroup.equals("All") || testGroup.equals(name.replace(" ", "").replace("&", "").replace("/", ""))) {
				html.append("<div class=\"test\"><div id=\"TestName\">").append(name).append("</div><table>");
				JSONArray parameters = test.getJSONArray("parameters");
				for (int j = 0; j < parameters.length(); j++) {
					JSONObject parameter = parameters.getJSONObject(j);
					html.append("<tr><td>").append(parameter.getString("parameterName")).append("</td><td>")
							.append(parameter.getString("result")).append(" ").append(parameter.getString("unitName"))
							.append("</td><td>").append(parameter.getString("referenceRange")).append("</td><td>").append(flag(parameter))
							.append("</td></tr>");
				}
				html.append("</table></div>");
			}
		}
		if (order.has("reportHtml")) {
			html.append(order.getString("reportHtml"));
		}
		return html.append("<div id=\"endText\"></div><p>Verified on ")
				.append(Catalog.format("dd-MMM-yyyy hh:mm a", tests.getJSONObject(0).getLong("verificationDate"))).append("</p>")
				.toString();
	}

	/**
	 * getHTML5LabReportSummary: the order's tests and parameters; each parameter name calls the
	 * app's bridge for its history.
	 */
	String summary(JSONObject order) throws JSONException {
		JSONObject patient = catalog.patient(order.getString("patientId"));
		StringBuilder html = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head><body>")
				.append(header(order, "Lab Report Summary"));
		JSONArray tests = order.getJSONArray("tests");
		for (int i = 0; i < tests.length(); i++) {
			JSONObject test = tests.getJSONObject(i);
			html.append("<h4>").append(test.getString("testName")).append("</h4><table>");
			JSONArray parameters = test.getJSONArray("parameters");
			for (int j = 0; j < parameters.length(); j++) {
				JSONObject parameter = parameters.getJSONObject(j);
				String name = parameter.getString("parameterName");
				html.append("<tr><td><a href=\"#\" onclick=\"Android.showHistory('").append(name).append("','")
						.append(patient.getString("patientId")).append("','").append(patient.getString("patientPk")).append("')\">")
						.append(name).append("</a></td><td>").append(parameter.getString("result")).append(" ")
						.append(parameter.getString("unitName")).append("</td><td>").append(parameter.getString("referenceRange"))
						.append("</td><td>").append(flag(parameter)).append("</td></tr>");
			}
			html.append("</table>");
		}
		return html.append("</body></html>").toString();
	}

	/**
	 * getHTML5LabReportHistory: the last count values of that parameter across the patient's
	 * orders that the user may see, newest first, each linking to its order.
	 */
	String history(JSONObject user, String patientId, String parameterName, int count) throws JSONException {
		List<JSONObject> orders = new ArrayList<JSONObject>();
		for (JSONObject order : catalog.all("orders")) {
			if (order.getString("patientId").equals(patientId) && catalog.visible(user, patientId)) {
				orders.add(order);
			}
		}
		Collections.sort(orders, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("orderDate"), a.optLong("orderDate"));
			}
		});
		StringBuilder rows = new StringBuilder();
		int shown = 0;
		for (JSONObject order : orders) {
			JSONArray tests = order.getJSONArray("tests");
			for (int i = 0; i < tests.length() && shown < count; i++) {
				JSONArray parameters = tests.getJSONObject(i).getJSONArray("parameters");
				for (int j = 0; j < parameters.length() && shown < count; j++) {
					JSONObject parameter = parameters.getJSONObject(j);
					if (parameter.getString("parameterName").equalsIgnoreCase(parameterName)) {
						shown++;
						rows.append("<tr><td><a href=\"myRalveTroApp://report?orderId=").append(order.getInt("orderId"))
								.append("&patientId=").append(patientId).append("\">")
								.append(Catalog.format("dd-MMM-yyyy", order.getLong("orderDate"))).append("</a></td><td>")
								.append(parameter.getString("result")).append(" ").append(parameter.getString("unitName"))
								.append("</td><td>").append(parameter.getString("referenceRange")).append("</td><td>")
								.append(flag(parameter)).append("</td></tr>");
					}
				}
			}
		}
		return "<html><body><h3>" + parameterName + " history</h3><table>" + rows + "</table></body></html>";
	}

	/**
	 * getHTML5VideoAndImageTemplateForMobile: each clip of the series as a video and each other
	 * instance as an image, at the calls that serve them, with the caller's credentials.
	 */
	String videoAndImages(JSONObject study, JSONObject series, String credentials) throws JSONException {
		StringBuilder html = new StringBuilder("<html><body>");
		JSONArray instances = series.getJSONArray("instances");
		for (int i = 0; i < instances.length(); i++) {
			JSONObject instance = instances.getJSONObject(i);
			if (instance.has("video")) {
				html.append("<video controls src=\"streamVideoInFormat?studyIuid=").append(study.getString("studyIuid"))
						.append("&seriesIuid=").append(series.getString("seriesIuid")).append("&sopIuid=")
						.append(instance.getString("sopIuid")).append(credentials).append("&videoFileFormat=mp4&videoTypeFormat=mp4\"></video>");
			} else {
				html.append("<img src=\"getImageForWebViewer?sopId=").append(instance.getString("sopIuid")).append(credentials).append("\"/>");
			}
		}
		return html.append("</body></html>").toString();
	}

}
