/*
 * Checks that cancelling DialogWishList's quantity prompt leaves a wish list item's quantity as it
 * was. The class setup builds a sales test store, and the class teardown drops the test databases.
 * The test saves a customer and an item, opens the dialog for that customer as the system user,
 * and scans the item's barcode into the search field. It then starts the quantity change and
 * presses Cancel on the prompt.
 */
package com.solvitor.smoke.pos.gui.dialogs.customerService;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.WishListItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.SubScreens;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The customer's wish list (DialogWishList, as DialogAccountMain opens it): the cigars the customer
 * wants and how many of each.
 */
public class DialogWishListTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("wishlist");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** Closing the quantity question without a number leaves the wish list item as it was. */
	@Test
	void aCancelledQuantityLeavesTheWishListItem() throws Exception {
		// The account id comes from HBAccount.updateId on the name and phone. The account must be
		// saved before the dialog is built, because the dialog receives it through accountGetById.
		HBAccount eve = new HBAccount(null, HBAccount.updateId("Eve", "Customer", "2155550603"), "Eve", "Customer", null, 2155550603L, null, -1);
		eve.updateOrInsert(ReportSales.db);
		ItemSku maduro = ReportSales.item("Maduro", 4.0, 9.0);
		// A lambda cannot assign a local variable, so this one-element array carries the dialog
		// built on the event thread back to the test thread.
		DialogWishList[] holder = new DialogWishList[1];
		ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> holder[0] = new DialogWishList((HBUser) SystemAccess.getSolvitorBAEUser(),
				ReportSales.db.accountGetById(eve.getId()))));
		DialogWishList d = holder[0];
		// the customer scans the cigar onto the wish list, then asks to change how many
		((JTextField) Screens.field(d, "txtSearchField")).setText(String.valueOf(maduro.getBarcodes().keySet().iterator().next()));
		// The search text is the item's first barcode key, so processing it should put exactly one
		// row in the table.
		ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(SubScreens.call(d, "processSearchText")));
		HBTable table = Screens.field(d, "table");
		assertEquals(1, table.getRowCount());
		// The quantity from before the prompt is kept, so the check after cancelling compares
		// against it rather than against a fixed number.
		int quantity = ((WishListItem) table.getObjects().getFirst()).getQuantity();
		// Once the DialogIntegerInput appears, the first button whose text contains Cancel is
		// clicked; get() throws if there is no such button, which fails the test.
		ScreenAnswers.whenShown(() -> ScreenAnswers.onEventThread(SubScreens.call(d, "changeQuantity")), DialogIntegerInput.class,
				q -> Screens.find(q, HBButton.class).stream().filter(b -> b.getText().contains("Cancel")).findFirst().get().doClick());
		assertEquals(quantity, ((WishListItem) table.getObjects().getFirst()).getQuantity());
		// invokeAndWait disposes the dialog on the event thread and returns only after it is done.
		SwingUtilities.invokeAndWait(() -> d.dispose());
	}
}
