package com.solvitor.smoke.pos.common.creditCardProcessing;

import static com.solvitor.smoke.pos.aaaMainMethods.Register.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.LocalService;
import standin.LocalService.Answer;
import com.solvitor.smoke.pos.aaaMainMethods.Register;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch.CCPBatchStatus;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch.CCPCreditCardAccountTotals;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer.CCPBillingSchedule;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer.CCPPaymentMethod;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPCreditCardTransactionObject;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPTransaction;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.ResultAndError;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools.DialogCreditCardBatchCompareTool;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.PayaCreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.interfacing.PayaConstants;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.threads.ThreadCheckInternet;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Card processing through a Paya Connect account: its REST API (PAYA_URL_PRODUCTION) is a local
 * server answering in the JSON shapes the jsonpojo classes read: router transactions sent to the
 * terminal, transactions looked up, adjusted (tip, void) and listed by batch, the batches, and the
 * customer's contact, stored cards and recurring billing.
 */
public class PayaProcessorTest {

	private static final Pattern BATCH = Pattern.compile("batch=(\\d+)");
	private static final Pattern PAGE = Pattern.compile("page_size=(\\d+)");

	private static LocalService paya;
	private static CreditCardAccount cca;
	/** The gateway's transactions: id to [amount, tip, status, batch]. */
	private static final Map<String, String[]> transactions = new ConcurrentHashMap<String, String[]>();
	/** The terminal's outcome for the next card: status id and reason code. */
	private static volatile String[] terminal = { "101", "1000" };
	/** Closed batches 1..closedBatches, then the open one. */
	private static volatile int closedBatches = 2;

