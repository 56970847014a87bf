/*
 * Builds one shared fixture in setUp: two TestLabelPrinter instances registered by name and set on
 * the station, an item with a box sku and a single sku whose print-on-receiving flags are on, and
 * a received purchase order with one detail of two boxes. The tests run the order's label steps
 * through Screens and ScreenAnswers, which answer the dialogs the steps show, and then read what
 * each printer captured. Printers and order are static and their captured lists keep growing, so
 * each test compares against sizes taken before it acts, or against the last label. Tests that
 * clear a station printer set it back at their end, so later tests still find both printers.
 */
package com.solvitor.smoke.pos.common.printer.labels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.barcodes.Bar;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.InventoryLocation;
import com.solvitor.smoke.pos.data.item.InventoryLocationForItemSku;
import com.solvitor.smoke.pos.data.item.ItemForPrintingBarcode;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;

import java.util.List;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Label printing after a purchase order is received: the box labels of the item skus ordered,
 * the labels of the individual items and the backstock location labels, printed on the
 * station's small and medium label printers as DialogInventoryPurchaseOrderEditor asks for them.
 */
public class LabelPrintersTest {

	/**
	 * Barcode of the 10-count box sku; box labels must show it both as Bar.getEAN13 output and as
	 * plain digits.
	 */
	private static final long BOX_BARCODE = 4012345678901L;
	/**
	 * Barcode of the single sku, which the individual item labels must show.
	 */
	private static final long SINGLE_BARCODE = 4012345678918L;

	private static DatabaseAccessLocal db;
	/**
	 * Collects the individual item labels and the backstock location labels.
	 */
	private static TestLabelPrinter small;
	/**
	 * Collects the box labels.
	 */
	private static TestLabelPrinter medium;
	/**
	 * Replaced by a fresh read from the database after its label flags are saved.
	 */
	private static HBItem item;
	/**
	 * The received order whose label steps the tests run.
	 */
	private static PurchaseOrder po;

