package com.solvitor.smoke.pos.aaaMainMethods;

import static com.solvitor.smoke.pos.aaaMainMethods.Register.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.LocalServers;
import standin.USAePayGateway;
import com.fasterxml.jackson.databind.JsonNode;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.CreditCardValidator;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPTransaction;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardTransactionCompareObject;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.ExceptionProcessing;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.USAePayCreditCardAccount;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.threads.ThreadCheckInternet;
import com.solvitor.smoke.pos.data.transaction.DrawerOpenCloseInformation;
import com.solvitor.smoke.pos.data.transaction.IntervalForPeriod;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCredit;
import com.solvitor.smoke.pos.data.transaction.SalesNumbersForPeriod;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupCashDrawerAndCreditCardAndReceipts;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogDrawerClose;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Card payments at the register: the card-present account is a USAePay account whose gateway is
 * the stand-in of stubs/standin (USAePayGateway): the payment request sent to the terminal, the
 * transaction looked up to validate it, the adjust that writes the sale's number on it, and the
 * open batch. The register thinks it is online (check method 0: assume the internet is fine);
 * nothing else it would reach is set up, and the global database is local.
 */
public class CardPaymentTest {

	/**
	 * The pay request sent to the gateway must carry this key (asserted in
	 * cardSaleApprovedOnTheTerminal), so it has to be the key of the device saved in openRegister.
	 */
	private static final String DEVICE_KEY = "sa_lOcAlTeRmInAl01";

	private static USAePayGateway usaepay;
	private static CreditCardAccount cca;

	@BeforeAll
	static void openRegister() throws Exception {
		// Opened first: db, item() and the other static helpers used below come from Register.
		Register.open("cards");
		// Every card sale below expects 4.0 as the amount, and scan() uses 12345678905, so the
		// price and barcode here must stay in step with them.
		item("Lighter", accessories, 2.0, 4.0, 12345678905L, 10);
		LocalServers.start();
		// Kept so tests can read back its calls and transactions and make it decline the next
		// request.
		usaepay = USAePayGateway.start();

		// the processing settings as the setup screens leave them: internal processing, a live
		// USAePay retail account with its terminal, chosen as the card-present account
		SMoKEProperties.setValue("usaepay_internal_processing", "true");
		// The second argument is the gateway, as createNew(1, 2) below makes a standalone account.
		cca = CreditCardAccount.createNew(1, 0);
		cca.setName("Test Shop - Retail");
		cca.setInput1("_local_api_key");
		cca.setInput2("1234");
		// Saved before the device, whose row takes cca.getId().
		cca.updateOrInsert(db);
		new CreditCardDevice(null, "Counter Terminal", "", "", DEVICE_KEY, "S1", cca.getId(), true, DateTime.now(), null).updateOrInsert(db);
		// Method 0 assumes the internet is fine. clearRegister sets it again because
		// offlineCardRecordsTheLastFour switches to 1 partway through.
		ThreadCheckInternet.updateMethod(0);
		// Tests that swap the card-present account put cca back in a finally block.
		Processor.setCreditCardAccounts(cca, null);
		// Reloaded last, after the properties and account rows above are written.
		SMoKEMetaData.reload();
	}

	@AfterAll
	static void closeRegister() throws Exception {
		Register.close();
	}

	@BeforeEach
	void clearRegister() throws Exception {
		// answers for windows that closed themselves before the clerk saw them are dropped
		java.lang.reflect.Field answers = Register.class.getDeclaredField("answers");
		answers.setAccessible(true);
		((java.util.Collection<?>) answers.get(null)).clear();
		// Each test starts from an empty sale.
		newSale();
		ThreadCheckInternet.updateMethod(0);
	}

	/** A card sale of the lighter on the terminal; returns the sale's id. */
	private static int cardSale() throws Exception {
		scan(12345678905L);
		// Registered before addPayment, where the EMV window opens. The empty handler only takes
		// the window.
		answer("DialogUSAePayEMV", w -> {
			// the terminal answers on its own; the window closes itself when approved
		});
		pay("CREDIT/DEBIT RETAIL");
		run(() -> mf.addPayment());
		// The id of the sale addPayment just saved.
		return lastSale();
	}

