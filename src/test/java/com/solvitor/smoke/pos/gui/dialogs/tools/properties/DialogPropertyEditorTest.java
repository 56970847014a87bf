/*
 * Checks that a property opened in its editor, with its active box unticked and OK pressed, is
 * saved as inactive to the store database. The editor is built and driven on the Swing event
 * thread through ScreenAnswers. The result is read back from the database, not from the property
 * object the test holds.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.properties;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The property editor that the properties screen opens on a property: what is changed there and
 * confirmed with OK is saved to the properties table.
 */
public class DialogPropertyEditorTest {

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("propertyeditor");
		// Called before any dialog opens, so it covers every dialog this test opens.
		ModuleTestStore.stopClosingModalDialogs();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void untickingActiveAndPressingOkSavesThePropertyInactive() throws Exception {
		// The property is set first, so getProperty returns it and the editor has a saved row to
		// change.
		SMoKEProperties.setValue("test_receipt_footer", "Thank you");
		SMoKEProperty prop = SMoKEProperties.getProperty("test_receipt_footer");

		ScreenAnswers.onEventThread(() -> {
			DialogPropertyEditor d = new DialogPropertyEditor(ModuleTestStore.owner(), prop.getGroupName(), prop);
			try {
				((HBCheckBox) Screens.field(d, "chActive")).setSelected(false);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			// Finds the OK button by its action command among the HBButtons in the content pane.
			// get() throws if no such button is found, which fails the test.
			Screens.find(d.getContentPane(), HBButton.class).stream().filter(b -> "OK".equals(b.getActionCommand())).findFirst().get().doClick();
		});

		// Read from the database's properties, not from prop, so the check covers what OK actually
		// stored.
		assertFalse(SmokeUtils.getDB().getProperties().get("test_receipt_footer").isActive());
	}
}
