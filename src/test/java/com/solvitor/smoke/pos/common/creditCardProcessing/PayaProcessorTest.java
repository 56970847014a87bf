package com.solvitor.smoke.pos.common.creditCardProcessing;

import static com.solvitor.smoke.pos.aaaMainMethods.Register.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.LocalServers;
import standin.PayaGateway;
import com.fasterxml.jackson.databind.JsonNode;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.aaaMainMethods.Register;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.CreditCardProcessorPaya;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.EMVPaymentRequestStatusResponse;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch.CCPBatchStatus;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch.CCPCreditCardAccountTotals;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer.CCPPaymentMethod;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPCreditCardTransactionObject;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPTransaction;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.ExceptionProcessing;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.ResultAndError;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.creditCardOnFile.DialogPaymentMethodCharge;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools.DialogCreditCardBatchCompareTool;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.PayaCreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui.DialogPayaEMV;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui.DialogPayaEMVv2;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui.tasks.PayaPaymentParams;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui.tasks.TaskPayaProcessEMV;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.interfacing.PayaConstants;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.threads.ThreadCheckInternet;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCredit;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.HierarchyEvent;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Card processing through a Paya Connect account whose gateway is the stand-in of stubs/standin
 * (PayaGateway): router transactions sent to the terminal, transactions looked up, adjusted (tip,
 * void) and listed by batch, the batches, and the customer's contact and stored cards; and the
 * box a mail that failed puts up while the register is in use (the terminal's sale is mailed).
 */
public class PayaProcessorTest {

	private static PayaGateway paya;
	private static CreditCardAccount cca;
	private static CreditCardDevice terminal;

	@BeforeAll
	static void openRegister() throws Exception {
		Register.open("paya");
		item("Lighter", accessories, 2.0, 4.0, 12345678905L, 10);
		LocalServers.start();
		paya = PayaGateway.start();

		// a live Paya retail account with its terminal, chosen as the card-present account
		SMoKEProperties.setValue("usaepay_internal_processing", "true");
		cca = CreditCardAccount.createNew(1, 1);
		cca.setName("Test Shop - Retail");
		cca.setInput1("user_1");
		cca.setInput2("api_key_1");
		cca.setInput3("loc_1");
		cca.setInput4("pt_1");
		cca.setInput5("hash_key_1");
		cca.updateOrInsert(db);
		terminal = new CreditCardDevice(null, "Counter Terminal", "", "", "term_1", "S1", cca.getId(), true, org.joda.time.DateTime.now(), null);
		terminal.updateOrInsert(db);
		ThreadCheckInternet.updateMethod(0);
		Processor.setCreditCardAccounts(cca, null);
		SMoKEMetaData.reload();
	}

	@AfterAll
	static void closeRegister() throws Exception {
		Register.close();
	}

	@BeforeEach
	void clear() throws Exception {
		ThreadCheckInternet.updateMethod(0);
	}

	/** A card keyed in for the amount; returns the gateway's transaction id. */
	private static String keyedSale(double amount) {
		return Processor.doTransaction(cca.getId(), new CCPInput(cca.getId(), "4444333322221111", "1230", null, null, null, false), amount, null).getKey();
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
		assertEquals(List.of(7, 4.0), row("select paymentMethod, amount from transactionpayment where transactionId = " + id), seen.toString());
		List<Object> card = row("select creditCardLastFour, tranKey, batchKey, authCode from paymentcreditcard join transactionpayment tp"
				+ " on tp.id = transactionpaymentId where tp.transactionId = " + id);
		// the terminal of the account's location took the card; the gateway holds the sale as recorded
		JsonNode sale = paya.transaction((String) card.get(1));
		assertEquals(List.of("1111", sale.path("batch").asText(), sale.path("auth_code").asText()), List.of(card.get(0), card.get(2), card.get(3)));
		assertEquals(List.of("term_1", "loc_1", "pt_1", "4.00"), List.of(sale.path("terminal_id").asText(), sale.path("location_id").asText(),
				sale.path("product_transaction_id").asText(), sale.path("transaction_amount").asText()));
		List<standin.LocalService.Call> sent = paya.calls("POST", "routertransactions");
		assertEquals("user_1", sent.get(sent.size() - 1).headers.get("User-id").get(0));
		// validated on the gateway
		assertEquals(1, paya.calls("GET", "transactions/" + card.get(1)).size());

		// the same sale through the second version of the terminal window
		SMoKEProperties.setValue(PayaConstants.USE_V2_PROCESSING, true);
		try {
			newSale();
			scan(12345678905L);
			answer("DialogPayaEMVv2", w -> {
			});
			pay("CREDIT/DEBIT RETAIL");
			run(() -> call(mf, "addPayment"));
			List<Object> second = row("select amount, tranKey from transactionpayment tp join paymentcreditcard on transactionpaymentId = tp.id"
					+ " where tp.transactionId = " + lastSale());
			assertEquals(4.0, second.get(0), seen.toString());
			assertEquals("4.00", paya.transaction((String) second.get(1)).path("transaction_amount").asText());
		} finally {
			SMoKEProperties.setValue(PayaConstants.USE_V2_PROCESSING, false);
		}
	}

	@Test
	void terminalAnsweringBeforeItsWindowIsUp() throws Exception {
		// each terminal window starts the payment as it is built and is put up next
		// (CreditCardProcessorPaya.process); here the terminal has answered before that
		CreditCardProcessorPaya processor = new CreditCardProcessorPaya(cca);
		List<String> status = new ArrayList<String>();
		seen.clear();
		run(() -> {
			try {
				TaskPayaProcessEMV task = new TaskPayaProcessEMV(processor, terminal, null, 4.0, UUID.randomUUID().toString());
				DialogPayaEMV v1 = new DialogPayaEMV(cashier, task);
				task.get(ScreenAnswers.PATIENCE_MS, TimeUnit.MILLISECONDS);
				v1.setVisible(true);
				status.add(v1.getResult().getStatus());
				DialogPayaEMVv2 v2 = new DialogPayaEMVv2(cashier, new PayaPaymentParams(processor, terminal, null, 4.0, UUID.randomUUID().toString()));
				((Thread) field(v2, "t1")).join(ScreenAnswers.PATIENCE_MS);
				v2.setVisible(true);
				status.add(v2.getResult().getStatus());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// approved, the windows closed themselves: none was left for the clerk to close
		assertEquals(List.of("101", "101"), status);
		assertTrue(seen.isEmpty(), seen.toString());
	}

	@Test
	void paymentFoundByItsTransactionApiId() throws Exception {
		// a terminal sale run under a transaction API id, then looked up by that id
		String apiId = UUID.randomUUID().toString();
		new TaskPayaProcessEMV(new CreditCardProcessorPaya(cca), terminal, null, 4.0, apiId).run();
		assertNotNull(Processor.doesPaymentExistWithApiId(cashier, cca.getId(), 4.0, apiId));
	}

	@Test
	void mailFailingAfterASaleIsReportedByTheEventThread() throws Exception {
		// a store with sales is told of a mail that could not go out with a box
		newSale();
		sell(12345678905L, "CASH", "$5");
		seen.clear();
		List<String> shownBy = Collections.synchronizedList(new ArrayList<String>());
		AWTEventListener shown = e -> {
			HierarchyEvent h = (HierarchyEvent) e;
			if ((h.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && h.getComponent() instanceof JOptionPane && h.getComponent().isShowing()
					&& String.valueOf(((JOptionPane) h.getComponent()).getMessage()).contains("Subject: Order 12")) {
				shownBy.add(SwingUtilities.isEventDispatchThread() ? "event thread" : Thread.currentThread().getName());
			}
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(shown, AWTEvent.HIERARCHY_EVENT_MASK);
		try {
			SmokeUtils.sendEmail(new MessageExternal(false, new LinkedHashSet<String>(List.of("owner@example.com")), null, null, "Order 12", "Order 12 is in."));
			long until = System.currentTimeMillis() + ScreenAnswers.PATIENCE_MS;
			while (!sawMessage("Subject: Order 12") && System.currentTimeMillis() < until) {
				Thread.sleep(20);
			}
		} finally {
			Toolkit.getDefaultToolkit().removeAWTEventListener(shown);
		}
		// put up by the messaging thread itself, the box was hidden before its show reached its
		// event loop when the window it belongs to closed at that moment (the login answered): the
		// messaging thread, and the register action whose dialog the event thread served, then
		// waited for good
		assertEquals(List.of("event thread"), shownBy, seen.toString());
	}

	@Test
	void declinedCardIsRefused() throws Exception {
		int sales = (int) number("select count(*) from transaction");
		paya.declineNext();
		newSale();
		scan(12345678905L);
		answer("DialogPayaEMV", w -> {
		});
		pay("CREDIT/DEBIT RETAIL");
		run(() -> call(mf, "addPayment"));

		// the terminal window shows the decline and no payment is taken
		assertTrue(sawMessage("Declined"), seen.toString());
		assertEquals(sales, (int) number("select count(*) from transaction"), seen.toString());
	}

	@Test
	void tipAdjustAndVoid() throws Exception {
		String sale = keyedSale(20.0);
		ResultAndError r = Processor.applyTip(cca.getId(), "1111", sale, "", 20.0, 3.0);
		assertEquals("Approved", r.getResult());
		// the looked-up transaction shows the sale without its tip, and the tip
		CCPCreditCardTransactionObject t = Processor.getTransaction(cca.getId(), sale);
		assertEquals(List.of(20.0, 3.0, "Sale", PayaConstants.getStatusString("101")), List.of(t.getAmount(), t.getTip(), t.getType(), t.getStatus()));

		assertTrue(Processor.voidTransaction(cca.getId(), sale));
		assertEquals("Voided", Processor.getTransaction(cca.getId(), sale).getType());
	}

	@Test
	void aTipTheGatewayRefusesIsKeptWithTheTransactionsDetails() throws Exception {
		String sale = keyedSale(12.0);
		assertTrue(Processor.voidTransaction(cca.getId(), sale));
		assertEquals("Error", Processor.applyTip(cca.getId(), "1111", sale, "", 12.0, 2.0).getResult());
		assertEquals(1L, (long) number("select count(*) from failedtip where transactionId = '" + sale + "' and information is not null"));
	}

	@Test
	void batchesAndTheirTotals() throws Exception {
		// a batch with a sale tipped 2.00 and a voided sale, settled by the gateway
		paya.closeBatch();
		String tipped = keyedSale(10.0);
		Processor.applyTip(cca.getId(), "1111", tipped, "", 10.0, 2.0);
		Processor.voidTransaction(cca.getId(), keyedSale(5.0));
		int settled = paya.closeBatch();

		LinkedHashMap<String, CCPBatchStatus> batches = Processor.getBatches(cca.getId(), true);
		assertEquals(settled + 1, batches.size());
		CCPBatchStatus open = Processor.batchGetStatusCurrent(cca.getId());
		assertTrue(open.isOpen());
		assertEquals("bt_" + (settled + 1), open.getBatchKey());
		assertFalse(Processor.batchGetStatus(cca.getId(), String.valueOf(settled)).isOpen());

		CCPCreditCardAccountTotals totals = Processor.getTotalsForBatch(cca.getId(), String.valueOf(settled));
		assertEquals(List.of(2, 1, 1, 10.0, 5.0, 2.0), List.of(totals.getCountTransactions(), totals.getCountSales(), totals.getCountVoids(),
				totals.getSales(), totals.getVoids(), totals.getTips()));
	}

	@Test
	void downloadingClosedBatches() throws Exception {
		// the first run takes every batch, and stores the closed ones with their totals
		SMoKEProperties.setValue("PROPERTY_ALL_BATCHES_STILL_NEED_DOWNLOADED_ONCE", Boolean.valueOf(true));
		paya.closeBatch();
		keyedSale(7.5);
		int settled = paya.closeBatch();
		openBatchCompareTool();
		assertEquals(List.of(7.5, 1), row("select totalAmount, totalCount from creditcardbatch where batchKey = 'bt_" + settled + "'"));
		assertEquals(0L, (long) number("select count(*) from creditcardbatch where batchKey = 'bt_" + (settled + 1) + "'"));

		// later runs ask for the recent batches only: the newest closed batch is added
		int newest = 0;
		for (int i = 0; i < 15; i++) {
			newest = paya.closeBatch();
		}
		openBatchCompareTool();
		assertEquals(1L, (long) number("select count(*) from creditcardbatch where batchKey = 'bt_" + newest + "'"), "newest closed batch downloaded");
	}

	@Test
	void customerCardsOnFile() throws Exception {
		// the customer is added to Paya as a contact of the location
		CreditCardAccountCustomer ccac = new CreditCardAccountCustomer(null, 0, cashier.getAccountId(), null, cca.getId());
		String contact = Processor.customerAdd(cca.getId(), ccac);
		List<standin.LocalService.Call> added = paya.calls("POST", "contacts");
		String sent = added.get(added.size() - 1).body;
		assertTrue(sent.contains("\"location_id\":\"loc_1\"") && sent.contains("\"first_name\":\"Pat\"")
				&& sent.contains("\"account_number\":\"RC-" + cashier.getAccountId() + "\""), sent);
		assertEquals(contact, Processor.customerGet(cca.getId(), contact).toString());

		// the customer stores a card on the gateway's account form the program links to
		ccac.setCreditCardCustomerKey(contact);
		String form = new PayaCreditCardAccount(cca).getAccountVaultURL(ccac);
		HttpResponse<String> posted = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(form))
				.POST(HttpRequest.BodyPublishers.ofString("account_number=4444333322221111&exp_date=1230")).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, posted.statusCode(), posted.body());
		List<CCPPaymentMethod> cards = Processor.customerPaymentMethodsGet(cca.getId(), contact);
		assertEquals(List.of("1111", "VISA"), List.of(cards.get(0).getCcnum4last(), cards.get(0).getCardType()));

		// the stored card charged
		CCPTransaction charged = Processor.doTransactionCustomerAccount(cca.getId(), contact, cards.get(0).getKey(), 25.0, "Membership");
		assertNotNull(charged);
		assertEquals(List.of("Approved", 25.0), List.of(charged.getResult(), Double.parseDouble(charged.getAuthAmount())));

		// a card no longer on file: the gateway's error is shown and nothing is charged
		seen.clear();
		assertEquals(null, Processor.doTransactionCustomerAccount(cca.getId(), contact, "av_gone", 25.0, "Membership"));
		assertTrue(sawMessage("Account Vault Not Found"), seen.toString());

		assertTrue(Processor.paymentMethodDelete(cca.getId(), contact, cards.get(0).getKey()));
		assertTrue(Processor.customerPaymentMethodsGet(cca.getId(), contact).isEmpty());
	}

	@Test
	void keyedCardFormLink() throws Exception {
		// the hosted form a card is keyed into when the terminal is not used: signed with the
		// user's hash key over user id and timestamp, the request carried as hex of its JSON
		KeyValuePair kvp = new PayaCreditCardAccount(cca).getPaymentFormURL(12.5, null);
		String link = kvp.getValue().toString();
		assertTrue(link.startsWith(paya.url() + "payform?"), link);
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

	@Test
	void keyedCardWithSignatureCancelledTakesNoPayment() throws Exception {
		// the terminal window's keyed entry; the customer's signature is cancelled before the card form
		seen.clear();
		answer("DialogDigitalSignature", w -> click(w, "Cancel"));
		EMVPaymentRequestStatusResponse[] result = new EMVPaymentRequestStatusResponse[1];
		run(() -> {
			try {
				result[0] = Processor.processManuallyGetResponse(cashier, cca.getId(), null, 4.0);
			} catch (ExceptionProcessing e) {
				throw new IllegalStateException(e);
			}
		});
		assertTrue(sawMessage("Transaction not processed."), seen.toString());
		assertNull(result[0]);
	}

	@Test
	void keyedCardForACustomerSendsTheCardNumber() throws Exception {
		// a card keyed in for a sale rung up to the customer's account
		CCPTransaction sale = Processor.doTransaction(cca.getId(), new CCPInput(cca.getId(), "4444333322221111", "1230", null, null, null, false), 6.0,
				cashier.getAccountId());
		assertEquals(List.of("444433", "1111"), List.of(paya.transaction(sale.getKey()).path("first_six").asText(),
				paya.transaction(sale.getKey()).path("last_four").asText()));
	}

	@Test
	void manualWhileTheTerminalIsStillWorkingIsRefused() throws Exception {
		CreditCardProcessorPaya processor = new CreditCardProcessorPaya(cca);
		TaskPayaProcessEMV[] task = new TaskPayaProcessEMV[1];
		seen.clear();
		// the terminal declines the card in the end, which leaves its window up
		paya.declineNext();
		run(() -> {
			try {
				task[0] = new TaskPayaProcessEMV(processor, terminal, null, 4.0, UUID.randomUUID().toString());
				DialogPayaEMV d = new DialogPayaEMV(cashier, task[0]);
				// Manual pressed before the terminal's answer has reached the window
				click(d, "Manual");
				d.dispose();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		task[0].get(ScreenAnswers.PATIENCE_MS, TimeUnit.MILLISECONDS);
		// the clerk is told to cancel on the terminal first; no card is keyed
		assertTrue(sawMessage("Cancel the request on your terminal"), seen.toString());
		assertFalse(sawMessage("DialogDigitalSignature"), seen.toString());
	}

	@Test
	void cardOnFileChargedOnAnotherAccountIsRecorded() throws Exception {
		// a second Paya account, for the web shop, that the station uses for neither role
		CreditCardAccount online = CreditCardAccount.createNew(2, 1);
		online.setName("Test Shop - Online");
		online.setInput1("user_1");
		online.setInput2("api_key_1");
		online.setInput3("loc_1");
		online.setInput4("pt_1");
		online.setInput5("hash_key_1");
		online.updateOrInsert(db);
		Processor.reload();
		try {
			// the customer with a card stored on it, as the cards-on-file screen saves them
			CreditCardAccountCustomer ccac = new CreditCardAccountCustomer(null, 0, cashier.getAccountId(), null, online.getId());
			ccac.setCreditCardCustomerKey(Processor.customerAdd(online.getId(), ccac));
			ccac.updateOrInsert(db);
			HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(new PayaCreditCardAccount(online).getAccountVaultURL(ccac)))
					.POST(HttpRequest.BodyPublishers.ofString("account_number=4444333322221111&exp_date=1230")).build(), HttpResponse.BodyHandlers.ofString());

			// the customer's card on file charged 25.00 on that account
			seen.clear();
			Payment[] payment = new Payment[1];
			answer("DialogPaymentMethodCharge", w -> {
				type(w, "txtChargeAmount", "25");
				click(w, "OK");
			});
			answer("DialogProgressBar", w -> {
			});
			run(() -> {
				DialogPaymentMethodCharge d = new DialogPaymentMethodCharge(cashier, cashier.getAccount());
				d.setVisible(true);
				payment[0] = d.getPayment();
			});
			assertTrue(sawMessage("Payment successful"), seen.toString());
			assertNotNull(payment[0], seen.toString());
			assertEquals(List.of(25.0, online.getId()), List.of(payment[0].getAmount(), ((PaymentCredit) payment[0]).getCreditCardAccountId()));
		} finally {
			online.setActive(false);
			online.updateOrInsert(db);
			Processor.reload();
		}
	}
}
