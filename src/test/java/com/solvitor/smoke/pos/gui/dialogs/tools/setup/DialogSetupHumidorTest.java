/*
 * Tests the humidor setup editor, which refuses a maximum not above the minimum and a maximum that
 * is not a number and then saves a humidor with its ranges and directions. It also tests the daily
 * reading screen: a reading above the maximum is saved and its alert carries the maximum's
 * directions, while a reading the employee answers No to is not saved. The local call() finds a
 * declared method by name and argument count, so screen methods that take arguments can be
 * invoked, and it runs them on the calling thread. Setup saves one admin user for the class, and
 * teardown drops the test databases.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.misc.humidor.Humidor;
import com.solvitor.smoke.pos.data.misc.humidor.HumidorStats;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogHumidorStatistics;

import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Climate controlled environments (humidors): set up with the ranges they must keep and what to do
 * when they do not, then checked by an employee.
 */
public class DialogSetupHumidorTest {

	private static HBUser owner;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("humidor");
		owner = ReportSales.user("E2", "Olga");
		owner.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		owner.updateOrInsert(ReportSales.db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Matches by name and parameter count only, not by parameter types, and takes the first such
	 * method found; inherited methods are not searched.
	 */
	private static Runnable call(Object screen, String method, Object... args) {
		return () -> {
			try {
				for (Method m : screen.getClass().getDeclaredMethods()) {
					if (m.getName().equals(method) && m.getParameterCount() == args.length) {
						m.setAccessible(true);
						m.invoke(screen, args);
						return;
					}
				}
				// Thrown inside the try, so it reaches the caller wrapped in RuntimeException like
				// any failure of the call.
				throw new NoSuchMethodException(method);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		};
	}

	/**
	 * Works for any text field or area named on the screen.
	 */
	private static void type(Object screen, String field, String text) throws Exception {
		((JTextComponent) Screens.field(screen, field)).setText(text);
	}

	@Test
	void humidorIsSetUpAndAHighReadingShowsItsDirections() throws Exception {
		// Opened with null as its second argument; after the save below the store holds exactly
		// one humidor.
		DialogSetupHumidorEdit edit = new DialogSetupHumidorEdit(owner, null);
		type(edit, "txtMessage", "Walk-in");
		type(edit, "txtDescription", "The big room");
		((HBCheckBox) Screens.field(edit, "chckbxCaptureHumidity")).setSelected(true);
		((HBCheckBox) Screens.field(edit, "chckbxActiveHumidor")).setSelected(true);
		((HBCheckBox) Screens.field(edit, "chckbxCaptureTemperature")).setSelected(false);
		// Equal bounds, 65 and 65, are refused: the maximum must be strictly greater.
		type(edit, "txtHumidityMin", "65");
		type(edit, "txtHumidityMax", "65");
		assertTrue(Screens.answer(call(edit, "save"), JOptionPane.OK_OPTION).contains("Humidity maximum must be greater than the minimum."));
		// A maximum that is not a number is refused with the number message.
		type(edit, "txtHumidityMax", "abc");
		assertTrue(Screens.answer(call(edit, "save"), JOptionPane.OK_OPTION).contains("Must be a valid number greater than or equal to 0"));
		// 72 is above the minimum of 65, so the save below gives no message (null) once the
		// directions are filled.
		type(edit, "txtHumidityMax", "72");
		type(edit, "txtMinHumidityWarningDirections", "Add distilled water.");
		type(edit, "txtMaxHumidityWarningDirections", "Open the vent.");
		assertNull(Screens.answer(call(edit, "save"), JOptionPane.OK_OPTION));
		edit.dispose();

		// Read back from the database to check what was stored.
		LinkedHashMap<Integer, Humidor> humidors = SmokeUtils.getDB().humidorsGetForStore(SmokeUtils.getStoreId(), true);
		assertEquals(1, humidors.size());
		Humidor walkIn = humidors.values().iterator().next();
		assertEquals(65, walkIn.getMinHumidity());
		assertEquals(72, walkIn.getMaxHumidity());
		assertEquals("Open the vent.", walkIn.getMaxHumidityWarningDirections());

		// the day's check: 75% is above the maximum, the alert tells what to do about it
		DialogHumidorStatistics check = new DialogHumidorStatistics(owner, humidors);
		// The text is set directly, then updateHumidor gets a key release for the digit 5, as
		// typing the 5 would send.
		JTextField humidity = Screens.field(check, "txtHumidity");
		humidity.setText("75");
		call(check, "updateHumidor", new KeyEvent(humidity, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_5, '5'), (JComponent) humidity).run();
		// 75 is above the maximum of 72, so the alert names the reading and gives the maximum's
		// directions.
		String alert = Screens.answer(call(check, "saveHumidity"), JOptionPane.OK_OPTION);
		assertTrue(alert.contains("75% humidity is high!"), alert);
		assertTrue(alert.contains("Open the vent."), alert);
		check.dispose();

		// Readings are searched within an hour either side of now, which takes in the one just
		// saved.
		LinkedList<HumidorStats> readings = SmokeUtils.getDB().humidorStatsGet(walkIn.getId(), new DateTime().minusHours(1), new DateTime().plusHours(1));
		assertEquals(1, readings.size());
		assertEquals(75, (int) readings.getFirst().getHumidity());
	}

	@Test
	void aReadingTheEmployeeSaysIsWrongIsNotSaved() throws Exception {
		// inactive, so that the store's humidors the set-up test counts stay its own
		Humidor cabinet = new Humidor(null, "Cabinet", SmokeUtils.getStoreId(), "By the register", true, false, 65, 72, 65, 72, false, false, null, null,
				null, null);
		// Saved first, so it has the id that keys the map and the readings search.
		cabinet.updateOrInsert(ReportSales.db);
		LinkedHashMap<Integer, Humidor> humidors = new LinkedHashMap<Integer, Humidor>();
		humidors.put(cabinet.getId(), cabinet);
		// Only the cabinet is handed to the screen, so its reading goes to that humidor.
		DialogHumidorStatistics check = new DialogHumidorStatistics(owner, humidors);
		JTextField humidity = Screens.field(check, "txtHumidity");
		humidity.setText("90");
		// The same key release as in the other test, here for the 0 typed last.
		call(check, "updateHumidor", new KeyEvent(humidity, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, '0'), (JComponent) humidity).run();
		// 90% is asked about, and the employee answers that it is not correct
		List<String> boxes = ScreenAnswers.answerAll(call(check, "saveHumidity"), JOptionPane.NO_OPTION);
		// The first box is the question about the 90% reading; No answers it and any box that
		// follows.
		assertTrue(boxes.get(0).contains("90% humidity is way out of the norm"), boxes.toString());
		check.dispose();

		// No reading is stored for the cabinet within the hour around now.
		assertEquals(0, SmokeUtils.getDB().humidorStatsGet(cabinet.getId(), new DateTime().minusHours(1), new DateTime().plusHours(1)).size());
	}
}
