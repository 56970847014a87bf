/*
 * Tests that a discount level made on the level setup screen gets a product-type discount, that
 * its editor refuses a percent over 100 and a second discount for the same type, and that accounts
 * of the level receive the discount when its defaults are applied. Setup saves one admin user for
 * the class on the data ReportSales prepares, and teardown drops the test databases. addDiscount
 * drives the modal editor with SubScreens: the opening action runs on its own thread while the
 * test fills the editor, saves it and returns any message. Results are checked after
 * MembershipLevels.reload() and straight from the database.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.Membership;
import com.solvitor.smoke.pos.data.customers.MembershipLevels;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.ProductTypeDiscount;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountsWithMembershipLevel;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.util.LinkedHashMap;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Discount levels: a level with a discount on a product type, given to the accounts of that level.
 */
public class DialogSetupDiscountLevelsForAccountsTest {

	private static HBUser owner;

	@BeforeAll
	static void setUp() throws Exception {
		// Runs first, because the user below is saved to ReportSales.db.
		ReportSales.setUp("discountlevels");
		owner = ReportSales.user("E2", "Olga");
		// The access level is set before updateOrInsert so that the stored user carries it.
		owner.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		owner.updateOrInsert(ReportSales.db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Adds a discount through the discount editor the level screen opens; the message of the
	 * editor or of the level screen (null when the discount was added).
	 */
	private static String addDiscount(DialogSetupDiscountLevelsForAccounts levels, ProductType type, String percent) throws Exception {
		// discountAdd blocks while its modal editor is open, so it runs on a daemon thread of its
		// own, which is joined at the end.
		Thread add = SubScreens.start(SubScreens.call(levels, "discountAdd"));
		// Waits until the editor is showing and settled before any of its fields are touched.
		DialogSetupDiscountLevelsForAccountEdit edit = SubScreens.await(DialogSetupDiscountLevelsForAccountEdit.class);
		JComboBox<ProductType> cbo = Screens.field(edit, "cboProductType");
		// Matches on id rather than on the object, so a ProductType loaded elsewhere still finds
		// its entry; with no match the selection is left as it was.
		for (int i = 0; i < cbo.getItemCount(); i++) {
			if (cbo.getItemAt(i).getId().equals(type.getId())) {
				cbo.setSelectedIndex(i);
			}
		}
		((JTextField) Screens.field(edit, "txtDiscount")).setText(percent);
		// Presses save and answers any message box with OK; the method treats a null result as the
		// discount having been added.
		String message = Screens.answer(SubScreens.call(edit, "save"), JOptionPane.OK_OPTION);
		// A refusal leaves the editor open, and the add thread would wait on it forever, so the
		// editor is hidden here to let that thread return.
		if (message != null) {
			// refused by the editor: cancelled
			SubScreens.onEventThread(() -> {
				edit.setVisible(false);
				return null;
			});
		} else {
			// After a good save the level screen may still show a message while the add thread
			// ends, so the join runs inside Screens.answer to catch and answer it.
			message = Screens.answer(() -> {
				try {
					SubScreens.finish(add);
				} catch (InterruptedException e) {
					// The Runnable cannot throw the checked InterruptedException, so it is
					// wrapped.
					throw new RuntimeException(e);
				}
			}, JOptionPane.OK_OPTION);
		}
		// The thread has ended by now in either branch, so this join returns at once; it throws if
		// the thread is still alive after PATIENCE_MS.
		SubScreens.finish(add);
		return message;
	}

	private static HBAccount account(String first, long phone) {
		HBAccount a = new HBAccount(null, HBAccount.updateId(first, "Member", String.valueOf(phone)), first, "Member", null, phone, true, -1);
		// Saved at once, so the account has the id that the level assignment and the discount
		// lookups use.
		a.updateOrInsert(ReportSales.db);
		return a;
	}

	@Test
	void levelDiscountGoesToTheAccountsOfTheLevel() throws Exception {
		ProductType cigars = ReportSales.productType;
		DialogSetupDiscountLevelsForAccounts levels = new DialogSetupDiscountLevelsForAccounts(owner);
		// Creates the level by answering the screen's question for a name.
		SubScreens.answerInput(SubScreens.call(levels, "discountLevelAdd"), "Gold");
		// The level was saved by the screen, so the cache is reloaded before it is searched by
		// name.
		MembershipLevels.reload();
		// get() fails the test if no level named Gold was saved.
		Membership gold = MembershipLevels.getAllMemberships().values().stream().filter(m -> "Gold".equals(m.getName())).findFirst().get();
		((HBTable) Screens.field(levels, "tableMemberships")).selectObjectWithId(gold.getId());

		// refused: more than 100 percent; then 15% off cigars; the same discount twice is refused
		assertEquals("Discount must be from 0 to 100.", addDiscount(levels, cigars, "150"));
		assertNull(addDiscount(levels, cigars, "15"));
		// The refusal text is checked with contains, as the message may carry more than that
		// sentence.
		String duplicate = addDiscount(levels, cigars, "20");
		assertTrue(duplicate.contains("A discount already exists for this discount level."), duplicate);
		levels.dispose();

		// Reloaded again, so the discounts read below come from the database.
		MembershipLevels.reload();
		LinkedHashMap<String, ProductTypeDiscount> discounts = MembershipLevels.getMembership(gold.getId()).getDiscountsMap();
		// Only the 15% discount was kept: the 150 and the duplicate 20 were refused.
		assertEquals(1, discounts.size());
		assertEquals(15, discounts.get(ProductTypeDiscount.getKey(cigars.getId(), ProductTypeDiscount.UNIT_ITEM)).getDiscount());

		// two accounts of the level get its discounts
		HBAccount ann = account("Ann", 2155550121L);
		HBAccount bob = account("Bob", 2155550122L);
		for (HBAccount a : new HBAccount[] { ann, bob }) {
			// Each account is saved with the level, so the list screen below finds both of them.
			a.setAccountLevel(gold.getId());
			a.updateOrInsert(ReportSales.db);
		}
		DialogAccountsWithMembershipLevel accounts = new DialogAccountsWithMembershipLevel(owner, MembershipLevels.getMembership(gold.getId()));
		HBTable table = Screens.field(accounts, "table");
		assertEquals(2, table.getRowCount());
		// All rows are selected before the defaults are applied, and the confirmation is answered
		// Yes.
		table.selectAll();
		Screens.answer(SubScreens.call(accounts, "applyDefaultsForMembershipLevel"), JOptionPane.YES_OPTION);
		accounts.dispose();
		for (HBAccount a : new HBAccount[] { ann, bob }) {
			// Read from the database with the same product-type key that the level used.
			ProductTypeDiscount d = SmokeUtils.getDB().getDiscounts(a.getId()).get(ProductTypeDiscount.getKey(cigars.getId(), ProductTypeDiscount.UNIT_ITEM));
			assertEquals(15, d.getDiscount(), a.getFirstName());
		}
		// an account saved again keeps its discount
		HBAccount reloaded = SmokeUtils.getDB().getAccountById(bob.getId());
		// Saved twice in a row; the single discount that remains shows that saving does not add
		// copies.
		reloaded.updateOrInsert(ReportSales.db);
		reloaded.updateOrInsert(ReportSales.db);
		assertEquals(1, SmokeUtils.getDB().getDiscounts(bob.getId()).size());
	}
}
