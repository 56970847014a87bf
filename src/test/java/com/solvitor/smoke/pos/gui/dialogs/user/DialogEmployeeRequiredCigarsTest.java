/*
 * Exercises the employee smoke-list screens against a test database. setUp adds an admin manager
 * and five strength and body words, then reloads the metadata so the screens see them. One test
 * drives DialogEmployeeRequiredCigars by scanning barcodes through the private addCigarFromSku and
 * answering the priority prompt. The others check discount points per product type, a review saved
 * through the review dialog, and the price asked when an employee buys an item with a percent
 * discount. Database values are read over direct root connections.
 */
package com.solvitor.smoke.pos.gui.dialogs.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.payrollModule.data.employeeDiscount.EmployeeDiscount;
import com.solvitor.modules.payrollModule.data.employeeDiscount.EmployeeDiscountCalculator;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.user.EmployeeSmokeList;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogAddPayment;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Employee required cigars: the manager sets items on an employee's smoke list
 * (DialogEmployeeRequiredCigars, as MiscFunctions.setupRequiredCigars opens it), and the employee
 * reviews one smoked (DialogEmployeeRequiredCigarsSelectCigar, DialogEmployeeRequiredCigarsReview).
 */
public class DialogEmployeeRequiredCigarsTest {

	/**
	 * Admin user that opens the manager's screen, created once in setUp.
	 */
	private static HBUser manager;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("requiredcigars");
		manager = ReportSales.user("M9", "Max");
		manager.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		manager.updateOrInsert(ReportSales.db);
		// the store's strength and body scales, as the cigar setup holds them
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement()) {
			String[] words = { "Mild", "Mild-Medium", "Medium", "Medium-Full", "Full" };
			for (int i = 0; i < words.length; i++) {
				// Ids run from 2 to 6 for the words in order, so id 2 is Mild and id 6 is Full;
				// both tables get the same rows.
				s.executeUpdate("insert into strength (id, value) values (" + (i + 2) + ", '" + words[i] + "')");
				s.executeUpdate("insert into body (id, value) values (" + (i + 2) + ", '" + words[i] + "')");
			}
		}
		// Reloaded after the direct inserts so the cached metadata includes the new scales.
		SMoKEMetaData.reload();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Returns the first column of the first row as an int; because rs.next() is not checked, a
	 * query with no rows makes getInt throw SQLException. It is also used to read a single
	 * priority value.
	 */
	private static int count(String query) throws Exception {
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(query)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	/** Scans the barcode into the screen and answers the priority asked. */
	private static List<String> scan(DialogEmployeeRequiredCigars d, long barcode, String priority) throws Exception {
		JTextField sku = Screens.field(d, "txtSku");
		sku.setText(String.valueOf(barcode));
		Method add = DialogEmployeeRequiredCigars.class.getDeclaredMethod("addCigarFromSku");
		add.setAccessible(true);
		// whenShown runs the call, hands each DialogIntegerInput that appears to the callback, and
		// returns the messages shown; the priority must be typed before OK is clicked.
		return ScreenAnswers.whenShown(() -> {
			try {
				add.invoke(d);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}, DialogIntegerInput.class, input -> {
			try {
				((HBTextField) Screens.field(input, "txtInput")).setText(priority);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			// The OK button is found by its action command, and every button with that command is
			// clicked.
			for (AbstractButton b : Screens.find(input, AbstractButton.class)) {
				if ("OK".equals(b.getActionCommand())) {
					b.doClick();
				}
			}
		});
	}

	@Test
	void theManagerSetsItemsForOneEmployeeAndForAll() throws Exception {
		ItemSku robusto = ReportSales.item("Robusto", 4.0, 9.0);
		ItemSku toro = ReportSales.item("Toro", 5.0, 11.0);
		HBUser pat = ReportSales.clerk;

		DialogEmployeeRequiredCigars[] holder = new DialogEmployeeRequiredCigars[1];
		SwingUtilities.invokeAndWait(() -> holder[0] = new DialogEmployeeRequiredCigars(manager));
		DialogEmployeeRequiredCigars d = holder[0];
		JComboBox<HBUser> employees = Screens.field(d, "cboEmployee");
		HBTable table = Screens.field(d, "table");

		// for everyone (the first entry): one row per active employee listed
		int listed = employees.getItemCount() - 1;
		// The first combo entry stands for all employees, so the remaining entries are the
		// individual employees.
		assertTrue(listed >= 2, String.valueOf(listed));
		List<String> shown = scan(d, barcodeOf(toro), "5");
		// With three employees listed, for example, the message reads Toro was added to 3
		// employees and three Toro rows exist.
		assertEquals(List.of("Toro was added to " + listed + " employees.\n\nSelect an employee to see their current line up."), shown);
		assertEquals(listed, count("select count(*) from employeesmokelist where itemSkuId = " + toro.getItemSkuId()));

		// for Pat: the row shows on Pat's list at the priority given
		for (int i = 0; i < employees.getItemCount(); i++) {
			// Matching by id selects the clerk's entry, which switches the table to the clerk's
			// list.
			if (pat.getId().equals(employees.getItemAt(i).getId())) {
				int index = i;
				SwingUtilities.invokeAndWait(() -> employees.setSelectedIndex(index));
			}
		}
		// The list already holds Toro from the add for everyone, hence 1 row.
		assertEquals(1, table.getRowCount());
		shown = scan(d, barcodeOf(robusto), "2");
		assertEquals(1, shown.size(), shown.toString());
		assertTrue(shown.get(0).startsWith("Robusto was added to "), shown.get(0));
		assertEquals(2, table.getRowCount());
		// Here count reads the priority column, which must equal the 2 typed at the prompt.
		assertEquals(2, count("select priority from employeesmokelist where employeeId = " + pat.getId() + " and itemSkuId = " + robusto.getItemSkuId()));
		// the list's Brand and Item columns
		Set<String> rows = new HashSet<String>();
		// Brand and name are joined so that both columns are checked.
		for (HBObject o : table.getObjects()) {
			rows.add(((EmployeeSmokeList) o).getBrand() + " " + ((EmployeeSmokeList) o).getName());
		}
		assertEquals(Set.of("Acme Robusto", "Acme Toro"), rows);

		// an unknown barcode adds nothing
		shown = scan(d, 999L, "1");
		// 999 matches no stored barcode, so the screen reports it and the table keeps its 2 rows.
		assertTrue(shown.get(0).startsWith("Couldn't find item with that sku."), shown.toString());
		assertEquals(2, table.getRowCount());
		SwingUtilities.invokeAndWait(() -> d.dispose());
	}

	@Test
	void eachProductTypesDiscountSetsThePointsOfItsItems() throws Exception {
		ProductType pipes = ReportSales.productType("Pipes");
		ProductType humidors = ReportSales.productType("Humidors");
		ItemSku briar = ReportSales.item(pipes, "Briar", 20.0, 40.0);
		ItemSku deskBox = ReportSales.item(humidors, "Desk Box", 30.0, 60.0);
		// two discounts for the same price range, saved as the setup screen saves them, then reloaded
		new EmployeeDiscount(null, pipes.getId(), null, null, EmployeeDiscount.DISCOUNT_COST, 0, 0, 100, 3).updateOrInsert(ReportSales.db);
		new EmployeeDiscount(null, humidors.getId(), null, null, EmployeeDiscount.DISCOUNT_COST, 0, 0, 100, 5).updateOrInsert(ReportSales.db);
		// The two discounts share kind and range and differ in product type and in the last
		// argument, the points required: 3 for pipes and 5 for humidors. The reload lets the
		// calculator see them.
		EmployeeDiscountCalculator.reload();

		// Each smoke-list entry gets the discount of its item's product type, so Briar needs 3
		// points and Desk Box needs 5.
		assertEquals(3, new EmployeeSmokeList(ReportSales.clerk.getId(), briar.getItemId(), briar.getItemSkuId(), 1).getEmployeeDiscount().getPointsRequired());
		assertEquals(5, new EmployeeSmokeList(ReportSales.clerk.getId(), deskBox.getItemId(), deskBox.getItemSkuId(), 1).getEmployeeDiscount().getPointsRequired());
	}

	/**
	 * Reads the barcode stored for the sku, taking the first row if there are several; a sku with
	 * none makes getLong throw.
	 */
	private static long barcodeOf(ItemSku sku) throws Exception {
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select barcode from itemskubarcode where itemSkuId = " + sku.getItemSkuId())) {
			rs.next();
			return rs.getLong(1);
		}
	}

	@Test
	void theEmployeeReviewsAnItemSmoked() throws Exception {
		HBUser sam = ReportSales.user("E5", "Sam");
		sam.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		sam.updateOrInsert(ReportSales.db);
		ItemSku corona = ReportSales.item("Corona", 3.0, 7.0);
		Transaction sale = ReportSales.sale(new DateTime(), sam, ReportSales.CASH, corona);
		// Linking the entry to the sale makes it an item smoked but not yet reviewed.
		EmployeeSmokeList esl = new EmployeeSmokeList(sam.getId(), corona.getItemId(), corona.getItemSkuId(), 1);
		esl.setTransactionInformation(sale);
		esl.updateOrInsert(ReportSales.db);

		// points wait for the review: the screen says so and opens on the items smoked
		DialogEmployeeRequiredCigarsSelectCigar[] holder = new DialogEmployeeRequiredCigarsSelectCigar[1];
		// Opening the selector shows one message about the unreviewed item; answerAll answers it
		// so the construction returns.
		List<String> shown = ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> holder[0] = new DialogEmployeeRequiredCigarsSelectCigar(sam)));
		assertEquals(1, shown.size(), shown.toString());
		assertTrue(shown.get(0).contains("You have 1 items you have not reviewed yet."), shown.get(0));
		DialogEmployeeRequiredCigarsSelectCigar select = holder[0];
		HBTable smoked = Screens.field(select, "tableAlreadySmoked");
		assertEquals(1, smoked.getRowCount());
		// Selecting the row first gives reviewItem an entry to review.
		SwingUtilities.invokeAndWait(() -> smoked.setRowSelectionInterval(0, 0));

		String review = "Cedar and a little pepper on the first third, then cream and nuts; an even burn and a firm white ash all the way down.";
		// Three saves run in turn. Rating 0 is refused, then the short text Nice. is refused, then
		// the padded long review is accepted with no message, which is why exactly two messages
		// are expected.
		shown = ScreenAnswers.whenShown(() -> select.reviewItem(), DialogEmployeeRequiredCigarsReview.class, r -> {
			try {
				JSlider rating = Screens.field(r, "sliderRating");
				JSlider strength = Screens.field(r, "sliderStrength");
				JTextArea text = Screens.field(r, "txtReview");
				rating.setValue(0);
				r.reviewItem();
				// Slider value 42 is saved as rating 4.2, one tenth of the slider.
				rating.setValue(42);
				strength.setValue(5);
				text.setText("Nice.");
				r.reviewItem();
				text.setText("  " + review + "  ");
				r.reviewItem();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals(2, shown.size(), shown.toString());
		assertTrue(shown.get(0).contains("Must provide a rating."), shown.get(0));
		assertTrue(shown.get(1).contains("Review must be at least"), shown.get(1));
		SwingUtilities.invokeAndWait(() -> select.dispose());

		// Sorted newest first by dateTime; the review is stored without the surrounding spaces
		// that were typed.
		EmployeeSmokeList saved = ReportSales.db.getEmployeeSmokeList(sam.getId(), true, false, false, null, null, null, "dateTime", "desc").get(0);
		assertEquals(review, saved.getReview());
		assertEquals(4.2, saved.getRating(), 0.001);
		assertEquals(5, saved.getStrength().intValue());
		// Body was never set in the dialog, yet 4 is saved.
		assertEquals(4, saved.getBody().intValue());
		// No entry linked to a sale is left without a review.
		assertEquals(0, count("select count(*) from employeesmokelist where employeeId = " + sam.getId()
				+ " and transactionid is not null and (review is null or review = '')"));
	}

	@Test
	void aPercentDiscountAsksForTheDiscountedPrice() throws Exception {
		HBUser lee = ReportSales.user("E7", "Lee");
		lee.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		// an employee pays on the customer account the staff screen keeps for them
		HBAccount account = new HBAccount(null, HBAccount.updateId("Lee", "Clerk", "2155550707"), "Lee", "Clerk", null, 2155550707L, null, -1);
		account.updateOrInsert(ReportSales.db);
		lee.setAccountId(account.getId());
		lee.updateOrInsert(ReportSales.db);
		ProductType cutters = ReportSales.productType("Cutters");
		ItemSku guillotine = ReportSales.item(cutters, "Guillotine", 4.0, 10.0);
		// 25% off for 1 point: the employee pays 7.50 for a 10.00 item that cost 4.00
		new EmployeeDiscount(null, cutters.getId(), null, null, EmployeeDiscount.DISCOUNT_PERCENT, 0.25, 0, 100, 1).updateOrInsert(ReportSales.db);
		EmployeeDiscountCalculator.reload();
		EmployeeSmokeList esl = new EmployeeSmokeList(lee.getId(), guillotine.getItemId(), guillotine.getItemSkuId(), 1);

		DialogEmployeeRequiredCigarsSelectCigar[] holder = new DialogEmployeeRequiredCigarsSelectCigar[1];
		ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> holder[0] = new DialogEmployeeRequiredCigarsSelectCigar(lee)));
		DialogEmployeeRequiredCigarsSelectCigar select = holder[0];
		List<Object> asked = new ArrayList<Object>();
		ScreenAnswers.whenShown(() -> {
			try {
				// purchaseItem may throw once the payment dialog closes unpaid; the catch lets the
				// test go on to its check.
				select.purchaseItem(guillotine, esl);
			} catch (Exception e) {
				// no payment taken: the sale is abandoned
			}
		}, DialogAddPayment.class, payment -> {
			try {
				// Records the amount due that the payment dialog opens with, then disposes the
				// dialog in finally whether or not reading the field fails.
				asked.add(((JFormattedTextField) Screens.field(payment, "txtAmountDue")).getValue());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			} finally {
				payment.dispose();
			}
		});
		// 0.25 is read as a fraction, so 10.00 minus 2.50 gives the 7.50 due.
		assertEquals(7.5, ((Number) asked.get(0)).doubleValue(), 0.001);
		SwingUtilities.invokeAndWait(() -> select.dispose());
	}
}
