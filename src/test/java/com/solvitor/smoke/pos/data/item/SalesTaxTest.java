/*
 * Checks that when a drag and drop on the pricing and tax setup screen's tax table completes with
 * the order unchanged, no message is raised and the city tax stays compounded on the state tax.
 * setUp creates the report database and an admin user to open the screen with; tearDown drops the
 * database.
 */
package com.solvitor.smoke.pos.data.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupPricingAndTax;

import java.util.LinkedHashSet;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Sales taxes in the calculation order the pricing & tax setup gives them.
 */
public class SalesTaxTest {

	private static HBUser owner;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("salestaxorder");
		owner = ReportSales.user("E2", "Olga");
		// The user is raised to the admin level and saved before the setup screen is opened with
		// it.
		owner.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		owner.updateOrInsert(ReportSales.db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void reorderingKeepsATaxCompoundedOnAnEarlierOne() throws Exception {
		SalesTax state = new SalesTax(null, 0.06, SalesTax.TYPE_PERCENTAGE, "State", "State", Constants.TAX_FREQUENCY_MONTHLY, new LinkedHashSet<>(),
				SalesTax.APPLY_TO_TYPE_RETAIL, true, null, null, true, null, new LinkedHashSet<>(), 1, false);
		state.updateOrInsert(ReportSales.db);
		LinkedHashSet<Integer> onState = new LinkedHashSet<>();
		// The state tax has an id only after its updateOrInsert, so the compound set for the city
		// tax is built after that save.
		onState.add(state.getId());
		SalesTax city = new SalesTax(null, 0.01, SalesTax.TYPE_PERCENTAGE, "City", "City", Constants.TAX_FREQUENCY_MONTHLY, new LinkedHashSet<>(),
				SalesTax.APPLY_TO_TYPE_RETAIL, true, null, null, true, null, onState, 2, false);
		city.updateOrInsert(ReportSales.db);

		// the order is dropped with the state tax still ahead of the city tax
		DialogSetupPricingAndTax d = new DialogSetupPricingAndTax(owner);
		HBTable table = Screens.field(d, "tableSalesTax");
		// A null answer, asserted below, means the handler raised no message box.
		String shown = Screens.answer(() -> d.doSomethingWhenDragAndDropIsCompletedOnTable(table), JOptionPane.OK_OPTION);
		d.dispose();
		assertEquals(null, shown);
		// The taxes are read back from the database by id, so the check is of the stored compound
		// set and not of the object built above.
		assertTrue(SmokeUtils.getDB().salesTaxGet(true, null).get(city.getId()).getCompoundTaxOn().contains(state.getId()));
	}
}
