package com.solvitor.smoke.pos.aaaMainMethods;

import static com.solvitor.smoke.pos.aaaMainMethods.Register.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.LocalService;
import standin.LocalService.Answer;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.interfacing.USAePayConstants;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.threads.ThreadCheckInternet;
import com.solvitor.smoke.pos.data.transaction.DrawerOpenCloseInformation;
import com.solvitor.smoke.pos.data.transaction.IntervalForPeriod;
import com.solvitor.smoke.pos.data.transaction.SalesNumbersForPeriod;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogDrawerClose;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Card payments at the register: the card-present account is a USAePay account whose REST API is
 * a local server answering the way the gateway does (the payment request sent to the terminal and
 * its status, the transaction looked up to validate it, the adjust that writes the sale's number
 * on it, and the open batch). The register thinks it is online (check method 0: assume the
 * internet is fine); nothing else it would reach is set up, and the global database is local.
 */
public class CardPaymentTest {

	private static final String DEVICE_KEY = "sa_lOcAlTeRmInAl01";
	private static final Pattern TRANKEY = Pattern.compile("\"trankey\":\"([^\"]+)\"");

	private static LocalService usaepay;
	/** The terminal's outcome for the next card: result code, result (and error, error code when declined). */
	private static volatile String[] outcome;
	/** The gateway's open batch: tran key to amount. */
	private static final Map<String, String> batch = new ConcurrentHashMap<String, String>();
	private static final AtomicInteger requests = new AtomicInteger();

	@BeforeAll
	static void openRegister() throws Exception {
		Register.open("cards");
		item("Lighter", accessories, 2.0, 4.0, 12345678905L, 10);

		usaepay = new LocalService();
		usaepay.on("POST /api/v2/paymentengine/payrequests", c -> Answer.json(200, "{\"type\":\"request\",\"key\":\"pr_" + requests.incrementAndGet()
				+ "\",\"expiration\":\"2030-01-01 00:00:00\",\"status\":\"sending to device\"}"));
		usaepay.on("GET /api/v2/paymentengine/payrequests/pr_", c -> {
			String key = "tk_" + c.path.substring(c.path.lastIndexOf('_') + 1);
			boolean approved = outcome.length == 2;
			if (approved) {
				batch.put(key, "4.00");
			}
			return Answer.json(200, "{\"type\":\"request\",\"key\":\"" + c.path.substring(c.path.lastIndexOf('/') + 1) + "\",\"status\":\"transaction complete\","
					+ "\"transaction\":{\"type\":\"transaction\",\"key\":\"" + key + "\",\"refnum\":\"3106780\",\"is_duplicate\":\"N\",\"result_code\":\"" + outcome[0]
					+ "\",\"result\":\"" + outcome[1] + "\",\"authcode\":\"" + (approved ? "314407\"" : "\",\"error\":\"" + outcome[2] + "\",\"error_code\":\""
							+ outcome[3] + "\"") + ",\"creditcard\":{\"number\":\"4444xxxxxxxx1111\",\"cardholder\":\"Pat Buyer\",\"entry_mode\":\"Chip Read\"},"
					+ "\"batch\":{\"type\":\"batch\",\"key\":\"bt_1mq\"},\"auth_amount\":\"4.00\",\"trantype\":\"Credit Card Sale\",\"signature_required\":false}}");
		});
		usaepay.on("GET /api/v2/transactions/", c -> Answer.json(200, transaction(c.path.substring(c.path.lastIndexOf('/') + 1), "4.00")));
		// the adjust that writes the sale's number on the gateway's transaction echoes the transaction
		usaepay.on("POST /api/v2/transactions", c -> {
			Matcher m = TRANKEY.matcher(c.body);
			return Answer.json(200, transaction(m.find() ? m.group(1) : "", "4.00"));
		});
		// the open batch and its transactions, read at start-up (card-on-file charges made
		// elsewhere) and by the close screen
		usaepay.on("GET /api/v2/batches/", c -> {
			if (c.path.endsWith("/transactions")) {
				StringBuilder data = new StringBuilder();
				batch.forEach((key, amount) -> data.append(data.length() == 0 ? "" : ",").append(transaction(key, amount)));
				return Answer.json(200, "{\"type\":\"list\",\"total\":\"" + batch.size() + "\",\"data\":[" + data + "]}");
			}
			return Answer.json(200, "{\"type\":\"batch\",\"key\":\"bt_1mq\",\"opened\":\"" + new DateTime().toString("yyyy-MM-dd") + " 08:00:00\","
					+ "\"status\":\"open\",\"scheduled\":\"never\"}");
		});

		// the processing settings as the setup screens leave them: internal processing, a live
		// USAePay retail account with its terminal, chosen as the card-present account
		SMoKEProperties.setValue(USAePayConstants.SETTING_URL_PRODUCTION, usaepay.url() + "api/v2");
		SMoKEProperties.setValue("usaepay_internal_processing", "true");
		SMoKEProperties.setValue("cash_drawer_force_cash_sales_to_safe", "false");
		CreditCardAccount cca = CreditCardAccount.createNew(1, 0);
		cca.setName("Test Shop - Retail");
		cca.setInput1("_local_api_key");
		cca.setInput2("1234");
		cca.updateOrInsert(db);
		new CreditCardDevice(null, "Counter Terminal", "", "", DEVICE_KEY, "S1", cca.getId(), true, DateTime.now(), null).updateOrInsert(db);
		ThreadCheckInternet.updateMethod(0);
		Processor.setCreditCardAccounts(cca, null);
		SMoKEMetaData.reload();
	}

