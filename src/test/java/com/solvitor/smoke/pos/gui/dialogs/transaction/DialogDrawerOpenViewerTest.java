/*
 * Checks that the viewer of a saved drawer opening shows that opening's notes. The test saves an
 * opening for this station on the reporting day, reads it back by station and day, builds the
 * viewer on the event thread and reads its notes area by field name. The sales test database is
 * built once for the class and dropped after it.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.transaction.DrawerOpenCloseInformation;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A saved opening of the drawer viewed again (DialogDrawerOpenViewer, from the closing screens'
 * view of the cash at open).
 */
public class DialogDrawerOpenViewerTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("draweropenviewer");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void theOpeningsNotesAreShown() throws Exception {
		// the drawer opened today with five twenties and a note
		new DrawerOpenCloseInformation(SmokeUtils.getStoreId(), SmokeUtils.getStationDatabaseId(), ReportSales.clerk.getId(), 0, 0, 0, 5, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 100.0, 100.0, 0.0, "Two rolls of quarters in the safe").updateOrInsert(ReportSales.db);
		// The opening is read back from the database instead of reusing the object built above, so
		// the viewer shows the row as it was stored.
		DrawerOpenCloseInformation doci = ReportSales.db.drawerOpenCloseInformationGet(SmokeUtils.getStationDatabaseId(), SmokeUtils.getDayForReporting(), 0);
		DialogDrawerOpenViewer[] d = new DialogDrawerOpenViewer[1];
		// The dialog is built on the event thread and handed out through a one-slot array, since a
		// lambda cannot assign a local variable.
		SwingUtilities.invokeAndWait(() -> d[0] = new DialogDrawerOpenViewer(ReportSales.clerk, doci));
		assertEquals("Two rolls of quarters in the safe", ((JTextArea) Screens.field(d[0], "txtNotes")).getText());
		SwingUtilities.invokeAndWait(() -> d[0].dispose());
	}
}
