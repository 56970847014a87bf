/*
 * Drives the dashboard dialog as an admin manager in a sales database built by ReportSales,
 * checking what its buttons and Help menu show or save. ScreenAnswers.answerAll runs an action and
 * returns the messages it brought up, and whenShown also hands a dialog of the given class to a
 * handler once it appears. Each test opens its own dashboard, presses a button found by its
 * visible text, and disposes the dashboard on the Swing thread at the end. The tests run offline
 * except the issue report, which goes online and then restores the offline state and module
 * catalogue for the tests after it.
 */
package com.solvitor.smoke.pos.aaaMainMethods;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.hellasbae.issueReport.gui.DialogIssueReportNew;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.threads.ThreadCheckInternet;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessFunction;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryReturnEditor;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;
import com.solvitor.smoke.pos.gui.dialogs.user.access.DialogGainAccessForWindow;

import java.awt.Window;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The dashboard (DialogAdminTools, as the register opens it): its Help menu's "Request Access to
 * Window Functions" lists the functions the dashboard checks, by the names of the maker's catalogue.
 */
public class DialogAdminToolsTest {

	/**
	 * Shared by every test; created once in setUp and used to open each dashboard.
	 */
	private static HBUser manager;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("admintools");
		manager = ReportSales.user("M1", "Max");
		// Raised to the admin level before it is saved, so each dashboard is opened by an admin
		// user.
		manager.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		manager.updateOrInsert(ReportSales.db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		// Drops the test databases, including the one setUp created.
		TestDatabases.drop();
	}

