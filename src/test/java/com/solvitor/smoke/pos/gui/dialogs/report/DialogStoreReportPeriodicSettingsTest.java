package com.solvitor.smoke.pos.gui.dialogs.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.messaging.MessageType;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.reporting.StoreReportPeriodic;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The periodic report's settings: who receives it, how it is sent and what it holds, saved on the
 * report's message type and as settings the report is then built with.
 */
public class DialogStoreReportPeriodicSettingsTest {

	@BeforeAll
	static void setUp() throws Exception {
		// The database is set up once for the class, so every test here reads and writes the same
		// data, settings and message type.
		ReportSales.setUp("reportsettings");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void recipientsAndContentsAreSaved() throws Exception {
		ItemSku cigar = ReportSales.item("Robusto", 4.0, 10.0);
		ItemSku box = ReportSales.item("Torpedo", 8.0, 20.0);
		DateTime day = new DateTime(2024, 3, 12, 0, 0);
		// One sale of both cigars: the Torpedo retails at 20 and the Robusto at 10, so with a
		// count of 1 only the Torpedo should be listed.
		ReportSales.sale(day.withHourOfDay(12), ReportSales.clerk, ReportSales.CASH, cigar, box);
		HBUser owner = ReportSales.user("E7", "Olga");

		// a new store: the report goes out from the system e-mail to no one yet
		DialogStoreReportPeriodicSettings d = new DialogStoreReportPeriodicSettings(ReportSales.clerk);
		// This is the default a new store gets, checked before anything on the screen is changed.
		assertTrue(((HBRadioButton) Screens.field(d, "rdSendFromTOROEmail")).isSelected());
		((HBTable) Screens.field(d, "tableUsers")).addRow(owner);
		((HBRadioButton) Screens.field(d, "rdSendAsSeveralMessages")).setSelected(true);
		((HBTextField) Screens.field(d, "txtTopSellingItemsCount")).setText("1");
		assertTrue(d.save(false));
		d.dispose();

		MessageType type = SMoKEMetaData.getMessageTypePeriodicStoreReport();
		assertEquals(-4, (int) type.getSessionToUse());
		assertEquals(owner.getId(), type.getUsers().keySet().iterator().next());
		// A missing property reads as true, so false here can only come from the save writing it.
		assertFalse(SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_STORE_REPORT_PERIODIC_SALES_SEND_AS_ONE_MESSAGE"));

		// the report holds just the best seller
		LinkedList<String> rows = new StoreReportPeriodic(day, false, true, null, false).getRows();
		// The heading carries the count typed in the field, so a count of 1 gives "Top 1".
		int top = rows.indexOf("Top 1 Selling Items For Today");
		assertTrue(top >= 0, rows.toString());
		assertTrue(rows.get(top + 1).contains("Torpedo"), rows.toString());
		// The row after the single best seller must not be the Robusto, which shows the list stops
		// at the count.
		assertFalse(rows.get(top + 2).contains("Robusto"), rows.toString());
	}

	@Test
	void aFrequencyOfZeroStaysOff() throws Exception {
		// 0 minutes turns the periodic report off; opening the settings changes nothing
		SMoKEProperties.setValue("notification_frequency", Integer.valueOf(0));
		DialogStoreReportPeriodicSettings d = new DialogStoreReportPeriodicSettings(ReportSales.clerk);
		d.dispose();
		// The fallback of 30 applies only when the property is missing; reading 0 shows opening
		// the dialog kept the 0.
		assertEquals(0, (int) SMoKEProperties.getIntegerValueSpecifyValueIfMissing("notification_frequency", 30));
	}

	@Test
	void aCountAboveItsGreatestIsRefusedWithTheGreatest() throws Exception {
		// the count fields have a greatest value (100) and no least one
		DialogStoreReportPeriodicSettings d = new DialogStoreReportPeriodicSettings(ReportSales.clerk);
		((HBTextField) Screens.field(d, "txtTopSellingItemsCount")).setText("101");
		// The save runs on the event thread and its box is answered; the list holds the text of
		// every box shown.
		List<String> shown = ScreenAnswers.answerAll(() -> ScreenAnswers.onEventThread(() -> d.save(false)));
		d.dispose();
		// Exactly one box is shown, and its text names the greatest allowed value.
		assertEquals(List.of("<html>Top Selling Items Count: Must be at most 100.</html>"), shown);
	}
}