	@BeforeAll
	static void openRegister() throws Exception {
		Register.open("paya");
		item("Lighter", accessories, 2.0, 4.0, 12345678905L, 10);

		paya = new LocalService();
		// the terminal takes the card: the router transaction comes back approved
		paya.on("POST /v2/routertransactions", c -> {
			try {
				// the customer takes a moment to dip the card
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return null;
			}
			String id = "tx_" + (transactions.size() + 1);
			transactions.put(id, new String[] { "4.00", "0.00", terminal[0], String.valueOf(closedBatches + 1), terminal[1] });
			return Answer.json(200, "{\"routertransaction\":" + transaction(id) + "}");
		});
		paya.on("GET /v2/transactions/", c -> {
			String id = c.path.substring(c.path.lastIndexOf('/') + 1);
			return transactions.containsKey(id) ? Answer.json(200, "{\"transaction\":" + transaction(id) + "}")
					: Answer.json(404, "{\"errors\":{\"id\":[\"Not found\"]}}");
		});
		// tip adjust and void
		paya.on("PUT /v2/transactions/", c -> {
			String id = c.path.substring(c.path.lastIndexOf('/') + 1);
			String[] t = transactions.get(id);
			if (c.body.contains("\"void\"")) {
				t[2] = "201";
			} else {
				Matcher amount = Pattern.compile("\"transaction_amount\":\"([^\"]+)\"").matcher(c.body);
				Matcher tip = Pattern.compile("\"tip_amount\":\"([^\"]+)\"").matcher(c.body);
				amount.find();
				tip.find();
				t[0] = amount.group(1);
				t[1] = tip.group(1);
			}
			return Answer.json(200, "{\"transaction\":" + transaction(id) + "}");
		});
		// a batch's transactions (and a sale looked up by its transaction api id)
		paya.on("GET /v2/transactions", c -> {
			Matcher m = BATCH.matcher(c.query == null ? "" : c.query);
			String batch = m.find() ? m.group(1) : "";
			StringBuilder data = new StringBuilder();
			transactions.forEach((id, t) -> {
				if (t[3].equals(batch)) {
					data.append(data.length() == 0 ? "" : ",").append(transaction(id));
				}
			});
			return Answer.json(200, "{\"transactions\":[" + data + "]}");
		});
		// batches 1..n closed a day apart, then the open one; sort and page size as asked
		paya.on("GET /v2/transactionbatches", c -> {
			String q = c.query == null ? "" : c.query;
			Matcher page = PAGE.matcher(q);
			int size = q.contains("limit=1") ? 1 : page.find() ? Integer.parseInt(page.group(1)) : 20;
			boolean newestFirst = q.contains("sort=-created_ts");
			Matcher num = Pattern.compile("batch_num=(\\d+)").matcher(q);
			StringBuilder data = new StringBuilder();
			int n = closedBatches + 1;
			for (int i = 0; i < n && i < size; i++) {
				int b = newestFirst ? n - i : i + 1;
				if (num.find(0) && !num.group(1).equals(String.valueOf(b))) {
					size++;
					continue;
				}
				data.append(data.length() == 0 ? "" : ",").append("{\"id\":\"bt_" + b + "\",\"batch_num\":" + b + ",\"is_open\":" + (b == n ? 1 : 0)
						+ ",\"processing_status_id\":1,\"product_transaction_id\":\"pt_1\",\"created_ts\":" + (1700000000L + b * 86400L)
						+ ",\"settlement_file_name\":null,\"batch_close_ts\":" + (b == n ? "null" : String.valueOf(1700000000L + b * 86400L + 80000)) + "}");
			}
			return Answer.json(200, "{\"transactionbatches\":[" + data + "]}");
		});
		// the customer's contact, stored cards and recurring billing
		paya.on("POST /v2/contacts", c -> Answer.json(200, "{\"contact\":{\"id\":\"ct_1\",\"location_id\":\"loc_1\",\"first_name\":\"Pat\",\"last_name\":\"Buyer\"}}"));
		paya.on("GET /v2/contacts/", c -> Answer.json(200, "{\"contact\":{\"id\":\"ct_1\",\"location_id\":\"loc_1\",\"first_name\":\"Pat\",\"last_name\":\"Buyer\","
				+ "\"email\":\"pat@example.com\",\"zip\":\"19103\"}}"));
		paya.on("GET /v2/accountvaults", c -> Answer.json(200, "{\"accountvaults\":[{\"id\":\"av_1\",\"contact_id\":\"ct_1\",\"account_holder_name\":\"Pat Buyer\","
				+ "\"account_type\":\"visa\",\"first_six\":\"444433\",\"last_four\":\"1111\",\"exp_date\":\"1230\",\"payment_method\":\"cc\"}]}"));
		paya.on("DELETE /v2/accountvaults/", c -> Answer.json(200, "{\"accountvault\":{\"id\":\"av_1\"}}"));
		paya.on("GET /v2/recurrings", c -> Answer.json(200, "{\"recurrings\":[{\"id\":\"rc_1\",\"account_vault_id\":\"av_1\",\"description\":\"Membership\","
				+ "\"transaction_amount\":\"25.00\",\"interval\":1,\"interval_type\":\"m\",\"status\":\"active\",\"next_run_date\":\"2030-01-01\"}]}"));
		paya.on("POST /v2/transactions", c -> {
			if (c.body.contains("av_gone")) {
				return Answer.json(422, "{\"errors\":{\"account_vault_id\":[\"Account Vault Not Found\"]}}");
			}
			String id = "tx_" + (transactions.size() + 1);
			Matcher amount = Pattern.compile("\"transaction_amount\":\"([^\"]+)\"").matcher(c.body);
			amount.find();
			transactions.put(id, new String[] { amount.group(1), "0.00", "101", String.valueOf(closedBatches + 1) });
			return Answer.json(200, "{\"transaction\":" + transaction(id) + "}");
		});

		// a live Paya retail account with its terminal, chosen as the card-present account
		SMoKEProperties.setValue(PayaConstants.SETTING_URL_PRODUCTION, paya.url() + "v2/");
		SMoKEProperties.setValue("usaepay_internal_processing", "true");
		SMoKEProperties.setValue("cash_drawer_force_cash_sales_to_safe", "false");
		cca = CreditCardAccount.createNew(1, 1);
		cca.setName("Test Shop - Retail");
		cca.setInput1("user_1");
		cca.setInput2("api_key_1");
		cca.setInput3("loc_1");
		cca.setInput4("pt_1");
		cca.setInput5("hash_key_1");
		cca.updateOrInsert(db);
		new CreditCardDevice(null, "Counter Terminal", "", "", "term_1", "S1", cca.getId(), true, org.joda.time.DateTime.now(), null).updateOrInsert(db);
		ThreadCheckInternet.updateMethod(0);
		Processor.setCreditCardAccounts(cca, null);
		SMoKEMetaData.reload();
	}

