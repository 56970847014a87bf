/*
 * Tests the customer import from a comma separated file on a freshly created database. Each test
 * writes the file to a temporary directory and runs AccountRainCity.importData on the event
 * thread, answering Yes to every question. It then looks up the account by its ten-digit phone
 * number.
 */
package com.solvitor.smoke.pos.gui.dialogs.initialSetup.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.customers.HBAccount;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The support tools' customer import: a comma separated file of customers becomes accounts, found
 * again by their phone numbers.
 */
public class AccountRainCityTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabases.create("raincity");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void aNumberWrittenWithItsCountryCodeIsStoredAsItsTenDigits(@TempDir File dir) throws Exception {
		File f = new File(dir, "rainCityAccounts.csv");
		// The last column holds the phone with a leading 1 and dashes, and the lookup below uses
		// the ten digits left after the 1.
		Files.writeString(f.toPath(), "Ann Lee,,,12 Main St,Seattle,98101,,1-206-555-0123\n");

		// the first line is a customer, not a header: it is imported
		ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> AccountRainCity.importData(f)), JOptionPane.YES_OPTION);

		HBAccount ann = SmokeUtils.getDB().accountGetByPhoneNumber(2065550123L);
		assertNotNull(ann);
		assertEquals("Ann", ann.getFirstName());
	}

	@Test
	void aCustomerWithOnlyANameIsSkippedAndTheNextOneImported(@TempDir File dir) throws Exception {
		File f = new File(dir, "rainCityAccounts.csv");
		// The first row has a name and nothing else; the second row, with a phone, must still be
		// imported.
		Files.writeString(f.toPath(), "Bob Hill,,,,,,,,,,\nCal Reed,,,14 Main St,Seattle,98101,,206-555-0144\n");

		ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> AccountRainCity.importData(f)), JOptionPane.YES_OPTION);

		assertNotNull(SmokeUtils.getDB().accountGetByPhoneNumber(2065550144L));
	}
}
