package com.solvitor.smoke.pos.aaaMainMethods;

import static com.solvitor.smoke.pos.aaaMainMethods.Register.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.data.transaction.Tab;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The register's Open Tabs pane (MainTouchScreen, loaded by MainFunctionsTS when the pane is
 * chosen): the open tabs saved before, read back from the database.
 */
public class OpenTabsTest {

	@BeforeAll
	static void openRegister() throws Exception {
		Register.open("opentabs");
	}

	@AfterAll
	static void closeRegister() throws Exception {
		Register.close();
	}

	@Test
	void aSavedTabShowsItsOwnersEmployeeCode() throws Exception {
		// a tab as the register's tabSave builds and saves it
		new Tab(null, null, cashier.getId(), cashier.getEmpId(), "Smith", "Counter", "NO CARD", null, 4.0, new DateTime(), null, null, null, null, null)
				.updateOrInsert(db);
		// Index 1 is the Open Tabs pane; choosing it loads the tabs from the database, so the tab
		// must be saved first.
		run(() -> frame.tabbedPane.setSelectedIndex(1));
		assertEquals(1, frame.tableTabs.getRowCount());
		// Column 1 holds the employee code of the tab's owner.
		assertEquals(cashier.getEmpId(), frame.tableTabs.getModel().getValueAt(0, 1));
	}
}
