package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solvitor.modules.smsModule.SMSModule;

import java.io.IOException;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.LocalService.Answer;

/**
 * Stands in for the SMS carrier's APIs, under one local server: the messaging API
 * (sms_carrier_messaging_url: POST users/{account}/messages), the number lookup
 * (sms_carrier_numbers_url: POST accounts/{account}/tnlookup and GET tnlookup/{requestId}) and,
 * of its dashboard (sms_carrier_dashboard_url), the campaign registry's brands (POST and GET
 * accounts/{account}/campaignManagement/10dlc/brands). A message sent is given an id, kept, and
 * carried to the message server stand-in; a text from a customer's phone ({@link #receive}) is
 * carried there the same way. A number lookup answers from the lines the carrier knows
 * ({@link #line}); of another number it knows no line type or provider. A brand registered is
 * given an id and kept, its identity verified.
 */
public final class SmsCarrier {

	private static final ObjectMapper OM = new ObjectMapper();
	private static final String BRANDS = "/campaignManagement/10dlc/brands";

	public final LocalService service;
	/** Every message carried, oldest first, as the messaging API answers it. */
	public final List<ObjectNode> messages = new CopyOnWriteArrayList<ObjectNode>();
	/** Every number lookup asked for, by request id: the numbers asked about. */
	public final Map<String, JsonNode> lookups = new ConcurrentHashMap<String, JsonNode>();
	private final Map<String, String[]> lines = new ConcurrentHashMap<String, String[]>();
	private final Map<String, String> brands = new ConcurrentHashMap<String, String>();
	private final SmsMessageServer messageServer;

	private SmsCarrier(SmsMessageServer messageServer) throws IOException {
		this.messageServer = messageServer;
		service = new LocalService();
		service.on("POST /messaging/users/", c -> {
			JsonNode sent = OM.readTree(c.body);
			ObjectNode m = message("out", sent.path("from").asText(), sent.path("to").path(0).asText(), sent.path("text").asText());
			m.put("applicationId", sent.path("applicationId").asText());
			if (sent.has("tag")) {
				m.put("tag", sent.get("tag").asText());
			}
			carry(m);
			return Answer.json(202, m.toString());
		});
		service.on("POST /numbers/accounts/", c -> {
			if (!c.path.endsWith("/tnlookup")) {
				return null;
			}
			String requestId = UUID.randomUUID().toString();
			lookups.put(requestId, OM.readTree(c.body).path("tns"));
			return Answer.json(202, "{\"requestId\":\"" + requestId + "\",\"status\":\"IN_PROGRESS\"}");
		});
		service.on("GET /numbers/accounts/", c -> {
			String requestId = c.path.substring(c.path.lastIndexOf('/') + 1);
			JsonNode tns = lookups.get(requestId);
			if (tns == null) {
				return null;
			}
			ObjectNode answer = OM.createObjectNode().put("requestId", requestId).put("status", "COMPLETE");
			for (JsonNode tn : tns) {
				String[] line = lines.get(tn.asText());
				ObjectNode result = answer.withArray("result").addObject().put("Response Code", 0).put("E.164 Format", tn.asText());
				if (line != null) {
					result.put("Line Type", line[0]).put("Line Provider", line[1]);
				}
			}
			return Answer.json(200, answer.toString());
		});
		service.on("POST /dashboard/accounts/", c -> {
			if (!c.path.endsWith(BRANDS)) {
				return null;
			}
			String brandId = "B" + (brands.size() + 1);
			String account = c.path.split("/")[3];
			String ein = c.body.replaceFirst("(?s).*<Ein>(.*)</Ein>.*", "$1");
			String brand = c.body.replaceFirst("(?s).*(<Brand>.*</Brand>).*", "$1").replaceAll("<(BrandId|CspId|UniversalEin|IdentityStatus)>[^<]*</\\1>", "")
					.replace("<Brand>", "<Brand><BrandId>" + brandId + "</BrandId><CspId>CSP" + account + "</CspId><UniversalEin>US_" + ein
							+ "</UniversalEin><IdentityStatus>VERIFIED</IdentityStatus>");
			brands.put(brandId, brand);
			return Answer.json(200, "<BrandResponse>" + brand + "</BrandResponse>");
		});
		service.on("GET /dashboard/accounts/", c -> {
			String brand = c.path.contains(BRANDS + "/") ? brands.get(c.path.substring(c.path.lastIndexOf('/') + 1)) : null;
			return brand == null ? null : Answer.json(200, "<BrandResponse>" + brand + "</BrandResponse>");
		});
	}

	/**
	 * Starts the carrier, carrying to the given message server, and points the carrier settings at
	 * it where they are unset.
	 */
	public static SmsCarrier start(SmsMessageServer messageServer) throws IOException {
		SmsCarrier s = new SmsCarrier(messageServer);
		LocalServers.point(SMSModule.PROPERTY_SMS_CARRIER_MESSAGING_URL, s.service.url() + "messaging/");
		LocalServers.point(SMSModule.PROPERTY_SMS_CARRIER_NUMBERS_URL, s.service.url() + "numbers/");
		LocalServers.point(SMSModule.PROPERTY_SMS_CARRIER_DASHBOARD_URL, s.service.url() + "dashboard/");
		return s;
	}

	/** A phone line the carrier knows: its type ("Mobile", "Landline" ...) and provider. */
	public void line(long number, String type, String provider) {
		lines.put("+1" + number, new String[] { type, provider });
	}

	/** A text from a customer's phone to a number, carried to the message server. */
	public ObjectNode receive(long from, long to, String text) {
		ObjectNode m = message("in", "+1" + from, "+1" + to, text);
		carry(m);
		return m;
	}

	/** The messages carried to a number. */
	public List<ObjectNode> messagesTo(long number) {
		return messages.stream().filter(m -> m.path("to").path(0).asText().equals("+1" + number)).toList();
	}

	private static ObjectNode message(String direction, String from, String to, String text) {
		ObjectNode m = OM.createObjectNode();
		m.put("id", UUID.randomUUID().toString());
		m.put("owner", direction.equals("in") ? to : from);
		m.put("time", Instant.now().toString());
		// This counts every character against the GSM-7 segment sizes, 160 alone or 153 when
		// split, so 161 characters give (161 + 152) / 153 = 2. Text outside GSM-7 is counted the
		// same way here, where the SMS standard splits it at 70 and 67.
		m.put("segmentCount", text.length() <= 160 ? 1 : (text.length() + 152) / 153);
		m.put("direction", direction);
		m.putArray("to").add(to);
		m.put("from", from);
		m.put("text", text);
		return m;
	}

	private void carry(ObjectNode m) {
		messages.add(m);
		messageServer.deliver(m);
	}
}