	@BeforeAll
	static void setUp() throws Exception {
		// Creates the database and fills ReportSales.db, clerk, productType and brand, which the
		// rest of setUp reads.
		ReportSales.setUp("labels");
		db = ReportSales.db;
		// the station's label printers, as the printer setup saves them
		small = TestLabelPrinter.install("Small Label Printer");
		medium = TestLabelPrinter.install("Medium Label Printer");
		Station station = SmokeUtils.getStation();
		station.setPrinterSmallLabel("Small Label Printer");
		station.setPrinterMediumLabel("Medium Label Printer");
		station.updateOrInsert(db);
		// Called after each station save so that later SmokeUtils.getStation reads return the
		// saved printer names.
		SmokeUtils.resetStation();

		// Keys 10 and 1 give the box sku and the single sku; the box label's "Case (10)" comes
		// from the 10, and neither sku has a markup.
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		markups.put(10, null);
		markups.put(1, null);
		LinkedHashMap<Integer, Long> barcodes = new LinkedHashMap<>();
		barcodes.put(10, BOX_BARCODE);
		barcodes.put(1, SINGLE_BARCODE);
		// another item first, so that item ids and item sku ids differ
		HBItem.createAndSave(db, ReportSales.clerk.getId(), ReportSales.productType, ReportSales.brand.getId(), "Matches", 10, 5.0, 10.0, markups,
				new LinkedHashMap<>(), new LinkedHashMap<>(), true, 0);
		item = HBItem.createAndSave(db, ReportSales.clerk.getId(), ReportSales.productType, ReportSales.brand.getId(), "Lighter Case", 10, 20.0, 40.0,
				markups, barcodes, new LinkedHashMap<>(), true, 0);
		item.setOnReceivingPOPrintItemSkuLabels(true);
		item.setOnReceivingPOPrintIndividualItemLabels(true);
		item.updateOrInsert(db);
		// Re-read so that the item carries its saved skus and flags for the later getMasterSku and
		// getTransactionSku calls.
		item = db.itemGetFromId(item.getId());

		// two boxes received
		Company company = new Company();
		company.setName("Acme Wholesale");
		company.setActive(true);
		company.updateOrInsert(db);
		po = new PurchaseOrder();
		po.setVendorCompanyWholesaleAccount(company);
		po.setStatus(PurchaseOrder.STATUS_ORDER_RECEIVED);
		po.setDateOrderReceived(new DateTime());
		po.setOrderReceivedBy(ReportSales.clerk.getId());
		po.setTotal(40.0);
		// The order is saved before its detail is created, so getId() has a value to link the
		// detail to.
		po.updateOrInsert(db);
		// The 2 is the two boxes of the master sku.
		OrderDetails od = OrderDetails.create(0, 2, item.getMasterSku(), "$", 0.0, null, "", po.getId(), db);
		od.setCompanyId(company.getId());
		od.updateOrInsert(db);
		// Also added to the in-memory order, which the tests use directly without reloading it.
		po.addOrderDetail(od);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** Runs the purchase order's label step, answering its question with Yes. */
	private static void printAnswering(Runnable step) throws Exception {
		Screens.answer(step, JOptionPane.YES_OPTION);
	}

	private static TestLabelPrinter.Label last(TestLabelPrinter printer) {
		// Newest label on that printer; this throws if the printer has printed nothing yet,
		// because the index is then -1.
		return printer.printed.get(printer.printed.size() - 1);
	}

	@Test
	void receivedOrderPrintsBoxLabelsAndIndividualItemLabels() throws Exception {
		ItemSku box = item.getMasterSku();
		// Box labels go to the medium printer as one job, with the copies carrying the box count.
		printAnswering(() -> po.printingLabelsItemSkus());
		assertEquals(1, medium.printed.size());
		TestLabelPrinter.Label label = last(medium);
		// one label a box received, 2.25" x 1.25"
		assertEquals(2, label.copies);
		assertEquals(2.25, label.widthInches, 0.001);
		// The expected lines, in drawing order, are the EAN-13 text, the barcode digits, the
		// vendor name, the short item name, the box size, the box's retail price formatted with
		// Constants.CURRENCY, and the store name.
		assertEquals(List.of(Bar.getEAN13(String.valueOf(BOX_BARCODE)), String.valueOf(BOX_BARCODE), "Acme", item.getNameShort(), "Case (10)",
				Constants.CURRENCY.format(box.getRetail()), "Test Store"), label.lines);

		// one label on each of the 20 single items, with the single's barcode
		printAnswering(() -> po.printLabelsIndividualItems());
		label = last(small);
		// 2 boxes times 10 singles per box gives 20 copies.
		assertEquals(20, label.copies);
		// Small labels are 1 inch wide, against 2.25 inches for box labels.
		assertEquals(1.0, label.widthInches, 0.001);
		assertEquals(List.of(Bar.getEAN13(String.valueOf(SINGLE_BARCODE)), String.valueOf(SINGLE_BARCODE), item.getNameShort()), label.lines);
	}

	@Test
	void backstockLocationLabelsAndAStationWithoutALabelPrinter() throws Exception {
		// the box's backstock place: location "Back Room", column 1, row 2
		InventoryLocation location = new InventoryLocation(null, "BR", "Back Room", "", InventoryLocation.TYPE_LOCATION, null, true,
				InventoryLocation.INVENTORY_TYPE_BACKSTOCK, 0);
		location.updateOrInsert(db);
		InventoryLocation column = new InventoryLocation(null, "1", "Column 1", "", InventoryLocation.TYPE_COLUMN, location.getId(), true,
				InventoryLocation.INVENTORY_TYPE_BACKSTOCK, 1);
		column.updateOrInsert(db);
		InventoryLocation row = new InventoryLocation(null, "2", "Row 2", "", InventoryLocation.TYPE_ROW, location.getId(), true,
				InventoryLocation.INVENTORY_TYPE_BACKSTOCK, 0);
		row.updateOrInsert(db);
		new InventoryLocationForItemSku(null, item.getMasterSku().getId(), InventoryLocation.INVENTORY_TYPE_BACKSTOCK, location.getId(), column.getId(),
				row.getId(), true, "").updateOrInsert(db);

		// Counts carry over from other tests, so this test compares against the size taken before
		// it acts.
		int before = small.printed.size();
		// backstock location labels are offered at the maker's own store (id 1) only
		Integer storeId = SmokeUtils.getStore().getId();
		// The store id is swapped only around the call and restored in finally, so later tests
		// keep the real id even if the step throws.
		SmokeUtils.getStore().setId(1);
		try {
			printAnswering(() -> po.printingLabelsBackstockLocations());
		} finally {
			SmokeUtils.getStore().setId(storeId);
		}
		assertEquals(before + 1, small.printed.size());
		TestLabelPrinter.Label label = last(small);
		assertEquals(2, label.copies);
		// The last line joins the location, column and row codes as "BR | 1 - 2".
		assertEquals(List.of("Acme", item.getName(), "BR | 1 - 2"), label.lines);

		// a station with no small label printer set up is told so, and nothing prints
		Station station = SmokeUtils.getStation();
		station.setPrinterSmallLabel(null);
		station.updateOrInsert(db);
		SmokeUtils.resetStation();
		ItemSku single = item.getTransactionSku(true);
		// Screens.answer returns the message shown and closes it with OK.
		String message = Screens.answer(
				() -> LabelPrinterStick.printLabel(new ItemForPrintingBarcode(item, single, single.getPrintableBarcode(), 1)), JOptionPane.OK_OPTION);
		assertEquals("Label Printer is not configured for this station.", message);
		// The count is unchanged, which shows that nothing reached the printer.
		assertEquals(before + 1, small.printed.size());
		// The small printer is set back for the tests that follow.
		station.setPrinterSmallLabel("Small Label Printer");
		station.updateOrInsert(db);
		SmokeUtils.resetStation();
	}

	@Test
	void aStationWithoutLabelPrintersIsToldSo() throws Exception {
		// Both label printers are cleared, and the station is reset so that every step below finds
		// none.
		Station station = SmokeUtils.getStation();
		station.setPrinterSmallLabel(null);
		station.setPrinterMediumLabel(null);
		station.updateOrInsert(db);
		SmokeUtils.resetStation();
		// An admin user, handed to printLabelCustom below.
		HBUser manager = ReportSales.user("E3", "Max");
		manager.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		manager.updateOrInsert(db);
		// Counts taken now; they are compared at the end to show that nothing printed.
		int small0 = small.printed.size();
		int medium0 = medium.printed.size();
		try {
			// Customer > Print labels... > Print Custom Label - 2 Lines: the two lines, Yes, 1 label
			List<String> shown = ScreenAnswers.whenShown(() -> MiscFunctions.printLabelCustom(manager), DialogIntegerInput.class, d -> {
				try {
					((HBTextField) Screens.field(d, "txtInput")).setText("1");
				} catch (Exception e) {
					// The callback cannot throw checked exceptions, so a Screens.field failure is
					// rethrown unchecked.
					throw new IllegalStateException(e);
				}
				for (HBButton b : ScreenAnswers.find(d.getContentPane(), HBButton.class)) {
					// Buttons are matched by action command rather than by label text.
					if ("OK".equals(b.getActionCommand())) {
						b.doClick();
					}
				}
			});
			assertTrue(shown.contains("Label Printer is not configured for this station."), shown.toString());

			// the received order's box labels, and an item's label, on the medium label printer
			shown = ScreenAnswers.answerAll(() -> po.printingLabelsItemSkus(), JOptionPane.YES_OPTION);
			assertTrue(shown.contains("Label Printer is not configured for this station."), shown.toString());
			ItemSku single = item.getTransactionSku(true);
			assertEquals("Label Printer is not configured for this station.", Screens.answer(() -> LabelPrinterMediumWithMetaData.printLabel("Acme",
					item.getNameShort(), single.getPrintableBarcode(), null, null, single.getRetail(), null, null, 1), JOptionPane.OK_OPTION));
			assertEquals(small0, small.printed.size());
			assertEquals(medium0, medium.printed.size());
		} finally {
			// Runs even when an assertion fails, so later tests still find both printers.
			station.setPrinterSmallLabel("Small Label Printer");
			station.setPrinterMediumLabel("Medium Label Printer");
			station.updateOrInsert(db);
			SmokeUtils.resetStation();
		}
	}
}
