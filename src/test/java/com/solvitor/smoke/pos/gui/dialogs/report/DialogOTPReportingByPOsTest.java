/*
 * Checks the purchase order reporting dialog against orders and a return saved directly for one
 * vendor company. In March, 10 cigars at 4.00 and 24 drinks at 1.00 are received, and 2 cigars are
 * returned. A second cigar receipt falls in April, and one order is never received. Each test
 * builds the dialog and sets its date panels to March. It then calls datesWereChanged and reads
 * either the order table, the product type table or an exported HTML file.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.TypeSalesProductType;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.ordering.OrderSuperClass;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.ordering.Return;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogEmailOrPrint;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Purchase order reporting (OTP): the orders received and the returns made in a date range, and
 * what they came to per product type, purchases less returns.
 */
public class DialogOTPReportingByPOsTest {

	/**
	 * The vendor on every order and the return; it is saved in setUp before received uses it.
	 */
	private static Company company;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("otpreport");
		company = new Company();
		company.setName("Acme Wholesale");
		company.setActive(true);
		company.updateOrInsert(ReportSales.db);
		ItemSku cigar = ReportSales.item("Robusto", 4.0, 10.0);
		ItemSku drink = ReportSales.item(ReportSales.productType("Drinks"), "Espresso", 1.0, 3.0);
		// Two receipts fall in March (10 × 4.00 = 40.00 of cigars, 24 × 1.00 = 24.00 of drinks),
		// and the April one lies outside the range the tests use.
		received(cigar, 10, 4.0, new DateTime(2024, 3, 10, 14, 0));
		received(drink, 24, 1.0, new DateTime(2024, 3, 12, 14, 0));
		received(cigar, 5, 4.0, new DateTime(2024, 4, 2, 14, 0));
		// an order not received yet has no received date and stays out
		PurchaseOrder ordered = new PurchaseOrder();
		ordered.setVendorCompanyWholesaleAccount(company);
		ordered.setStatus(PurchaseOrder.STATUS_ORDER_ORDERED);
		ordered.updateOrInsert(ReportSales.db);

