package com.solvitor.smoke.pos.gui.dialogs.initialSetup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The setup wizard opens on what is already set up: the store, this station and the admin users,
 * whose first one's address is tried on the store's Mailchimp list (none here, so the wizard
 * shows why).
 */
public class DialogSetupWizardTest {

	private static HBUser admin;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("setupwizard");
		admin = ReportSales.user("M9", "Max");
		admin.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		admin.updateOrInsert(ReportSales.db);
		// the owner, as the wizard's Set Owner leaves it
		SMoKEProperties.setValue("owner_user_id", admin.getId());
		SMoKEMetaData.reload();
		SystemAccess.reloadAdminUsers();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	private static String label(DialogSetupWizard d, String name) throws Exception {
		return ((HBLabel) Screens.field(d, name)).getText();
	}

	@Test
	void opensOnWhatIsSetUp() throws Exception {
		DialogSetupWizard[] d = new DialogSetupWizard[1];
		// Every message the constructor shows is collected. The empty list asserted next means
		// opening shows none.
		List<String> shown = ScreenAnswers.answerAll(() -> {
			try {
				SwingUtilities.invokeAndWait(() -> d[0] = new DialogSetupWizard(admin, SmokeUtils.getStore()));
			} catch (Exception e) {
				// invokeAndWait throws checked exceptions, which the Runnable cannot.
				throw new IllegalStateException(e);
			}
		});
		assertEquals(List.of(), shown);
		// Once set, the "no store" and "no station" labels hold the store's and the station's
		// names.
		assertEquals("Test Store", label(d[0], "lblNoStoreSet"));
		assertEquals("Register", label(d[0], "lblNoStationSet"));
		assertEquals("Owner set to " + admin, label(d[0], "lblOwner"));
		// Only the prefix is checked, so the assertion does not pin the number of admin users.
		assertTrue(label(d[0], "lblNoAdminUser").startsWith("# of Admin Users Set = "), label(d[0], "lblNoAdminUser"));
		assertTrue(((HBButton) Screens.field(d[0], "btnSetupMailchimp")).isEnabled());
		// the admin has no address to try on a list
		assertTrue(label(d[0], "lblMailchimpNotSetup").contains("Invalid email provided."), label(d[0], "lblMailchimpNotSetup"));
		d[0].dispose();
	}
}
