/*
 * Part of the stand-in server (see StandInServer): the conversations of the data file (about a
 * study, a report or a plain message), their readers' unread counts, and the pending events that
 * tell each reader about a new or updated conversation.
 */
package standin;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Inbox {

	private final JSONObject	data;
	private final Catalog		catalog;

	Inbox(JSONObject data, Catalog catalog) {
		this.data = data;
		this.catalog = catalog;
	}

	/** The conversation with that id, if the user is one of its readers. */
	JSONObject conversation(JSONObject user, String id) throws JSONException {
		JSONObject conversation = catalog.find("conversations", "id", id);
		return conversation != null && readers(conversation).contains("\"" + user.getString("username") + "\"") ? conversation : null;
	}

	private static String readers(JSONObject conversation) throws JSONException {
		return conversation.getJSONArray("recipients").toString();
	}

	/** getPendingPhysicianEvents: the user's events that are not yet processed. */
	JSONObject pending(JSONObject user) throws JSONException {
		JSONArray events = new JSONArray();
		for (JSONObject event : catalog.all("events")) {
			if (event.getString("username").equals(user.getString("username")) && !event.getBoolean("processed")) {
				events.put(new JSONObject().put("type", event.getString("type")).put("id", event.getString("conversationId"))
						.put("details", event.getString("details")).put("timestamp", event.getLong("timestamp"))
						.put("activityIds", event.getString("activityId")));
			}
		}
		return new JSONObject().put("pendingEvents", events);
	}

	/** markEventsProcessed: activityIds as "[id,id]". */
	void processed(JSONObject user, String activityIds) throws JSONException {
		for (String id : Catalog.blank(activityIds).replace("[", "").replace("]", "").split(",")) {
			for (JSONObject event : catalog.all("events")) {
				if (event.getString("activityId").equals(id.trim()) && event.getString("username").equals(user.getString("username"))) {
					event.put("processed", true);
				}
			}
		}
	}

	/** markConvMessageRead: the user has read every message of the conversation. */
	void read(JSONObject user, JSONObject conversation) throws JSONException {
		conversation.getJSONObject("unread").put(user.getString("username"), 0);
	}

	/**
	 * Adds a message to a conversation, and makes it the body of a message conversation: each other
	 * reader gets it unread, with an event saying that the conversation was created (its first
	 * message) or updated.
	 */
	public void post(String conversationId, String sender, String text, String details) throws JSONException {
		JSONObject conversation = catalog.find("conversations", "id", conversationId);
		boolean created = conversation.getJSONArray("messages").length() == 0;
		conversation.getJSONArray("messages").put(new JSONObject().put("sender", sender).put("message", text)
				.put("createDate", System.currentTimeMillis()));
		String kind = conversation.getString("kind");
		if (kind.equals("message")) {
			conversation.put("body", text);
		}
		String type = Character.toUpperCase(kind.charAt(0)) + kind.substring(1) + "Conversation" + (created ? "Created" : "Updated");
		JSONArray recipients = conversation.getJSONArray("recipients");
		for (int i = 0; i < recipients.length(); i++) {
			String reader = recipients.getString(i);
			JSONObject unread = conversation.getJSONObject("unread");
			unread.put(reader, unread.optInt(reader) + 1);
			data.getJSONArray("events").put(new JSONObject().put("activityId", String.valueOf(data.getJSONArray("events").length() + 9001))
					.put("username", reader).put("type", type).put("conversationId", conversationId).put("details", details)
					.put("timestamp", System.currentTimeMillis()).put("processed", false));
		}
	}

	/** A new conversation of that kind for one reader, about what the fields of about name. */
	String open(String kind, String subject, JSONObject about, String reader) throws JSONException {
		String id = "c-" + (data.getJSONArray("conversations").length() + 101);
		JSONObject conversation = new JSONObject().put("id", id).put("kind", kind).put("subject", subject)
				.put("recipients", new JSONArray().put(reader)).put("unread", new JSONObject()).put("messages", new JSONArray());
		for (Iterator<String> keys = about.keys(); keys.hasNext();) {
			String key = keys.next();
			conversation.put(key, about.get(key));
		}
		data.getJSONArray("conversations").put(conversation);
		return id;
	}

	// ---------------------------------------------------------------- JSON shapes

	private static JSONArray messages(JSONObject conversation) throws JSONException {
		JSONArray messages = new JSONArray();
		JSONArray stored = conversation.getJSONArray("messages");
		for (int i = 0; i < stored.length(); i++) {
			JSONObject message = stored.getJSONObject(i);
			messages.put(new JSONObject().put("message", message.getString("message")).put("sender", message.getString("sender"))
					.put("createDate", Catalog.format("dd-MMM-yyyy hh:mm a", message.getLong("createDate"))));
		}
		return messages;
	}

	private static long updated(JSONObject conversation) throws JSONException {
		JSONArray messages = conversation.getJSONArray("messages");
		return messages.length() == 0 ? 0 : messages.getJSONObject(messages.length() - 1).getLong("createDate");
	}

	/** The conversation in the shape of its kind, with this user's counts. */
	JSONObject shape(JSONObject user, JSONObject conversation) throws JSONException {
		long updated = updated(conversation);
		JSONObject shaped = new JSONObject().put("updatedDate", Catalog.format("dd-MMM-yyyy hh:mm a", updated))
				.put("totalMessages", new JSONArray().put(conversation.getJSONArray("messages").length()))
				.put("unreadMessages", new JSONArray().put(conversation.getJSONObject("unread").optInt(user.getString("username"))));
		String kind = conversation.getString("kind");
		if (kind.equals("study")) {
			JSONObject study = catalog.study(user, conversation.getString("studyIuid"));
			JSONObject patient = catalog.patient(study.getString("patientId"));
			shaped.put("description", conversation.getString("subject")).put("studyIuid", study.getString("studyIuid"))
					.put("studyDatetimestamp", study.getLong("studyDatetimestamp")).put("patientName", Catalog.name(patient))
					.put("patientAge", Catalog.age(patient, study.getLong("studyDatetimestamp")))
					.put("patientSex", patient.getString("sex")).put("messages", messages(conversation));
		} else if (kind.equals("report")) {
			JSONObject order = catalog.order(user, conversation.getString("orderId"));
			shaped.put("messages", messages(conversation)).put("reports", new JSONArray().put(catalog.reportObject(order)));
		} else {
			JSONArray messages = conversation.getJSONArray("messages");
			shaped.put("subject", conversation.getString("subject")).put("body", conversation.getString("body"))
					.put("lastUpdatedBy", messages.getJSONObject(messages.length() - 1).getString("sender"))
					.put("updatedDatetimestamp", updated);
		}
		return new JSONObject().put("conversation", shaped);
	}

	/** getStudy: the study in the shape that a conversation's study is read in. */
	JSONObject study(JSONObject study) throws JSONException {
		JSONObject listed = catalog.studyObject(study);
		JSONObject patient = catalog.patient(study.getString("patientId"));
		listed.put("patient", new JSONObject().put("name", Catalog.name(patient)).put("age", listed.getString("patientAge"))
				.put("pat_sex", patient.getString("sex")));
		JSONArray series = listed.getJSONArray("series");
		for (int i = 0; i < series.length(); i++) {
			JSONObject one = series.getJSONObject(i);
			JSONArray instances = new JSONArray();
			for (int j = 0; j < one.getJSONArray("instances").length(); j++) {
				instances.put(new JSONObject().put("inst_no", one.getJSONArray("instances").get(j))
						.put("sop_iuid", one.getJSONArray("instanceUIDs").getString(j).split("\\|")[0]));
			}
			one.put("instances", instances);
		}
		return new JSONObject().put("study", listed);
	}

}
