package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.LocalService.Answer;
import standin.LocalService.Call;

/**
 * Stand-in for the Paya Connect REST API v2, the card gateway of a Paya account (settings
 * PAYA_URL_PRODUCTION and PAYA_URL_SANDBOX, a base URL ending in "v2/"). A sale (a router
 * transaction on a terminal, a keyed card, a stored card) is approved for its amount and kept in the
 * open batch; lookups, adjusts (tip, void), the batches and their transactions, the contacts and
 * their stored cards (account vaults) are answered from what it holds. Its hosted pages (accountform,
 * payform) take a card the way the customer's browser posts it. Recurring billing is set up on the
 * gateway's own portal, so it holds none. The terminal reads a test card. A sale is declined only
 * when declineNext() (a test's own call) asks for it; closeBatch() settles the open batch as the
 * gateway does each day.
 */
public final class PayaGateway {

	/** The card a terminal reads. */
	private static final String TERMINAL_CARD = "4444333322221111";
	private static PayaGateway running;

	private final ObjectMapper json = new ObjectMapper();
	private final LocalService service;
	private final Map<String, ObjectNode> transactions = new LinkedHashMap<String, ObjectNode>();
	private final List<ObjectNode> batches = new ArrayList<ObjectNode>();
	private final Map<String, ObjectNode> contacts = new LinkedHashMap<String, ObjectNode>();
	private final Map<String, ObjectNode> vaults = new LinkedHashMap<String, ObjectNode>();
	private int count = 0;
	private boolean declineNext = false;

	/** Starts the stand-in once for this run of the program and returns it. */
	public static synchronized PayaGateway start() throws IOException {
		if (running == null) {
			running = new PayaGateway();
		}
		return running;
	}

	private PayaGateway() throws IOException {
		service = new LocalService();
		openBatch();
		service.on("POST /v2/routertransactions", c -> sale(json.readTree(c.body).path("routertransaction"), "routertransaction"));
		service.on("POST /v2/transactions", c -> sale(json.readTree(c.body).path("transaction"), "transaction"));
		service.on("GET /v2/transactions", c -> transactions(c));
		service.on("PUT /v2/transactions/", c -> adjust(last(c), json.readTree(c.body).path("transaction")));
		service.on("GET /v2/transactionbatches", c -> batches(query(c.query)));
		service.on("POST /v2/contacts", c -> contactAdd((ObjectNode) json.readTree(c.body).path("contact")));
		service.on("GET /v2/contacts/", c -> held("contact", contacts, last(c), false));
		service.on("GET /v2/accountvaults", c -> list("accountvaults", vaults, "contact_id", query(c.query).get("contact_id")));
		service.on("DELETE /v2/accountvaults/", c -> held("accountvault", vaults, last(c), true));
		service.on("GET /v2/recurrings", c -> Answer.json(200, "{\"recurrings\":[]}"));
		service.on("GET /v2/accountform", c -> form());
		service.on("GET /v2/payform", c -> form());
		service.on("POST /v2/accountform", c -> formPosted(c));
		service.on("POST /v2/payform", c -> formPosted(c));
	}

	/** The base URL of the API, as the settings hold it. */
	public String url() {
		return service.url() + "v2/";
	}

	/** The next sale is declined. */
	public synchronized void declineNext() {
		declineNext = true;
	}

	/** Settles the open batch and opens the next; returns the settled batch's number. */
	public synchronized int closeBatch() {
		ObjectNode closed = batches.get(batches.size() - 1);
		closed.put("is_open", 0);
		closed.put("batch_close_ts", System.currentTimeMillis() / 1000);
		for (ObjectNode t : transactions.values()) {
			if (t.path("batch").asText().equals(closed.path("batch_num").asText())) {
				t.put("is_settled", true).put("is_voidable", false).put("is_refundable", true);
			}
		}
		openBatch();
		return closed.path("batch_num").asInt();
	}

	/** A transaction it holds, by its id. */
	public synchronized JsonNode transaction(String id) {
		return transactions.get(id);
	}

	/** The requests it was sent to a path under the API, e.g. ("POST", "contacts"). */
	public List<Call> calls(String method, String path) {
		return service.calls(method, "/v2/" + path);
	}

