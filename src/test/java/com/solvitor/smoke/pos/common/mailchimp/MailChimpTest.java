/*
 * Drives the MailChimp list setup against a store database built for the class and a local list
 * service started with it. The first test, ordered ahead of the rest, saves lists straight to the
 * database and calls MailChimp's static checks. The later tests open DialogSetupMailChimpLists and
 * its editor, typing into fields found by name and running the editor's actions through SubScreens
 * while collecting the messages shown. Every test shares the one database, so lists saved by one
 * stay for the next, and each check is scoped to the rows its own test made. While an editor is
 * driven, the automatic closing of modal dialogs is switched off, and a finally block switches it
 * back on.
 */
package com.solvitor.smoke.pos.common.mailchimp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.RewardsProgram;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupMailChimp;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupMailChimpLists;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.SubScreens;

import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.LocalMailChimp;
import standin.LocalServers;

/**
 * The mailing lists set up on the MailChimp screens, what is checked before anything is sent to
 * the list service, and what is sent to it (its stand-in, LocalMailChimp). MailChimp reads the
 * store's lists once, at its first use (Main's start), so the test that checks that reading runs
 * first.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class MailChimpTest {

	/**
	 * The LocalMailChimp the program talks to; its lists map, keyed by list id and then by email,
	 * is read to see which members the program subscribed.
	 */
	private static LocalMailChimp service;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("mailchimp");
		service = LocalServers.startMailChimp();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	@Order(1)
	void activeListsTurnTheIntegrationOnAndBadAddressesAreRefused() throws Exception {
		// DialogSetupMailChimp's Save: an active master list and an inactive members list
		MailChimpList master = new MailChimpList(null, "key-us9", "list-1", "Everyone", "All customers", MailChimpList.TYPE_MASTER, true, null);
		// Saved as the setup screen's Save would do it: the master list active, the members list
		// inactive.
		master.updateOrInsert(SmokeUtils.getDB());
		MailChimpList members = new MailChimpList(null, "key-us9", "list-2", "Members", "Humidor members", MailChimpList.TYPE_MEMBERS, false, null);
		members.updateOrInsert(SmokeUtils.getDB());

		// With an active list now stored, the integration reads as on and the master list is the
		// one just saved.
		assertTrue(MailChimp.isUseMailchimp());
		assertEquals("list-1", MailChimp.getMasterList().getListId());
		// with the integration on, a rewards program asking for email consent enforces it
		RewardsProgram rp = new RewardsProgram(null, "Loyalty", true, false, 100, 1.0, true, true, false, false, null, 1, 0, 30, 5.0, null, 25.0,
				null, "Thank you!", false, false, 1, 0, 14, 3.0, 10.0, null, "Welcome!", false);
		assertTrue(rp.isRequireEmailConsentForRewards());

		// an account without an email is not subscribed; a bad address is refused before sending
		HBAccount noEmail = new HBAccount(null, HBAccount.updateId("Nora", "None", "2155550801"), "Nora", "None", null, 2155550801L, true, -1);
		// An account with no email is skipped with false rather than an exception.
		assertFalse(MailChimp.subscribeToMaster(noEmail));
		HBAccount badEmail = new HBAccount(null, HBAccount.updateId("Bea", "Bad", "2155550802"), "Bea", "Bad", "bea-at-example", 2155550802L, true, -1);
		// assertThrows hands back the thrown exception, so its message is checked in the same
		// line.
		assertTrue(assertThrows(ExceptionSaveProblem.class, () -> MailChimp.subscribeToMaster(badEmail)).getMessage().contains("Invalid email provided."));

		// the setup screen's test of a list
		assertTrue(assertThrows(ExceptionSmokeBasic.class, () -> MailChimp.test(master, "owner@")).getMessage().contains("Invalid email provided."));
		// The address is valid here, so the refusal comes from the members list being inactive.
		assertTrue(assertThrows(ExceptionSmokeBasic.class, () -> MailChimp.test(members, "owner@example.test")).getMessage().contains("Members list is not active."));
		// A null list is refused even with a valid address.
		assertTrue(assertThrows(ExceptionSmokeBasic.class, () -> MailChimp.test(null, "owner@example.test")).getMessage().contains("Could not locate MailChimp list."));
	}

	@Test
	void aRefusedSaveKeepsTheListForTheCorrectedSave() throws Exception {
		// Setup > MailChimp lists > Add: an inactive events list, first without its description
		DialogSetupMailChimpLists lists = new DialogSetupMailChimpLists(ModuleTestStore.owner());
		// Keeps the editor from being closed automatically while the callback fills it in; the
		// finally block restores the automatic closing even if the callback fails.
		ModuleTestStore.stopClosingModalDialogs();
		List<String> shown;
		try {
			// Runs the list screen's add action, waits for the editor to appear, drives it in the
			// callback and returns the message texts shown meanwhile.
			shown = ScreenAnswers.whenShown(SubScreens.call(lists, "addMailChimpList"), DialogSetupMailChimp.class, d -> {
				try {
					((JTextField) Screens.field(d, "txtApiKey")).setText("key-us9");
					((JTextField) Screens.field(d, "txtListId")).setText("list-3");
					((JTextField) Screens.field(d, "txtName")).setText("Events");
					((JComboBox<?>) Screens.field(d, "cboType")).setSelectedItem(MailChimpList.TYPE_EVENTS);
					((HBCheckBox) Screens.field(d, "chckbxUseMailchimp")).setSelected(false);
					// The description is still empty, so this save is refused with one message and
					// the editor stays open.
					SubScreens.call(d, "save").run();
					((JTextArea) Screens.field(d, "txtDescription")).setText("Tastings and events");
					// The same editor saved again with a description; no further message is
					// expected from this save.
					SubScreens.call(d, "save").run();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
		} finally {
			ModuleTestStore.startClosingModalDialogs();
		}
		// Exactly one message means the refused save showed its message and the corrected save
		// showed none.
		assertEquals(List.of("<html>Must provide a description for the list.</html>"), shown);
		HBTable table = Screens.field(lists, "table");
		// The newly added list is the table's last row; a non-null id shows it reached the
		// database.
		MailChimpList events = (MailChimpList) table.getObject(table.getRowCount() - 1);
		assertEquals("Events", events.getName());
		assertEquals("Tastings and events", events.getDescription());
		assertTrue(events.getId() != null);
		lists.dispose();
	}

	@Test
	void aListsNameAndIdAreRefusedWhenAnotherListHasThem() throws Exception {
		// Stored before the screen opens, so the editor's duplicate checks find it.
		new MailChimpList(null, "key-us9", "list-9", "Specials", "Weekly specials", MailChimpList.TYPE_SPECIALS, false, null).updateOrInsert(SmokeUtils.getDB());
		// Setup > MailChimp lists > Add: a list named as the specials list, then one with its id
		DialogSetupMailChimpLists lists = new DialogSetupMailChimpLists(ModuleTestStore.owner());
		ModuleTestStore.stopClosingModalDialogs();
		List<String> shown;
		try {
			shown = ScreenAnswers.whenShown(SubScreens.call(lists, "addMailChimpList"), DialogSetupMailChimp.class, d -> {
				try {
					((JTextField) Screens.field(d, "txtApiKey")).setText("key-us9");
					((JTextField) Screens.field(d, "txtListId")).setText("list-10");
					((JTextField) Screens.field(d, "txtName")).setText("Specials");
					((JTextArea) Screens.field(d, "txtDescription")).setText("More specials");
					((HBCheckBox) Screens.field(d, "chckbxUseMailchimp")).setSelected(false);
					// Refused because the name clashes with the stored specials list.
					SubScreens.call(d, "save").run();
					((JTextField) Screens.field(d, "txtListId")).setText("list-9");
					((JTextField) Screens.field(d, "txtName")).setText("Weekly");
					// The name no longer clashes, but the id now matches the specials list, so
					// this save is refused too.
					SubScreens.call(d, "save").run();
					// Neither save went through, so the editor is cancelled to close it.
					SubScreens.call(d, "cancel").run();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
		} finally {
			ModuleTestStore.startClosingModalDialogs();
		}
		assertEquals(List.of("<html>List already exists with this name.</html>", "<html>List already exists with this ID.</html>"), shown);
		// Neither attempted list, by its new id or its new name, reached the database.
		assertTrue(SmokeUtils.getDB().mailchimpListGet().values().stream().noneMatch(l -> l.getListId().equals("list-10") || l.getName().equals("Weekly")));
		lists.dispose();
	}

	@Test
	void aNewListKeepsTheOfferedTypeSoAnotherCanBeAdded() throws Exception {
		// Setup > MailChimp lists > "+" twice, each list saved with the type the editor offers
		DialogSetupMailChimpLists[] lists = new DialogSetupMailChimpLists[1];
		// The screen is built on the event thread, and its "+" button is found by its label.
		ScreenAnswers.onEventThread(() -> lists[0] = new DialogSetupMailChimpLists(ModuleTestStore.owner()));
		HBButton add = ScreenAnswers.find(lists[0].getContentPane(), HBButton.class).stream().filter(b -> b.getText().contains("+")).findFirst().get();
		ModuleTestStore.stopClosingModalDialogs();
		try {
			for (String name : new String[] { "Walk-ins", "Regulars" }) {
				// Each click opens a fresh editor, which is filled in and saved once.
				ScreenAnswers.whenShown(() -> ScreenAnswers.onEventThread(add::doClick), DialogSetupMailChimp.class, d -> {
					try {
						((JTextField) Screens.field(d, "txtApiKey")).setText("key-us9");
						((JTextField) Screens.field(d, "txtListId")).setText(name);
						((JTextField) Screens.field(d, "txtName")).setText(name);
						((JTextArea) Screens.field(d, "txtDescription")).setText(name);
						((HBCheckBox) Screens.field(d, "chckbxUseMailchimp")).setSelected(false);
						SubScreens.call(d, "save").run();
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				});
			}
		} finally {
			ScreenAnswers.onEventThread(() -> lists[0].dispose());
			ModuleTestStore.startClosingModalDialogs();
		}
		for (MailChimpList l : SmokeUtils.getDB().mailchimpListGet().values()) {
			// Every stored list, including those left by other tests, must carry a type.
			assertNotNull(l.getType(), l.getName());
		}
		// Only the two lists saved here use their name as their id, so this count ignores rows
		// from other tests.
		assertEquals(2, SmokeUtils.getDB().mailchimpListGet().values().stream().filter(l -> l.getName().equals(l.getListId())).count());
	}

	@Test
	void anActiveListIsTestedAtTheServiceAndTheAccountsJoinTheMasterList() throws Exception {
		// Setup > MailChimp lists > "+": the editor's Sync Accounts to Mailchimp (into the master
		// list), then an active list saved (its save subscribes the owner at the service and reads
		// the member back)
		DialogSetupMailChimpLists[] lists = new DialogSetupMailChimpLists[1];
		ScreenAnswers.onEventThread(() -> lists[0] = new DialogSetupMailChimpLists(ModuleTestStore.owner()));
		HBButton add = ScreenAnswers.find(lists[0].getContentPane(), HBButton.class).stream().filter(b -> b.getText().contains("+")).findFirst().get();
		ModuleTestStore.stopClosingModalDialogs();
		List<String> shown;
		try {
			shown = ScreenAnswers.whenShown(() -> ScreenAnswers.onEventThread(add::doClick), DialogSetupMailChimp.class, d -> {
				try {
					((JTextField) Screens.field(d, "txtApiKey")).setText("key-us9");
					((JTextField) Screens.field(d, "txtListId")).setText("list-news");
					((JTextField) Screens.field(d, "txtName")).setText("News");
					((JTextArea) Screens.field(d, "txtDescription")).setText("Store news");
					((HBCheckBox) Screens.field(d, "chckbxUseMailchimp")).setSelected(true);
					// Syncs the accounts into the master list before the list itself is saved.
					SubScreens.call(d, "syncAccounts").run();
					SubScreens.call(d, "save").run();
					// a refused save leaves the editor up
					if (d.isVisible()) {
						SubScreens.call(d, "cancel").run();
					}
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
		} finally {
			ScreenAnswers.onEventThread(() -> lists[0].dispose());
			ModuleTestStore.startClosingModalDialogs();
		}
		// No message was shown during the sync or the save.
		assertEquals(List.of(), shown);
		assertTrue(SmokeUtils.getDB().mailchimpListGet().values().stream().anyMatch(l -> l.getListId().equals("list-news") && l.isActive()));
		// The owner's address is subscribed on the service both to the new list and to the master
		// list.
		assertEquals("subscribed", service.lists.get("list-news").get("owner@example.test").get("status").asText());
		// The master list id comes from MailChimp itself, so the check follows whichever list it
		// holds as master.
		assertEquals("subscribed", service.lists.get(MailChimp.getMasterList().getListId()).get("owner@example.test").get("status").asText());
	}

	@Test
	void anEditorClosedWithoutASaveAddsNoRow() throws Exception {
		// Setup > MailChimp lists > "+", the editor closed by its window with nothing typed; then "+" again
		DialogSetupMailChimpLists[] lists = new DialogSetupMailChimpLists[1];
		ScreenAnswers.onEventThread(() -> lists[0] = new DialogSetupMailChimpLists(ModuleTestStore.owner()));
		HBTable table = Screens.field(lists[0], "table");
		// Row count taken before the editor opens, for comparison once it closes.
		int rows = table.getRowCount();
		HBButton add = ScreenAnswers.find(lists[0].getContentPane(), HBButton.class).stream().filter(b -> b.getText().contains("+")).findFirst().get();
		ModuleTestStore.stopClosingModalDialogs();
		try {
			ScreenAnswers.whenShown(() -> ScreenAnswers.onEventThread(add::doClick), DialogSetupMailChimp.class,
					d -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
			// The closed editor added no row to the table.
			assertEquals(rows, table.getRowCount());
			// A second click still opens an editor, which is then cancelled.
			ScreenAnswers.whenShown(() -> ScreenAnswers.onEventThread(add::doClick), DialogSetupMailChimp.class, d -> SubScreens.call(d, "cancel").run());
		} finally {
			ScreenAnswers.onEventThread(() -> lists[0].dispose());
			ModuleTestStore.startClosingModalDialogs();
		}
	}
}
