/*
 * Builds a sales tax for each of three reporting frequencies and checks that its sales-report row
 * (SalesTaxCalculation) and its setup-table row (SalesTax) each have exactly as many cells as
 * their metadata has columns. setUp creates a report database through ReportSales, and tearDown
 * drops it.
 */
package com.solvitor.smoke.pos.data.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.data.reporting.ReportSales;

import java.util.LinkedHashSet;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A sales tax's row of the sales tax report has one cell a column, whatever its reporting
 * frequency.
 */
public class SalesTaxCalculationTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("salestaxrow");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void eachFrequencyFillsTheFrequencyColumn() {
		int columns = SalesTaxCalculation.getMetaData(ReportSales.clerk, null, SalesTaxCalculation.MDI_BASIC).getColumns().size();
		int[] frequencies = { Constants.TAX_FREQUENCY_QUARTERLY, Constants.TAX_FREQUENCY_MONTHLY, Constants.TAX_FREQUENCY_ANNUALLY };
		// Cell 5 holds the frequency text; an annual tax leaves that cell null, yet the row must
		// still keep its full length.
		String[] shown = { "Quarterly", "Monthly", null };
		for (int i = 0; i < frequencies.length; i++) {
			SalesTax tax = new SalesTax(7, 0.06, SalesTax.TYPE_PERCENTAGE, "State", "State Tax", frequencies[i], new LinkedHashSet<>(),
					SalesTax.APPLY_TO_TYPE_RETAIL, true, null, null, true, null, new LinkedHashSet<>(), 1, false);
			Vector<Object> row = new SalesTaxCalculation(tax).getV(SalesTaxCalculation.MDI_BASIC);
			assertEquals(columns, row.size(), "frequency " + frequencies[i]);
			assertEquals(shown[i], row.get(5));
			// the sales tax setup's table of taxes (DialogSetupPricingAndTax) likewise
			Vector<Object> taxRow = tax.getV(SalesTax.MDI_BASIC);
			// The setup table's row is checked against SalesTax's own metadata, whose column count
			// can differ from the report's.
			assertEquals(SalesTax.getMetaData(ReportSales.clerk, null, SalesTax.MDI_BASIC).getColumns().size(), taxRow.size(), "frequency " + frequencies[i]);
		}
	}
}