	@AfterAll
	static void closeRegister() throws Exception {
		paya.stop();
		Register.close();
	}

	@BeforeEach
	void clear() throws Exception {
		paya.calls.clear();
		ThreadCheckInternet.updateMethod(0);
	}

	@Test
	void cardSaleOnTheTerminal() throws Exception {
		newSale();
		scan(12345678905L);
		answer("DialogPayaEMV", w -> {
			// the terminal answers on its own; the window closes itself when approved
		});
		pay("CREDIT/DEBIT RETAIL");
		run(() -> call(mf, "addPayment"));

		int id = lastSale();
		String tranKey = "tx_" + transactions.size();
		assertEquals(List.of(7, 4.0), row("select paymentMethod, amount from transactionpayment where transactionId = " + id), seen.toString());
		assertEquals(List.of("1111", tranKey, String.valueOf(closedBatches + 1), "A1B2C3"), row("select creditCardLastFour, tranKey, batchKey, authCode"
				+ " from paymentcreditcard join transactionpayment tp on tp.id = transactionpaymentId where tp.transactionId = " + id));
		String sent = paya.calls("POST", "/v2/routertransactions").get(0).body;
		assertTrue(sent.contains("\"terminal_id\":\"term_1\"") && sent.contains("\"location_id\":\"loc_1\"") && sent.contains("\"product_transaction_id\":\"pt_1\""), sent);
		assertEquals("user_1", paya.calls.get(0).headers.get("User-id").get(0));
		// validated on the gateway
		assertEquals(1, paya.calls("GET", "/v2/transactions/" + tranKey).size());

		// the same sale through the second version of the terminal window
		SMoKEProperties.setValue(PayaConstants.USE_V2_PROCESSING, true);
		try {
			newSale();
			scan(12345678905L);
			answer("DialogPayaEMVv2", w -> {
			});
			pay("CREDIT/DEBIT RETAIL");
			run(() -> call(mf, "addPayment"));
			assertEquals(List.of(4.0, "tx_" + transactions.size()), row("select amount, tranKey from transactionpayment tp join paymentcreditcard"
					+ " on transactionpaymentId = tp.id where tp.transactionId = " + lastSale()), seen.toString());
		} finally {
			SMoKEProperties.setValue(PayaConstants.USE_V2_PROCESSING, false);
		}
	}

	@Test
	void declinedCardIsRefused() throws Exception {
		terminal = new String[] { "301", "1615" };
		try {
			int sales = (int) number("select count(*) from transaction");
			newSale();
			scan(12345678905L);
			answer("DialogPayaEMV", w -> {
			});
			pay("CREDIT/DEBIT RETAIL");
			run(() -> call(mf, "addPayment"));

			// the terminal window shows the decline and no payment is taken
			assertTrue(sawMessage("Declined"), seen.toString());
			assertEquals(sales, (int) number("select count(*) from transaction"), seen.toString());
		} finally {
			terminal = new String[] { "101", "1000" };
		}
	}