	@Test
	void cardSaleApprovedOnTheTerminal() throws Exception {
		int id = cardSale();

		// Payment method 7 is the card type, the same one closeScreenComparesTheCardBatch sums.
		assertEquals(List.of(7, 4.0), row("select paymentMethod, amount from transactionpayment where transactionId = " + id), seen.toString());
		// Index 1 is tranKey, the gateway's key used to fetch the sale back.
		List<Object> card = row("select creditCardLastFour, tranKey, batchKey, refNum, authCode from paymentcreditcard join transactionpayment tp"
				+ " on tp.id = transactionpaymentId where tp.transactionId = " + id);
		// the gateway holds the sale as the register recorded it, with the sale's number written on it
		JsonNode sale = usaepay.transaction((String) card.get(1));
		assertEquals(List.of("1111", sale.path("batch").path("key").asText(), sale.path("refnum").asLong(), sale.path("authcode").asText()),
				List.of(card.get(0), card.get(2), card.get(3), card.get(4)));
		// The gateway gives the amount as text, and orderid holds the sale id written by the
		// adjust.
		assertEquals(List.of("4.00", String.valueOf(id)), List.of(sale.path("amount").asText(), sale.path("orderid").asText()));
		// Earlier tests send requests too, so only the latest one belongs to this sale.
		List<standin.LocalService.Call> requests = usaepay.calls("POST", "paymentengine/payrequests");
		assertTrue(requests.get(requests.size() - 1).body.contains(DEVICE_KEY));
		// card sales count in the period's card and gross sales
		SalesNumbersForPeriod year = new SalesNumbersForPeriod(new IntervalForPeriod(new DateTime().getYear()));
		assertEquals(year.getCredit() + year.getCash(), year.getGrossSales(), 0.001);
		assertTrue(year.getCredit() >= 4.0);
	}

	@Test
	void declinedCardIsRefused() throws Exception {
		int sales = (int) number("select count(*) from transaction");
		// Only the next request is declined; later tests are approved again.
		usaepay.declineNext();
		scan(12345678905L);
		answer("DialogUSAePayEMV", w -> {
		});
		pay("CREDIT/DEBIT RETAIL");
		run(() -> mf.addPayment());

		// the terminal's answer is shown to the cashier and no payment is taken
		assertTrue(sawMessage("Declined [RC=D]"), seen.toString());
		assertEquals(sales, (int) number("select count(*) from transaction"), seen.toString());
		// The lighter is still on the sale, so it can be paid another way.
		assertEquals(1, frame.tableTransactionItems.getRowCount());
		assertEquals(0, frame.tablePayments.getRowCount());
	}

	@Test
	void offlineCardRecordsTheLastFour() throws Exception {
		// All POSTs so far. The offline payment must add none (checked at 161).
		int sent = usaepay.calls("POST", "").size();
		scan(12345678905L);
		// the internet drops while the payment window is open
		answer("DialogAddPayment", w -> {
			click(w, "CREDIT/DEBIT RETAIL");
			// Set after the tender is picked and before OK, so this payment is the one taken as
			// offline.
			ThreadCheckInternet.updateMethod(1);
			click(w, "OK");
		});
		// Offline, the register asks whether the card is run on a phone; 4242 is then typed as the
		// last four.
		answer("Process On Phone?", w -> click(w, "Yes"));
		answer("DialogIntegerInput", w -> typeAndOk(w, "4242"));
		run(() -> mf.addPayment());

		int id = lastSale();
		assertEquals(List.of(7, 4.0, "4242"), row("select paymentMethod, amount, creditCardLastFour from transactionpayment tp"
				+ " join paymentcreditcard on transactionpaymentId = tp.id where tp.transactionId = " + id), seen.toString());
		assertEquals(sent, usaepay.calls("POST", "").size());
		// the card was keyed on the gateway from a phone: it is in the batch
		ThreadCheckInternet.updateMethod(0);
		// This 4.00 keyed charge matches the recorded 4242 payment. Without it, the register's
		// card total would exceed the batch by 4.00 in any later close-screen comparison.
		Processor.doTransaction(cca.getId(), new CCPInput(cca.getId(), "4242424242424242", "1230", null, null, null, false), 4.0, null);
	}

