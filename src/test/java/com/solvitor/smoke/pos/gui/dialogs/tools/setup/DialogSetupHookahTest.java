/*
 * Tests the hookah setup screens. These cover the upgrade items, the list of timed hookahs, the
 * coal timers, flavors and house blends. Each test drives the screen's private actions through
 * SubScreens.call and answers the item finder with pick. It then saves and reloads SMoKEMetaData,
 * so the asserts see what the register would load. An action that opens a finder or an editor
 * waits for it to close, so it is started on its own thread with SubScreens.start. The test
 * answers the finder or editor, then SubScreens.finish waits for that thread. All tests share an
 * admin owner, and the database is dropped after all of them.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HookahFlavor;
import com.solvitor.smoke.pos.data.item.HookahFlavorHouse;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.lang.reflect.Method;
import java.util.Set;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The hookah setup: the items charged for hookah upgrades, and the flavors offered.
 */
public class DialogSetupHookahTest {

	private static HBUser owner;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("hookah");
		owner = ReportSales.user("E2", "Olga");
		// The admin level is written back with updateOrInsert, so the owner is stored as an admin
		// user before any setup screen opens.
		owner.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		owner.updateOrInsert(ReportSales.db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** The item finder the screen opened: the user picks the item (or cancels with null). */
	private static void pick(HBItem item) throws Exception {
		// Blocks until the finder opened by the action on the other thread is showing.
		DialogFindItem finder = SubScreens.await(DialogFindItem.class);
		SubScreens.onEventThread(() -> {
			if (item == null) {
				// Cancelling goes through the finder's private close method by reflection, so no
				// item is handed back.
				Method close = DialogFindItem.class.getDeclaredMethod("close");
				close.setAccessible(true);
				close.invoke(finder);
			} else {
				finder.itemSelected(item);
			}
			// The event-thread runner takes a value-returning block, so null is returned.
			return null;
		});
	}

	@Test
	void upgradeItemsAreSavedForTheRegister() throws Exception {
		ItemSku mix2 = ReportSales.item("Mix 2 Flavors", 0.0, 3.0);
		ItemSku ice = ReportSales.item("Ice in Base", 0.0, 2.0);
		DialogSetupHookahBackend backend = new DialogSetupHookahBackend(owner);
		// setMix2Flavors waits on the item finder, so it runs on its own thread while pick answers
		// the finder. finish then waits for that thread before the next action starts.
		Thread t = SubScreens.start(SubScreens.call(backend, "setMix2Flavors"));
		pick(mix2.getItem());
		SubScreens.finish(t);
		t = SubScreens.start(SubScreens.call(backend, "setIceInBase"));
		pick(ice.getItem());
		SubScreens.finish(t);
		SubScreens.call(backend, "save").run();
		backend.dispose();

		// the register reads them at the next start
		SMoKEMetaData.reload();
		assertEquals(mix2.getItemId(), SMoKEMetaData.getHookahUpgradeMix2());
		assertEquals(ice.getItemId(), SMoKEMetaData.getHookahUpgradeIceInBase());
		// Mix 3 Plus is never set in this test, so it reads back as 0.
		assertEquals(0, SMoKEMetaData.getHookahUpgradeMix3Plus());
		DialogSetupHookahBackend reopened = new DialogSetupHookahBackend(owner);
		// The reopened screen shows the saved item by its name in the field, not its id.
		assertEquals("Mix 2 Flavors", ((JTextField) Screens.field(reopened, "txtMix2")).getText());
		reopened.dispose();
	}

	@Test
	void listedHookahsAndUpgradesAreSavedForTheRegister() throws Exception {
		ItemSku hookah = ReportSales.item("Hookah Hour", 0.0, 25.0);
		ItemSku bowl = ReportSales.item("Fruit Bowl", 0.0, 8.0);
		DialogSetupHookahBackend backend = new DialogSetupHookahBackend(owner);
		Thread t = SubScreens.start(SubScreens.call(backend, "addHookahItem"));
		pick(hookah.getItem());
		SubScreens.finish(t);
		t = SubScreens.start(SubScreens.call(backend, "addHookahUpgrade"));
		pick(bowl.getItem());
		SubScreens.finish(t);
		SubScreens.call(backend, "save").run();
		backend.dispose();

		// the register times the hookah at the next start; the sales statistics count the upgrade
		SMoKEMetaData.reload();
		assertTrue(SMoKEMetaData.isHookah(hookah.getItemId()));
		// No other test adds upgrades, so the bowl is the only upgrade stored.
		assertEquals(Set.of(bowl.getItemId()), SmokeUtils.getDB().getHookahUpgrades());

		// taken off the list again and saved: no longer timed
		DialogSetupHookahBackend reopened = new DialogSetupHookahBackend(owner);
		JList<?> listHookah = Screens.field(reopened, "listHookah");
		// The hookah added above is the only listed hookah, so index 0 selects it for removal.
		listHookah.setSelectedIndex(0);
		SubScreens.call(reopened, "removeHookahItem").run();
		SubScreens.call(reopened, "save").run();
		reopened.dispose();
		SMoKEMetaData.reload();
		assertFalse(SMoKEMetaData.isHookah(hookah.getItemId()));
	}

	@Test
	void typedTimersAreSavedForTheRegister() throws Exception {
		DialogSetupHookahBackend backend = new DialogSetupHookahBackend(owner);
		((JTextField) Screens.field(backend, "txtTimer2")).setText("15");
		((JTextField) Screens.field(backend, "txtTimer3")).setText("30");
		((JTextField) Screens.field(backend, "txtTimerTab")).setText("50");
		((JTextField) Screens.field(backend, "txtTimerEnd")).setText("60");
		SubScreens.call(backend, "save").run();
		backend.dispose();

		// the register reads them (in minutes) at the next start; the screen shows them again
		SMoKEMetaData.reload();
		// The timers are typed in minutes and read back in milliseconds; for example, 15 × 60 ×
		// 1000 = 900000.
		assertEquals(15 * 60 * 1000, SMoKEMetaData.getHookahCoal2());
		assertEquals(30 * 60 * 1000, SMoKEMetaData.getHookahCoal3());
		assertEquals(50 * 60 * 1000, SMoKEMetaData.getHookahCoalTab());
		assertEquals(60 * 60 * 1000, SMoKEMetaData.getHookahCoalEnd());
		DialogSetupHookahBackend reopened = new DialogSetupHookahBackend(owner);
		// The screen turns the stored milliseconds back into minutes, so "50" appears again.
		assertEquals("50", ((JTextField) Screens.field(reopened, "txtTimerTab")).getText());
		reopened.dispose();
	}

	@Test
	void flavorWithoutUpchargeIsAddedAndTakenOff() throws Exception {
		ItemSku mint = ReportSales.item("Double Mint", 4.0, 15.0);
		DialogSetupHookahFlavors flavors = new DialogSetupHookahFlavors(owner);
		// the flavor is picked, then no upcharge item
		Thread add = SubScreens.start(SubScreens.call(flavors, "addFlavor"));
		pick(mint.getItem());
		// After the flavor is picked, a message asks about an upcharge. answerShowing presses OK
		// and returns its text.
		assertTrue(SubScreens.answerShowing(JOptionPane.OK_OPTION).contains("upcharge"));
		// Cancelling the second finder leaves the flavor with no upcharge item.
		pick(null);
		SubScreens.finish(add);
		// No other test adds a flavor, so the first active flavor is the one just added.
		HookahFlavor saved = SmokeUtils.getDB().getHookahFlavors(true).iterator().next();
		assertEquals(mint.getItemId(), saved.getItemId());
		assertNull(saved.getUpchargeItemId());

		// edited: taken off the menu; the editor opens without complaint
		HBTable table = Screens.field(flavors, "table");
		table.selectObjectWithId(saved.getId());
		Thread edit = SubScreens.start(SubScreens.call(flavors, "editHookahFlavor"));
		// editHookahFlavor stays blocked on its thread until this editor is saved.
		DialogSetupHookahEditFlavor editor = SubScreens.await(DialogSetupHookahEditFlavor.class);
		((HBCheckBox) Screens.field(editor, "cbActive")).setSelected(false);
		// The editor's save runs on the event thread, as a button press would.
		SubScreens.onEventThread(() -> {
			SubScreens.call(editor, "save").run();
			return null;
		});
		SubScreens.finish(edit);
		flavors.dispose();
		// Taken off the active list, but the record is kept and reads back inactive.
		assertTrue(SmokeUtils.getDB().getHookahFlavors(true).isEmpty());
		assertFalse(SmokeUtils.getDB().getHookahFlavor(saved.getId()).isActive());
	}

	@Test
	void houseBlendToggledOffStaysOff() throws Exception {
		// Saved directly to the database, so the flavors screen lists it when it opens.
		HookahFlavorHouse blend = new HookahFlavorHouse(null, "House", "Sunset", null, true, null, null, null, null, null, null, null, null, false, null);
		blend.updateOrInsert(SmokeUtils.getDB());
		DialogSetupHookahFlavors flavors = new DialogSetupHookahFlavors(owner);
		HBTable blends = Screens.field(flavors, "tableHouseBlends");
		blends.selectObjectWithId(blend.getId());
		SubScreens.call(flavors, "toggleActiveOnHouseBlend").run();
		flavors.dispose();
		// A single toggle on the selected blend leaves no active house blend.
		assertTrue(SmokeUtils.getDB().getHookahFlavorsHouse(true).isEmpty());
	}
}
