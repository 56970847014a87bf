package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import standin.LocalService.Answer;
import standin.LocalService.Call;

/**
 * Stand-in for the USAePay REST API v2, the card gateway of a USAePay account (settings
 * USAEPAY_URL_PRODUCTION and USAEPAY_URL_SANDBOX, a base URL ending in "/api/v2"). A sale (a
 * payment request on a terminal, a keyed or swiped card, a customer's stored card) is approved for
 * its amount and kept in the open batch; lookups, adjusts (tip, order id), refunds, voids, the
 * batches and the customers are answered from what it holds (a customer's stored cards are added on
 * the gateway's own console, so it holds none). The terminal reads a test card. A sale
 * or refund is declined only when declineNext() (a test's own call) asks for it; closeBatch()
 * settles the open batch as the gateway does on its schedule.
 */
public final class USAePayGateway {

	/** The card a terminal reads. */
	private static final String TERMINAL_CARD = "4444333322221111";
	private static final String PENDING = "Authorized (Pending Settlement)";
	private static USAePayGateway running;

	private final ObjectMapper json = new ObjectMapper();
	private final LocalService service;
	private final Map<String, ObjectNode> transactions = new LinkedHashMap<String, ObjectNode>();
	private final Map<String, ObjectNode> requests = new LinkedHashMap<String, ObjectNode>();
	private final Map<String, ObjectNode> batches = new LinkedHashMap<String, ObjectNode>();
	private final Map<String, ObjectNode> customers = new LinkedHashMap<String, ObjectNode>();
	private ObjectNode open;
	private int count = 0;
	private boolean declineNext = false;

	/** Starts the stand-in once for this run of the program and returns it. */
	public static synchronized USAePayGateway start() throws IOException {
		if (running == null) {
			running = new USAePayGateway();
		}
		return running;
	}

	private USAePayGateway() throws IOException {
		service = new LocalService();
		openBatch();
		service.on("POST /api/v2/paymentengine/payrequests", c -> payRequest(json.readTree(c.body)));
		service.on("GET /api/v2/paymentengine/payrequests/", c -> payRequestStatus(last(c)));
		service.on("DELETE /api/v2/paymentengine/payrequests/", c -> payRequestCancel(last(c)));
		service.on("POST /api/v2/transactions", c -> command(json.readTree(c.body)));
		service.on("GET /api/v2/transactions/", c -> lookup(last(c)));
		service.on("GET /api/v2/batches/", c -> batch(c.path.substring("/api/v2/batches/".length()).split("/")));
		service.on("POST /api/v2/customers", c -> customerAdd((ObjectNode) json.readTree(c.body)));
		service.on("GET /api/v2/customers", c -> customer(c.path.substring("/api/v2/customers".length()).split("/")));
		// Every DELETE under customers answers 404 in this stub, while the real API deletes the
		// customer, or the stored payment method the path names.
		service.on("DELETE /api/v2/customers/", c -> error(404, "Payment method not found"));
	}

	/** The base URL of the API, as the settings hold it. */
	public String url() {
		return service.url() + "api/v2";
	}

	/** The next sale or refund is declined. */
	public synchronized void declineNext() {
		declineNext = true;
	}

	/** Settles the open batch and opens a new one; returns the settled batch's key. */
	public synchronized String closeBatch() {
		ObjectNode closed = open;
		closed.put("status", "closed");
		closed.put("closed", now(0));
		for (ObjectNode t : transactions.values()) {
			if (t.path("batch").path("key").asText().equals(closed.path("key").asText()) && t.path("status_code").asText().equals("P")) {
				t.put("status_code", "S");
				t.put("status", "Settled");
			}
		}
		openBatch();
		return closed.path("key").asText();
	}

	/** A transaction it holds, by its key. */
	public synchronized JsonNode transaction(String key) {
		return transactions.get(key);
	}

	/** The requests it was sent to a path under the API, e.g. ("POST", "paymentengine/payrequests"). */
	public List<Call> calls(String method, String path) {
		return service.calls(method, "/api/v2/" + path);
	}

	private void openBatch() {
		open = json.createObjectNode();
		open.put("type", "batch");
		open.put("key", "bt" + (batches.size() + 1));
		open.put("batchrefnum", String.valueOf(batches.size() + 1));
		open.put("sequence", String.valueOf(batches.size() + 1));
		open.put("opened", now(0));
		open.put("status", "open");
		open.put("scheduled", "never");
		batches.put(open.path("key").asText(), open);
	}

