package com.solvitor.smoke.pos.gui.dialogs.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.tools.SmokeUtilsSalesPositionsUpdater;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedHashSet;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The sales statistics tables when the store has fewer periods than the screen has period
 * columns: the period columns left over stay blank, and the comparison day's and today's figures
 * stay under their own headers.
 */
public class DialogSalesStatisticsByEmployeePeriodsTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("statsperiods");
		// four months besides the current one: five, one fewer than the screen's six period columns
		SmokeUtilsSalesPositionsUpdater.setSalesPositions(new DateTime(2024, 1, 15, 0, 0), new DateTime(2024, 4, 15, 0, 0));
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void fivePeriodsLeaveTheSixthColumnBlank() throws Exception {
		LinkedHashSet<HBUser> users = new LinkedHashSet<>();
		users.add(ReportSales.clerk);
		DialogSalesStatisticsByEmployee d = new DialogSalesStatisticsByEmployee(ReportSales.clerk, users);

		// the clerk's row, then the overall average: periods in 1 to 5, 7 and 8 the two days
		JTable table = Screens.field(d, "tableCigarSales");
		TableModel cigars = table.getModel();
		// Two rows: the clerk, then the overall average.
		assertEquals(2, cigars.getRowCount());
		// The unused sixth period column holds null on an employee's row but an empty string on
		// the average row. Both show as blank.
		assertNull(cigars.getValueAt(0, 6));
		// The day figures stay in column 8 and are not shifted left into the empty period column.
		assertNotNull(cigars.getValueAt(0, 8));
		assertEquals("", cigars.getValueAt(1, 6));
		assertNotNull(cigars.getValueAt(1, 8));
		d.dispose();
	}
}
