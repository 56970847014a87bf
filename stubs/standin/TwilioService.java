package standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.twilio.Twilio;
import com.twilio.http.HttpClient;
import com.twilio.http.HttpMethod;
import com.twilio.http.Request;
import com.twilio.http.Response;
import com.twilio.http.TwilioRestClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.LocalService.Answer;
import standin.LocalService.Call;

/**
 * Stands in for the voice carrier (Twilio) that the voice module reaches through the Twilio
 * library. The library builds its addresses itself (https://api.twilio.com/2010-04-01/...,
 * https://messaging.twilio.com/v1/...); {@link #install} puts a client into the library through its
 * own hook (Twilio.setRestClient) that sends each request here instead, under a path that starts
 * with the first part of the host (/api/2010-04-01/..., /messaging/v1/...). The hook holds for the
 * credentials it is installed with, which the program's Twilio.init then keeps.
 *
 * What is created (accounts, incoming phone numbers, messaging services and the numbers linked to
 * them) is given a sid and kept; reads, updates and deletes answer from what is kept. Numbers
 * offered for purchase are those of the area code (or pattern) asked for in the fictional
 * 555-0100 to 555-0199 range that no account holds yet. A request whose credentials belong to no
 * account kept is refused (401).
 */
public final class TwilioService {