	@AfterAll
	static void closeRegister() throws Exception {
		usaepay.stop();
		Register.close();
	}

	@BeforeEach
	void clearRegister() throws Exception {
		// answers for windows that closed themselves before the clerk saw them are dropped
		java.lang.reflect.Field answers = Register.class.getDeclaredField("answers");
		answers.setAccessible(true);
		((java.util.Collection<?>) answers.get(null)).clear();
		newSale();
		ThreadCheckInternet.updateMethod(0);
		usaepay.calls.clear();
	}

	@Test
	void cardSaleApprovedOnTheTerminal() throws Exception {
		outcome = new String[] { "A", "Approved" };
		scan(12345678905L);
		answer("DialogUSAePayEMV", w -> {
			// the terminal answers on its own; the window closes itself when approved
		});
		pay("CREDIT/DEBIT RETAIL");
		run(() -> mf.addPayment());

		int id = lastSale();
		assertEquals(List.of(7, 4.0), row("select paymentMethod, amount from transactionpayment where transactionId = " + id), seen.toString());
		String tranKey = "tk_" + requests.get();
		assertEquals(List.of("1111", tranKey, "bt_1mq", 3106780L, "314407"), row("select creditCardLastFour, tranKey, batchKey, refNum, authCode"
				+ " from paymentcreditcard join transactionpayment tp on tp.id = transactionpaymentId where tp.transactionId = " + id));
		assertTrue(usaepay.calls("POST", "/api/v2/paymentengine/payrequests").get(0).body.contains(DEVICE_KEY));
		// validated on the gateway, then the sale's number written on the gateway's transaction
		assertEquals(1, usaepay.calls("GET", "/api/v2/transactions/" + tranKey).size());
		String adjust = usaepay.calls("POST", "/api/v2/transactions").get(0).body;
		assertTrue(adjust.contains("adjust") && adjust.contains(tranKey) && adjust.contains("\"" + id + "\""), adjust);
		// card sales count in the period's card and gross sales
		SalesNumbersForPeriod year = new SalesNumbersForPeriod(new IntervalForPeriod(new DateTime().getYear()));
		assertEquals(year.getCredit() + year.getCash(), year.getGrossSales(), 0.001);
		assertTrue(year.getCredit() >= 4.0);
	}