	@Test
	void closeScreenComparesTheCardBatch() throws Exception {
		cardSale();
		// The sum covers every card payment made in this class, not just this sale, so the batch
		// must hold them all.
		double card = number("select sum(amount) from transactionpayment where paymentMethod = 7");

		// the batch holds the register's card sales: no difference
		DrawerOpenCloseInformation matched = closeScreen();
		// The difference is POS minus settlement. With 8.00 at the register and 18.00 in the batch
		// it is -10.0.
		assertEquals(List.of(card, card, 0.0), List.of(matched.getClosingCreditPOS(), matched.getClosingCreditSettlementReport(),
				matched.getClosingCreditDifference()), seen.toString());
		assertTrue(!sawMessage("do not match"), seen.toString());

		// a 10.00 charge keyed on the gateway but never rung up is flagged
		CCPTransaction website = Processor.doTransaction(cca.getId(), new CCPInput(cca.getId(), "4242424242424242", "1230", null, null, null, false), 10.0, null);
		try {
			DrawerOpenCloseInformation flagged = closeScreen();
			assertEquals(List.of(card, card + 10.0, -10.0), List.of(flagged.getClosingCreditPOS(), flagged.getClosingCreditSettlementReport(),
					flagged.getClosingCreditDifference()));
			assertTrue(sawMessage("do not match Credit Card Processor Batch"), seen.toString());
		} finally {
			// Voided even when an assertion fails, so the extra 10.00 does not stay in the batch
			// for later tests.
			Processor.voidTransaction(cca.getId(), website.getKey());
		}
	}

	@Test
	void setupScreenSaveKeepsCardsWorking() throws Exception {
		// Setup > Cash Drawer & Credit Card saved with no card minimum
		DialogSetupCashDrawerAndCreditCardAndReceipts[] setup = new DialogSetupCashDrawerAndCreditCardAndReceipts[1];
		run(() -> {
			setup[0] = new DialogSetupCashDrawerAndCreditCardAndReceipts(cashier);
			((JTextField) field(setup[0], "txtCreditCardMinimum")).setText("");
			call(setup[0], "save");
		});
		assertTrue(setup[0].getSuccess(), seen.toString());

		// the store still takes cards through its gateway, with no minimum
		assertEquals("true", SMoKEProperties.getStringValue("usaepay_internal_processing"));
		int sales = (int) number("select count(*) from transaction");
		int id = cardSale();
		assertEquals(sales + 1, (int) number("select count(*) from transaction"), seen.toString());
		assertEquals(List.of(7, 4.0), row("select paymentMethod, amount from transactionpayment where transactionId = " + id), seen.toString());
	}

	@Test
	void setupScreenStopsTakingABrand() throws Exception {
		// Setup > Cash Drawer & Credit Card saved taking Visa, then saved again without it
		try {
			// Saved twice, first taking Visa and then not, so the second save is a change from
			// accepting to refusing.
			for (boolean visa : new boolean[] { true, false }) {
				run(() -> {
					DialogSetupCashDrawerAndCreditCardAndReceipts setup = new DialogSetupCashDrawerAndCreditCardAndReceipts(cashier);
					((HBCheckBox) field(setup, "chckbxAcceptVisa")).setSelected(visa);
					call(setup, "save");
				});
			}
			// a Visa number keyed in is refused
			Exception refused = assertThrows(Exception.class, () -> CreditCardValidator.isValid("4111111111111111"));
			assertEquals("Sorry, we do not accept Visa.", refused.getMessage());
		} finally {
			// Properties outlive this test, so Visa is accepted again and the metadata reloaded
			// for later tests.
			SMoKEProperties.setValue("accept_visa", "true");
			SMoKEMetaData.reload();
		}
	}

