package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.reporting.ReportSales;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The station's share drive: the folder all of the store's computers reach, picked with Set and
 * saved to the station, where the program finds its shared files.
 */
public class DialogSetupShareDriveTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("sharedrive");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void theFolderPickedWithSetIsSavedAsTheShare() throws Exception {
		File folder = Files.createTempDirectory("share").toFile();
		DialogSetupShareDrive[] d = new DialogSetupShareDrive[1];
		assertEquals(List.of(), ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> d[0] = new DialogSetupShareDrive(ReportSales.clerk))));

		// Set: the folder is picked in the chooser; Save takes it without complaint
		ScreenAnswers.whenShown(() -> ScreenAnswers.onEventThread(() -> d[0].setPath()), JDialog.class, w -> {
			JFileChooser fc = ScreenAnswers.find(w, JFileChooser.class).get(0);
			fc.setSelectedFile(folder);
			fc.approveSelection();
		});
		assertEquals(List.of(), ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> d[0].save())));
		d[0].dispose();

		// the station keeps it ending in the separator, as the program joins shared folder names to it
		SmokeUtils.resetStation();
		assertEquals(folder.getAbsolutePath() + File.separator, SmokeUtils.getStation().getSharePath());
	}
}
