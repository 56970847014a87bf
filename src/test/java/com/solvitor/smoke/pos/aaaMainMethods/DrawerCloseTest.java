package com.solvitor.smoke.pos.aaaMainMethods;

import static com.solvitor.smoke.pos.aaaMainMethods.Register.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.misc.humidor.Humidor;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogDrawerClose;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.security.Permission;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Closing the drawer for the day at the main station: the humidor readings the close asks for,
 * the count typed into the close screen (DialogDrawerClose) and what its save keeps, and the
 * refusal of a drawer that is short beyond the store's tolerance, and the close for the day run to
 * its end (Manager > Drawer Functions > Close Drawer...).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class DrawerCloseTest {

	/**
	 * The state every test here shares: one register, the lighter at 4.00, the drawer opened with
	 * 83.00 and a single 4.00 cash sale, so a full count is 87.00.
	 */
	@BeforeAll
	static void openRegister() throws Exception {
		Register.open("drawerclose");
		item("Lighter", accessories, 2.0, 4.0, 12345678905L, 10);
		// the drawer setting as the setup screen saves it: card settlements typed in
		SMoKEProperties.setValue("usaepay_internal_processing", "false");
		// no tag asked for a day outside the average (the close screen's settings): a new store has no average
		SMoKEProperties.setValue("PROPERTY_DRAWER_CLOSE_REQUIRE_TAG", false);
		// the drawer opened for the day with 83.00: 20 ones, 4 fives, 2 tens, a twenty, 8 quarters and 10 dimes
		answer("DialogDrawerOpen", w -> {
			count(w, 20, 4, 2, 1);
			call(w, "updateTotal");
			call(w, "save");
		});
		run(() -> MiscFunctions.cashDrawerOpenForDay(null, mf));
		// one cash sale of 4.00
		newSale();
		// The lighter paid with a five. It is the only sale, so the close expects 4.00 of cash
		// sales over the 83.00.
		sell(12345678905L, "CASH", "$5");
	}

	@AfterAll
	static void closeRegister() throws Exception {
		Register.close();
	}

	@Test
	void humidorReadingsTakenAtClose() throws Exception {
		// The 68 and 70 read below fall inside the 65 to 72 given for it.
		Humidor walkIn = new Humidor(null, "Walk-in", store.getId(), "The walk-in humidor", true, true, 65, 72, 65, 72, true, false, null, null, null,
				null);
		walkIn.updateOrInsert(db);
		answer("DialogHumidorStatistics", w -> {
			((JTextField) field(w, "txtHumidity")).setText("68");
			((JTextField) field(w, "txtTemperature")).setText("70");
			// setText fires no key events, and the screen reacts to a key release, so a released
			// '0' is sent to each listener of the temperature field.
			JTextField temperature = (JTextField) field(w, "txtTemperature");
			for (KeyListener kl : temperature.getKeyListeners()) {
				kl.keyReleased(new KeyEvent(temperature, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_0, '0'));
			}
			click(w, "OK");
		});
		run(() -> MiscFunctions.getHumidorStatistics(cashier));

		// The reading is kept under the store's name and the humidor's, with the cashier who took
		// it.
		assertEquals(List.of(walkIn.getId(), "Test Shop - Walk-in", 68, 70, cashier.getId()),
				row("select humidorId, humidor, humidity, temperature, employeeId from humidorStatistics"), seen.toString());
	}

	@Test
	void drawerClosedWithItsCount() throws Exception {
		// 87.00 in the drawer: the 83.00 it opened with and the 4.00 sale
		DialogDrawerClose close = closeScreen(24, false);
		// completed is true only when the save went through.
		assertTrue((Boolean) field(close, "completed"), seen.toString());

		// 24 ones, 4 more than opened: 87.00 counted against 4.00 sold on 83.00, so a difference
		// of 0.
		assertEquals(List.of(24, 4, 2, 1, 8, 10, 87.0, 4.0, 4.0, 0.0, cashier.getId()), row("select c1, c5, c10, c20, quartersLoose, dimesLoose,"
				+ " closingCashTotal, closingActualCashSales, closingCashPOS, closingCashDifference, employeeId from drawer where openClose = 1 order by id desc"));
		// The answer is 1, as before the day's open (it is 0 once opened): the drawer no longer
		// counts as open.
		assertEquals(1, SmokeUtils.isDrawerOpenedOrClosed(station.getId()));
	}

	@Test
	void shortDrawerIsRefusedUnlessWithinTolerance() throws Exception {
		// Counted first, as the other closes in this class leave their rows.
		int closes = (int) number("select count(*) from drawer where openClose = 1");
		// a dollar short with no tolerance set: refused, the count only logged with the reason
		DialogDrawerClose refused = closeScreen(23, false);
		assertFalse((Boolean) field(refused, "completed"));
		assertTrue(sawMessage("The drawer is missing $1.00"), seen.toString());
		// No close row is added for the refused count.
		assertEquals(closes, (int) number("select count(*) from drawer where openClose = 1"));
		assertEquals(-1.0, number("select closingCashDifference from drawerlog order by id desc limit 1"));
		assertTrue(((String) row("select log from drawerlog order by id desc limit 1").get(0)).contains("The drawer is missing $1.00"));

		// the store allows 50 % of the cash sales (1.50 of 3.00) or 2.00, whichever is less
		SMoKEProperties.setValue("cash_drawer_maximum_difference_percentage", 50);
		SMoKEProperties.setValue("cash_drawer_maximum_difference_dollars", 2.0);
		// Both limits go back to 0 whatever happens, so later closes again have no tolerance.
		try {
			assertTrue((Boolean) field(closeScreen(23, false), "completed"), seen.toString());
			// The accepted close still keeps the -1.00 it was short.
			assertEquals(-1.0, number("select closingCashDifference from drawer where openClose = 1 order by id desc limit 1"));
		} finally {
			SMoKEProperties.setValue("cash_drawer_maximum_difference_percentage", 0);
			SMoKEProperties.setValue("cash_drawer_maximum_difference_dollars", 0.0);
		}
	}

	@Test
	void aFreshStoreClosesWithATagOfItsFirstKindOfEvent() throws Exception {
		// Counted first, as the other closes in this class leave their rows.
		int closes = (int) number("select count(*) from drawer where openClose = 1");
		// the setting as a fresh store has it: with no average yet, the day is outside it and needs a tag
		SMoKEProperties.setValue("PROPERTY_DRAWER_CLOSE_REQUIRE_TAG", true);
		// The setting goes back to false whatever happens, so later closes ask no tag.
		try {
			// the tag screen the green "+" opens, with no kinds of event yet: its own "+" adds the first
			answer("DialogEventDay", w -> {
				// The box for the new kind's name is answered from inside the tag screen, set up
				// before the "+" that opens it.
				answer("What is the new event?", box -> typeAndOk(box, "Street fair"));
				click(w, "+");
				type(w, "txtTag", "Fair on Market St");
				click(w, "OK");
			});
			// true: the close screen's own "+" is clicked before the count, and the DialogEventDay
			// answer above handles the screen it opens.
			DialogDrawerClose close = closeScreen(24, true);
			assertTrue((Boolean) field(close, "tagRequired"));
			assertTrue((Boolean) field(close, "completed"), seen.toString());
		} finally {
			SMoKEProperties.setValue("PROPERTY_DRAWER_CLOSE_REQUIRE_TAG", false);
		}
		assertEquals(List.of("Street fair", "Fair on Market St"), row("select name, tag from eventdayoccurrence join eventday on eventId = eventday.id"));
		assertEquals(closes + 1, (int) number("select count(*) from drawer where openClose = 1"));
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void closingForTheDayRunsToItsEnd() throws Exception {
		// Manager > Drawer Functions > Close Drawer...: the count as the drawer holds it (83.00 opened, 4.00 sold); the
		// close ends the program, which here only says it would (the test's JVM goes on), and it closes the store: last.
		// The store's settings hold what the close screen reads: no box of a missing one
		seen.clear();
		answer("DialogDrawerClose", w -> {
			count(w, 24, 4, 2, 1);
			// Every bank field set to 0: nothing is taken out for the bank.
			for (String bank : new String[] { "txtBank1", "txtBank5", "txtBank10", "txtBank20", "txtBankLarge", "txtBankChange" }) {
				type(w, bank, "0");
			}
			// Answered from inside, set up before the save that asks it.
			answer("Are you really done?", yes -> click(yes, "Yes"));
			call(w, "save");
		});
		// Stays -1 if the program never asks to exit, which fails the check below.
		int[] exit = { -1 };
		// Every other permission is allowed. An exit records its status and throws, so System.exit
		// does not end the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			run(() -> MiscFunctions.cashDrawerCloseForDay(null, mf));
		} catch (InvocationTargetException e) {
			assertTrue(e.getCause() instanceof SecurityException, e.getCause().toString());
		} finally {
			// Removed whatever happens, so the rest of the run can exit and run unwatched.
			System.setSecurityManager(null);
		}
		assertEquals(0, exit[0], seen.toString());
		assertFalse(sawMessage("Could not locate property"), seen.toString());
		// The store is marked closed: 1.
		assertEquals(Integer.valueOf(1), SmokeUtils.getStore().getOpenOrClosedNullIsOkay());
	}

	/**
	 * The close screen with the drawer counted (the given ones, the rest as opened, nothing to
	 * the bank) and saved; tagged first through its "+" for a tag where asked.
	 */
	private static DialogDrawerClose closeScreen(int ones, boolean tag) throws Exception {
		// Cleared so the messages checked belong to this close only.
		seen.clear();
		DialogDrawerClose[] d = new DialogDrawerClose[1];
		run(() -> d[0] = new DialogDrawerClose(cashier, null, null));
		// Set up before the save that asks it.
		answer("Are you really done?", w -> click(w, "Yes"));
		run(() -> {
			if (tag) {
				// The tag panel's "+" opens the tag screen, which the caller's DialogEventDay
				// answer handles.
				click((Container) field(d[0], "panelEventOccurrance"), "+");
			}
			// With 4 fives, 2 tens, a twenty, 8 quarters and 10 dimes (63.00), 24 ones make 87.00
			// and 23 ones make 86.00.
			count(d[0], ones, 4, 2, 1);
			for (String bank : new String[] { "txtBank1", "txtBank5", "txtBank10", "txtBank20", "txtBankLarge", "txtBankChange" }) {
				type(d[0], bank, "0");
			}
			call(d[0], "save");
		});
		return d[0];
	}

	/** Types a drawer count: the bills given, 8 loose quarters, 10 loose dimes, nothing else. */
	private static void count(Object screen, int ones, int fives, int tens, int twenties) {
		// Every field is typed, the zeros too, so none is left blank. The coins are 8 quarters
		// (2.00) and 10 dimes (1.00).
		String[][] counts = { { "txt1", "" + ones }, { "txt5", "" + fives }, { "txt10", "" + tens }, { "txt20", "" + twenties }, { "txtLarge", "0" },
				{ "txtQuartersLoose", "8" }, { "txtQuartersRolled", "0" }, { "txtDimesLoose", "10" }, { "txtDimesRolled", "0" },
				{ "txtNickelsLoose", "0" }, { "txtNickelsRolled", "0" }, { "txtPenniesLoose", "0" }, { "txtPenniesRolled", "0" } };
		for (String[] count : counts) {
			type(screen, count[0], count[1]);
		}
	}
}
