/*
 * Saves a vendor and its representative through their editors and checks what the database then
 * holds. It also checks that each editor refuses to save without its required field. The editors
 * are built and driven on the Swing event thread through onScreen. Refusals are recognised from
 * the messages gathered in ModuleTestStore.CLOSED_MESSAGES. The database and the owner are made
 * once for the class and shared by both tests.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The vendor (company) screens: a company saved through its editor, then its representative,
 * made from a customer account, saved through the representative editor and linked to it.
 */
public class DialogCompanyEditTest {

	private static DatabaseAccessLocal db;
	private static HBUser user;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("companies");
		db = SmokeUtils.getDB();
		user = ModuleTestStore.owner();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Screen work that may throw a checked exception.
	 */
	interface ScreenWork {
		void run() throws Exception;
	}

	/**
	 * Runs the work on the event thread and waits for it to end. A checked exception is kept and
	 * rethrown unwrapped on the test thread. An error such as a failed assertion is not caught
	 * here, so it reaches the test wrapped in invokeAndWait's InvocationTargetException.
	 */
	private static void onScreen(ScreenWork work) throws Exception {
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				work.run();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	/**
	 * True when any gathered message contains the given text. It matches by substring, and since
	 * nothing here clears the list, it searches messages from every test in the class.
	 */
	private static boolean closed(String message) {
		return ModuleTestStore.CLOSED_MESSAGES.stream().anyMatch(m -> m.contains(message));
	}

	@Test
	void addAVendorAndItsRepresentative() throws Exception {
		// A one-element array carries the saved company out of the lambda.
		Company[] company = new Company[1];
		onScreen(() -> {
			DialogCompanyEdit editor = new DialogCompanyEdit(user, null);
			((JTextField) Screens.field(editor, "txtName")).setText("Acme Wholesale");
			((JTextField) Screens.field(editor, "txtCity")).setText("Reading");
			((JTextField) Screens.field(editor, "txtAccountNumber")).setText("AC-1001");
			// saveCompany returns whether the save went through; the company, now holding its id,
			// is then taken from the editor.
			assertTrue(editor.saveCompany(false));
			company[0] = editor.getCompany();
			editor.dispose();
		});
		// Read back by id, so the assertions see the stored row.
		Company stored = db.getCompany(company[0].getId());
		assertEquals("Acme Wholesale", stored.getName());
		assertEquals("Reading", stored.getCity());
		assertEquals("AC-1001", stored.getAccountNumber());

		// the representative: a customer account of their own (the account finder makes it)
		HBAccount account = new HBAccount(null, HBAccount.updateId("Rita", "Rep", "2155550123"), "Rita", "Rep", "rita@example.test", 2155550123L,
				true, -1);
		// The account is saved first so that its id can be set on the representative.
		account.updateOrInsert(db);
		// 3 is used as it stands, and the same value is passed when the company's representatives
		// are looked up afterwards.
		Representative rep = new Representative(3, company[0]);
		rep.setAccountId(account.getId());
		onScreen(() -> {
			DialogRepresentativeEdit editor = new DialogRepresentativeEdit(user, rep);
			((JComboBox<?>) Screens.field(editor, "cboHowToSend")).setSelectedItem("CC");
			// A successful save gives rep its id, which is checked right after.
			editor.saveRepresentative();
			editor.dispose();
		});
		assertTrue(rep.getId() != null);
		Representative storedRep = db.representativeGetById(rep.getId());
		assertEquals("Rita", storedRep.getFirstName());
		assertEquals("rita@example.test", storedRep.getEmail());
		assertEquals("CC", storedRep.getHowToSendEmails());
		// linked to the company
		assertEquals(List.of(rep.getId()), List.copyOf(db.getRepresentative(3, company[0].getId()).keySet()));
	}

	@Test
	void aCompanyNeedsANameAndARepresentativeAWayToBeEmailed() throws Exception {
		onScreen(() -> {
			DialogCompanyEdit editor = new DialogCompanyEdit(user, null);
			((JTextField) Screens.field(editor, "txtCity")).setText("Nowhere");
			// With no name the save is refused, and the company keeps a null id.
			assertFalse(editor.saveCompany(false));
			assertNull(editor.getCompany().getId());
			editor.dispose();
		});
		// The refusal is identified by the message the store closed.
		assertTrue(closed("Company must have a name."));

		Company company = new Company();
		company.setName("Zippo Supply");
		company.setActive(true);
		company.updateOrInsert(db);
		HBAccount account = new HBAccount(null, HBAccount.updateId("Sam", "Sales", "2155550124"), "Sam", "Sales", "sam@example.test", 2155550124L,
				true, -1);
		account.updateOrInsert(db);
		Representative rep = new Representative(3, company);
		rep.setAccountId(account.getId());
		onScreen(() -> {
			DialogRepresentativeEdit editor = new DialogRepresentativeEdit(user, rep);
			((JComboBox<?>) Screens.field(editor, "cboHowToSend")).setSelectedItem("NONE");
			// With NONE chosen the save is refused, so rep keeps a null id and no representative
			// gets linked to the company.
			editor.saveRepresentative();
			editor.dispose();
		});
		assertNull(rep.getId());
		assertTrue(closed("Must select how to send emails to Representative."));
		assertTrue(db.getRepresentative(3, company.getId()).isEmpty());
	}
}