	@Test
	void advancedSettingsNameTheAccountsGateway() throws Exception {
		answer("DialogCreditCardProcessorSettings", w -> {
			// The title is a field of the card-present panel, which is itself a field of the
			// window.
			seen.add((String) field(field(w, "panelSettingsCardPresent"), "title"));
			// Disposed so the run() call that opened the window can return.
			w.dispose();
		});
		run(() -> call(new DialogSetupCashDrawerAndCreditCardAndReceipts(cashier), "advancedCreditCardProcessorSettings"));
		assertTrue(seen.contains(USAePayCreditCardAccount.getTitle()), seen.toString());
	}

	@Test
	void batchAnalysisMatchesTheCardSales() throws Exception {
		int id = cardSale();
		List<CreditCardTransactionCompareObject> rows = new ArrayList<CreditCardTransactionCompareObject>();
		answer("DialogProgressBar", w -> {
		});
		answer("DialogCreditCardPaymentCompareTool", w -> {
			// Only the "in both" table is read: the sale has to be found in the store and in the
			// gateway batch.
			for (HBObject o : ((HBTable) field(w, "tableTransactionsInBoth")).getObjects()) {
				rows.add((CreditCardTransactionCompareObject) o);
			}
			w.dispose();
		});
		run(() -> MiscFunctions.creditCardBatchAnalysisTool(cashier));

		// the sale is in the store and in the gateway's batch, and they agree
		CreditCardTransactionCompareObject sale = rows.stream().filter(r -> r.getHbTransactionId() == id).findFirst().orElseThrow();
		assertTrue(sale.isMatched(), sale.getHbStatus() + " / " + sale.getProcessorStatus());
	}

	/** The close screen as it opens at the main station, with the card figures it worked out. */
	private static DrawerOpenCloseInformation closeScreen() throws Exception {
		// Cleared so sawMessage looks only at messages from this close screen.
		seen.clear();
		// the batch comparison runs under a progress window that closes itself
		answer("DialogProgressBar", w -> {
		});
		DialogDrawerClose[] d = new DialogDrawerClose[1];
		run(() -> d[0] = new DialogDrawerClose(cashier, null, null));
		// Read after construction: the constructor has already worked out the card figures.
		return d[0].getClosingInformation();
	}

	@Test
	void contactInformationOpensForAStandaloneAccount() throws Exception {
		// a store that runs its cards on a standalone terminal (gateway 2), as the settings make one
		CreditCardAccount standalone = CreditCardAccount.createNew(1, 2);
		standalone.setName("Test Shop - Standalone");
		standalone.updateOrInsert(db);
		Processor.setCreditCardAccounts(standalone, null);
		try {
			seen.clear();
			answer("DialogCreditCardContactInformation", w -> {
				seen.add(((javax.swing.JLabel) field(w, "lblGatewayName")).getText());
				w.dispose();
			});
			// Setup > Cash Drawer & Credit Card > Credit Card Contact Information
			run(() -> call(new DialogSetupCashDrawerAndCreditCardAndReceipts(cashier), "viewCreditCardContactInformation"));
			assertTrue(seen.stream().anyMatch(s -> s.contains("UNKNOWN")), seen.toString());
		} finally {
			// Deactivated rather than deleted, then cca is made the card-present account again.
			standalone.setActive(false);
			standalone.updateOrInsert(db);
			Processor.setCreditCardAccounts(cca, null);
		}
	}

	@Test
	void keyedCardWithSignatureCancelledTakesNoPayment() throws Exception {
		// the card keyed by hand; the customer's signature is cancelled before the card form
		answer("DialogDigitalSignature", w -> click(w, "Cancel"));
		PaymentCredit[] payment = new PaymentCredit[1];
		run(() -> {
			try {
				// The lambda cannot throw the checked ExceptionProcessing, so it is rethrown
				// unchecked.
				payment[0] = Processor.processManuallyGetPayment(cashier, cca.getId(), null, 4.0);
			} catch (ExceptionProcessing e) {
				throw new IllegalStateException(e);
			}
		});
		assertTrue(sawMessage("Transaction not processed."), seen.toString());
		// A cancelled signature leaves no payment, so the result stays null.
		assertNull(payment[0]);
	}
}
