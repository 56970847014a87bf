/*
 * Checks the items-sold count on DialogUserReport after an item's product type changes and after a
 * product type is set inactive. Both tests share one database. Each test builds and disposes the
 * dialog on the event thread with invokeAndWait, and reads the lblItemsSold label through
 * Screens.field.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;

import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An employee's own sales report (DialogUserReport): what the employee sold in the period, in
 * all and by item, product type and brand.
 */
public class DialogUserReportTest {

	/**
	 * Taken from ReportSales once setUp has filled it.
	 */
	private static DatabaseAccessLocal db;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("userreport");
		db = ReportSales.db;
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void anItemSoldBeforeAndAfterItsProductTypeChangedCountsOnce() throws Exception {
		HBUser manager = ReportSales.user("M1", "Max");
		manager.setAccessLevel(-1);
		manager.updateOrInsert(db);
		ProductType pipes = ReportSales.productType("Pipes");
		ItemSku robusto = ReportSales.item("Robusto", 4.0, 10.0);
		ReportSales.sale(new DateTime(), ReportSales.clerk, ReportSales.CASH, robusto);
		// the item moved to another product type on its details screen, then sold once more
		HBItem item = db.itemGetFromId(robusto.getItemId());
		// The item's product type changes between the two sales, and the item is saved with it.
		item.setProductType(db, pipes.getId());
		item.updateOrInsert(db);
		// The second sale uses the master SKU read again after the change. Two sales of one unit
		// each must show 2.
		ReportSales.sale(new DateTime(), ReportSales.clerk, ReportSales.CASH, db.itemGetFromId(robusto.getItemId()).getMasterSku());

		DialogUserReport[] holder = new DialogUserReport[1];
		// The holder array carries the dialog out of the lambda run on the event thread.
		SwingUtilities.invokeAndWait(() -> holder[0] = new DialogUserReport(manager, ReportSales.clerk));
		DialogUserReport d = holder[0];
		// two sold, of one item
		assertEquals("2", ((HBLabel) Screens.field(d, "lblItemsSold")).getText());
		// The dialog is disposed on the event thread too.
		SwingUtilities.invokeAndWait(() -> d.dispose());
	}

	@Test
	void salesOfAProductTypeNoLongerActiveStillShow() throws Exception {
		HBUser manager = ReportSales.user("M2", "Mia");
		manager.setAccessLevel(-1);
		manager.updateOrInsert(db);
		// A second clerk keeps this count apart from the sales the shared clerk made in the other
		// test, whichever test runs first.
		HBUser clerk = ReportSales.user("E2", "Sid");
		ProductType snuff = ReportSales.productType("Snuff");
		ReportSales.sale(new DateTime(), clerk, ReportSales.CASH, ReportSales.item(snuff, "Snuff Tin", 2.0, 5.0));
		// the shop stops carrying snuff: its product type is set inactive
		snuff.setActive(false);
		// The type is set inactive after its sale and saved. The report is then built while the
		// type is inactive and must still count the 1 sale.
		snuff.updateOrInsert(db);

		DialogUserReport[] holder = new DialogUserReport[1];
		SwingUtilities.invokeAndWait(() -> holder[0] = new DialogUserReport(manager, clerk));
		DialogUserReport d = holder[0];
		assertEquals("1", ((HBLabel) Screens.field(d, "lblItemsSold")).getText());
		SwingUtilities.invokeAndWait(() -> d.dispose());
	}
}
