/*
 * Tests the loyalty credit program's quick payment screen without showing it: fields are set and
 * private methods run through reflection, as its buttons would. setUp saves a 6% state sales tax,
 * a customer and an admin user once for the whole class. charge enters an amount and its payments,
 * and row reads the database back as one string for the assertions. The first test checks that a
 * sale is written only once fully paid. The second pays by cash through payCash, answering its
 * windows, and checks the payments and earned points.
 */
package com.solvitor.smoke.pos.aaaMainMethods.quickPaymentSystem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.RewardsProgram;
import com.solvitor.smoke.pos.data.customers.RewardsProgramFactory;
import com.solvitor.smoke.pos.data.item.SalesTax;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCash;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedHashSet;

import javax.swing.JDialog;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The loyalty credit program's quick payment (the "Process Transaction" of its main screen): an
 * amount is charged, with or without the store's sales tax, and paid off in one or more payments.
 */
public class DialogLoyaltyCreditProgramTransactionTest {

	/**
	 * The customer charged in the first test; a second customer is made in the points test so each
	 * test's sales can be told apart by account id.
	 */
	private static HBAccount ann;
	/**
	 * The user both tests open the screen as, saved with admin access in setUp.
	 */
	private static HBUser owner;

	@BeforeAll
	static void setUp() throws Exception {
		// the receipt screen and the licence messages that come up are closed as a user would
		ModuleTestStore.startClosingModalDialogs();
		ReportSales.setUp("quickpay");
		// A 6% percentage tax on retail items; this is what turns a taxed 20.00 into 21.20 (20 ×
		// 0.06 = 1.20).
		new SalesTax(null, 0.06, SalesTax.TYPE_PERCENTAGE, "State", "State Tax", 1, new LinkedHashSet<Integer>(), SalesTax.APPLY_TO_TYPE_RETAIL, true,
				null, null, true, null, new LinkedHashSet<Integer>(), 1, true).updateOrInsert(ReportSales.db);
		ann = new HBAccount(null, HBAccount.updateId("Ann", "Buyer", "2155550131"), "Ann", "Buyer", null, 2155550131L, true, -1);
		ann.updateOrInsert(ReportSales.db);
		owner = ReportSales.user("E2", "Olga");
		owner.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		owner.updateOrInsert(ReportSales.db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** Enters the amount and whether it is taxed, then the payments one by one. */
	private static DialogLoyaltyCreditProgramTransaction charge(String amount, boolean taxed, double... payments) throws Exception {
		// The screen is built but never shown, so nothing here waits on a modal window.
		DialogLoyaltyCreditProgramTransaction d = new DialogLoyaltyCreditProgramTransaction(owner, ann);
		((HBTextField) Screens.field(d, "txtAmountRequested")).setText(amount);
		((HBCheckBox) Screens.field(d, "cbSalesTax")).setSelected(taxed);
		// updateAmountDueOrComplete is private and is reached by reflection; it refreshes the
		// total and remaining balance and, once the payments cover the total, writes the sale, as
		// the first test shows.
		Method update = DialogLoyaltyCreditProgramTransaction.class.getDeclaredMethod("updateAmountDueOrComplete");
		update.setAccessible(true);
		update.invoke(d);
		HBTable table = Screens.field(d, "tablePayments");
		// Running the update after each payment means the payment that clears the balance is the
		// one that completes the sale; with no payments only the amount and tax are worked out.
		for (double p : payments) {
			// as payCash adds the cash received
			table.addRow(new PaymentCash(null, null, owner.getId(), p));
			update.invoke(d);
		}
		return d;
	}

	/**
	 * Flattens a query's rows into one string: columns joined by "|", each row ended by ";", and
	 * "" when no row matches. For example, the taxed sale reads "20.0|1.2|21.2|<account id>;".
	 */
	private static String row(String sql) throws Exception {
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			StringBuilder b = new StringBuilder();
			while (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					b.append(i > 1 ? "|" : "").append(rs.getString(i));
				}
				b.append(";");
			}
			return b.toString();
		}
	}

