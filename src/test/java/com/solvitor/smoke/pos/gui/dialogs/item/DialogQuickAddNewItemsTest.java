package com.solvitor.smoke.pos.gui.dialogs.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.QOH;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.SubScreens;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Quick add of new items for a brand: a new item is named and given its product type, gets the
 * starter box and single skus, then its box cost, box size and count are typed in and saved.
 */
public class DialogQuickAddNewItemsTest {

	private static HBUser user;
	private static Brand brand;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("quickadd");
		// this screen's questions are answered by the test itself
		ModuleTestStore.stopClosingModalDialogs();
		user = ModuleTestStore.owner();
		brand = new Brand(null, null, "Acme", "Acme", null, null, null, true, "Acme", null);
		brand.updateOrInsert(SmokeUtils.getDB());
		// Product types are reloaded before "Accessories" is added.
		ProductType.reload(SmokeUtils.getDB());
		ProductType productType = new ProductType();
		productType.setActive(true);
		productType.setName("Accessories");
		productType.setMarkupToMSRP(0.5);
		productType.updateOrInsert(SmokeUtils.getDB());
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Polls every 50 ms until the condition holds and throws once ScreenAnswers.PATIENCE_MS has
	 * passed. It must run on the test thread, because it sleeps.
	 */
	private static void waitUntil(BooleanSupplier done) throws Exception {
		long until = System.currentTimeMillis() + ScreenAnswers.PATIENCE_MS;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > until) {
				throw new IllegalStateException("the screen did not get there");
			}
			Thread.sleep(50);
		}
	}

	/** Waits for the question box (one asking for text, or not) the screen puts up. */
	private static JOptionPane question(boolean wantsInput) throws Exception {
		// If several showing boxes match, the last one found is returned.
		JOptionPane[] pane = new JOptionPane[1];
		waitUntil(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					for (JOptionPane p : Screens.find(((JDialog) w).getContentPane(), JOptionPane.class)) {
						if (p.getWantsInput() == wantsInput) {
							pane[0] = p;
						}
					}
				}
			}
			return pane[0] != null;
		});
		ScreenAnswers.settle();
		return pane[0];
	}

	/** Answers the question box that asks for text, as a user types the answer and clicks OK. */
	private static void answerText(String text) throws Exception {
		JOptionPane pane = question(true);
		SwingUtilities.invokeAndWait(() -> {
			// The input must be in place before the value is set, because setting the value closes
			// the box and the screen then reads the input.
			pane.setInputValue(text);
			pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
		});
	}

	/** Types into the field as a user does: the text, then the key release the field listens to. */
	private static void type(HBTextField field, String text) {
		field.setText(text);
		// setText alone does not raise a key release. The listeners are called directly and
		// synchronously, so only KeyListeners run, not other key handling.
		KeyEvent released = new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_0, '0');
		for (KeyListener l : field.getKeyListeners()) {
			l.keyReleased(released);
		}
	}

	@Test
	void createAnItemThenPriceItsBoxAndCountIt() throws Exception {
		DialogQuickAddNewItems[] screen = new DialogQuickAddNewItems[1];
		// invokeLater, because the constructor blocks on a modal question. Waiting for it here
		// would leave no thread to answer that question.
		SwingUtilities.invokeLater(() -> screen[0] = new DialogQuickAddNewItems(user, brand));
		// the brand is not linked to the master catalogue: not now
		JOptionPane link = question(false);
		assertTrue(String.valueOf(link.getMessage()).contains("This local brand is not linked to the Master Database."));
		SwingUtilities.invokeAndWait(() -> link.setValue(Integer.valueOf(JOptionPane.NO_OPTION)));
		// The screen is assigned only after the question is answered and the constructor has
		// returned.
		waitUntil(() -> screen[0] != null);
		DialogQuickAddNewItems d = screen[0];
		HBTable items = Screens.field(d, "tableItems");

		// "Create New Item": its name, then its product type
		SwingUtilities.invokeLater(() -> d.createNewItem());
		answerText("Pocket Torch");
		DialogProductTypeSelectorMultiple selector = SubScreens.await(DialogProductTypeSelectorMultiple.class);
		SwingUtilities.invokeAndWait(() -> {
			try {
				((JTextField) Screens.field(selector, "txtFilter")).setText("Accessories");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// load applies the filter, and ok takes the matching "Accessories" type.
			selector.load();
			selector.ok();
		});
		// The item appears only after the selector closes on the event thread.
		waitUntil(() -> items.getRowCount() == 1);
		HBItem created = (HBItem) items.getObject(0);
		assertEquals("Pocket Torch", created.getName());
		// the starter skus: a box of 20 and the single taking its cost from the box
		assertEquals(20, created.getMasterSku().getItemsPerSku());
		assertEquals(1, created.getTransactionSku(true).getItemsPerSku());

		// 36.00 a box of 12, 24 counted
		boolean[] saved = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				type(Screens.field(d, "txtMasterSkuCost"), "36.00");
				type(Screens.field(d, "txtMasterSkuItemPerSku"), "12");
				type(Screens.field(d, "txtQOH"), "24");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The save with a count asks for a reason, so it runs later and is answered from this
		// thread.
		SwingUtilities.invokeLater(() -> saved[0] = d.save(true));
		answerText("Opening count");
		// If save returns false, this wait runs out of patience and throws.
		waitUntil(() -> saved[0]);
		SwingUtilities.invokeAndWait(() -> d.dispose());

		HBItem stored = SmokeUtils.getDB().itemGetFromId(created.getId());
		assertTrue(stored.isActive());
		ItemSku box = stored.getMasterSku();
		assertEquals(12, box.getItemsPerSku());
		assertEquals(36.0, box.getCost(), 0.001);
		assertEquals(3.0, stored.getTransactionSku(true).getCost(), 0.001);
		// The 24 typed as the count becomes the quantity on hand.
		assertEquals(24, new QOH(stored.getId(), null).getQOH());
		// the count is recorded with the reason given
		try (Connection c = TestDatabases.root(TestDatabases.localSchema);
				ResultSet rs = c.createStatement().executeQuery("select notes from inventory order by id desc limit 1")) {
			rs.next();
			// The reason typed is stored under the screen's tag on the line after it.
			assertTrue(rs.getString(1).contains("[QUICK ADD NEW ITEMS]\nOpening count"), rs.getString(1));
		}
	}

	@Test
	void aClerkWithoutBarcodeRightsGetsNoBarcodeButtons() throws Exception {
		DatabaseAccessLocal db = SmokeUtils.getDB();
		// an item of another brand, so the brand loads above do not list it
		Brand other = new Brand(null, null, "Bic", "Bic", null, null, null, true, "Bic", null);
		other.updateOrInsert(db);
		LinkedHashMap<Integer, Double> markups = new LinkedHashMap<>();
		markups.put(12, null);
		markups.put(1, null);
		HBItem item = HBItem.createAndSave(db, user.getId(), ProductType.getProductTypeFromName("Accessories"), other.getId(), "Pocket Lighter", 12, 24.0,
				null, markups, new LinkedHashMap<>(), new LinkedHashMap<>(), true, 0);
		// Makes a clerk with no access level, saved as a user, to open the screen with.
		HBAccount account = new HBAccount(null, HBAccount.updateId("Cal", "Clerk", "2155550133"), "Cal", "Clerk", null, 2155550133L, null, -1);
		account.updateOrInsert(db);
		HBUser clerk = new HBUser(account, -1);
		clerk.setAccessLevel(AccessLevel.ACCESS_LEVEL_NONE);
		clerk.setPassword("0133");
		clerk.setRateType("HOURLY");
		clerk.setActive(true);
		clerk.updateOrInsert(db);
		boolean[] enabled = new boolean[2];
		SwingUtilities.invokeAndWait(() -> {
			try {
				// No brand is passed, so the table starts empty and holds only the row added
				// below.
				DialogQuickAddNewItems d = new DialogQuickAddNewItems(clerk, null);
				HBTable items = Screens.field(d, "tableItems");
				items.addRow(item);
				// loading the item selects its single sku
				items.selectFirstRow();
				enabled[0] = ((JButton) Screens.field(d, "btnBarcodeAddManufacturer")).isEnabled();
				enabled[1] = ((JButton) Screens.field(d, "btnBarcodeGenerateSystem")).isEnabled();
				d.dispose();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Both barcode buttons must be disabled for a user without that right.
		assertFalse(enabled[0]);
		assertFalse(enabled[1]);
	}
}
