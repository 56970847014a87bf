/*
 * Checks what DialogAccountMain shows a signed-in customer and what the profile editor it opens
 * saves. sellTo records a sale through ReportSales.sale and then ties it to the account with a
 * direct SQL update of the transaction's accountid. Each DialogAccountMain is built on the event
 * thread inside ScreenAnswers.answerAll, so messages shown while it loads are answered and do not
 * block. Once the constructor returns, the labels and progress bar are read by field name, and
 * each dialog is disposed on the event thread.
 */
package com.solvitor.smoke.pos.gui.dialogs.customerService;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The customer's own screen after signing in at the customer interface (DialogAccountMain, as
 * DialogCustomerInterface.accountLookup opens it): the account's name, membership, rewards and
 * cigar history loaded by TaskLoadCustomerInterfaceForAccount, and the profile the customer
 * completes there (DialogAccountInformationCustomerInterface).
 */
public class DialogAccountMainTest {

	@BeforeAll
	static void setUp() throws Exception {
		// Prepares the named test database once for both tests; TestDatabases.drop removes it
		// after them.
		ReportSales.setUp("accountmain");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** A sale to the customer, as the register saves one with the account attached. */
	private static void sellTo(HBAccount account, ItemSku... skus) throws Exception {
		// The sale is dated three days back, so the account has a past visit. The test only checks
		// the "Last Visit: " prefix of that label.
		Transaction t = ReportSales.sale(new DateTime().minusDays(3), ReportSales.clerk, ReportSales.CASH, skus);
		// Opens a root connection on the local schema. Try-with-resources closes both the
		// statement and the connection even if the update fails.
		try (Connection c = TestDatabases.root(TestDatabases.localSchema);
				PreparedStatement ps = c.prepareStatement("update transaction set accountid = ? where id = ?")) {
			ps.setInt(1, account.getId());
			ps.setInt(2, t.getId());
			ps.executeUpdate();
		}
	}

	@Test
	void theCustomerSeesTheAccountWithItsHistory() throws Exception {
		HBAccount cora = new HBAccount(null, HBAccount.updateId("Cora", "Customer", "2155550601"), "Cora", "Customer", null, 2155550601L, null, -1);
		cora.updateOrInsert(ReportSales.db);
		// Four items exist in all, two sold and two never sold, which gives the "of the 4" count.
		ItemSku robusto = ReportSales.item("Robusto", 4.0, 9.0);
		ItemSku toro = ReportSales.item("Toro", 5.0, 11.0);
		ReportSales.item("Corona", 3.0, 7.0);
		ReportSales.item("Lancero", 6.0, 12.0);
		// Robusto is sold twice, but the history counts distinct cigars, so the count is 2, not 3.
		sellTo(cora, robusto, toro);
		sellTo(cora, robusto);

		DialogAccountMain[] holder = new DialogAccountMain[1];
		// the Instagram module is not licensed here: its check answers with the licence messages
		ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> holder[0] = new DialogAccountMain((HBUser) SystemAccess.getSolvitorBAEUser(),
				ReportSales.db.accountGetById(cora.getId()))));
		DialogAccountMain d = holder[0];

		assertEquals(cora.toString(), ((HBLabel) Screens.field(d, "lblAccountName")).getText());
		// No account level was set on Cora, so the label shows the invitation instead of a
		// membership.
		assertEquals("Ask us how to become a member!", ((HBLabel) Screens.field(d, "lblMember")).getText());
		assertEquals("You have smoked 2 of the 4 different cigars in our humidor! All time, you have smoked 2 different cigars with us!",
				((HBLabel) Screens.field(d, "lblCigarStatus")).getText());
		// 2 of the 4 cigars gives 2 / 4 = 50 percent on the bar.
		assertEquals(50, ((JProgressBar) Screens.field(d, "progressBarCigarStatus")).getValue());
		String lastVisit = String.valueOf(((HBLabel) Screens.field(d, "lblDaysSinceLastVisit")).getText());
		assertTrue(lastVisit.contains("Last Visit: "), lastVisit);
		SwingUtilities.invokeAndWait(() -> d.dispose());
	}

	@Test
	void theCustomerCompletesTheProfile() throws Exception {
		HBAccount dan = new HBAccount(null, HBAccount.updateId("Dan", "Customer", "2155550602"), "Dan", "Customer", null, 2155550602L, null, -1);
		dan.updateOrInsert(ReportSales.db);
		DialogAccountMain[] holder = new DialogAccountMain[1];
		ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> holder[0] = new DialogAccountMain((HBUser) SystemAccess.getSolvitorBAEUser(),
				ReportSales.db.accountGetById(dan.getId()))));
		DialogAccountMain main = holder[0];

		// "Setup Account": the anniversary and "I am a father.", then Save & Close
		DateTime anniversary = new DateTime(2015, 6, 20, 0, 0);
		// whenShown runs setupAccount and, once the profile dialog is shown, sets the date, clicks
		// the father button and saves from the callback.
		ScreenAnswers.whenShown(() -> main.setupAccount(), DialogAccountInformationCustomerInterface.class, d -> {
			try {
				((PanelDateComponent) Screens.field(d, "panelDateAnniversary")).setDate(anniversary);
				((HBButton) Screens.field(d, "btnParentFather")).doClick();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			d.save();
		});
		HBAccount saved = ReportSales.db.accountGetById(dan.getId());
		// Choosing father stores mother as FALSE rather than leaving it null.
		assertEquals(Boolean.TRUE, saved.isFather());
		assertEquals(Boolean.FALSE, saved.isMother());
		assertEquals(anniversary.toLocalDate(), saved.getAnniversary().toLocalDate());
		// The open screen's own account object is updated as well, not only the database row.
		assertEquals(Boolean.TRUE, main.getAccount().isFather());
		SwingUtilities.invokeAndWait(() -> main.dispose());
	}
}
