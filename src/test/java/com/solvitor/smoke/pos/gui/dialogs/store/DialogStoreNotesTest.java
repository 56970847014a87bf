package com.solvitor.smoke.pos.gui.dialogs.store;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.store.notes.StoreNotesGroup;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.util.LinkedHashSet;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The store notes screen: notes kept in groups, and the group buttons shown only to those whose
 * access level allows them.
 */
public class DialogStoreNotesTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("storenotes");
		// One group is stored, so the hidden buttons cannot be put down to an empty list.
		new StoreNotesGroup(null, "Opening", "Opening the store", new LinkedHashSet<String>(), 1).updateOrInsert(ReportSales.db);
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void aClerkWithoutGroupAccessSeesNoGroupButtons() throws Exception {
		// the clerk's access level holds none of the store notes functions
		DialogStoreNotes[] holder = new DialogStoreNotes[1];
		// Swing parts are built on the event thread; the one-element array carries the dialog out
		// of the lambda.
		ScreenAnswers.onEventThread(() -> holder[0] = new DialogStoreNotes(ReportSales.clerk));
		DialogStoreNotes d = holder[0];
		assertFalse(((HBButton) Screens.field(d, "btnStoreNotesGroupAdd")).isVisible());
		assertFalse(((HBButton) Screens.field(d, "btnStoreNotesGroupEdit")).isVisible());
		assertFalse(((HBButton) Screens.field(d, "btnStoreNotesGroupRemove")).isVisible());
		// Disposed on the event thread, so the window does not outlive the test.
		SwingUtilities.invokeAndWait(() -> d.dispose());
	}
}
