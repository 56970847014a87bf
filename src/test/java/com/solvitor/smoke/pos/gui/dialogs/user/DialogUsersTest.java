package com.solvitor.smoke.pos.gui.dialogs.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.exceptions.ExceptionAccess;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.customers.AccountImportantDate;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.RewardsProgramFactory;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountFinderSMS;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountInformation;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogPasswordInput;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The employee list (DialogUsers, as MiscFunctions.manageEmployees opens it): a new employee made
 * from a loyalty account with a PIN and pay rate, then edited and deactivated from the list.
 */
public class DialogUsersTest {

	private static HBUser manager;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("users");
		manager = ReportSales.user("M9", "Max");
		manager.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		// This PIN is offered again for the new employee and must be refused.
		manager.setPassword("4321");
		manager.updateOrInsert(ReportSales.db);
		// the clerk at the level a new employee gets (id 4, the only one of the store's schema)
		ReportSales.clerk.setAccessLevel(4);
		ReportSales.clerk.updateOrInsert(ReportSales.db);
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement s = c.createStatement()) {
			// the store's rewards program (the account screen saves the account's program)
			s.executeUpdate("insert into RewardProgram (name, isActive, sendAsMMS, pointsNeededForReward, pointsMultiplier, allowRewardsOnDiscountedItems,"
					+ " requireTextMessageConsentForRewards, requireEmailConsentForRewards, automaticallySendAllCoupons, maxAccumulationOfPoints,"
					+ " welcomeCouponActive, defaultProgram) values ('Points', 1, 0, 100, 1, 0, 0, 0, 0, 1000, 0, 1)");
		}
		// Levels, rewards program and metadata are cached, so they are reloaded after the direct
		// changes.
		SystemAccess.reloadAccessLevels();
		RewardsProgramFactory.reloadRewardsProgram();
		SMoKEMetaData.reload();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** Types a PIN into the pad as the keyboard does. */
	private static void typePin(DialogPasswordInput pad, String pin) {
		JPasswordField field = Screens.find(pad, JPasswordField.class).get(0);
		field.setText(pin);
		for (KeyListener k : field.getKeyListeners()) {
			k.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_1, '1'));
		}
	}

	/**
	 * Clicks the first OK and stops. With no OK button it throws, so the test fails instead of
	 * waiting.
	 */
	private static void clickOk(JDialog d) {
		for (AbstractButton b : Screens.find(d, AbstractButton.class)) {
			if ("OK".equals(b.getActionCommand())) {
				b.doClick();
				return;
			}
		}
		throw new IllegalStateException("no OK button");
	}

	@Test
	void anEmployeeIsAddedEditedAndDeactivated() throws Exception {
		// the loyalty account the finder hands back, with its birthday on file
		HBAccount account = new HBAccount(null, HBAccount.updateId("Nora", "New", "2155550701"), "Nora", "New", null, 2155550701L, null, -1);
		account.updateOrInsert(ReportSales.db);
		// The birthday is saved first so it has an id to key the map. Then the account is saved
		// again with it.
		AccountImportantDate birthday = new AccountImportantDate(null, account.getId(), new DateTime(1990, 5, 6, 0, 0), AccountImportantDate.D_BIRTHDAY, "", 0);
		birthday.updateOrInsert(ReportSales.db);
		HashMap<Integer, AccountImportantDate> dates = new HashMap<Integer, AccountImportantDate>();
		dates.put(birthday.getId(), birthday);
		account.setImportantDates(dates);
		account.updateOrInsert(ReportSales.db);

		// DialogUsers.userAdd: the account screen for a new employee asks for the PIN; the
		// manager's own PIN is refused, so a free one is given; then the email and pay rate
		Deque<String> pins = new ArrayDeque<String>(List.of("4321", "4321"));
		List<String> shown = ScreenAnswers.whenShown(() -> {
			DialogAccountInformation d = new DialogAccountInformation(manager, ReportSales.db.accountGetById(account.getId()), true);
			d.setVisible(true);
		}, JDialog.class, w -> {
			if (w instanceof DialogPasswordInput) {
				// Each PIN pad appearance takes the next queued PIN.
				typePin((DialogPasswordInput) w, pins.pop());
			} else if (w instanceof DialogAccountInformation) {
				try {
					((HBTextField) Screens.field(w, "txtEmail")).setText("nora@example.com");
					((HBTextField) Screens.field(w, "txtRate")).setText("12.5");
					// the reason lengths are required: refused until given
					((DialogAccountInformation) w).save();
					for (String field : new String[] { "txtCharsRequiredDiscountReason", "txtCharsRequiredIncreaseQOH", "txtCharsRequiredDecreaseQOH" }) {
						((HBTextField) Screens.field(w, field)).setText("0");
					}
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				((DialogAccountInformation) w).save();
				w.setVisible(false);
			}
		});
		// (the licence check of the Instagram button answers first)
		String boxes = shown.toString();
		// The refusal is followed directly by the defaulted PIN.
		assertTrue(boxes.contains("Invalid password. Please try a different one.</html>, <html>User password has been defaulted to"), boxes);
		assertTrue(boxes.endsWith("<html>Required Discount Reason Length: A value is required.</html>]"), boxes);
		HBUser nora = ReportSales.db.getUserForAccount(account);
		assertNotEquals("4321", nora.getPassword());
		// The defaulted PIN has four digits and is not the refused one.
		assertEquals(4, nora.getPassword().length());
		assertEquals(12.5, nora.getRate(), 0.001);
		assertTrue(nora.isActive());

		// the list shows her among the active employees
		DialogUsers[] holder = new DialogUsers[1];
		SwingUtilities.invokeAndWait(() -> holder[0] = new DialogUsers(manager));
		DialogUsers users = holder[0];
		HBTable table = Screens.field(users, "tableUser");
		// Counted before the deactivation, for the comparison at 523.
		int listed = table.getRowCount();
		SwingUtilities.invokeAndWait(() -> table.selectObjectWithId(nora.getId()));
		// userEdit acts on the selected row, so the selection must hold first.
		assertEquals(nora.getId(), table.getSelectedObjectId());

		// edited from the list: deactivated and saved
		shown = ScreenAnswers.whenShown(() -> users.userEdit(), DialogAccountInformation.class, d -> {
			try {
				((HBCheckBox) Screens.field(d, "chkActiveEmployee")).setSelected(false);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			clickOk(d);
		});
		// Saving an employee must not ask for a mailing address.
		assertFalse(shown.toString().contains("mailing address"), shown.toString());
		assertFalse(ReportSales.db.getUserForAccount(account).isActive());

		// active only: she is gone from the list; all: she is back
		Method load = DialogUsers.class.getDeclaredMethod("load");
		load.setAccessible(true);
		SwingUtilities.invokeAndWait(() -> {
			try {
				load.invoke(users);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
		// The list starts as active only, so she drops out.
		assertEquals(listed - 1, table.getRowCount());
		HBCheckBox activeOnly = Screens.field(users, "cbActiveOnly");
		// The click clears active only and lists everyone again.
		SwingUtilities.invokeAndWait(() -> activeOnly.doClick());
		boolean found = false;
		for (HBObject o : table.getObjects()) {
			found |= o.getId().equals(nora.getId());
		}
		assertTrue(found);
		SwingUtilities.invokeAndWait(() -> users.dispose());
	}

	/** An employee's PIN changed and saved: the new PIN logs in, the old one no longer does. */
	@Test
	void aChangedPinReplacesTheOldOne() throws Exception {
		HBUser pia = ReportSales.user("E7", "Pia");
		// Before the change, 17234 finds Pia.
		assertEquals(pia.getId(), SMoKEMetaData.getUserByPassword(17234).getId());
		pia.setAccessLevel(4);
		pia.setPassword("24680");
		pia.updateOrInsert(ReportSales.db);
		assertEquals(pia.getId(), SMoKEMetaData.getUserByPassword(24680).getId());
		// The old PIN must now be refused, not just shadowed.
		assertThrows(ExceptionAccess.class, () -> SMoKEMetaData.getUserByPassword(17234));
	}

	/** "Receives Commission" ticked and saved (DialogAccountInformation.save): the employee loaded again still has it. */
	@Test
	void receivingCommissionIsKeptWhenSaved() throws Exception {
		ReportSales.clerk.setReceivesCommission(true);
		ReportSales.clerk.updateOrInsert(ReportSales.db);
		// usersGetAll is keyed by user id.
		assertTrue(ReportSales.db.usersGetAll(false).get(ReportSales.clerk.getId()).receivesCommission());
	}

	/**
	 * Manage Employees > Add on a store that does not pay for texting: the account finder opens,
	 * without its texting parts, and the new employee's account is created there; Manage
	 * Employees then lists him at the level a new employee gets.
	 */
	@Test
	void anEmployeeIsAddedFromANewAccountWithoutTexting() throws Exception {
		DialogUsers[] holder = new DialogUsers[1];
		SwingUtilities.invokeAndWait(() -> holder[0] = new DialogUsers(manager));
		// A one-element array lets the lambda report the button state.
		boolean[] texting = new boolean[1];
		List<String> shown = ScreenAnswers.whenShown(() -> holder[0].userAdd(), JDialog.class, w -> {
			try {
				if (w instanceof DialogAccountFinderSMS) {
					((JTextField) Screens.field(w, "txtSearchText")).setText("2155550702");
					// The phone number is searched first. The names then fill a new account.
					Method search = DialogAccountFinderSMS.class.getDeclaredMethod("search");
					search.setAccessible(true);
					search.invoke(w);
					((JTextField) Screens.field(w, "txtFirst")).setText("Omar");
					((JTextField) Screens.field(w, "txtLast")).setText("Owens");
					// The enrollment button is the texting part. It must be hidden here.
					texting[0] = ((AbstractButton) Screens.field(w, "btnCompleteEnrollment")).isVisible();
					Method ok = DialogAccountFinderSMS.class.getDeclaredMethod("okClicked");
					ok.setAccessible(true);
					ok.invoke(w);
				} else if (w instanceof DialogPasswordInput) {
					typePin((DialogPasswordInput) w, "5813");
				} else if (w instanceof DialogAccountInformation) {
					// Hidden, not saved. The employee must already exist from the earlier steps.
					w.setVisible(false);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertFalse(shown.toString().contains("Must first create"), shown.toString());
		assertFalse(texting[0]);
		HBAccount omar = ReportSales.db.getAccountByPhoneNumber(2155550702L);
		assertEquals("Omar", omar.getFirstName());
		assertEquals("Owens", omar.getLastName());
		HBUser user = ReportSales.db.getUserForAccount(omar);
		SwingUtilities.invokeAndWait(() -> holder[0].dispose());

		SwingUtilities.invokeAndWait(() -> holder[0] = new DialogUsers(manager));
		HBTable table = Screens.field(holder[0], "tableUser");
		SwingUtilities.invokeAndWait(() -> table.selectObjectWithId(user.getId()));
		// Column 2 holds the level name.
		assertEquals("New Employee", table.getValueAt(table.getSelectedRow(), 2));
		SwingUtilities.invokeAndWait(() -> holder[0].dispose());
	}
}
