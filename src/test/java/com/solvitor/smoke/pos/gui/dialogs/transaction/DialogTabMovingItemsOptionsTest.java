package com.solvitor.smoke.pos.gui.dialogs.transaction;

import static com.solvitor.smoke.pos.aaaMainMethods.Register.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.aaaMainMethods.Register;
import com.solvitor.smoke.pos.data.transaction.Tab;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Moving a tab's items to another tab (DialogTabViewer's Move Items): the options dialog that
 * creates the tab the items go to (DialogTabMovingItemsOptions).
 */
public class DialogTabMovingItemsOptionsTest {

	@BeforeAll
	static void openRegister() throws Exception {
		Register.open("tabmoving");
	}

	@AfterAll
	static void closeRegister() throws Exception {
		Register.close();
	}

	@Test
	void aNewTabWithoutAnAccountIsLoggedOnItsTrace() throws Exception {
		answer("DialogCaptureName", w -> click(w, "Type Name"));
		answer("DialogFloorplan", w -> click(w, "Provide Description"));
		answer("Describe their location", w -> typeAndOk(w, "Patio"));
		answer("DialogKeyboard", w -> {
			type(w, "txtInput", "Jones");
			click(w, "OK");
		});
		DialogTabMovingItemsOptions[] d = new DialogTabMovingItemsOptions[1];
		run(() -> d[0] = new DialogTabMovingItemsOptions(cashier, null, null, null));
		run(() -> d[0].createNewTab());

		Tab tab = d[0].getSelectedTab();
		assertEquals(1.0, number("select count(*) from tracelog where code = 90 and traceId = " + tab.getTraceId()));
		// every log entry of the new tab is on its trace, by the cashier
		assertEquals(0.0, number("select count(*) from tracelog where not (traceId <=> " + tab.getTraceId() + " and employeeid <=> " + cashier.getId() + ")"));
		run(() -> d[0].dispose());
	}
}