	private void openBatch() {
		ObjectNode b = json.createObjectNode();
		b.put("id", "bt_" + (batches.size() + 1));
		b.put("batch_num", batches.size() + 1);
		b.put("is_open", 1);
		b.put("processing_status_id", 1);
		b.putNull("product_transaction_id");
		b.put("created_ts", System.currentTimeMillis() / 1000);
		b.putNull("settlement_file_name");
		b.putNull("batch_close_ts");
		batches.add(b);
	}

	private static String last(Call c) {
		return c.path.substring(c.path.lastIndexOf('/') + 1);
	}

	private static Map<String, String> query(String query) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		for (String pair : (query == null ? "" : query).split("&")) {
			if (pair.contains("=")) {
				q.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private Answer ok(String wrapper, JsonNode node) throws IOException {
		ObjectNode o = json.createObjectNode();
		o.set(wrapper, node);
		return Answer.json(200, json.writeValueAsString(o));
	}

	private static Answer error(int code, String field, String message) {
		return Answer.json(code, "{\"errors\":{\"" + field + "\":[\"" + message + "\"]}}");
	}

	private synchronized Answer held(String wrapper, Map<String, ObjectNode> held, String id, boolean delete) throws IOException {
		ObjectNode node = delete ? held.remove(id) : held.get(id);
		return node == null ? error(404, "id", "Not found") : ok(wrapper, node);
	}

	private synchronized Answer list(String wrapper, Map<String, ObjectNode> held, String field, String value) throws IOException {
		ObjectNode o = json.createObjectNode();
		ArrayNode a = o.putArray(wrapper);
		held.values().stream().filter(n -> value == null || n.path(field).asText().equals(value)).forEach(a::add);
		return Answer.json(200, json.writeValueAsString(o));
	}

	/**
	 * A sale, on the terminal (router transaction), of a keyed card or of a stored card (account
	 * vault): approved for its amount in the open batch unless a decline was asked for.
	 */
	private synchronized Answer sale(JsonNode request, String wrapper) throws IOException {
		String number = request.path("account_number").asText(TERMINAL_CARD);
		String holder = request.path("account_holder_name").asText("Pat Buyer");
		String contact = request.path("contact_id").asText(null);
		if (request.hasNonNull("account_vault_id")) {
			ObjectNode vault = vaults.get(request.path("account_vault_id").asText());
			if (vault == null) {
				return error(422, "account_vault_id", "Account Vault Not Found");
			}
			number = vault.path("first_six").asText() + "000000" + vault.path("last_four").asText();
			holder = vault.path("account_holder_name").asText();
			contact = vault.path("contact_id").asText();
		}
		count++;
		boolean approved = !declineNext;
		declineNext = false;
		ObjectNode t = json.createObjectNode();
		t.put("id", "tx_" + count);
		t.put("transaction_api_id", request.path("transaction_api_id").asText(null));
		t.put("payment_method", "cc");
		t.put("account_type", "visa");
		t.put("first_six", number.substring(0, 6));
		t.put("last_four", number.substring(number.length() - 4));
		t.put("account_holder_name", holder);
		t.put("transaction_amount", String.format("%.2f", request.path("transaction_amount").asDouble()));
		t.put("tip_amount", "0.00");
		t.put("auth_amount", approved ? t.path("transaction_amount").asText() : "0.00");
		t.put("auth_code", approved ? "A" + (100000 + count) : null);
		t.put("status_id", approved ? 101 : 301);
		t.put("reason_code_id", approved ? 1000 : 1601);
		t.put("batch", batches.get(batches.size() - 1).path("batch_num").asText());
		t.put("created_ts", System.currentTimeMillis() / 1000);
		t.put("entry_mode_id", request.hasNonNull("terminal_id") ? "C" : "K");
		t.put("terminal_id", request.path("terminal_id").asText(null));
		t.put("location_id", request.path("location_id").asText(null));
		t.put("product_transaction_id", request.path("product_transaction_id").asText(null));
		t.put("contact_id", contact);
		t.put("account_vault_id", request.path("account_vault_id").asText(null));
		t.put("order_num", request.path("order_num").asText(null));
		t.put("is_voidable", approved).put("is_refundable", false).put("is_settled", false).put("is_completable", false);
		transactions.put(t.path("id").asText(), t);
		return ok(wrapper, t);
	}

	/** transactions/{id}, and the list filtered by batch or transaction api id. */
	private synchronized Answer transactions(Call c) throws IOException {
		if (c.path.startsWith("/v2/transactions/")) {
			return held("transaction", transactions, last(c), false);
		}
		Map<String, String> q = query(c.query);
		ObjectNode o = json.createObjectNode();
		ArrayNode a = o.putArray("transactions");
		for (ObjectNode t : transactions.values()) {
			if ((!q.containsKey("batch") || t.path("batch").asText().equals(q.get("batch")))
					&& (!q.containsKey("transaction_api_id") || t.path("transaction_api_id").asText().equals(q.get("transaction_api_id")))) {
				a.add(t);
			}
		}
		return Answer.json(200, json.writeValueAsString(o));
	}

	/** A tip adjust (the amount with the tip, and the tip) or a void. */
	private synchronized Answer adjust(String id, JsonNode adjustment) throws IOException {
		ObjectNode t = transactions.get(id);
		if (t == null) {
			return error(404, "id", "Not found");
		}
		if (adjustment.path("action").asText().equals("void")) {
			if (!t.path("is_voidable").asBoolean()) {
				return error(422, "action", "Transaction cannot be voided");
			}
			t.put("status_id", 201).put("reason_code_id", 1200).put("is_voidable", false);
		} else {
			t.put("transaction_amount", adjustment.path("transaction_amount").asText());
			t.put("auth_amount", adjustment.path("transaction_amount").asText());
			t.put("tip_amount", adjustment.path("tip_amount").asText());
		}
		return ok("transaction", t);
	}

	/** The batches by creation, newest first for sort=-created_ts, of one batch_num when asked, page_size or limit of them. */
	private synchronized Answer batches(Map<String, String> q) throws IOException {
		List<ObjectNode> list = new ArrayList<ObjectNode>(batches);
		list.removeIf(b -> q.containsKey("batch_num") && !b.path("batch_num").asText().equals(q.get("batch_num")));
		Comparator<ObjectNode> byCreation = Comparator.comparingLong((ObjectNode b) -> b.path("created_ts").asLong()).thenComparingInt(b -> b.path("batch_num").asInt());
		list.sort("-created_ts".equals(q.get("sort")) ? byCreation.reversed() : byCreation);
		int size = Integer.parseInt(q.getOrDefault("limit", q.getOrDefault("page_size", "20")));
		ObjectNode o = json.createObjectNode();
		o.putArray("transactionbatches").addAll(list.subList(0, Math.min(size, list.size())));
		return Answer.json(200, json.writeValueAsString(o));
	}

	private synchronized Answer contactAdd(ObjectNode contact) throws IOException {
		contact.put("id", "ct_" + (contacts.size() + 1));
		contacts.put(contact.path("id").asText(), contact);
		return ok("contact", contact);
	}

	/** The hosted page where the customer types a card. */
	private static Answer form() {
		return new Answer(200, "text/html", ("<html><body><form method=\"post\">Card number <input name=\"account_number\"> Expires (MMYY) <input name=\"exp_date\">"
				+ " <input type=\"submit\" value=\"Submit\"></form></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The hosted page posted with the customer's card: the request the program signed into its
	 * link (data, hex of its JSON) is carried out with that card: an account vault is stored for
	 * the contact, or the sale is made.
	 */
	private synchronized Answer formPosted(Call c) throws IOException {
		Map<String, String> card = query(c.body);
		JsonNode data = json.readTree(HexFormat.of().parseHex(query(c.query).get("data")));
		if (c.path.endsWith("payform")) {
			ObjectNode request = ((ObjectNode) data.path("transaction")).put("account_number", card.get("account_number"));
			return sale(request, "transaction");
		}
		ObjectNode vault = ((ObjectNode) data.path("accountvault")).deepCopy();
		String number = card.get("account_number");
		vault.put("id", "av_" + (vaults.size() + 1));
		vault.put("account_type", "visa");
		vault.put("first_six", number.substring(0, 6));
		vault.put("last_four", number.substring(number.length() - 4));
		vault.put("exp_date", card.get("exp_date"));
		vault.put("created_ts", System.currentTimeMillis() / 1000);
		vault.put("active", 1);
		vaults.put(vault.path("id").asText(), vault);
		return ok("accountvault", vault);
	}
}
