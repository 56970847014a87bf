package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solvitor.modules.smsModule.SMSModule;

import java.io.IOException;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.LocalService.Answer;
import standin.LocalService.Call;

/**
 * Stands in for the maker's SMS message server (the sms_message_server_url setting, reached by
 * ToroMessageRestAPI), for the one store of this machine: it keeps every text the carrier stand-in
 * ({@link SmsCarrier}) carries to or from a number, and answers from what it keeps: GET
 * store/messages (phoneNo, unreadOnly, unprocessedOnly, count), GET and PUT
 * store/messages/{messageId} (read, processed, visible), and POST store/messages/outbound, the text
 * of a message the store sent. The store's X-API-KEY is kept with each request (LocalService.calls).
 */
public final class SmsMessageServer {

	private static final ObjectMapper OM = new ObjectMapper();

	public final LocalService service;
	/** Every message kept, oldest first, as the server sends it. */
	public final List<ObjectNode> messages = new CopyOnWriteArrayList<ObjectNode>();

	private SmsMessageServer() throws IOException {
		service = new LocalService();
		service.on("GET /store/messages", this::get);
		service.on("PUT /store/messages/", c -> {
			ObjectNode m = find(c.path.substring("/store/messages/".length()));
			if (m != null) {
				JsonNode changes = OM.readTree(c.body);
				for (String field : new String[] { "read", "processed", "visible" }) {
					if (changes.has(field)) {
						m.put(field, changes.get(field).asBoolean());
					}
				}
			}
			return m == null ? null : Answer.json(200, m.toString());
		});
		service.on("POST /store/messages/outbound", c -> {
			JsonNode sent = OM.readTree(c.body);
			ObjectNode m = find(sent.path("id").asText());
			if (m == null) {
				deliver(sent);
			} else {
				m.put("text", sent.path("text").asText(null));
				m.put("tag", sent.path("tag").asText(null));
			}
			return Answer.json(200, "{}");
		});
	}

	/** Starts the server and points sms_message_server_url at it where that is unset. */
	public static SmsMessageServer start() throws IOException {
		SmsMessageServer s = new SmsMessageServer();
		LocalServers.point(SMSModule.PROPERTY_SMS_MESSAGE_SERVER_URL, s.service.url());
		return s;
	}

	/**
	 * Keeps a message the carrier carried (its JSON: id, direction, from, to, text, tag),
	 * unprocessed; an incoming one unread.
	 */
	synchronized void deliver(JsonNode carried) {
		boolean incoming = "in".equals(carried.path("direction").asText());
		ObjectNode m = OM.createObjectNode();
		m.put("id", messages.size() + 1);
		m.put("messageId", carried.path("id").asText());
		m.put("from", number(carried.path("from").asText()));
		m.put("to", number(carried.path("to").path(0).asText()));
		m.put("text", carried.path("text").asText(null));
		m.put("incoming", incoming);
		m.put("read", !incoming);
		m.put("processed", false);
		m.put("visible", true);
		m.put("tag", carried.path("tag").asText(null));
		m.put("status", incoming ? "RECEIVED" : "DELIVERED");
		m.put("sentDate", Instant.now().toString());
		messages.add(m);
	}

	private Answer get(Call c) {
		if (c.path.startsWith("/store/messages/")) {
			ObjectNode m = find(c.path.substring("/store/messages/".length()));
			return m == null ? null : Answer.json(200, m.toString());
		}
		String query = c.query == null ? "" : "&" + c.query + "&";
		String phoneNo = query.replaceFirst(".*&phoneNo=([0-9]+)&.*", "$1");
		ArrayNode list = OM.createArrayNode();
		for (ObjectNode m : messages) {
			boolean add = !query.contains("&phoneNo=") || phoneNo.equals(m.get(m.get("incoming").asBoolean() ? "from" : "to").asText());
			add &= !query.contains("&unreadOnly=true&") || !m.get("read").asBoolean();
			add &= !query.contains("&unprocessedOnly=true&") || !m.get("processed").asBoolean();
			if (add) {
				list.add(m);
			}
		}
		return Answer.json(200, query.contains("&count=true&") ? "{\"count\":" + list.size() + "}" : list.toString());
	}

	private ObjectNode find(String messageId) {
		for (ObjectNode m : messages) {
			if (m.get("messageId").asText().equals(messageId)) {
				return m;
			}
		}
		return null;
	}

	private static long number(String e164) {
		return Long.parseLong(e164.startsWith("+1") ? e164.substring(2) : e164.replace("+", ""));
	}
}
