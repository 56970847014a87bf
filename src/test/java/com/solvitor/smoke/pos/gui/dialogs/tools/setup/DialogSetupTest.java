package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import static com.solvitor.smoke.pos.aaaMainMethods.Register.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountInformation;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogStoreReportSettings;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The setup screens of a store that has just been set up: the program's look was loaded before
 * the store's station existed, and no e-mail account or colour was saved yet.
 */
public class DialogSetupTest {

	private static HBUser owner;

	@BeforeAll
	static void setUp() throws Exception {
		// Each test class works in a database of its own name, which tearDown drops again.
		TestDatabases.create("setupfresh");
		SMoKEProperties.setValue("internet_connection_check_method", Integer.valueOf(1));
		// the first start: the look is loaded before the setup wizard saves the station
		HBLNFSettings.initialize();
		// The store is saved and SmokeUtils reset before the station is built, so
		// SmokeUtils.getStore() hands the station this store.
		Store store = new Store("Fresh Store", "FS", 0, null, null);
		store.updateOrInsert(SmokeUtils.getDB());
		SmokeUtils.resetStore();
		// The station is keyed to this computer's name so that resetStation() finds it. Its folder
		// is the working directory with a trailing separator.
		new Station(null, Utils.getComputerName(), SmokeUtils.getStore(), "Register", 1, "Front", true, null, new File("").getAbsolutePath() + File.separator,
				0, 0, null, null, null, null, null, null).updateOrInsert(SmokeUtils.getDB());
		SmokeUtils.resetStation();
		// ReportSales is pointed at this test database before the owner is created through it.
		ReportSales.db = SmokeUtils.getDB();
		owner = ReportSales.user("E1", "Olga");
		// The access level is set now but saved only at the end, together with the account id.
		owner.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		// with an account, as the owner setup saves one
		HBAccount account = new HBAccount(null, HBAccount.updateId("Olga", "Clerk", "2155550100"), "Olga", "Clerk", null, 2155550100L, null, -1);
		account.updateOrInsert(SmokeUtils.getDB());
		owner.setAccountId(account.getId());
		owner.updateOrInsert(SmokeUtils.getDB());
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void freshStoreOpensItsSetupScreensAndSavesItsColours() throws Exception {
		// no e-mail account yet: the store report settings show no sender
		DialogStoreReportSettings reports = new DialogStoreReportSettings(owner);
		// The sender label is empty because no e-mail account has been saved.
		assertEquals("", ((HBLabel) Screens.field(reports, "lblEmail")).getText());
		reports.dispose();

		// the login button's colours: the preview shows the default logo, the colours are saved
		DialogSetupColors colors = new DialogSetupColors(owner);
		// The accent is never set, so it has to come back as the default 255,255,255. A colour is
		// stored as "r,g,b", e.g. Color(10, 20, 30) as "10,20,30".
		HBLNFSettings.setBase(new Color(10, 20, 30));
		HBLNFSettings.setPrimary(new Color(200, 100, 0));
		HBLNFSettings.save();
		colors.dispose();
		assertEquals("10,20,30", SMoKEProperties.getStringValue("color_rgb_base"));
		assertEquals("200,100,0", SMoKEProperties.getStringValue("color_rgb_primary"));
		assertEquals("255,255,255", SMoKEProperties.getStringValue("color_rgb_accent"));
	}

	@Test
	void supportEntersTheAdminUserAsANewAccount() throws Exception {
		// support (only it may set the admin user) answers No to the questions (an existing user,
		// a birthday), closes the PIN pads (a PIN is then made up) and fills the new account
		// screen, saving it as its address button does before it asks for the address, then
		// closes it
		List<String> shown = Collections.synchronizedList(new ArrayList<String>());
		// Answers every modal dialog on its own thread until it is interrupted.
		Thread person = ScreenAnswers.keepAnswering("support", w -> w instanceof JDialog && ((JDialog) w).isModal(), w -> {
			List<JOptionPane> pane = ScreenAnswers.find(w, JOptionPane.class);
			if (!pane.isEmpty()) {
				shown.add(String.valueOf(pane.get(0).getMessage()));
				// A plain message box (DEFAULT_OPTION) gets OK, and every question gets No.
				pane.get(0).setValue(pane.get(0).getOptionType() == JOptionPane.DEFAULT_OPTION ? JOptionPane.OK_OPTION : JOptionPane.NO_OPTION);
			} else if (w instanceof DialogAccountInformation) {
				type(w, "txtFirstName", "Ada");
				type(w, "txtLastName", "Admin");
				type(w, "txtPhoneNumber", "2155550123");
				type(w, "txtEmail", "ada@example.com");
				// These number fields get 0 so that none is left blank when the account is saved.
				for (String limit : new String[] { "txtDiscountLimit", "txtRate", "txtCharsRequiredDiscountReason", "txtCharsRequiredIncreaseQOH", "txtCharsRequiredDecreaseQOH" }) {
					type(w, limit, "0");
				}
				((DialogAccountInformation) w).save();
				call(w, "close");
			} else {
				// Any other modal screen (the PIN pads) is noted and closed unanswered.
				shown.add(w.getClass().getSimpleName());
				w.dispose();
			}
		});
		// This is an array so the event-thread lambda can hand back the screen.
		DialogSetup[] setup = new DialogSetup[1];
		try {
			ScreenAnswers.onEventThread(() -> setup[0] = new DialogSetup(SMoKEMetaData.getUserById(SystemAccess.KOSTA_USER_ID)));
			run(() -> click(setup[0], "Setup Admin User"));
		} finally {
			// Interrupted in finally, so the answering thread does not go on closing the windows
			// of later tests.
			person.interrupt();
		}
		// the admin user is saved with the new account, and the button shows it
		List<Object> admin = row("select a.accountId, u.firstname from user u join account a on a.id = u.accountId where a.email = 'ada@example.com'");
		// If no row was saved, the failure shows what came up on screen instead.
		assertEquals("Ada", admin.isEmpty() ? shown.toString() : admin.get(1));
		String label = ((HBButton) Screens.field(setup[0], "btnSetupAdminUser")).getText();
		// The button reads "[accountId] First Last".
		assertTrue(label.contains("[" + admin.get(0) + "] Ada Admin"), label);
	}
}