	private static final ObjectMapper OM = new ObjectMapper();
	private static final DateTimeFormatter RFC2822 = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).withZone(ZoneOffset.UTC);

	public final LocalService service;
	/** What is kept, by its path without the product and ".json" (e.g. /2010-04-01/Accounts/AC...). */
	public final Map<String, ObjectNode> resources = new ConcurrentHashMap<String, ObjectNode>();

	private TwilioService() throws IOException {
		service = new LocalService();
		service.on("GET /", this::answer);
		service.on("POST /", this::answer);
		service.on("DELETE /", this::answer);
	}

	/** Starts the carrier and installs the library hook for the store's voice account, where it is set. */
	public static TwilioService start() throws IOException {
		TwilioService s = new TwilioService();
		String sid = SMoKEProperties.getStringValueNullIfMissingOrEmpty("twilio_account_sid");
		String token = SMoKEProperties.getStringValueNullIfMissingOrEmpty("twilio_auth_token");
		if (sid != null && token != null) {
			s.install(sid, token);
		}
		return s;
	}

	/**
	 * Keeps the account of these credentials (as the carrier holds it) and installs the library's
	 * client for them, sending every request here.
	 */
	public void install(String accountSid, String authToken) {
		resources.computeIfAbsent("/2010-04-01/Accounts/" + accountSid, k -> account(accountSid, authToken, null, accountSid));
		Twilio.init(accountSid, authToken);
		Twilio.setRestClient(new TwilioRestClient.Builder(accountSid, authToken).httpClient(new HttpClient() {
			@Override
			public Response makeRequest(Request request) {
				try {
					URL u = request.constructURL();
					String host = u.getHost();
					HttpURLConnection c = (HttpURLConnection) new URL(service.url() + host.substring(0, host.indexOf('.')) + u.getFile()).openConnection();
					c.setRequestMethod(request.getMethod().toString());
					c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
							(request.getUsername() + ":" + request.getPassword()).getBytes(StandardCharsets.UTF_8)));
					if (request.getMethod() == HttpMethod.POST) {
						c.setDoOutput(true);
						c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						try (OutputStream os = c.getOutputStream()) {
							os.write(request.encodeFormBody().getBytes(StandardCharsets.UTF_8));
						}
					}
					int code = c.getResponseCode();
					try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
						return new Response(in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8), code);
					}
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		}).build());
	}

	private Answer answer(Call c) {
		String requester = requester(c);
		if (requester == null) {
			return error(401, 20003, "Authenticate");
		}
		// the product (api, messaging) is the host's part; the path is that of the API
		String path = c.path.substring(c.path.indexOf('/', 1)).replaceFirst("\\.json$", "");
		boolean v2010 = path.startsWith("/2010-04-01/");
		Map<String, String> params = params(c.method.equals("POST") ? c.body : c.query);
		ObjectNode held = resources.get(path);
		if (c.method.equals("DELETE")) {
			return resources.remove(path) == null ? error(404, 20404, "Not found: " + path) : new Answer(204, "application/json", new byte[0]);
		}
		if (held != null && c.method.equals("POST")) {
			params.forEach((name, value) -> held.put(field(name), value));
			held.put("date_updated", date(v2010, Instant.now()));
		}
		if (held != null) {
			return Answer.json(200, held.toString());
		}
		// A GET of a path that is not kept falls through to a list of what lies under it. An
		// unknown sid therefore gets 200 with an empty page here, where Twilio answers 404.
		String collection = path.substring(path.lastIndexOf('/') + 1);
		if (c.method.equals("POST")) {
			ObjectNode created = create(path, collection, requester, params, v2010);
			if (created == null) {
				return error(400, 21422, "Cannot create " + collection + ": " + params);
			}
			return Answer.json(201, created.toString());
		}
		ArrayNode list = OM.createArrayNode();
		if (path.endsWith("/AvailablePhoneNumbers/US/Local")) {
			available(params, list);
		} else {
			resources.entrySet().stream().filter(e -> e.getKey().startsWith(path + "/") && e.getKey().indexOf('/', path.length() + 1) < 0)
					.sorted(Map.Entry.comparingByKey()).forEach(e -> list.add(e.getValue()));
		}
		return Answer.json(200, page(path, collection, list, v2010).toString());
	}

	private ObjectNode create(String path, String collection, String requester, Map<String, String> params, boolean v2010) {
		String sid = null;
		ObjectNode o = OM.createObjectNode();
		if (collection.equals("Accounts")) {
			sid = "AC" + hex();
			o = account(sid, hex(), params.get("FriendlyName"), requester);
		} else if (collection.equals("IncomingPhoneNumbers")) {
			if (!available(params.get("PhoneNumber"))) {
				return null;
			}
			sid = "PN" + hex();
			o.put("friendly_name", format(params.get("PhoneNumber")));
		} else if (collection.equals("PhoneNumbers")) {
			// a number of the account linked to a messaging service
			sid = params.get("PhoneNumberSid");
			ObjectNode number = resources.get("/2010-04-01/Accounts/" + requester + "/IncomingPhoneNumbers/" + sid);
			if (number == null) {
				return null;
			}
			o.put("phone_number", number.path("phone_number").asText());
			o.put("country_code", "US");
			o.put("service_sid", path.split("/")[3]);
		} else if (collection.equals("Services")) {
			sid = "MG" + hex();
		} else {
			return null;
		}
		o.put("sid", sid);
		o.put("account_sid", collection.equals("Accounts") ? sid : requester);
		for (Map.Entry<String, String> p : params.entrySet()) {
			if (!p.getKey().equals("PhoneNumberSid")) {
				o.put(field(p.getKey()), p.getValue());
			}
		}
		String now = date(v2010, Instant.now());
		o.put("date_created", now);
		o.put("date_updated", now);
		resources.put(path + "/" + sid, o);
		return o;
	}

	private static ObjectNode account(String sid, String token, String friendlyName, String owner) {
		String now = date(true, Instant.now());
		return OM.createObjectNode().put("sid", sid).put("auth_token", token).put("friendly_name", friendlyName).put("owner_account_sid", owner)
				.put("status", "active").put("type", "Full").put("date_created", now).put("date_updated", now);
	}

	/** The numbers offered: of the area code or the pattern asked for, held by no account. */
	private void available(Map<String, String> params, ArrayNode list) {
		String pattern = params.getOrDefault("Contains", params.containsKey("AreaCode") ? params.get("AreaCode") + "*******" : null);
		int size = Integer.parseInt(params.getOrDefault("PageSize", "50"));
		if (pattern == null || pattern.length() < 3) {
			return;
		}
		String area = pattern.substring(0, 3);
		String regex = pattern.replace("*", "[0-9]");
		for (int i = 100; i < 200 && list.size() < size; i++) {
			String number = "+1" + area + "5550" + i;
			if (number.substring(2).matches(".*" + regex + ".*") && available(number)) {
				list.addObject().put("phone_number", number).put("friendly_name", format(number)).put("iso_country", "US").putObject("capabilities")
						.put("voice", true).put("SMS", true).put("MMS", true);
			}
		}
	}

	private boolean available(String number) {
		return number != null && resources.values().stream().noneMatch(r -> number.equals(r.path("phone_number").asText(null)));
	}

	/**
	 * Paging is fixed at page 0 with size 50, and every match goes into that one page whatever
	 * Page and PageSize asked. Twilio pages by them.
	 */
	private ObjectNode page(String path, String collection, ArrayNode list, boolean v2010) {
		String key = collection.equals("Local") ? "available_phone_numbers" : field(collection);
		ObjectNode page = OM.createObjectNode();
		page.set(key, list);
		if (v2010) {
			String uri = path + ".json?PageSize=50&Page=0";
			page.put("uri", uri).put("first_page_uri", uri).putNull("next_page_uri").putNull("previous_page_uri").put("page", 0).put("page_size", 50)
					.put("start", 0).put("end", Math.max(0, list.size() - 1));
		} else {
			String url = "https://messaging.twilio.com" + path + "?PageSize=50&Page=0";
			page.putObject("meta").put("page", 0).put("page_size", 50).put("first_page_url", url).putNull("previous_page_url").put("url", url)
					.putNull("next_page_url").put("key", key);
		}
		return page;
	}

	/** The account whose sid and token the request carries; null when none is kept. */
	private String requester(Call c) {
		// Only an account sid with its own auth token is accepted, and that account may then reach
		// any kept path. Twilio also takes API key credentials and limits an account to its own
		// resources and those of its subaccounts.
		String auth = c.headers.get("Authorization") == null ? "" : c.headers.get("Authorization").get(0);
		String[] login = new String(Base64.getDecoder().decode(auth.replaceFirst("^Basic ", "")), StandardCharsets.UTF_8).split(":", 2);
		ObjectNode account = resources.get("/2010-04-01/Accounts/" + login[0]);
		return account != null && login.length == 2 && login[1].equals(account.path("auth_token").asText()) ? login[0] : null;
	}

	private static Answer error(int status, int code, String message) {
		return Answer.json(status, OM.createObjectNode().put("code", code).put("message", message)
				.put("more_info", "https://www.twilio.com/docs/errors/" + code).put("status", status).toString());
	}

	private static Map<String, String> params(String encoded) {
		Map<String, String> params = new ConcurrentHashMap<String, String>();
		for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	/** The JSON name of a request parameter: VoiceUrl is voice_url. */
	private static String field(String name) {
		return name.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(Locale.US);
	}

	private static String date(boolean v2010, Instant when) {
		Instant t = when.truncatedTo(ChronoUnit.SECONDS);
		return v2010 ? RFC2822.format(t) : t.toString();
	}

	private static String format(String e164) {
		String n = e164.replaceFirst("^\\+1", "");
		return "(" + n.substring(0, 3) + ") " + n.substring(3, 6) + "-" + n.substring(6);
	}

	private static String hex() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
