package com.solvitor.hellasbae.systemmanager.gui;

import static com.solvitor.smoke.pos.ScreenAnswers.onEventThread;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.hellasbae.issueReport.data.QueryToRunForUpdate;
import com.solvitor.hellasbae.systemmanager.data.Version;
import standin.LocalServers;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.aaaMainMethods.Register;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The versions screens: a new release numbered on from the last one, saved, its database changes
 * added through the query editor (an altered transaction table needs its voided twin, whatever
 * the case of the SQL), saved with it and listed by the versions screen.
 */
public class DialogVersionsEditorTest {

	private static DatabaseAccessGlobal dbG;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("versions");
		ModuleTestStore.stopClosingModalDialogs();
		dbG = SmokeUtils.getDatabaseGlobal();
		// the build storage the editor asks whether the release's jar is uploaded: here it holds none
		LocalServers.startStorage();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** Runs the screen's own method on the event thread, as its button does, answering its boxes. */
	private static List<String> press(Object screen, String name, int... options) throws Exception {
		// The options are the answers given to the boxes that show; the returned texts are in the
		// order the boxes appeared.
		return ScreenAnswers.answerAll(() -> onEventThread(() -> Register.call(screen, name)), options);
	}

	/** "Add Query": a regular query typed into the query editor and saved. */
	private static List<String> addQuery(DialogVersionsEditor editor, String sql) throws Exception {
		return ScreenAnswers.whenShown(() -> onEventThread(() -> Register.call(editor, "queryAdd")), DialogQueryEdit.class, q -> {
			try {
				((JTextArea) Screens.field(q, "txtQuery")).setText(sql);
				((JTextArea) Screens.field(q, "txtDescription")).setText("notes on sales");
				Register.call(q, "save");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	void newReleaseWithItsDatabaseChanges() throws Exception {
		Version first = new Version(null, "5.2.001.123", new DateTime().minusDays(30), "first", null, false);
		first.updateOrInsert(dbG);

		DialogVersionsEditor[] e = new DialogVersionsEditor[1];
		// Opening the editor can show boxes; answerAll answers them so the constructor returns.
		ScreenAnswers.answerAll(() -> onEventThread(() -> e[0] = new DialogVersionsEditor(ModuleTestStore.owner(), null, dbG, dbG)));
		DialogVersionsEditor editor = e[0];
		// The proposed id is the last version's id plus one, e.g. last id 7 shows "8".
		assertEquals(String.valueOf(first.getId() + 1), ((JTextField) Screens.field(editor, "txtVersionId")).getText());
		assertEquals("5.2.001.123", ((JTextField) Screens.field(editor, "txtPreviousVersionName")).getText());

		press(editor, "generateVersionNumber");
		String name = ((JTextField) Screens.field(editor, "txtVersionName")).getText();
		// The third part is "00" followed by the new id, e.g. id 2 gives 5.2.002.xxx. The pattern
		// holds only while the id has one digit.
		assertTrue(name.matches("5\\.2\\.00" + (first.getId() + 1) + "\\.\\d{3}"), name);

		// queries belong to a saved version
		List<String> shown = press(editor, "queryAdd");
		assertTrue(shown.get(0).contains("Must save the version"), shown.toString());
		onEventThread(() -> {
			try {
				((PanelDateComponent) Screens.field(editor, "txtReleaseDate")).setDate(new DateTime().minusHours(1));
			} catch (Exception x) {
				throw new IllegalStateException(x);
			}
		});
		// Saving gives the editor the version id that later queries are attached to.
		press(editor, "save");
		Version saved = dbG.versionGet(editor.getVersionId());
		assertEquals(name, saved.getVersion());

		// the question "a regular query?" is answered yes
		addQuery(editor, "ALTER TABLE transaction ADD COLUMN note TEXT");
		addQuery(editor, "ALTER TABLE transactionvoided ADD COLUMN note TEXT");
		HBTable queries = Screens.field(editor, "tableQueries");
		assertEquals(2, queries.getRowCount());
		// each altered table has its twin: saved without a warning
		shown = press(editor, "save");
		// An empty list means the save raised no box.
		assertEquals(0, shown.size(), shown.toString());
		LinkedList<QueryToRunForUpdate> stored = dbG.queryToRunForUpdateGetAllForVersion(saved.getId());
		assertEquals(2, stored.size());
		// Queries come back in the order added, each with the trailing semicolon cleanQuery adds.
		assertEquals("ALTER TABLE transaction ADD COLUMN note TEXT;", stored.get(0).getQuery());

		// a payment table altered without its voided twin: the user double checks, nothing is saved
		addQuery(editor, "alter table paymentcomp add column note TEXT");
		onEventThread(() -> {
			try {
				((JTextPane) Screens.field(editor, "txtDescription")).setText("adds notes");
			} catch (Exception x) {
				throw new IllegalStateException(x);
			}
		});
		// The lowercase SQL still triggers the twin check. YES answers the warning, and the
		// version is not rewritten afterwards.
		shown = press(editor, "save", JOptionPane.YES_OPTION);
		assertTrue(shown.get(0).contains("potential queries that need an equivalent"), shown.toString());
		// The description typed after the last good save never reached the database.
		assertTrue(!"adds notes".equals(dbG.versionGet(saved.getId()).getDescription()));
		onEventThread(() -> editor.dispose());

		// the versions screen lists the new release first
		DialogVersions[] v = new DialogVersions[1];
		onEventThread(() -> v[0] = new DialogVersions(ModuleTestStore.owner(), dbG));
		HBTable versions = Screens.field(v[0], "tableVersions");
		assertEquals(saved.getId(), ((Version) versions.getObject(0)).getId());
		// Two rows: the first version and the saved release.
		assertEquals(2, versions.getRowCount());
		onEventThread(() -> v[0].dispose());
	}
}
