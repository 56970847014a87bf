/*
 * Exercises the sales tax screen and the pricing and tax setup screen by filling their fields,
 * calling their private handlers through reflection, and reading back what was saved. Saving goes
 * through Screens.answer, which returns the message the screen showed, so a test tells a refusal
 * from success by that text or by null. The stored values are then put to use: a sale adds its
 * tax, and a sku price is rounded up to the saved endings.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.PricingItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.SalesTax;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.lang.reflect.Method;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Sales taxes and pricing as the pricing & tax setup saves them, and what a sale or a new price
 * then makes of them.
 */
public class DialogSalesTaxTest {

	/**
	 * An administrator created and saved in setUp; every screen in these tests is opened as this
	 * user.
	 */
	private static HBUser owner;
	private static ProductType lighters;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("salestax");
		owner = ReportSales.user("E2", "Olga");
		owner.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		owner.updateOrInsert(ReportSales.db);
		lighters = ReportSales.productType("Lighters");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Matches only by name and argument count, among the methods the screen's own class declares;
	 * inherited methods are not searched. setAccessible opens private handlers, and
	 * NoSuchMethodException is thrown when nothing matches.
	 */
	private static void call(Object screen, String method, Object... args) throws Exception {
		for (Method m : screen.getClass().getDeclaredMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				m.invoke(screen, args);
				return;
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** Saving the screen; the message it shows (null when none). */
	private static String save(DialogSalesTax d) throws Exception {
		// Exceptions from the reflective call are wrapped unchecked because the lambda cannot
		// throw checked ones. The message box is answered OK.
		return Screens.answer(() -> {
			try {
				call(d, "save", true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, JOptionPane.OK_OPTION);
	}

	/**
	 * Overwrites all four fields on every call, so a reused screen carries nothing over from the
	 * previous fill. taxType is an index into the tax type combo box.
	 */
	private static void fill(DialogSalesTax d, String name, String receiptName, int taxType, String percentage) throws Exception {
		((HBTextField) Screens.field(d, "txtDescription")).setText(name);
		((HBTextField) Screens.field(d, "txtReceiptName")).setText(receiptName);
		((JComboBox<?>) Screens.field(d, "cboTaxType")).setSelectedIndex(taxType);
		((HBTextField) Screens.field(d, "txtPercentage")).setText(percentage);
	}

	@Test
	void stateTaxIsChargedOnTheTaxedTypesOnly() throws Exception {
		DialogSalesTax d = new DialogSalesTax(owner, null);
		fill(d, "State Sales Tax", "PA Tax", 1, "0.06");
		// lighters are moved to the types that do not get the tax
		HBTable taxed = Screens.field(d, "tableProductTypesGettingTax");
		// Lighters are selected in the taxed table first so that they are the type the move
		// handler moves. The handler's confirmation is answered yes.
		taxed.selectObjectWithId(lighters.getId());
		Screens.answer(() -> {
			try {
				call(d, "productTypeMoveTo_NOT_GETTING_TAX");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, JOptionPane.YES_OPTION);
		// Null means the save showed no message, so the tax was accepted.
		assertEquals(null, save(d));
		SalesTax saved = d.getSalesTax();
		d.dispose();

		SalesTax stored = SmokeUtils.getDB().salesTaxGet(true, null).get(saved.getId());
		assertEquals(0.06, stored.getTax(), 0.0000001);
		assertEquals("PA Tax", stored.getReceiptName());
		assertTrue(stored.getProductTypesRestricted().contains(lighters.getId()));
		// Type -2 shows up as restricted even though the test never adds it.
		assertTrue(stored.getProductTypesRestricted().contains(-2), "the system non-taxable type");

		ItemSku cigar = ReportSales.item("Robusto", 4.0, 10.01);
		ItemSku lighter = ReportSales.item(lighters, "Torch", 2.0, 5.0);
		TransactionNumbers tn = new TransactionNumbers(false);
		tn.addTransactionItem(TransactionItem.createTransactionItem(cigar, owner.getId(), false, null));
		tn.addTransactionItem(TransactionItem.createTransactionItem(lighter, owner.getId(), false, null));
		assertEquals(15.01, tn.getSubTotal(), 0.001);
		// 6% of 10.01 is 0.6006: the tax of a line is rounded up to the next cent
		assertEquals(0.61, tn.getSalesTax(), 0.001);
		// 15.01 plus 0.61 tax on the cigar alone; the lighter adds no tax because its type is
		// restricted.
		assertEquals(15.62, tn.getTotal(), 0.001);

		// a tax-exempt sale pays none
		TransactionNumbers exempt = new TransactionNumbers(true);
		// Both the numbers object and the item are marked exempt.
		exempt.addTransactionItem(TransactionItem.createTransactionItem(cigar, owner.getId(), true, null));
		assertEquals(0.0, exempt.getSalesTax(), 0.001);

		// reopened, the screen shows the tax as saved
		DialogSalesTax reopened = new DialogSalesTax(owner, stored);
		assertEquals("State Sales Tax", ((HBTextField) Screens.field(reopened, "txtDescription")).getText());
		// The reopened screen lists lighters in the not-taxed table and not in the taxed one.
		assertTrue(((HBTable) Screens.field(reopened, "tableProductTypesNOTGettingTax")).getObjectWithId(lighters.getId()) != null);
		assertTrue(((HBTable) Screens.field(reopened, "tableProductTypesGettingTax")).getObjectWithId(lighters.getId()) == null);
		reopened.dispose();
	}

	@Test
	void taxScreenRefusesAnIncompleteTax() throws Exception {
		// Counted before the attempts; an equal count afterwards means no refused save wrote a
		// row.
		int before = SmokeUtils.getDB().salesTaxGet(false, null).size();
		DialogSalesTax d = new DialogSalesTax(owner, null);
		fill(d, "County", "County", 0, "0.02");
		// Index 0 is refused with this message, so it stands for no tax type chosen.
		assertTrue(save(d).contains("Must select a tax type."));
		// a percentage is a fraction: 2 (meant as 2%) is over 100%
		fill(d, "County", "County", 1, "2");
		assertTrue(save(d) != null);
		// Each of these fills differs in one field from an otherwise accepted tax: first an empty
		// percentage, then an empty receipt name.
		fill(d, "County", "County", 1, "");
		assertTrue(save(d) != null);
		fill(d, "County", "", 1, "0.02");
		assertTrue(save(d) != null);
		d.dispose();
		assertEquals(before, SmokeUtils.getDB().salesTaxGet(false, null).size());
	}

	@Test
	void pricesRoundUpToTheEndingsSaved() throws Exception {
		DialogSetupPricingAndTax d = new DialogSetupPricingAndTax(owner);
		HBRadioButton endInTwoDigits = Screens.field(d, "rdRoundEndInTwoDigits");
		endInTwoDigits.setSelected(true);
		HBTextField twoDigits = Screens.field(d, "txtRoundTwoDigits");
		// Endings are comma-separated, and this one is refused because 4 has a single digit.
		twoDigits.setText("4,99");
		String refused = Screens.answer(() -> {
			try {
				call(d, "save");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, JOptionPane.OK_OPTION);
		assertTrue(refused.contains("Must be all 2 digit values!"), refused);

		twoDigits.setText("49,99");
		String saved = Screens.answer(() -> {
			try {
				call(d, "save");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, JOptionPane.OK_OPTION);
		assertTrue(saved.contains("restart"), saved);
		d.dispose();
		// The save stores both the rounding method and the adjustment receipt name as properties,
		// which are read back here.
		assertEquals("ROUND_UP_TO_END_IN_TWO_DIGITS", SmokeUtils.getItemPriceRoundingMethod());
		assertEquals("ROUND UP", SMoKEProperties.getStringValue("transaction_adjustment_receipt_name"));

		ItemSku sku = ReportSales.item("Churchill", 5.0, 12.0);
		// With endings 49 and 99, 12.10 rises to the next ending above it, 12.49, while 12.50 is
		// already past .49 and goes to 12.99.
		assertEquals(12.49, PricingItemSku.getRoundUpAmount(SmokeUtils.getDB(), sku, 12.10).getKeyAsDouble(), 0.001);
		assertEquals(12.99, PricingItemSku.getRoundUpAmount(SmokeUtils.getDB(), sku, 12.50).getKeyAsDouble(), 0.001);
	}

	@Test
	void transactionRoundingMovesFromNickelToQuarter() throws Exception {
		// Starting from a nickel means the quarter is a change that the save must write, not a
		// value already stored.
		SMoKEProperties.setValue("transaction_adjustment", "0.05");
		DialogSetupPricingAndTax d = new DialogSetupPricingAndTax(owner);
		HBRadioButton quarter = Screens.field(d, "rdTransactionAdjustmentRoundUpToNearestQuarter");
		quarter.setSelected(true);
		String saved = Screens.answer(() -> {
			try {
				call(d, "save");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, JOptionPane.OK_OPTION);
		assertTrue(saved.contains("restart"), saved);
		d.dispose();
		// The quarter is stored as the text "0.25".
		assertEquals("0.25", SMoKEProperties.getStringValue("transaction_adjustment"));
	}
}
