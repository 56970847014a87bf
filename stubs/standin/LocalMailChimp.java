package standin;

import standin.LocalService.Answer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the MailChimp mailing-list service, API 2.0 (the url_mailchimp setting, which
 * MailChimp hands to the ecwid-mailchimp library's client in place of the address it builds from
 * the API key): the two methods the program calls, posted as the library posts them (the method's
 * JSON to {@link #url()}2.0/lists/NAME.json). lists/subscribe keeps the address in the list's
 * members (status "subscribed", or "pending" where double opt-in is asked for; a member already
 * held is refused, code 214, unless update_existing) and answers its email, euid and leid;
 * lists/member-info answers each address asked for from the members it holds (data), or as an
 * error (errors) where the list holds no such member.
 */
public final class LocalMailChimp {

	private static final String API = "/mailchimp/2.0/lists/";

	public final LocalService service;
	private final ObjectMapper om = new ObjectMapper();
	/** The members it holds, by address, by list id. */
	public final Map<String, Map<String, ObjectNode>> lists = new LinkedHashMap<String, Map<String, ObjectNode>>();
	private int euids = 0;

	public LocalMailChimp(LocalService service) {
		this.service = service;
		service.on("POST " + API + "subscribe.json", c -> {
			// The apikey field is not checked here, where the service refuses a call with an
			// invalid key.
			JsonNode call = om.readTree(c.body);
			String email = call.path("email").path("email").asText();
			synchronized (lists) {
				// An unknown list id makes a new list here, where the service refuses it with
				// List_DoesNotExist.
				Map<String, ObjectNode> members = lists.computeIfAbsent(call.path("id").asText(), id -> new LinkedHashMap<String, ObjectNode>());
				ObjectNode member = members.get(email);
				if (member != null && !call.path("update_existing").asBoolean(false)) {
					return error(214, "List_AlreadySubscribed", email + " is already subscribed to the list.");
				}
				if (member == null) {
					member = om.createObjectNode().put("id", String.format("%010x", ++euids)).put("email", email).put("email_type", "html");
					member.put("leid", String.valueOf(euids)).put("list_id", call.path("id").asText());
					members.put(email, member);
				}
				member.set("merges", call.path("merge_vars"));
				member.put("status", call.path("double_optin").asBoolean(true) ? "pending" : "subscribed");
				ObjectNode reply = om.createObjectNode().put("email", email).put("euid", member.get("id").asText()).put("leid", member.get("leid").asText());
				return Answer.json(200, om.writeValueAsString(reply));
			}
		});
		service.on("POST " + API + "member-info.json", c -> {
			JsonNode call = om.readTree(c.body);
			ObjectNode reply = om.createObjectNode();
			ArrayNode data = reply.putArray("data");
			ArrayNode errors = reply.putArray("errors");
			synchronized (lists) {
				Map<String, ObjectNode> members = lists.getOrDefault(call.path("id").asText(), Map.of());
				for (JsonNode asked : call.path("emails")) {
					ObjectNode member = members.get(asked.path("email").asText());
					if (member != null) {
						data.add(member);
					} else {
						errors.addObject().put("error", "The email address passed does not exist on this list").set("email", asked);
					}
				}
			}
			reply.put("success_count", data.size()).put("error_count", errors.size());
			return Answer.json(200, om.writeValueAsString(reply));
		});
	}

	private Answer error(int code, String name, String message) throws IOException {
		return Answer.json(500, om.writeValueAsString(om.createObjectNode().put("status", "error").put("code", code).put("name", name).put("error", message)));
	}

	/** The service's address (the url_mailchimp setting), ending with a slash. */
	public String url() {
		return service.url() + "mailchimp/";
	}
}
