/*
 * Tests two SMS admin dialogs over ModuleTestStore's database. In the registered-store viewer, the
 * linked and not-linked radio buttons filter the list. In the store-status dialog, sending is
 * toggled and an API key generated for the selected row. Both tests use the store from
 * SmokeUtils.getStore(). Dialogs are built and clicked on the event thread, and private actions
 * are reached by reflection through run.
 */
package com.solvitor.hellasbae.systemmanager.gui;

import static com.solvitor.smoke.pos.ScreenAnswers.onEventThread;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.modules.smsModule.data.SmsRegisteredStore;
import com.solvitor.modules.smsModule.data.SmsStoreStatus;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;

import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.util.List;

import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The maker's SMS screens: the stores registered for texting, listed by whether their number is
 * linked, and the stores' texting status, where sending is switched on and an API key issued.
 */
public class DialogSMSAdminTest {

	/**
	 * Global-database access used to save rows and read them back.
	 */
	private static DatabaseAccessGlobal dbG;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("smsadmin");
		ModuleTestStore.stopClosingModalDialogs();
		dbG = SmokeUtils.getDatabaseGlobal();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/**
	 * doClick on the event thread fires the radio's listeners as a user click does, which
	 * refilters the table.
	 */
	private static void click(Object screen, String radio) throws Exception {
		JRadioButton b = Screens.field(screen, radio);
		onEventThread(() -> b.doClick());
	}

	@Test
	void registeredStoresAreListedByWhetherTheirNumberIsLinked() throws Exception {
		// registered as the SMS module's sign-up saves it, the number not linked yet
		new SmsRegisteredStore(SmokeUtils.getStore()).updateOrInsert(dbG);

		DialogSMS_ADMIN_RegisteredStoreViewer[] d = new DialogSMS_ADMIN_RegisteredStoreViewer[1];
		onEventThread(() -> d[0] = new DialogSMS_ADMIN_RegisteredStoreViewer(ModuleTestStore.owner()));
		HBTable table = Screens.field(d[0], "table");
		// Before any radio is clicked, the one registered store is listed.
		assertEquals(1, table.getRowCount());
		click(d[0], "rdNumberLinkedTrue");
		// The store's number is not linked, so the linked filter shows nothing.
		assertEquals(0, table.getRowCount());
		click(d[0], "rdNumberLinkedFalse");
		assertEquals(1, table.getRowCount());
		onEventThread(() -> d[0].dispose());
	}

	@Test
	void sendingIsSwitchedOnAndAnApiKeyIssued() throws Exception {
		SmsStoreStatus status = new SmsStoreStatus(SmokeUtils.getStore());
		status.updateOrInsert(dbG);
		// The starting value is kept so the test expects a flip whatever the default is.
		boolean sending = status.isAllowedSendingMessage();

		DialogSMS_ADMIN_StoreStatus[] d = new DialogSMS_ADMIN_StoreStatus[1];
		onEventThread(() -> d[0] = new DialogSMS_ADMIN_StoreStatus(ModuleTestStore.owner()));
		HBTable table = Screens.field(d[0], "table");
		assertEquals(1, table.getRowCount());

		// nothing selected: told to select a row
		List<String> shown = ScreenAnswers.answerAll(() -> run(d[0], "toggleAllowSMS"));
		// With no row selected, the first message asks for a selection.
		assertTrue(shown.get(0).contains("Must select a row"), shown.toString());

		onEventThread(() -> table.selectFirstRow());
		// Each action's boxes are answered by answerAll so the call can finish.
		ScreenAnswers.answerAll(() -> run(d[0], "toggleAllowSMS"));
		ScreenAnswers.answerAll(() -> run(d[0], "generateToroAPIKey"));
		// Read back from the database, keyed by store id, so the toggle and the key must have been
		// saved.
		SmsStoreStatus stored = dbG.smsStoreStatusGetAll(null).get(SmokeUtils.getStore().getId());
		assertEquals(!sending, stored.isAllowedSendingMessage());
		assertNotNull(stored.getToroApiKey());
		onEventThread(() -> d[0].dispose());
	}

	/**
	 * getDeclaredMethod finds only a method with no parameters declared on the dialog's own class.
	 * setAccessible opens a private one. invokeAndWait makes the call finish before the asserts.
	 * Reflection and event-thread failures come out as IllegalStateException.
	 */
	private static void run(Object screen, String name) {
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					java.lang.reflect.Method m = screen.getClass().getDeclaredMethod(name);
					m.setAccessible(true);
					m.invoke(screen);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