	@Test
	void tipAdjustAndVoid() throws Exception {
		transactions.put("tx_tip", new String[] { "20.00", "0.00", "101", String.valueOf(closedBatches + 1) });
		ResultAndError r = Processor.applyTip(cca.getId(), "1111", "tx_tip", "", 20.0, 3.0);
		assertEquals("Approved", r.getResult());
		String body = paya.calls("PUT", "/v2/transactions/tx_tip").get(0).body;
		assertTrue(body.contains("\"action\":\"tipadjust\"") && body.contains("\"transaction_amount\":\"23.0\"") && body.contains("\"tip_amount\":\"3.0\""), body);
		// the looked-up transaction shows the sale without its tip, and the tip
		CCPCreditCardTransactionObject t = Processor.getTransaction(cca.getId(), "tx_tip");
		assertEquals(List.of(20.0, 3.0, "Sale", PayaConstants.getStatusString("101")), List.of(t.getAmount(), t.getTip(), t.getType(), t.getStatus()));

		assertTrue(Processor.voidTransaction(cca.getId(), "tx_tip"));
		assertTrue(paya.calls("PUT", "/v2/transactions/tx_tip").get(1).body.contains("\"action\":\"void\""));
		assertEquals("Voided", Processor.getTransaction(cca.getId(), "tx_tip").getType());
	}

	@Test
	void batchesAndTheirTotals() throws Exception {
		transactions.put("tx_b1", new String[] { "10.00", "2.00", "101", "1" });
		transactions.put("tx_b2", new String[] { "5.00", "0.00", "201", "1" });

		LinkedHashMap<String, CCPBatchStatus> batches = Processor.getBatches(cca.getId(), true);
		assertEquals(closedBatches + 1, batches.size());
		CCPBatchStatus open = Processor.batchGetStatusCurrent(cca.getId());
		assertTrue(open.isOpen());
		assertEquals("bt_" + (closedBatches + 1), open.getBatchKey());
		assertFalse(Processor.batchGetStatus(cca.getId(), "1").isOpen());

		CCPCreditCardAccountTotals totals = Processor.getTotalsForBatch(cca.getId(), "1");
		assertEquals(List.of(2, 1, 1, 8.0, 5.0, 2.0), List.of(totals.getCountTransactions(), totals.getCountSales(), totals.getCountVoids(),
				totals.getSales(), totals.getVoids(), totals.getTips()));
	}

	@Test
	void downloadingClosedBatches() throws Exception {
		// the first run takes every batch, and stores the closed ones with their totals
		SMoKEProperties.setValue("PROPERTY_ALL_BATCHES_STILL_NEED_DOWNLOADED_ONCE", Boolean.valueOf(true));
		transactions.put("tx_d1", new String[] { "7.50", "0.00", "101", "2" });
		openBatchCompareTool();
		assertEquals(List.of(7.5, 1), row("select totalAmount, totalCount from creditcardbatch where batchKey = 'bt_2'"));
		assertEquals(0L, (long) number("select count(*) from creditcardbatch where batchKey = 'bt_" + (closedBatches + 1) + "'"));

		// later runs ask for the recent batches only: a batch closed since then is added
		int before = closedBatches;
		closedBatches = 20;
		try {
			openBatchCompareTool();
			assertEquals(1L, (long) number("select count(*) from creditcardbatch where batchKey = 'bt_20'"), "newest closed batch downloaded");
		} finally {
			closedBatches = before;
		}
	}