		// A return dated in March, with one detail line of 2 cigars; OrderDetails.create gets 1 as
		// its first argument here, where the received orders pass 0.
		Return ret = new Return();
		ret.setVendorCompanyWholesaleAccount(company);
		ret.setOrderReturnedBy(ReportSales.clerk.getId());
		ret.setOrderDate(new DateTime(2024, 3, 20, 9, 0));
		ret.setStatus(PurchaseOrder.STATUS_ORDER_RETURNED);
		ret.updateOrInsert(ReportSales.db);
		OrderDetails rd = OrderDetails.create(1, 2, cigar, "$", 0.0, null, "", ret.getId(), ReportSales.db);
		rd.setCompanyId(company.getId());
		rd.updateOrInsert(ReportSales.db);
	}

	/** A purchase order received as the purchase order editor saves it. */
	private static void received(ItemSku sku, int quantity, double cost, DateTime when) {
		PurchaseOrder po = new PurchaseOrder();
		po.setVendorCompanyWholesaleAccount(company);
		po.setStatus(PurchaseOrder.STATUS_ORDER_RECEIVED);
		po.setDateOrderReceived(when);
		po.setOrderReceivedBy(ReportSales.clerk.getId());
		po.setTotal(quantity * cost);
		po.updateOrInsert(ReportSales.db);
		OrderDetails od = OrderDetails.create(0, quantity, sku, "$", 0.0, null, "", po.getId(), ReportSales.db);
		od.setCompanyId(company.getId());
		od.updateOrInsert(ReportSales.db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void ordersAndReturnsOfAMonthByProductType() throws Exception {
		DialogOTPReportingByPOs d = new DialogOTPReportingByPOs(ReportSales.clerk, null, null);
		((PanelDateComponent) Screens.field(d, "startPanel")).setDate(new DateTime(2024, 3, 1, 0, 0));
		((PanelDateComponent) Screens.field(d, "endPanel")).setDate(new DateTime(2024, 3, 31, 23, 59, 59));
		// Called once both panels hold the March range so the tables are loaded for it.
		d.datesWereChanged(2, new DateTime(2024, 3, 31, 23, 59, 59));

		HBTable orders = Screens.field(d, "tablePOsAndReturns");
		// Three rows in March: the two receipts and the return.
		assertEquals("Purchase Orders [3]", ((HBLabel) Screens.field(d, "lblPurchaseOrder")).getText());
		// The row totals sum to 40.00 + 24.00 - 8.00 = 56.00, the return's 2 cigars at 4.00
		// counting against the purchases.
		double total = 0;
		for (Object o : orders.getObjects()) {
			total += ((OrderSuperClass) o).getTotalWithoutShippingAndTax();
		}
		assertEquals(40.0 + 24.0 - 8.0, total, 0.001);

		// Rows that share a name are merged into one entry whose quantity and total are their
		// sums. Cigar rows of 40.00 and -8.00 would therefore merge into 32.00.
		LinkedHashMap<String, TypeSalesProductType> types = new LinkedHashMap<>();
		for (Object o : ((HBTable) Screens.field(d, "tableProductType")).getObjects()) {
			TypeSalesProductType t = (TypeSalesProductType) o;
			types.merge(t.getName(), t, (a, b) -> new TypeSalesProductType(TypeSalesProductType.MDI_BASIC_PURCHASES, a.getProductTypeId(), a.getName(),
					a.getQuantitySold() + b.getQuantitySold(), 0.0, 0.0, a.getTotal() + b.getTotal(), false));
		}
		// cigars: 10 bought, 2 sent back; drinks: 24 bought
		assertEquals(32.0, types.get("Cigars").getTotal(), 0.001);
		assertEquals(24.0, types.get("Drinks").getTotal(), 0.001);
		// The table's own Total row: 32.00 + 24.00 = 56.00.
		assertEquals(56.0, types.get("Total").getTotal(), 0.001);
		d.dispose();
	}

	/** The order table's Verified column on the row of a return nobody has verified. */
	@Test
	void aReturnNotVerifiedShowsUnverified() throws Exception {
		DialogOTPReportingByPOs d = new DialogOTPReportingByPOs(ReportSales.clerk, null, null);
		((PanelDateComponent) Screens.field(d, "startPanel")).setDate(new DateTime(2024, 3, 1, 0, 0));
		((PanelDateComponent) Screens.field(d, "endPanel")).setDate(new DateTime(2024, 3, 31, 23, 59, 59));
		d.datesWereChanged(2, new DateTime(2024, 3, 31, 23, 59, 59));

		HBTable orders = Screens.field(d, "tablePOsAndReturns");
		int returns = 0;
		// Every row is visited; for each return, column 5 must hold an HBBoolean that is false.
		for (int row = 0; row < orders.getRowCount(); row++) {
			if (orders.getObject(row) instanceof Return) {
				returns++;
				assertEquals(Boolean.FALSE, ((HBBoolean) orders.getModel().getValueAt(row, 5)).isTrue());
			}
		}
		// Only the one return falls in March.
		assertEquals(1, returns);
		d.dispose();
	}

	/** The export's Line Items section: the items of the orders and returns listed. */
	@Test
	void theExportListsTheLineItems() throws Exception {
		// the owner, whose access level (that of the owner setup) may email or print the report
		HBUser owner = ReportSales.user("E9", "Olive");
		// The access level is saved before the dialog is built, as the dialog is handed the user
		// at construction.
		owner.setAccessLevel(SystemAccess.ACCESS_GROUP_ADMIN_USER_DEV_ONLY);
		owner.updateOrInsert(ReportSales.db);
		DialogOTPReportingByPOs d = new DialogOTPReportingByPOs(owner, null, null);
		((PanelDateComponent) Screens.field(d, "startPanel")).setDate(new DateTime(2024, 3, 1, 0, 0));
		((PanelDateComponent) Screens.field(d, "endPanel")).setDate(new DateTime(2024, 3, 31, 23, 59, 59));
		d.datesWereChanged(2, new DateTime(2024, 3, 31, 23, 59, 59));

		// An absolute path, so the chooser and the later read refer to the same file.
		File report = new File("otp-report.html").getAbsoluteFile();
		// the file is named in the save dialog; the report then goes to email or print, closed here
		ScreenAnswers.whenShown(() -> ScreenAnswers.onEventThread(d::export), JDialog.class, w -> {
			List<JFileChooser> chooser = Screens.find(w, JFileChooser.class);
			if (!chooser.isEmpty()) {
				chooser.get(0).setSelectedFile(report);
				chooser.get(0).approveSelection();
			} else if (w instanceof DialogEmailOrPrint) {
				w.dispose();
			}
		});
		String html = Files.readString(report.toPath());
		// The text from the first Line Items onward, so both item names must appear in or after
		// that section.
		String lineItems = html.substring(html.indexOf("Line Items"));
		assertTrue(lineItems.contains("Espresso") && lineItems.contains("Robusto"), lineItems);
		d.dispose();
	}
}
