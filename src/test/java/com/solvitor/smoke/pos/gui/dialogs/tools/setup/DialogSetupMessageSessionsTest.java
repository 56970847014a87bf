/*
 * Tests the store's e-mail account screens and the message-type setup against a test store. The
 * tests fill the session editor's fields with Screens.field and invoke the screens' private
 * methods by reflection through call. They answer message boxes with Screens.answer, which returns
 * the text shown, or null when none appears. Results are checked in the database, through Email's
 * default session and through SMoKEMetaData. The first test needs a store with no session. The
 * tests that clear the sessions with noSessions clear them again in finally, so that holds
 * whatever order the tests run in.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.messaging.Email;
import com.solvitor.smoke.pos.common.messaging.ExternalEmailsToSend;
import com.solvitor.smoke.pos.common.messaging.SMOKEEmailOrder;
import com.solvitor.smoke.pos.common.messaging.MessageSession;
import com.solvitor.smoke.pos.common.messaging.MessageType;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogSetupPurchaseOrdersAndWholesale;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.text.JTextComponent;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The store's e-mail accounts (message sessions) and who receives which kind of message (message
 * types), as the setup screens save them.
 */
public class DialogSetupMessageSessionsTest {

	/** The owner, an admin user, who may open every setup screen. */
	private static HBUser owner;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("msgsessions");
		owner = ReportSales.user("E2", "Olga");
		owner.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		// The admin level is stored before any screen opens, so every setup screen accepts the
		// owner.
		owner.updateOrInsert(ReportSales.db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * Sets every field the editor checks on save. The description is always "Outgoing mail", and
	 * the other values come from the caller.
	 */
	private static void fill(DialogSetupMessageSessionEditor d, String name, String signIn, String password, String host, String port, String from)
			throws Exception {
		((JTextComponent) Screens.field(d, "txtName")).setText(name);
		((JTextComponent) Screens.field(d, "txtDescription")).setText("Outgoing mail");
		((JTextComponent) Screens.field(d, "txtEmailSignIn")).setText(signIn);
		((JPasswordField) Screens.field(d, "txtPasswordField")).setText(password);
		((JTextComponent) Screens.field(d, "txtSMTPHost")).setText(host);
		((JTextComponent) Screens.field(d, "txtSMTPPort")).setText(port);
		((JTextComponent) Screens.field(d, "txtEmailFrom")).setText(from);
	}

	/**
	 * Runs the first method declared on the screen's own class whose name and parameter count
	 * match. Inherited methods are not searched. Arguments are passed as given, so call(editor,
	 * "save", false) reaches the one-argument save with false boxed. If nothing matches,
	 * NoSuchMethodException is thrown.
	 */
	private static Object call(Object screen, String method, Object... args) throws Exception {
		for (Method m : screen.getClass().getDeclaredMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(screen, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	@Test
	void firstAccountBecomesTheStoresOutgoingEmail() throws Exception {
		HBUser clerk = owner;
		// a store without e-mail: the purchase order settings open with no sender to show
		DialogSetupPurchaseOrdersAndWholesale po = new DialogSetupPurchaseOrdersAndWholesale(clerk, "Purchase Orders");
		// With no session saved, there is no sender address, so the label is empty.
		assertEquals("", ((HBLabel) Screens.field(po, "lblEmail")).getText());
		po.dispose();

		DialogSetupMessageSessions sessions = new DialogSetupMessageSessions(clerk);
		// closing the sessions screen needs an account for purchase orders and invoices
		String refused = Screens.answer(() -> sessions.save(false), JOptionPane.OK_OPTION);
		assertTrue(refused.contains("Must select one of your sessions"), refused);
		assertFalse(sessions.getSuccess());

		// Add: the editor opens, the account is typed in and saved
		Thread add = SubScreens.start(() -> {
			try {
				call(sessions, "messageSessionAdd");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		DialogSetupMessageSessionEditor editor = SubScreens.await(DialogSetupMessageSessionEditor.class);
		fill(editor, "Shop Mail", "shop@example.test", "secret", "127.0.0.1", "2525", "orders@example.test");
		SubScreens.onEventThread(() -> call(editor, "save", false));
		SubScreens.finish(add);

		// The first account saved is marked as the default, and Email reports the same id as its
		// default session.
		MessageSession saved = SmokeUtils.getDB().messageSessionGet(null, true);
		assertEquals("Shop Mail", saved.getName());
		assertEquals(2525, saved.getSmtpPort());
		assertTrue(saved.isDefault());
		assertEquals(saved.getId(), Email.getDefaultSession(true));
		// With an account saved, save(false) shows no message, so answer returns null and success
		// is set.
		assertNull(Screens.answer(() -> sessions.save(false), JOptionPane.OK_OPTION));
		assertTrue(sessions.getSuccess());
		sessions.dispose();

		// A newly opened screen now shows the From address of the store's account.
		po = new DialogSetupPurchaseOrdersAndWholesale(clerk, "Purchase Orders");
		assertEquals("orders@example.test", ((HBLabel) Screens.field(po, "lblEmail")).getText());
		// the opening and closing words of every purchase order e-mail
		((JTextComponent) Screens.field(po, "txtStartMessage")).setText("Please confirm\nby Friday.");
		((JTextComponent) Screens.field(po, "txtEndMessage")).setText("Thank you!");
		call(po, "save");
		po.dispose();
		Company company = new Company();
		company.setName("Acme Wholesale");
		company.setActive(true);
		company.updateOrInsert(ReportSales.db);
		// The e-mail is built for the saved company. Its text holds both lines of the opening
		// message and a greeting that uses the company's name.
		String order = new SMOKEEmailOrder(ExternalEmailsToSend.TYPE_PURCHASE_ORDERS, 7, null, new DateTime(), company).getEmailContent();
		assertTrue(order.contains("Please confirm"), order);
		assertTrue(order.contains("by Friday."), order);
		assertTrue(order.contains("Hi Acme Wholesale!"), order);

		// message types: access requests go out through that account to the clerk
		HBUser manager = ReportSales.user("E9", "Mia");
		DialogSetupMessageTypes types = new DialogSetupMessageTypes(clerk);
		HBTable table = Screens.field(types, "table");
		MessageType accessRequest = SMoKEMetaData.getMessageType("access_request");
		table.selectObjectWithId(accessRequest.getId());
		JComboBox<MessageSession> cboSession = Screens.field(types, "cboSession");
		// Selects the combo entry whose session id matches the saved account; object equality is
		// not used.
		for (int i = 0; i < cboSession.getItemCount(); i++) {
			if (saved.getId().equals(cboSession.getItemAt(i).getId())) {
				cboSession.setSelectedIndex(i);
			}
		}
		((HBTable) Screens.field(types, "tableUsers")).addRow(manager);
		// saveMT stores the selected type's session and users before saveAndClose.
		call(types, "saveMT");
		call(types, "saveAndClose");

		MessageType reloaded = SMoKEMetaData.getMessageType("access_request");
		assertEquals(saved.getId(), reloaded.getSessionToUse());
		assertEquals(manager.getId(), reloaded.getUsers().keySet().iterator().next());
		// Exactly one user is attached to access requests: the one added to the users table.
		assertEquals(1, reloaded.getUsers().size());
	}

	@Test
	void editorRefusesAnAccountThatCannotSend() throws Exception {
		DialogSetupMessageSessionEditor d = new DialogSetupMessageSessionEditor(owner, null);
		// Each row holds a sign-in, password, host, port and From address, and then the expected
		// refusal. Each row breaks one field and leaves the others valid.
		String[][] cases = {
				{ "not-an-address", "pw", "smtp.example.test", "587", "a@example.test", "Sign In Email must be a valid email address." },
				{ "a@example.test", "", "smtp.example.test", "587", "a@example.test", "Must provide a password." },
				{ "a@example.test", "pw", "smtp.example.test", "port", "a@example.test", "Must be a valid integer" },
				{ "a@example.test", "pw", "", "587", "a@example.test", "Must provide a host." },
				{ "a@example.test", "pw", "smtp.example.test", "587", "nobody", "From Email must be a valid email address." } };
		for (String[] c : cases) {
			// Every case reuses the same editor and refills all fields, so only that row's fault
			// can cause the refusal.
			fill(d, "Refused", c[0], c[1], c[2], c[3], c[4]);
			String message = Screens.answer(() -> {
				try {
					call(d, "save", false);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}, JOptionPane.OK_OPTION);
			// The editor wraps its refusal text in html tags, so the expected text is wrapped the
			// same way.
			assertEquals("<html>" + c[5] + "</html>", message);
		}
		assertNull(d.getSavedMessageSessionId());
		d.dispose();
		// Counts all saved sessions, inactive ones included, so any saved "Refused" account would
		// be found.
		assertEquals(0, SmokeUtils.getDB().messageSessionsGetAll(false, false).values().stream().filter(m -> "Refused".equals(m.getName())).count());
	}

	/** A store without e-mail: no session saved (the case above saves one). */
	private static void noSessions() throws Exception {
		// Deletes directly through a root connection to the local schema, past the program's own
		// data calls.
		try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement st = c.createStatement()) {
			st.executeUpdate("delete from messagesession");
		}
		// Reloaded after the delete, so Email no longer holds the removed sessions.
		Email.reloadSessions();
	}

	@Test
	void untickingShowActiveOnlyListsTheInactiveAccountsToo() throws Exception {
		noSessions();
		try {
			// Shop Mail is built with its last two flags true and Old Mail with both false. Only
			// Shop Mail is listed while active-only is ticked.
			MessageSession shop = new MessageSession(null, "Shop Mail", "Outgoing mail", "shop@example.test", "secret", true, true, "127.0.0.1", 2525,
					"orders@example.test", true, true);
			shop.updateOrInsert(ReportSales.db);
			MessageSession old = new MessageSession(null, "Old Mail", "No longer used", "old@example.test", "secret", true, true, "127.0.0.1", 2525,
					"old@example.test", false, false);
			old.updateOrInsert(ReportSales.db);
			Email.reloadSessions();

			DialogSetupMessageSessions sessions = new DialogSetupMessageSessions(owner);
			HBTable table = Screens.field(sessions, "table");
			HBCheckBox cbActiveOnly = Screens.field(sessions, "cbActiveOnly");
			// The screen opens with active-only ticked.
			assertTrue(cbActiveOnly.isSelected());
			assertEquals(List.of(shop.getId()), table.getIdsFromObjects());
			SubScreens.onEventThread(() -> {
				// The click runs on the event thread, and its listener refills the table with both
				// accounts. The ids are compared as a set because their order is not asserted.
				cbActiveOnly.doClick();
				return null;
			});
			assertEquals(Set.of(shop.getId(), old.getId()), new HashSet<>(table.getIdsFromObjects()));
			SubScreens.onEventThread(() -> {
				cbActiveOnly.doClick();
				return null;
			});
			// Ticking the box again brings the list back to the active account alone.
			assertEquals(List.of(shop.getId()), table.getIdsFromObjects());
			sessions.dispose();
		} finally {
			// Runs even if an assert fails, so the other tests start without these accounts.
			noSessions();
		}
	}

	@Test
	void theOwnersFirstAccountIsTheStoresEmail() throws Exception {
		noSessions();
		try {
			// Setup > Setup Store Email as the owner: the editor opens on the store's first session;
			// its name and description are the program's, the owner types the account and saves
			String[] shown = new String[2];
			// whenShown runs the store-email setup as the owner and fills the editor when it
			// appears. The editor's save is then called with false.
			ScreenAnswers.whenShown(() -> MiscFunctions.setupMessageSessions(null, owner), DialogSetupMessageSessionEditor.class, editor -> {
				try {
					shown[0] = ((JTextComponent) Screens.field(editor, "txtName")).getText();
					shown[1] = ((JTextComponent) Screens.field(editor, "txtDescription")).getText();
					((JTextComponent) Screens.field(editor, "txtEmailSignIn")).setText("shop@example.test");
					((JPasswordField) Screens.field(editor, "txtPasswordField")).setText("secret");
					((JTextComponent) Screens.field(editor, "txtSMTPHost")).setText("127.0.0.1");
					((JTextComponent) Screens.field(editor, "txtSMTPPort")).setText("2525");
					((JTextComponent) Screens.field(editor, "txtEmailFrom")).setText("orders@example.test");
					call(editor, "save", false);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			// The editor opened with the name already filled as "Store Email" and a description
			// that is not empty.
			assertEquals("Store Email", shown[0]);
			assertFalse(shown[1].isEmpty());
			MessageSession saved = SmokeUtils.getDB().messageSessionGet(null, true);
			assertEquals("Store Email", saved.getName());
			assertEquals("orders@example.test", saved.getEmailFrom());
			assertTrue(saved.isDefault());
			// The owner's first account is stored as the default and reported by Email as the
			// default session.
			assertEquals(saved.getId(), Email.getDefaultSession(true));
		} finally {
			noSessions();
		}
	}
}