	private static String now(int plusMinutes) {
		return new DateTime().plusMinutes(plusMinutes).toString("yyyy-MM-dd HH:mm:ss");
	}

	private static String last(Call c) {
		return c.path.substring(c.path.lastIndexOf('/') + 1);
	}

	private static String money(double amount) {
		return String.format("%.2f", amount);
	}

	private Answer ok(JsonNode node) throws IOException {
		return Answer.json(200, json.writeValueAsString(node));
	}

	private Answer error(int code, String error) {
		return Answer.json(code, "{\"error\":\"" + error + "\",\"errorcode\":" + code + "}");
	}

	/** A new transaction in the open batch, approved unless a decline was asked for. */
	private ObjectNode transaction(String trantypeCode, String trantype, double amount, String cardNumber, String cardholder, String entryMode) {
		count++;
		boolean approved = !declineNext;
		declineNext = false;
		ObjectNode t = json.createObjectNode();
		t.put("type", "transaction");
		t.put("key", "tk" + count);
		t.put("refnum", String.valueOf(3100000 + count));
		t.put("created", now(0));
		t.put("trantype_code", trantypeCode);
		t.put("trantype", trantype);
		t.put("result_code", approved ? "A" : "D");
		t.put("result", approved ? "Approved" : "Declined");
		t.put("authcode", approved ? String.valueOf(314000 + count) : "");
		if (!approved) {
			t.put("error", "Card Declined");
			t.put("error_code", "10");
		}
		t.put("status_code", approved ? "P" : "D");
		t.put("status", approved ? PENDING : "Declined");
		t.put("amount", money(amount));
		t.put("auth_amount", money(approved ? amount : 0));
		t.putObject("amount_detail").put("tip", "0.00");
		t.put("is_duplicate", "N");
		t.put("signature_required", false);
		ObjectNode card = t.putObject("creditcard");
		card.put("number", cardNumber.substring(0, 4) + "xxxxxxxx" + cardNumber.substring(cardNumber.length() - 4));
		card.put("cardholder", cardholder);
		card.put("entry_mode", entryMode);
		t.putObject("batch").put("type", "batch").put("key", open.path("key").asText());
		transactions.put(t.path("key").asText(), t);
		return t;
	}

	private synchronized Answer payRequest(JsonNode request) throws IOException {
		ObjectNode r = json.createObjectNode();
		r.put("type", "request");
		r.put("key", "pr" + (requests.size() + 1));
		r.put("expiration", now(5));
		r.put("status", "sending to device");
		r.put("devicekey", request.path("devicekey").asText());
		r.put("amount", request.path("amount").asText());
		r.put("orderid", request.path("orderid").asText());
		requests.put(r.path("key").asText(), r);
		return ok(r);
	}

	/** The customer dips the terminal's card as soon as the terminal asks for it. */
	private synchronized Answer payRequestStatus(String key) throws IOException {
		ObjectNode r = requests.get(key);
		if (r == null) {
			return error(404, "Payment request not found");
		}
		if (r.path("status").asText().equals("sending to device")) {
			ObjectNode t = transaction("S", "Credit Card Sale", Double.parseDouble(r.path("amount").asText()), TERMINAL_CARD, "Pat Buyer", "Chip Read");
			t.put("orderid", r.path("orderid").asText());
			r.put("status", "transaction complete");
			r.set("transaction", t);
		}
		return ok(r);
	}

	private synchronized Answer payRequestCancel(String key) throws IOException {
		ObjectNode r = requests.get(key);
		if (r == null) {
			return error(404, "Payment request not found");
		}
		if (r.path("status").asText().equals("sending to device")) {
			r.put("status", "canceled");
		}
		return ok(r);
	}

