package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogStoreReportSettings;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;

import java.awt.Color;
import java.io.File;


import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The setup screens of a store that has just been set up: the program's look was loaded before
 * the store's station existed, and no e-mail account or colour was saved yet.
 */
public class DialogSetupTest {

	private static HBUser owner;

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabases.create("setupfresh");
		SMoKEProperties.setValue("internet_connection_check_method", Integer.valueOf(1));
		// the first start: the look is loaded before the setup wizard saves the station
		HBLNFSettings.initialize();
		Store store = new Store("Fresh Store", "FS", 0, null, null);
		store.updateOrInsert(SmokeUtils.getDB());
		SmokeUtils.resetStore();
		new Station(null, Utils.getComputerName(), SmokeUtils.getStore(), "Register", 1, "Front", true, null, new File("").getAbsolutePath() + File.separator,
				0, 0, null, null, null, null, null, null).updateOrInsert(SmokeUtils.getDB());
		SmokeUtils.resetStation();
		ReportSales.db = SmokeUtils.getDB();
		owner = ReportSales.user("E1", "Olga");
		owner.setAccessLevel(AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		owner.updateOrInsert(SmokeUtils.getDB());
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void freshStoreOpensItsSetupScreensAndSavesItsColours() throws Exception {
		// no e-mail account yet: the store report settings show no sender
		DialogStoreReportSettings reports = new DialogStoreReportSettings(owner);
		assertEquals("", ((HBLabel) Screens.field(reports, "lblEmail")).getText());
		reports.dispose();

		// the login button's colours: the preview shows the default logo, the colours are saved
		DialogSetupColors colors = new DialogSetupColors(owner);
		HBLNFSettings.setBase(new Color(10, 20, 30));
		HBLNFSettings.setPrimary(new Color(200, 100, 0));
		HBLNFSettings.save();
		colors.dispose();
		assertEquals("10,20,30", SMoKEProperties.getStringValue("color_rgb_base"));
		assertEquals("200,100,0", SMoKEProperties.getStringValue("color_rgb_primary"));
		assertEquals("255,255,255", SMoKEProperties.getStringValue("color_rgb_accent"));
	}
}