	@Test
	void declinedCardIsRefused() throws Exception {
		outcome = new String[] { "D", "Declined", "Card Declined", "10" };
		int sales = (int) number("select count(*) from transaction");
		scan(12345678905L);
		answer("DialogUSAePayEMV", w -> {
		});
		pay("CREDIT/DEBIT RETAIL");
		run(() -> mf.addPayment());

		// the terminal's answer is shown to the cashier and no payment is taken
		assertTrue(sawMessage("Declined [RC=D]"), seen.toString());
		assertEquals(sales, (int) number("select count(*) from transaction"), seen.toString());
		assertEquals(1, frame.tableTransactionItems.getRowCount());
		assertEquals(0, frame.tablePayments.getRowCount());
		assertEquals(0, usaepay.calls("POST", "/api/v2/transactions").size());
	}

	@Test
	void offlineCardRecordsTheLastFour() throws Exception {
		scan(12345678905L);
		// the internet drops while the payment window is open
		answer("DialogAddPayment", w -> {
			click(w, "CREDIT/DEBIT RETAIL");
			ThreadCheckInternet.updateMethod(1);
			click(w, "OK");
		});
		answer("Process On Phone?", w -> click(w, "Yes"));
		answer("DialogIntegerInput", w -> typeAndOk(w, "4242"));
		run(() -> mf.addPayment());

		int id = lastSale();
		assertEquals(List.of(7, 4.0, "4242"), row("select paymentMethod, amount, creditCardLastFour from transactionpayment tp"
				+ " join paymentcreditcard on transactionpaymentId = tp.id where tp.transactionId = " + id), seen.toString());
		assertTrue(usaepay.calls.isEmpty());
		// the card was run on the gateway's own page from a phone: it is in the batch
		batch.put("tk_phone_" + id, "4.00");
	}

	@Test
	void closeScreenComparesTheCardBatch() throws Exception {
		outcome = new String[] { "A", "Approved" };
		scan(12345678905L);
		answer("DialogUSAePayEMV", w -> {
		});
		pay("CREDIT/DEBIT RETAIL");
		run(() -> mf.addPayment());
		double card = number("select sum(amount) from transactionpayment where paymentMethod = 7");

		// the batch holds the register's card sales: no difference
		DrawerOpenCloseInformation matched = closeScreen();
		assertEquals(List.of(card, card, 0.0), List.of(matched.getClosingCreditPOS(), matched.getClosingCreditSettlementReport(),
				matched.getClosingCreditDifference()), seen.toString());
		assertTrue(!sawMessage("do not match"), seen.toString());

		// a 10.00 charge made on the gateway but never rung up is flagged
		batch.put("tk_website", "10.00");
		try {
			DrawerOpenCloseInformation flagged = closeScreen();
			assertEquals(List.of(card, card + 10.0, -10.0), List.of(flagged.getClosingCreditPOS(), flagged.getClosingCreditSettlementReport(),
					flagged.getClosingCreditDifference()));
			assertTrue(sawMessage("do not match Credit Card Processor Batch"), seen.toString());
		} finally {
			batch.remove("tk_website");
		}
	}

	/** The close screen as it opens at the main station, with the card figures it worked out. */
	private static DrawerOpenCloseInformation closeScreen() throws Exception {
		seen.clear();
		// the batch comparison runs under a progress window that closes itself
		answer("DialogProgressBar", w -> {
		});
		DialogDrawerClose[] d = new DialogDrawerClose[1];
		run(() -> d[0] = new DialogDrawerClose(cashier, null, null));
		return d[0].getClosingInformation();
	}

	/** A transaction as the gateway returns it. */
	private static String transaction(String key, String amount) {
		return "{\"type\":\"transaction\",\"key\":\"" + key + "\",\"refnum\":\"3106780\",\"created\":\"2030-01-01 10:00:00\",\"trantype_code\":\"S\","
				+ "\"trantype\":\"Credit Card Sale\",\"result_code\":\"A\",\"result\":\"Approved\",\"authcode\":\"314407\",\"status_code\":\"P\","
				+ "\"status\":\"Authorized (Pending Settlement)\",\"amount\":\"" + amount + "\",\"creditcard\":{\"cardholder\":\"Pat Buyer\","
				+ "\"number\":\"4444xxxxxxxx1111\",\"entry_mode\":\"Chip Read\"},\"batch\":{\"type\":\"batch\",\"key\":\"bt_1mq\"}}";
	}
}