	/** Sales, refunds, voids, unvoids and adjusts all post a command to the transactions endpoint. */
	private synchronized Answer command(JsonNode c) throws IOException {
		String command = c.path("command").asText();
		if (command.equals("sale")) {
			JsonNode card = c.path("creditcard");
			String number = card.hasNonNull("number") ? card.path("number").asText() : card.path("magstripe").asText().replaceAll("^%?B?(\\d+)\\^.*$", "$1");
			ObjectNode t = transaction("S", "Credit Card Sale", c.path("amount").asDouble(), number, card.path("cardholder").asText(""),
					card.hasNonNull("magstripe") ? "Swiped" : "Card Not Present, Manually Keyed");
			t.put("orderid", c.path("orderid").asText(""));
			t.put("description", c.path("description").asText(""));
			return ok(t);
		}
		if (command.equals("customer:sale")) {
			// a customer's cards are stored on the gateway's own console, which this stand-in has not
			return error(404, "Payment method not found");
		}
		ObjectNode original = transactions.get(c.path("trankey").asText());
		if (original == null) {
			return error(404, "Transaction not found");
		}
		if (command.equals("refund")) {
			ObjectNode t = transaction("C", "Credit Card Refund (Credit)", c.path("amount").asDouble(), original.path("creditcard").path("number").asText(),
					original.path("creditcard").path("cardholder").asText(), "Card Not Present");
			return ok(t);
		}
		// A void or capture here is applied whatever the transaction's status, even after its
		// batch has settled, while the real gateway will not void a settled transaction.
		if (command.equals("void") || command.equals("cc:capture")) {
			boolean voiding = command.equals("void");
			original.put("trantype_code", voiding ? "V" : "S");
			original.put("trantype", voiding ? "Voided Credit Card Sale" : "Credit Card Sale");
			original.put("status_code", voiding ? "V" : "P");
			original.put("status", voiding ? "Voided" : PENDING);
			return Answer.json(200, "{\"result\":\"Approved\"}");
		}
		if (command.equals("cc:adjust")) {
			if (c.hasNonNull("amount")) {
				original.put("amount", money(c.path("amount").asDouble()));
				original.put("auth_amount", money(c.path("amount").asDouble()));
				original.putObject("amount_detail").put("tip", money(c.path("amount_detail").path("tip").asDouble()));
			}
			if (c.hasNonNull("orderid")) {
				original.put("orderid", c.path("orderid").asText());
			}
			return ok(original);
		}
		return error(400, "Unknown command " + command);
	}

	/** A transaction by its key or its reference number. */
	private synchronized Answer lookup(String id) throws IOException {
		for (ObjectNode t : transactions.values()) {
			if (t.path("key").asText().equals(id) || t.path("refnum").asText().equals(id)) {
				return ok(t);
			}
		}
		return error(404, "Transaction not found");
	}

	/** batches/{key|current} and batches/{key|current}/transactions, the totals worked out from what is held. */
	private synchronized Answer batch(String[] path) throws IOException {
		ObjectNode b = path[0].equals("current") ? open : batches.get(path[0]);
		if (b == null) {
			return error(404, "Batch not found");
		}
		ObjectNode list = json.createObjectNode();
		list.put("type", "list");
		ArrayNode data = list.putArray("data");
		int[] counts = new int[4];
		double[] amounts = new double[4];
		for (ObjectNode t : transactions.values()) {
			if (t.path("batch").path("key").asText().equals(b.path("key").asText())) {
				data.add(t);
				if (t.path("result_code").asText().equals("A")) {
					int kind = t.path("trantype_code").asText().equals("C") ? 2 : t.path("trantype_code").asText().equals("V") ? 1 : 0;
					counts[kind]++;
					amounts[kind] += t.path("amount").asDouble();
					counts[3]++;
					amounts[3] += kind == 2 ? -t.path("amount").asDouble() : kind == 0 ? t.path("amount").asDouble() : 0;
				}
			}
		}
		if (path.length > 1) {
			list.put("total", String.valueOf(data.size()));
			return ok(list);
		}
		b.put("sales_count", counts[0]).put("sales_amount", amounts[0]).put("voids_count", counts[1]).put("voids_amount", amounts[1]);
		b.put("refunds_count", counts[2]).put("refunds_amount", amounts[2]).put("total_count", counts[3]).put("total_amount", amounts[3]);
		return ok(b);
	}

	private synchronized Answer customerAdd(ObjectNode customer) throws IOException {
		customer.put("type", "customer");
		customer.put("key", "cu" + (customers.size() + 1));
		customers.put(customer.path("key").asText(), customer);
		return ok(customer);
	}

	/** customers, customers/{key} and its payment_methods, transactions and billing_schedules. */
	private synchronized Answer customer(String[] path) throws IOException {
		ObjectNode list = json.createObjectNode();
		list.put("type", "list");
		ArrayNode data = list.putArray("data");
		if (path.length < 2) {
			data.addAll(customers.values());
			return ok(list);
		}
		if (!customers.containsKey(path[1])) {
			return error(404, "Customer not found");
		}
		if (path.length < 3) {
			return ok(customers.get(path[1]));
		}
		if (path[2].equals("transactions")) {
			transactions.values().stream().filter(t -> t.path("custkey").asText().equals(path[1])).forEach(data::add);
		}
		return ok(list);
	}
}
