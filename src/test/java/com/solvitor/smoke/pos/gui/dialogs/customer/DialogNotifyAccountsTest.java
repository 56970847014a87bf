/*
 * Checks the account notification screen against a database that ReportSales.setUp prepares and
 * TestDatabases.drop removes. One account is put below zero by charging a membership to it and
 * another is left at zero; then the screen's table is read, its negative-only checkbox toggled
 * both ways, and the notify action run on the first row. Dialog construction, clicks and selection
 * go through SwingUtilities.invokeAndWait, and the email dialog's account field is read inside the
 * callback before that dialog is disposed.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.ProductTypeDiscount;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogEmailTransactions;

import java.util.LinkedHashMap;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Customer notifications (DialogNotifyAccounts): the accounts whose balance is below zero, and the
 * statement of account sent to one of them.
 */
public class DialogNotifyAccountsTest {

	/**
	 * Set once in setUp, so setUp has to run before account() saves anything.
	 */
	private static DatabaseAccessLocal db;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("notifyaccounts");
		db = ReportSales.db;
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	private static HBAccount account(String first, long phone) {
		HBAccount a = new HBAccount(null, HBAccount.updateId(first, "Customer", String.valueOf(phone)), first, "Customer", first.toLowerCase() + "@example.test",
				phone, null, -1);
		a.updateOrInsert(db);
		return a;
	}

	@Test
	void theAccountsThatOweAreListedAndNotified() throws Exception {
		HBUser manager = ReportSales.user("M1", "Max");
		manager.setAccessLevel(-1);
		manager.updateOrInsert(db);
		// Owen's membership was charged to his account; Rita owes nothing
		AccountLevel club = new AccountLevel(null, 1, "Club", new LinkedHashMap<String, ProductTypeDiscount>(), 40.0, 0.0,
				ReportSales.item("Club Membership", 0.0, 40.0).getItemId(), true, true);
		club.updateOrInsert(db);
		HBAccount owen = account("Owen", 2155550701L);
		DateTime now = new DateTime();
		// The level costs 40.00 and gives 0.0 credit, so Owen's balance ends at -40.00, the value
		// checked in the table's third column.
		AccountLevel.payMembershipToAccount(ReportSales.clerk, null, owen, club, now.getMonthOfYear(), now.getYear(), club.getCost());
		account("Rita", 2155550702L);

		DialogNotifyAccounts[] holder = new DialogNotifyAccounts[1];
		SwingUtilities.invokeAndWait(() -> holder[0] = new DialogNotifyAccounts(manager));
		DialogNotifyAccounts d = holder[0];
		JTable table = Screens.field(d, "table");
		// the list opens on the accounts below zero
		assertEquals(1, table.getRowCount());
		assertEquals(owen.getId(), ((HBAccount) table.getModel().getValueAt(0, 0)).getId());
		assertEquals(-40.0, (Double) table.getModel().getValueAt(0, 2), 0.001);
		JCheckBox onlyNegative = Screens.field(d, "chckbxOnlyShowNegative");
		SwingUtilities.invokeAndWait(() -> onlyNegative.doClick());
		// Unchecking the box lists both accounts; the next click turns the filter back on, so row
		// 0 is Owen again when the notify action runs.
		assertEquals(2, table.getRowCount());
		SwingUtilities.invokeAndWait(() -> onlyNegative.doClick());

		// "Notify Selected Accounts" opens the statement to email the customer
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		HBAccount[] notified = new HBAccount[1];
		// whenShown runs the notify action and hands the email dialog that opens to the callback,
		// which keeps the dialog's account field and then closes it.
		ScreenAnswers.whenShown(() -> d.notifySelectedAccount(), DialogEmailTransactions.class, email -> {
			try {
				notified[0] = Screens.field(email, "account");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			email.dispose();
		});
		assertEquals(owen.getId(), notified[0].getId());
		SwingUtilities.invokeAndWait(() -> d.dispose());
	}
}
