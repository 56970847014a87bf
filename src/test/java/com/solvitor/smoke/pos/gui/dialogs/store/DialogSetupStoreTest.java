/*
 * Types store details into the settings screen through its private text fields, saves, and then
 * reads the store back. This checks what was stored and how some fields were changed on the way. A
 * second test gives each required field a value outside its rules and expects that field's own
 * validation to refuse it. Both tests share one database, created once.
 */
package com.solvitor.smoke.pos.gui.dialogs.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The store settings screen: the store's details as typed are saved over the store, with its id
 * kept, and the start hour of the business day with them.
 */
public class DialogSetupStoreTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("setupstore");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Fields are reached by name through Screens.field, so renaming a screen field breaks these
	 * tests at run time, not at compile time.
	 */
	private static void type(DialogSetupStore d, String field, String text) throws Exception {
		((JTextField) Screens.field(d, field)).setText(text);
	}

	@Test
	void storeDetailsAreSavedOverTheStore() throws Exception {
		// Read before the save, so the saved store can be checked to keep the same id.
		Integer id = SmokeUtils.getStoreId();
		DialogSetupStore d = new DialogSetupStore(ReportSales.clerk, SmokeUtils.getStore());
		type(d, "txtStoreName", "Corner Cigars");
		type(d, "txtStreetAddress", "12 Main St");
		type(d, "txtCity", "Springfield");
		type(d, "txtState", "PA");
		type(d, "txtZip", "19103");
		type(d, "txtPhoneNumber", "215-555-0100");
		type(d, "txtLat", "39.95");
		type(d, "txtLong", "-75.16");
		// Stored as MAIN_ST: upper-cased, with the space turned into an underscore and the dot
		// dropped.
		type(d, "txtSuffix", "main st.");
		type(d, "txtStartOfNewDay", "4");
		// An empty field is saved as null, not as an empty string.
		type(d, "txtFacebook", "");
		d.saveStore();

		Store saved = SmokeUtils.getStore();
		assertEquals(id, saved.getId());
		assertEquals("Corner Cigars", saved.getName());
		assertEquals("19103", saved.getZip());
		assertEquals("215-555-0100", saved.getStorePhoneNumber());
		assertEquals("MAIN_ST", saved.getSuffix());
		assertNull(saved.getFacebook());
		assertEquals("39.95", saved.getLat());
		// The start hour is kept as a property, not on the store.
		assertEquals(4, (int) SMoKEProperties.getIntegerValue("hour_to_start_new_business_day"));
		assertTrue(saved.isActive());
		// A successful save also hides the screen.
		assertFalse(d.isVisible());
		d.dispose();
	}

	@Test
	void theLocationAndShortNameAreRequired() throws Exception {
		DialogSetupStore d = new DialogSetupStore(ReportSales.clerk, SmokeUtils.getStore());
		type(d, "txtLat", "");
		// Each field is validated on its own, without a save.
		assertThrows(ExceptionSaveProblem.class, () -> ((HBTextField) Screens.field(d, "txtLat")).validateString());
		type(d, "txtSuffix", " ");
		assertThrows(ExceptionSaveProblem.class, () -> ((HBTextField) Screens.field(d, "txtSuffix")).validateString());
		// the short name is 5 to 10 characters
		type(d, "txtSuffix", "MAIN");
		assertThrows(ExceptionSaveProblem.class, () -> ((HBTextField) Screens.field(d, "txtSuffix")).validateString());
		// MAIN STREET is 11 characters, one too many.
		type(d, "txtSuffix", "MAIN STREET");
		assertThrows(ExceptionSaveProblem.class, () -> ((HBTextField) Screens.field(d, "txtSuffix")).validateString());
		d.dispose();
	}
}