	@Test
	void requestAccessListsTheDashboardsFunctions() throws Exception {
		// A one-element array lets the lambda run by answerAll hand back the dialog it builds.
		DialogAdminTools[] dashboard = new DialogAdminTools[1];
		// offline, the dashboard first says that paid modules are out of reach
		ScreenAnswers.answerAll(() -> dashboard[0] = new DialogAdminTools(manager, false));
		// Help > Request Access to Window Functions
		Method gainAccess = SMoKEDialog.class.getDeclaredMethod("gainAccess");
		// gainAccess is declared on SMoKEDialog, so reflection is needed to reach it from this
		// test.
		gainAccess.setAccessible(true);
		List<String> listed = new ArrayList<String>();
		List<String> shown = ScreenAnswers.whenShown(() -> {
			try {
				gainAccess.invoke(dashboard[0]);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}, DialogGainAccessForWindow.class, d -> {
			try {
				HBTable functions = Screens.field(d, "tableAccessFunctions");
				for (HBObject o : functions.getObjects()) {
					listed.add(((AccessFunction) o).getName());
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			// Hidden rather than disposed; this is enough for whenShown to return.
			d.setVisible(false);
		});
		assertTrue(shown.contains("Reopen this window to see new accesses."), shown.toString());
		// containsAll only asks that these names appear, in any order; the table may list more.
		assertTrue(listed.containsAll(List.of("Dashboard Reporting", "Dashboard Account Management", "Dashboard File Management", "Virtual Gift Cards",
				"Rewards Points Status")), listed.toString());
		SwingUtilities.invokeAndWait(() -> dashboard[0].dispose());
	}

	@Test
	void returnProductAsksForACompanyThenSavesAReturnOfAnItemToItsCompany() throws Exception {
		DialogAdminTools dashboard = dashboard();
		// a fresh store has no company yet: the return editor opens and its Save asks for one
		List<String> shown = ScreenAnswers.whenShown(() -> press(dashboard, "Return Product"), DialogInventoryReturnEditor.class, d -> {
			try {
				((HBButton) Screens.field(d, "btnSave")).doClick();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			d.dispose();
		});
		assertEquals(List.of("Please select a company first."), shown);
		// The refused Save wrote no return.
		assertEquals(Integer.valueOf(0), ReportSales.db.getIntegerResult("select count(*) from orderreturn"));

		// a company and an item of its brand, saved as the company and item screens save them
		Company company = new Company();
		company.setName("Acme Wholesale");
		company.setActive(true);
		company.updateOrInsert(ReportSales.db);
		// Links the store's brand to the new company, so the item made next belongs to a brand of
		// that company.
		ReportSales.db.insertBrandToCompanyLink(ReportSales.brand.getId(), company.getId());
		ItemSku sku = ReportSales.item("Robusto", 4.0, 10.0);
		// Takes the first key of the item's barcode map, as text to type into the scan field.
		String barcode = String.valueOf(sku.getBarcodes().keySet().iterator().next());
		// Return Product, the item scanned into the return, then Save
		shown = ScreenAnswers.whenShown(() -> press(dashboard, "Return Product"), DialogInventoryReturnEditor.class, d -> {
			try {
				JTextField scan = Screens.field(d, "txtBarcode");
				scan.setText(barcode);
				// Fires the field's action listeners as Enter would, adding the item to the return
				// before Save.
				scan.postActionEvent();
				((HBButton) Screens.field(d, "btnSave")).doClick();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// List.contains needs one message equal to this whole string, not one that merely starts
		// with it.
		assertTrue(shown.contains("Order Return Saved! 'RET-1"), shown.toString());
		// Id 1, because the earlier refused Save left the orderreturn table empty.
		assertEquals(Integer.valueOf(company.getId()), ReportSales.db.getIntegerResult("select companyId from orderreturn where id = 1"));
		assertEquals(Integer.valueOf(sku.getId()), ReportSales.db.getIntegerResult("select itemSkuId from orderreturndetails where parentId = 1"));
		SwingUtilities.invokeAndWait(() -> dashboard.dispose());
	}

	@Test
	void batchAnalysisWithoutACardAccountSaysTheTerminalIsNotSetUp() throws Exception {
		DialogAdminTools dashboard = dashboard();
		// The label must match exactly, spelling included, because press compares whole text after
		// removing tags and collapsing spaces.
		List<String> shown = ScreenAnswers.answerAll(() -> press(dashboard, "Credit Card Batch Anaylsis Tool"));
		assertEquals(List.of("This terminal is not setup for Credit Card Processing."), shown);
		SwingUtilities.invokeAndWait(() -> dashboard.dispose());
	}

	@Test
	void onlineStoreModuleOfflineSaysTheStoreHasNoAccess() throws Exception {
		DialogAdminTools dashboard = dashboard();
		// offline no module catalogue is loaded: the button ends as the other paid module buttons do
		List<String> shown = ScreenAnswers.answerAll(() -> press(dashboard, "Online Store Module"));
		// Only the last message is checked; messages shown before it may vary.
		assertTrue(shown.get(shown.size() - 1).contains("Your store does not have access to this Paid Module."), shown.toString());
		SwingUtilities.invokeAndWait(() -> dashboard.dispose());
	}

	@Test
	void reportIssueOpensTheReportWithNoWindowActiveAndSendsIt() throws Exception {
		// online, as the dashboard enables the button only then
		ThreadCheckInternet.updateMethod(0);
		try {
			DialogAdminTools dashboard = dashboard();
			// the dashboard was never activated, so no window is held as the active one
			ScreenAnswers.answerAll(() -> press(dashboard, "Report Issue/ Suggest Enhancement"));
			DialogIssueReportNew report = null;
			// The report may open after the press returns, so the windows are polled every 50 ms
			// for up to 20 seconds.
			for (long until = System.currentTimeMillis() + 20000; report == null && System.currentTimeMillis() < until; Thread.sleep(50)) {
				for (Window w : Window.getWindows()) {
					if (w instanceof DialogIssueReportNew && w.isShowing()) {
						report = (DialogIssueReportNew) w;
					}
				}
			}
			assertTrue(report != null, "the report did not open");
			DialogIssueReportNew form = report;
			// The form's fields are filled on the event thread, as Swing components expect.
			SwingUtilities.invokeAndWait(() -> {
				try {
					((JTextField) Screens.field(form, "txtSubject")).setText("Drawer stuck");
					((JTextPane) Screens.field(form, "txtContent")).setText("The drawer does not open.");
					((JRadioButton) Screens.field(form, "rbBug")).doClick();
					((JComboBox<?>) Screens.field(form, "cboPriority")).setSelectedIndex(1);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			// Found by a label containing Send, so extra markup or words around it still match.
			HBButton send = ScreenAnswers.find(form.getContentPane(), HBButton.class).stream().filter(b -> b.getText().contains("Send")).findFirst().orElseThrow();
			List<String> shown = ScreenAnswers.answerAll(() -> {
				try {
					// Clicked on the event thread inside answerAll, so the confirmation it brings
					// up is collected.
					SwingUtilities.invokeAndWait(send::doClick);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			// Exactly one message, and it reports the first issue.
			assertTrue(shown.size() == 1 && shown.get(0).contains("Issue Report #1 Submitted."), shown.toString());
			SwingUtilities.invokeAndWait(() -> dashboard.dispose());
		} finally {
			// back offline, with the module catalogue reloaded as offline
			ThreadCheckInternet.updateMethod(1);
			ScreenAnswers.answerAll(() -> ModuleFactory.reload(null));
		}
	}

	/** The dashboard as the register opens it; offline, it first says that paid modules are out of reach. */
	private static DialogAdminTools dashboard() throws Exception {
		DialogAdminTools[] dashboard = new DialogAdminTools[1];
		// The offline paid-module message is answered here and its text dropped.
		ScreenAnswers.answerAll(() -> dashboard[0] = new DialogAdminTools(manager, false));
		return dashboard[0];
	}

	/** Presses the dashboard's button of that text. */
	private static void press(DialogAdminTools dashboard, String text) {
		for (HBButton b : ScreenAnswers.find(dashboard.getContentPane(), HBButton.class)) {
			// For example "<html>Return<br>Product</html>" becomes " Return Product " with tags as
			// spaces, then "Return Product" after collapsing and trimming.
			if (b.getText().replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim().equals(text)) {
				b.doClick();
				return;
			}
		}
		// No button matched, so the test fails here instead of pressing nothing.
		throw new IllegalStateException("no button " + text);
	}
}
