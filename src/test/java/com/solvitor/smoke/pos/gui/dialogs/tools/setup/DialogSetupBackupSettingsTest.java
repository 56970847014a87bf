package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Backup settings: the paths of the database dump tool and of the archiver, kept as settings once
 * both point at programs that exist.
 */
public class DialogSetupBackupSettingsTest {

	private static File dump;
	private static File zip;

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("backupsettings");
		File dir = Files.createTempDirectory("backup").toFile();
		dump = new File(dir, "mysqldump.exe");
		zip = new File(dir, "7z.exe");
		dump.createNewFile();
		zip.createNewFile();
		// the paths the store was set up with
		SMoKEProperties.setValue("backup_database_mysql_dump", "old-mysqldump.exe");
		SMoKEProperties.setValue("backup_database_7zip", "old-7z.exe");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	/** The screen's check of one path field; the refusal's message, or null when accepted. */
	private static String check(DialogSetupBackupSettings d, String path) throws Exception {
		JTextField field = new JTextField(path);
		Method validate = DialogSetupBackupSettings.class.getDeclaredMethod("validate", String.class, JTextField.class, boolean.class, boolean.class,
				boolean.class);
		validate.setAccessible(true);
		try {
			validate.invoke(d, "Path to 7Zip", field, true, true, false);
			return null;
		} catch (InvocationTargetException e) {
			assertTrue(e.getCause() instanceof ExceptionSaveProblem);
			return e.getCause().getMessage();
		}
	}

	@Test
	void pathsAreSavedWhenBothProgramsExist() throws Exception {
		DialogSetupBackupSettings d = new DialogSetupBackupSettings(ReportSales.clerk);
		JTextField txtDump = Screens.field(d, "txtMySQLDump");
		JTextField txtZip = Screens.field(d, "txt7Zip");
		assertEquals("old-mysqldump.exe", txtDump.getText());

		txtDump.setText(" " + dump.getAbsolutePath() + " ");
		txtZip.setText(zip.getAbsolutePath());
		d.save();
		assertEquals(dump.getAbsolutePath(), SMoKEProperties.getStringValue("backup_database_mysql_dump"));
		assertEquals(zip.getAbsolutePath(), SMoKEProperties.getStringValue("backup_database_7zip"));
		assertFalse(d.isVisible());

		// refused: nothing given, not a program, a program that is not there
		assertTrue(check(d, "  ").contains("Must provide a path."));
		assertTrue(check(d, dump.getParent()).contains("must end with a '.exe'"));
		assertTrue(check(d, new File(dump.getParent(), "7za.exe").getAbsolutePath()).contains("path does not exist"));
		assertEquals(null, check(d, zip.getAbsolutePath()));
		d.dispose();
	}
}
