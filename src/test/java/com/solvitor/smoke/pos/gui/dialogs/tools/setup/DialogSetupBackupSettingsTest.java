package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Backup settings on a fresh store: the screen opens with its two paths empty, and keeps the paths
 * of the database dump tool and of the archiver once both point at programs that exist (on this
 * machine programs do not end in ".exe").
 */
public class DialogSetupBackupSettingsTest {

	private static File dump;
	private static File zip;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("backupsettings");
		// The two programs only have to exist, so empty files in a new temporary directory stand
		// for them; their names carry no ".exe".
		File dir = Files.createTempDirectory("backup").toFile();
		dump = new File(dir, "mysqldump");
		zip = new File(dir, "7z");
		dump.createNewFile();
		zip.createNewFile();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** The screen's check of one path field; the refusal's message, or null when accepted. */
	private static String check(DialogSetupBackupSettings d, String path) throws Exception {
		// The check reads the path from a text field, so each path is wrapped in a new field of
		// its own.
		JTextField field = new JTextField(path);
		Method validate = DialogSetupBackupSettings.class.getDeclaredMethod("validate", String.class, JTextField.class, boolean.class, boolean.class,
				boolean.class);
		validate.setAccessible(true);
		try {
			// The label and the three flags are the same on every call; only the field's text
			// differs between the two refusals.
			validate.invoke(d, "Path to 7Zip", field, true, true, false);
			return null;
		} catch (InvocationTargetException e) {
			// Reflection wraps the screen's refusal in an InvocationTargetException; a cause other
			// than ExceptionSaveProblem fails the test here.
			assertTrue(e.getCause() instanceof ExceptionSaveProblem);
			return e.getCause().getMessage();
		}
	}

	@Test
	void aFreshStoreSavesThePathsOfItsPrograms() throws Exception {
		DialogSetupBackupSettings[] d = new DialogSetupBackupSettings[1];
		List<String> shown = ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> d[0] = new DialogSetupBackupSettings(ReportSales.clerk)));
		assertEquals(List.of(), shown);
		JTextField txtDump = Screens.field(d[0], "txtMySQLDump");
		JTextField txtZip = Screens.field(d[0], "txt7Zip");
		assertEquals("", txtDump.getText());
		assertEquals("", txtZip.getText());

		// The spaces around the dump path are not saved: the stored value below is the bare path,
		// so the screen trims what is typed.
		txtDump.setText(" " + dump.getAbsolutePath() + " ");
		txtZip.setText(zip.getAbsolutePath());
		assertEquals(List.of(), ScreenAnswers.answerAll(() -> d[0].save()));
		assertEquals(dump.getAbsolutePath(), SMoKEProperties.getStringValue("backup_database_mysql_dump"));
		assertEquals(zip.getAbsolutePath(), SMoKEProperties.getStringValue("backup_database_7zip"));
		// With both paths accepted, saving also closes the screen.
		assertFalse(d[0].isVisible());

		// refused: nothing given, a program that is not there
		assertTrue(check(d[0], "  ").contains("Must provide a path."));
		// "7za" is never created in the temporary directory, so this path names a program that is
		// not there.
		assertTrue(check(d[0], new File(dump.getParent(), "7za").getAbsolutePath()).contains("path does not exist"));
		d[0].dispose();
	}
}