	@Test
	void customerCardsOnFile() throws Exception {
		// the customer is added to Paya as a contact of the location
		CreditCardAccountCustomer ccac = new CreditCardAccountCustomer(null, 0, cashier.getAccountId(), null, cca.getId());
		assertEquals("ct_1", Processor.customerAdd(cca.getId(), ccac));
		String contact = paya.calls("POST", "/v2/contacts").get(0).body;
		assertTrue(contact.contains("\"location_id\":\"loc_1\"") && contact.contains("\"first_name\":\"Pat\"")
				&& contact.contains("\"account_number\":\"RC-" + cashier.getAccountId() + "\""), contact);

		assertEquals("ct_1", Processor.customerGet(cca.getId(), "ct_1").toString());
		List<CCPPaymentMethod> cards = Processor.customerPaymentMethodsGet(cca.getId(), "ct_1");
		assertEquals(List.of("av_1", "1111", "VISA"), List.of(cards.get(0).getKey(), cards.get(0).getCcnum4last(), cards.get(0).getCardType()));
		assertTrue(paya.calls("GET", "/v2/accountvaults").get(0).query.contains("contact_id=ct_1"));

		// a stored card charged
		CCPTransaction charged = Processor.doTransactionCustomerAccount(cca.getId(), "ct_1", "av_1", 25.0, "Membership");
		assertNotNull(charged);
		assertEquals(List.of("Approved", "25.0"), List.of(charged.getResult(), charged.getAuthAmount()));
		String body = paya.calls("POST", "/v2/transactions").get(0).body;
		assertTrue(body.contains("\"account_vault_id\":\"av_1\"") && body.contains("\"action\":\"sale\""), body);

		// a card no longer on file: the gateway's error is shown and nothing is charged
		seen.clear();
		assertEquals(null, Processor.doTransactionCustomerAccount(cca.getId(), "ct_1", "av_gone", 25.0, "Membership"));
		assertTrue(sawMessage("Account Vault Not Found"), seen.toString());

		List<CCPBillingSchedule> recurring = Processor.billingScheduleGet(cca.getId(), "ct_1");
		assertEquals(List.of("rc_1", "Monthly", "av_1"), List.of(recurring.get(0).getKey(), recurring.get(0).getFrequency(), recurring.get(0).getPaymethodKey()));

		assertTrue(Processor.paymentMethodDelete(cca.getId(), "ct_1", "av_1"));
		assertEquals(1, paya.calls("DELETE", "/v2/accountvaults/av_1").size());
	}

	@Test
	void keyedCardFormLink() throws Exception {
		// the hosted form a card is keyed into when the terminal is not used: signed with the
		// user's hash key over user id and timestamp, the request carried as hex of its JSON
		KeyValuePair kvp = new PayaCreditCardAccount(cca).getPaymentFormURL(12.5, null);
		String link = kvp.getValue().toString();
		assertTrue(link.startsWith(paya.url() + "v2/payform?"), link);
		Matcher q = Pattern.compile("hash-key=(\\w+)&user-id=user_1&timestamp=(\\d+)&data=(\\w+)").matcher(link);
		assertTrue(q.find(), link);
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec("hash_key_1".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		assertEquals(HexFormat.of().formatHex(mac.doFinal(("user_1" + q.group(2)).getBytes(StandardCharsets.UTF_8))), q.group(1));
		String request = new String(HexFormat.of().parseHex(q.group(3)), StandardCharsets.UTF_8);
		assertTrue(request.contains("\"transaction_amount\": \"12.5\"") && request.contains("\"location_id\": \"loc_1\"")
				&& request.contains("\"product_transaction_id\": \"pt_1\"") && request.contains("\"transaction_api_id\": \"" + kvp.getKey() + "\""), request);
	}

	/** Opens the batch compare tool, which downloads the closed batches before it lists them. */
	private static void openBatchCompareTool() throws Exception {
		// both steps run under progress windows that close themselves
		answer("DialogProgressBar", w -> {
		});
		answer("DialogProgressBar", w -> {
		});
		run(() -> new DialogCreditCardBatchCompareTool(cashier).dispose());
	}

	/** A transaction as the gateway returns it. */
	private static String transaction(String id) {
		String[] t = transactions.get(id);
		return "{\"id\":\"" + id + "\",\"transaction_api_id\":\"api_" + id + "\",\"payment_method\":\"cc\",\"first_six\":\"444433\",\"last_four\":\"1111\","
				+ "\"account_holder_name\":\"Pat Buyer\",\"transaction_amount\":\"" + t[0] + "\",\"tip_amount\":\"" + t[1] + "\",\"auth_amount\":\"" + t[0] + "\","
				+ "\"auth_code\":\"A1B2C3\",\"status_id\":" + t[2] + ",\"reason_code_id\":" + (t.length > 4 ? t[4] : "1000") + ",\"batch\":\"" + t[3] + "\",\"created_ts\":1700000000,"
				+ "\"entry_mode_id\":\"C\",\"location_id\":\"loc_1\",\"contact_id\":\"ct_1\",\"is_voidable\":true,\"is_refundable\":false,"
				+ "\"is_settled\":false,\"is_completable\":false}";
	}
}
