/*
 * Part of the stand-in server (see StandInServer): the patients, image studies and lab and
 * radiology orders of the data file, who may see them, and the JSON shapes the app reads them in.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Catalog {

	static final String	NO_RESULTS	= "{\"error\":[{\"code\":\"2\",\"message\":\"No Medical Objects Found\"}]}";

	private final JSONObject	data;

	Catalog(JSONObject data) {
		this.data = data;
	}

	// ---------------------------------------------------------------- lookups

	List<JSONObject> all(String table) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray array = data.optJSONArray(table);
		for (int i = 0; array != null && i < array.length(); i++) {
			rows.add(array.getJSONObject(i));
		}
		return rows;
	}

	JSONObject find(String table, String key, String value) throws JSONException {
		for (JSONObject row : all(table)) {
			if (row.optString(key).equals(value)) {
				return row;
			}
		}
		return null;
	}

	JSONObject patient(String patientId) throws JSONException {
		return find("patients", "patientId", patientId);
	}

	/** A patient user sees only their own records; every other user sees all. */
	boolean visible(JSONObject user, String patientId) throws JSONException {
		return !roles(user).contains("ROLE_PATIENT") || patientId.equals(user.optString("patientId"));
	}

	static String roles(JSONObject user) throws JSONException {
		return StandInServer.join(user.getJSONArray("roles"));
	}

	/** The study with that instance UID, if the user may see it. */
	JSONObject study(JSONObject user, String studyIuid) throws JSONException {
		JSONObject study = find("studies", "studyIuid", studyIuid);
		return study != null && visible(user, study.getString("patientId")) ? study : null;
	}

	/** The order with that id, if the user may see it. */
	JSONObject order(JSONObject user, String orderId) throws JSONException {
		JSONObject order = find("orders", "orderId", orderId);
		return order != null && visible(user, order.getString("patientId")) ? order : null;
	}

	/** The instance with that SOP UID, if the user may see its study and it is on the server. */
	JSONObject instance(JSONObject user, String sopIuid) throws JSONException {
		for (JSONObject study : all("studies")) {
			for (int i = 0; i < study.getJSONArray("series").length(); i++) {
				JSONArray instances = study.getJSONArray("series").getJSONObject(i).getJSONArray("instances");
				for (int j = 0; j < instances.length(); j++) {
					if (instances.getJSONObject(j).getString("sopIuid").equals(sopIuid)) {
						return visible(user, study.getString("patientId")) && study.getBoolean("onServer") ? instances.getJSONObject(j)
								: null;
					}
				}
			}
		}
		return null;
	}

	static JSONObject series(JSONObject study, String seriesIuid) throws JSONException {
		for (int i = 0; i < study.getJSONArray("series").length(); i++) {
			JSONObject series = study.getJSONArray("series").getJSONObject(i);
			if (series.getString("seriesIuid").equals(seriesIuid)) {
				return series;
			}
		}
		return null;
	}

	/** "DOE, John" */
	static String name(JSONObject patient) throws JSONException {
		return patient.getString("lastName").toUpperCase(Locale.US) + ", " + patient.getString("firstName");
	}

	/** Whole years of age on that day, such as "45Y". */
	static String age(JSONObject patient, long when) throws JSONException {
		Calendar born = Calendar.getInstance();
		born.setTime(parse("yyyy-MM-dd", patient.getString("dob")));
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(when);
		int years = then.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		if (then.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
			years--;
		}
		return years + "Y";
	}

	static Date parse(String pattern, String text) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setLenient(false);
			return format.parse(text);
		} catch (Exception e) {
			return null;
		}
	}

	static String format(String pattern, long when) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(when));
	}

	// ---------------------------------------------------------------- search

	/**
	 * searchMedicalObjects: the studies and orders that the user may see and that match every
	 * given filter (or, for a lookup, the patient's name, sex and birth date), newest first, one
	 * page of pageSize.
	 */
	String search(JSONObject user, Map<String, String> q) throws JSONException {
		List<JSONObject> hits = new ArrayList<JSONObject>();
		boolean lookup = "true".equals(q.get("lookUpSearch"));
		boolean studies = !"Y".equals(q.get("searchTypeReport"));
		boolean reports = !"Y".equals(q.get("searchTypeStudy"));
		for (JSONObject study : studies ? all("studies") : new ArrayList<JSONObject>()) {
			if (visible(user, study.getString("patientId")) && (lookup ? lookupMatches(study, q) : studyMatches(study, q))) {
				hits.add(studyObject(study));
			}
		}
		for (JSONObject order : reports ? all("orders") : new ArrayList<JSONObject>()) {
			if (visible(user, order.getString("patientId")) && (lookup ? lookupMatches(order, q) : orderMatches(order, q))) {
				hits.add(reportObject(order));
			}
		}
		if (hits.isEmpty()) {
			return NO_RESULTS;
		}
		Collections.sort(hits, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(date(b), date(a));
			}
		});
		int pageSize = data.getInt("pageSize");
		int pages = (hits.size() + pageSize - 1) / pageSize;
		int page = Math.max(1, Math.min(pages, q.containsKey("pageNum") ? Integer.parseInt(q.get("pageNum")) : 1));
		JSONArray shown = new JSONArray();
		for (JSONObject hit : hits.subList((page - 1) * pageSize, Math.min(hits.size(), page * pageSize))) {
			shown.put(hit);
		}
		JSONObject result = new JSONObject();
		result.put("totalPages", pages).put("pageNum", page).put("moCount", hits.size()).put("medicalObjects", shown);
		return new JSONObject().put("medicalObjects", result).toString();
	}

	private static long date(JSONObject hit) {
		return hit.has("studyDatetimestamp") ? hit.optLong("studyDatetimestamp") : hit.optLong("orderDate");
	}

	private boolean lookupMatches(JSONObject record, Map<String, String> q) throws JSONException {
		JSONObject patient = patient(record.getString("patientId"));
		Date dob = parse("MM/dd/yyyy", String.valueOf(q.get("dob")));
		return patient.getString("firstName").equalsIgnoreCase(String.valueOf(q.get("patientFirstName")).trim())
				&& patient.getString("lastName").equalsIgnoreCase(String.valueOf(q.get("patientLastName")).trim())
				&& patient.getString("sex").equalsIgnoreCase(String.valueOf(q.get("patSex"))) && dob != null
				&& dob.equals(parse("yyyy-MM-dd", patient.getString("dob")));
	}

	/** The filters that studies and orders share: patient id, patient name and date range. */
	private boolean commonMatches(JSONObject record, long when, Map<String, String> q) throws JSONException {
		JSONObject patient = patient(record.getString("patientId"));
		String mrn = blank(q.get("mrn"));
		if (!mrn.isEmpty() && !patient.getString("patientId").equalsIgnoreCase(mrn)) {
			return false;
		}
		String fullName = (patient.getString("firstName") + " " + patient.getString("lastName")).toLowerCase(Locale.US);
		for (String token : blank(q.get("patientName")).toLowerCase(Locale.US).split("[\\s,]+")) {
			if (!fullName.contains(token)) {
				return false;
			}
		}
		Date from = parse("d/M/yyyy", blank(q.get("fromDate")));
		Date to = parse("d/M/yyyy", blank(q.get("toDate")));
		return (from == null || when >= from.getTime()) && (to == null || when < to.getTime() + 24L * 3600 * 1000);
	}

	private boolean studyMatches(JSONObject study, Map<String, String> q) throws JSONException {
		String modality = blank(q.get("modality"));
		String studyId = blank(q.get("studyId"));
		return commonMatches(study, study.getLong("studyDatetimestamp"), q)
				&& (modality.isEmpty() || modalities(study).contains(modality.toUpperCase(Locale.US)))
				&& (studyId.isEmpty() || studyId.equalsIgnoreCase(study.getString("studyId")))
				&& blank(q.get("testName")).isEmpty();
	}

	private boolean orderMatches(JSONObject order, Map<String, String> q) throws JSONException {
		String rType = blank(q.get("rType"));
		String testName = blank(q.get("testName")).toLowerCase(Locale.US);
		String status = blank(q.get("status"));
		String studyId = blank(q.get("studyId"));
		return commonMatches(order, order.getLong("orderDate"), q) && blank(q.get("modality")).isEmpty()
				&& (rType.isEmpty() || rType.equalsIgnoreCase(order.getString("type")))
				&& (testName.isEmpty() || testNames(order).toLowerCase(Locale.US).contains(testName))
				&& (status.isEmpty() || status.equalsIgnoreCase("All") || status.equalsIgnoreCase(order.getString("orderStatus")))
				&& (studyId.isEmpty() || studyId.equalsIgnoreCase(order.getString("orderNo")));
	}

	static String blank(String value) {
		return value == null ? "" : value.trim();
	}

	static Set<String> modalities(JSONObject study) throws JSONException {
		Set<String> modalities = new LinkedHashSet<String>();
		for (int i = 0; i < study.getJSONArray("series").length(); i++) {
			modalities.add(study.getJSONArray("series").getJSONObject(i).getString("modality"));
		}
		return modalities;
	}

	static String testNames(JSONObject order) throws JSONException {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < order.getJSONArray("tests").length(); i++) {
			names.append(i == 0 ? "" : ",").append(order.getJSONArray("tests").getJSONObject(i).getString("testName"));
		}
		return names.toString();
	}

	// ---------------------------------------------------------------- JSON shapes

	/** A study as searchMedicalObjects lists it, with its series. */
	JSONObject studyObject(JSONObject study) throws JSONException {
		JSONObject patient = patient(study.getString("patientId"));
		long when = study.getLong("studyDatetimestamp");
		JSONObject object = new JSONObject().put("objectType", "Study").put("studyIuid", study.getString("studyIuid"))
				.put("studyId", study.getString("studyId")).put("studyDatetimestamp", when)
				.put("modsInStudy", StandInServer.join(new JSONArray(modalities(study))))
				.put("numSeries", study.getJSONArray("series").length()).put("studyDesc", study.getString("studyDesc"))
				.put("conversations", new JSONArray()).put("readingStatus", study.getString("readingStatus"))
				.put("patientName", name(patient)).put("patientAge", age(patient, when))
				.put("patientSex", patient.getString("sex")).put("patientId", patient.getString("patientId"));
		JSONArray series = new JSONArray();
		for (int i = 0; i < study.getJSONArray("series").length(); i++) {
			series.put(seriesObject(study, study.getJSONArray("series").getJSONObject(i)));
		}
		return object.put("series", series);
	}

	/**
	 * A series: its instance numbers and "SOP UID|video flag" entries, index-aligned; both empty
	 * while the study's images are not on the server.
	 */
	JSONObject seriesObject(JSONObject study, JSONObject series) throws JSONException {
		JSONArray instances = new JSONArray();
		JSONArray uids = new JSONArray();
		boolean video = false;
		for (int i = 0; i < series.getJSONArray("instances").length(); i++) {
			JSONObject instance = series.getJSONArray("instances").getJSONObject(i);
			video |= instance.has("video");
			if (study.getBoolean("onServer")) {
				instances.put(instance.getInt("instNo"));
				uids.put(instance.getString("sopIuid") + "|" + (instance.has("video") ? "Y" : "N"));
			}
		}
		return new JSONObject().put("seriesIuid", series.getString("seriesIuid")).put("seriesNo", series.getString("seriesNo"))
				.put("numInstances", series.getJSONArray("instances").length()).put("modality", series.getString("modality"))
				.put("seriesDesc", series.getString("seriesDesc")).put("instances", instances).put("instanceUIDs", uids)
				.put("hasVideo", video ? "Y" : "N").put("jpgUpdated", study.getBoolean("onServer") ? "Y" : "N");
	}

	/**
	 * An order as a report of the hospital's order system ("Lab"), whose actual type is Lab or
	 * Rad: its tests and their parameters; a radiology order's report (HTML) travels as result2 of
	 * its first parameter.
	 */
	JSONObject reportObject(JSONObject order) throws JSONException {
		JSONObject patient = patient(order.getString("patientId"));
		long when = order.getLong("orderDate");
		JSONArray tests = new JSONArray();
		for (int i = 0; i < order.getJSONArray("tests").length(); i++) {
			JSONObject test = order.getJSONArray("tests").getJSONObject(i);
			JSONArray parameters = new JSONArray();
			for (int j = 0; j < test.getJSONArray("parameters").length(); j++) {
				JSONObject parameter = new JSONObject(test.getJSONArray("parameters").getJSONObject(j).toString());
				if (i == 0 && j == 0 && order.has("reportHtml")) {
					parameter.put("result2", order.getString("reportHtml"));
				}
				parameters.put(parameter);
			}
			tests.put(new JSONObject().put("testId", test.getInt("testId")).put("testName", test.getString("testName"))
					.put("testStatus", test.getInt("testStatus")).put("verificationDate", test.getLong("verificationDate"))
					.put("parameters", parameters));
		}
		JSONObject type = new JSONObject().put("name", order.getString("type"));
		return new JSONObject().put("objectType", "Report").put("reportType", new JSONObject().put("name", "Lab")).put("actualType", type)
				.put("orderId", order.getInt("orderId")).put("orderNo", order.getString("orderNo")).put("orderDate", when)
				.put("orderDatetime", format("dd-MMM-yyyy hh:mm a", when)).put("orderStatus", order.getString("orderStatus"))
				.put("patientType", order.getString("patientType")).put("hasPDFReport", order.has("jpgReport") ? "Y" : "N")
				.put("patient", new JSONObject().put("patientName", name(patient)).put("patientAge", age(patient, when))
						.put("patientSex", patient.getString("sex")).put("patientId", patient.getString("patientId"))
						.put("vip", patient.getBoolean("vip") ? "yes" : "no"))
				.put("tests", tests);
	}

}
