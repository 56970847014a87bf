package com.solvitor.smoke.pos.data.transaction.commission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.payrollModule.data.EmployeeHours;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogCommissionEdit;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Commissions: a rule set up in DialogCommissionEdit, worked out on each sale after it is saved
 * (ThreadCommission, CommissionCalculator) and shared among the employees on the clock.
 */
public class CommissionCalculatorTest {

	private static DatabaseAccessLocal db;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("commission");
		db = ReportSales.db;
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** An open shift as SmokeUtils.clockIn saves it. */
	private static EmployeeHours clockIn(HBUser user, DateTime at) {
		EmployeeHours eh = new EmployeeHours(null, user.getId(), SmokeUtils.getDayForReporting(at), at, null, new DateTime(), null, "in", null, false, null,
				Double.valueOf(user.getRate()), null, null, null, null, null, null, null, null);
		eh.updateOrInsert(db);
		return eh;
	}

	@Test
	void aSaleEarnsTheRulesAmountSharedByTheClerksOnTheClock() throws Exception {
		ItemSku robusto = ReportSales.item("Robusto", 4.0, 10.0);
		// DialogCommissionEdit: a commission on the cigars of the product type
		DialogCommissionEdit[] holder = new DialogCommissionEdit[1];
		// Swing components are built on the event dispatch thread. The one-element array carries
		// the dialog out of the lambda.
		SwingUtilities.invokeAndWait(() -> holder[0] = new DialogCommissionEdit(ReportSales.clerk, null));
		DialogCommissionEdit edit = holder[0];
		// 1.50 a cigar, 0.50 when the cigar was discounted more than 10 %
		List<String> shown = ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> {
			try {
				((HBTextField) Screens.field(edit, "txtValue")).setText("1.5");
				((HBTextField) Screens.field(edit, "txtValue2")).setText("0.1");
				((HBTextField) Screens.field(edit, "txtValue3")).setText("0.5");
				HBTextField id = Screens.field(edit, "txtId");
				// The rule is saved for the id set as the field's object; the text is only the
				// name shown.
				id.setObject(ReportSales.productType.getId());
				id.setText(ReportSales.productType.getName());
				// save is reached through reflection because the test cannot call it directly.
				Method save = DialogCommissionEdit.class.getDeclaredMethod("save");
				save.setAccessible(true);
				save.invoke(edit);
			} catch (Exception e) {
				// Wrapped because the lambda cannot throw checked exceptions.
				throw new IllegalStateException(e);
			}
		}));
		// answerAll returns the messages the screen showed during the save, and none may have
		// appeared.
		assertTrue(shown.isEmpty(), shown.toString());
		ArrayList<Commission> rules = db.getCommissions(true);
		assertEquals(1, rules.size());
		assertEquals(Commission.COMMISSION_AMOUNT, rules.get(0).getType());
		assertEquals(ReportSales.productType.getId(), rules.get(0).getIdForCommission());

		// Pat and Sam are on the clock when two cigars are sold
		HBUser pat = ReportSales.clerk;
		HBUser sam = ReportSales.user("E2", "Sam");
		// Pat's pay includes commission (the user screen), Sam's does not
		pat.setReceivesCommission(true);
		pat.updateOrInsert(db);
		// clocked in at the start of the sale's business day (the shift's day is the day of its clock-in)
		DateTime in = SmokeUtils.getDayForReporting();
		EmployeeHours patShift = clockIn(pat, in);
		EmployeeHours samShift = clockIn(sam, in);
		// Two cigars at 1.50 each make 3.00 for the sale.
		Transaction sale = ReportSales.sale(new DateTime(), pat, ReportSales.CASH, robusto, robusto);
		new CommissionCalculator().calculateCommissionForTransaction(sale.getId());
		assertEquals(3.0, db.commissionGetForTransaction(sale.getId()), 0.001);
		// The 3.00 is split evenly between both shifts on the clock, whether or not the employee
		// receives commission.
		assertEquals(1.5, db.commissionGetForShift(pat.getId(), in, null), 0.001);
		assertEquals(1.5, db.commissionGetForShift(sam.getId(), in, null), 0.001);

		// DialogTransactionCommissionViewer "Reprocess": worked out again, not added again, and
		// the shift of an employee paid commission carries the share
		new CommissionCalculator().recalculateCommissionForTransaction(sale.getId());
		// Still 3.00, not 6.00: the earlier result is replaced.
		assertEquals(3.0, db.commissionGetForTransaction(sale.getId()), 0.001);
		assertEquals(1.5, db.commissionGetForShift(pat.getId(), in, null), 0.001);
		// Only the shift of the employee set to receive commission stores the share.
		assertEquals(1.5, db.getEmployeeHoursById(patShift.getId()).getCommissionD(), 0.001);
		assertEquals(0.0, db.getEmployeeHoursById(samShift.getId()).getCommissionD(), 0.001);
	}

	/** ThreadCommission keeps one calculator for the sales of the day; a rule with no discount threshold. */
	@Test
	void eachSaleOfTheTypeEarnsThroughTheCommissionThread() throws Exception {
		ProductType pipes = ReportSales.productType("Pipes");
		ItemSku briar = ReportSales.item(pipes, "Briar", 20.0, 50.0);
		ItemSku meerschaum = ReportSales.item(pipes, "Meerschaum", 40.0, 90.0);
		// 2.00 per item, with no discount threshold or reduced amount, active from yesterday for a
		// year.
		Commission rule = new Commission(null, Commission.COMMISSION_AMOUNT, pipes.getId(), Commission.ID_TYPE_PRODUCT_TYPE, 2.0, null, null, true,
				new DateTime().minusDays(1), new DateTime().plusYears(1));
		rule.updateOrInsert(db);
		try {
			ThreadCommission thread = new ThreadCommission();
			Transaction first = ReportSales.sale(new DateTime(), ReportSales.clerk, ReportSales.CASH, briar);
			// trigger has worked each queued sale by the time the checks below run.
			thread.addTransactionId(first.getId());
			thread.trigger();
			Transaction second = ReportSales.sale(new DateTime(), ReportSales.clerk, ReportSales.CASH, meerschaum);
			thread.addTransactionId(second.getId());
			thread.trigger();
			// The fixed 2.00 is the same for the 50 pipe and the 90 pipe.
			assertEquals(2.0, db.commissionGetForTransaction(first.getId()), 0.001);
			assertEquals(2.0, db.commissionGetForTransaction(second.getId()), 0.001);
		} finally {
			// Switched off afterwards so the rule does not reach other sales in this database.
			rule.setActive(false);
			rule.updateOrInsert(db);
		}
	}
}
