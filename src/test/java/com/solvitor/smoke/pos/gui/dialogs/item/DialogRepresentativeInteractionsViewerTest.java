/*
 * Saves two representatives with different contact types, each with one interaction, and opens the
 * interactions viewer on the company representative. On the Swing event thread, the test counts
 * the table rows and then calls the representative clear action. It counts the rows again and
 * carries any checked exception out through an array. The expected counts are one row before the
 * clear and two after.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.ordering.RepInteraction;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The representative interactions viewer: the interactions with representatives, filtered by the
 * representative shown or, once that filter is cleared, of every representative.
 */
public class DialogRepresentativeInteractionsViewerTest {

	private static HBUser user;

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("repinteractions");
		user = ModuleTestStore.owner();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** A representative with one interaction, as the representative screens save them. */
	private static Representative withInteraction(int type, String firstName) {
		Representative rep = new Representative(null, type, firstName, "Rep", null, null, null, null, null, null, null, null, true);
		rep.updateOrInsert(SmokeUtils.getDB());
		// The interaction refers to the representative by id, so the representative has to be
		// saved first.
		new RepInteraction(user.getId(), rep.getId()).updateOrInsert(SmokeUtils.getDB());
		return rep;
	}

	@Test
	void clearingTheRepresentativeShowsEveryRepresentativesInteractions() throws Exception {
		Representative company = withInteraction(Constants.CONTACT_TYPE_COMPANY_REPRESENTATIVE, "Carla");
		withInteraction(Constants.CONTACT_TYPE_WHOLESALE_ACCOUNT, "Walt");
		// Index 0 holds the rows before the clear and index 1 the rows after.
		int[] rows = new int[2];
		// Keeps a checked exception from the event thread so it is rethrown below with its own
		// type.
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				DialogRepresentativeInteractionsViewer d = new DialogRepresentativeInteractionsViewer(user, company);
				HBTable interactions = Screens.field(d, "tableInteractions");
				rows[0] = interactions.getRowCount();
				// the Clear button beside the representative
				d.repSetClear();
				rows[1] = interactions.getRowCount();
				d.dispose();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		// Only Carla's interaction shows while the viewer is filtered to her.
		assertEquals(1, rows[0]);
		// Once the filter is cleared, the wholesale account's interaction shows as well, whatever
		// its contact type.
		assertEquals(2, rows[1]);
	}
}