	@Test
	void amountIsChargedWithTaxAndPaidInTwoPayments() throws Exception {
		// 20.00 taxed: 21.20, paid with 10.00 and 11.20; the first payment leaves it open
		DialogLoyaltyCreditProgramTransaction d = charge("20", true, 10.0);
		assertEquals("$21.20", ((HBTextField) Screens.field(d, "txtTotal")).getText());
		assertEquals("$11.20", ((HBTextField) Screens.field(d, "txtRemainingBalance")).getText());
		// With 11.20 still due, no transaction row exists yet.
		assertEquals("", row("select id from transaction"));
		HBTable table = Screens.field(d, "tablePayments");
		table.addRow(new PaymentCash(null, null, owner.getId(), 11.2));
		Method update = DialogLoyaltyCreditProgramTransaction.class.getDeclaredMethod("updateAmountDueOrComplete");
		update.setAccessible(true);
		update.invoke(d);

		assertEquals("20.0|1.2|21.2|" + ann.getId() + ";", row("select subtotal, tax, total, accountid from transaction where accountid = " + ann.getId()));
		// The line item carries the untaxed 20.0; the 1.20 tax is kept only on the transaction.
		assertEquals("-105|20.0;", row("select l.itemId, l.total from transactionlineitem l join transaction t on t.id = l.pId where t.accountid = " + ann.getId()));
		assertEquals("21.2;", row("select sum(p.amount) from transactionpayment p join transaction t on t.id = p.transactionId where t.accountid = " + ann.getId()));

		// not taxed: the non-taxable line, no tax
		charge("15", false, 15.0);
		// Filtering on total = 15 separates this untaxed sale from the 21.20 one on the same
		// account.
		assertEquals("15.0|0.0|15.0;", row("select subtotal, tax, total from transaction where total = 15 and accountid = " + ann.getId()));
		// The untaxed charge is booked under a different item id than the taxed one above.
		assertEquals("-104;", row("select l.itemId from transactionlineitem l join transaction t on t.id = l.pId where t.total = 15"));
	}

	@Test
	void cashIsTakenAgainstTheTaxedTotalAndTheLineEarnsPoints() throws Exception {
		// the store's rewards program (a point a dollar), and a customer enrolled in it
		new RewardsProgram(null, "Loyalty", true, false, 100, 1.0, true, false, false, false, null, 1, 0, 30, 5.0, null, 25.0, null, "Thank you!", true, false, 1, 0,
				14, 3.0, 10.0, null, "Welcome!", true).updateOrInsert(ReportSales.db);
		// Reloaded so the screen works with the program just saved.
		RewardsProgramFactory.reloadRewardsProgram();
		HBAccount cal = new HBAccount(null, HBAccount.updateId("Cal", "Credit", "2155550132"), "Cal", "Credit", null, 2155550132L, true, -1);
		cal.updateOrInsert(ReportSales.db);
		DialogLoyaltyCreditProgramTransaction d = new DialogLoyaltyCreditProgramTransaction(owner, ReportSales.db.accountGetById(cal.getId()));
		((HBTextField) Screens.field(d, "txtAmountRequested")).setText("40");
		((HBCheckBox) Screens.field(d, "cbSalesTax")).setSelected(true);
		Method update = DialogLoyaltyCreditProgramTransaction.class.getDeclaredMethod("updateAmountDueOrComplete");
		update.setAccessible(true);
		update.invoke(d);
		// 40 × 1.06 = 42.40 due before any payment.
		assertEquals("$42.40", ((HBTextField) Screens.field(d, "txtRemainingBalance")).getText());

		// Cash: $50 received; the receipt and the other screens that follow are closed
		ModuleTestStore.stopClosingModalDialogs();
		try {
			ScreenAnswers.whenShown(() -> d.payCash(), JDialog.class, w -> {
				if (w instanceof DialogDoubleInput) {
					try {
						((HBTextField) Screens.field(w, "txtInput")).setText("50");
						((HBButton) Screens.field(w, "btnOk")).doClick();
					} catch (Exception e) {
						// The lambda cannot throw the checked exception that Screens.field
						// declares, so it is wrapped.
						throw new IllegalStateException(e);
					}
				} else {
					w.dispose();
				}
			});
		} finally {
			ModuleTestStore.startClosingModalDialogs();
		}
		String sale = "(select id from transaction where accountid = " + cal.getId() + ")";
		assertEquals("40.0|2.4|42.4;", row("select subtotal, tax, total from transaction where accountid = " + cal.getId()));
		// The payments add up to the 42.40 due, not the 50 handed over.
		assertEquals("42.4;", row("select sum(amount) from transactionpayment where transactionId = " + sale));
		// 40 points: the points follow the 40.00 subtotal, not the 42.40 total.
		assertEquals("40;", row("select pointsReceived from rewardtracking where accountId = " + cal.getId() + " and referenceId = " + sale));
	}
}
