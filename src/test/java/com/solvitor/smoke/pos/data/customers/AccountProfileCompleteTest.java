package com.solvitor.smoke.pos.data.customers;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.customerService.DialogAccountMain;
import com.solvitor.smoke.pos.gui.dialogs.customerService.DialogWishList;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.SubScreens;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * How complete a customer's profile is, as the customer's own screen (DialogAccountMain) shows it
 * on its buttons.
 */
public class AccountProfileCompleteTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("profilecomplete");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** A customer who puts a cigar on the gift registry, with no recipients waiting to consent, has a complete registry. */
	@Test
	void aRegistryWithItemsIsComplete() throws Exception {
		HBAccount gil = new HBAccount(null, HBAccount.updateId("Gil", "Customer", "2155550611"), "Gil", "Customer", null, 2155550611L, null, -1);
		gil.updateOrInsert(ReportSales.db);
		ItemSku churchill = ReportSales.item("Churchill", 5.0, 10.0);
		DialogAccountMain[] holder = new DialogAccountMain[1];
		ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> holder[0] = new DialogAccountMain((HBUser) SystemAccess.getSolvitorBAEUser(),
				ReportSales.db.accountGetById(gil.getId()))));
		DialogAccountMain main = holder[0];

		// "View Gift Registry": the customer scans the cigar onto the registry and closes it
		ScreenAnswers.whenShown(SubScreens.call(main, "viewWishlist"), DialogWishList.class, d -> {
			try {
				((JTextField) Screens.field(d, "txtSearchField")).setText(String.valueOf(churchill.getBarcodes().keySet().iterator().next()));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			SubScreens.call(d, "processSearchText").run();
			d.dispose();
		});
		assertTrue(((HBButton) Screens.field(main, "btnGiftRegistry")).isSelected());
		SwingUtilities.invokeAndWait(() -> main.dispose());
	}
}
