/*
 * Sets weekly hours on DialogSetupStoreHours by writing time texts straight into its day buttons
 * and calling complete. The hours are then read back through SMoKEProperties and StoreHoursLoader.
 * The buttons map is keyed by day name plus Open or Close, such as "Monday Open". All tests share
 * one database, and nothing in them resets the hours, so each test sets the days it checks.
 */
package com.solvitor.smoke.pos.gui.dialogs.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.reporting.ReportSales;
import com.solvitor.smoke.pos.data.store.hours.StoreHoursForDay;
import com.solvitor.smoke.pos.data.store.hours.StoreHoursLoader;
import com.solvitor.smoke.pos.data.store.notes.SpecialStoreHours;
import com.solvitor.smoke.pos.gui.dialogs.report.Screens;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectTime;

import java.util.LinkedHashMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Business hours: the week's opening and closing times set on the store hours screen, and special
 * hours for a date, which replace the usual hours of that day.
 */
public class DialogSetupStoreHoursTest {

	@BeforeAll
	static void setUp() throws Exception {
		ReportSales.setUp("storehours");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void weeklyHoursAndSpecialHours() throws Exception {
		// Built outside the event thread; the buttons are filled directly, without the time
		// picker.
		DialogSetupStoreHours d = new DialogSetupStoreHours(ReportSales.clerk);
		LinkedHashMap<String, HBButton> buttons = Screens.field(d, "buttons");
		// a new store starts closed every day
		assertEquals("CLOSED", SMoKEProperties.getStringValue("hours_monday_open"));
		buttons.get("Monday Open").setText("09:00 AM");
		buttons.get("Monday Close").setText("09:00 PM");
		buttons.get("Friday Open").setText("10:00 AM");
		buttons.get("Friday Close").setText("02:00 AM");
		// complete saves the buttons' texts, and the property and loader checks below read what it
		// stored.
		d.complete();

		assertEquals("09:00 PM", SMoKEProperties.getStringValue("hours_monday_close"));
		String week = StoreHoursLoader.load().toString();
		assertTrue(week.contains("Mon 09:00 AM-09:00 PM"), week);
		assertTrue(week.contains("Sun CLOSED"), week);
		DateTime monday = new DateTime(2024, 3, 11, 12, 0);
		// Hours are looked up by the weekday of the given date: Monday 11 March 2024 at noon gives
		// 09:00 and 21:00 that day.
		assertEquals(monday.withTime(9, 0, 0, 0), StoreHoursLoader.getOpeningTime(monday));
		assertEquals(monday.withTime(21, 0, 0, 0), StoreHoursLoader.getClosingTime(monday));
		// closing after midnight falls on the next day
		DateTime friday = new DateTime(2024, 3, 15, 12, 0);
		// Friday's 02:00 AM close comes before its 10:00 AM opening, so it lands on Saturday 16
		// March at 02:00.
		assertEquals(friday.plusDays(1).withTime(2, 0, 0, 0), StoreHoursLoader.getClosingTime(friday));
		// friday.plusDays(2) is Sunday 17 March, which no test opens, so there is no opening time.
		assertNull(StoreHoursLoader.getOpeningTime(friday.plusDays(2)));

		// special hours for tomorrow, saved as DialogSpecialStoreHours saves them
		DateTime tomorrow = new DateTime().withTimeAtStartOfDay().plusDays(1);
		// All eight constructor arguments are null, and the fields are set one by one below.
		SpecialStoreHours ssh = new SpecialStoreHours(null, null, null, null, null, null, null, null);
		ssh.setName("Holiday");
		ssh.setDt(tomorrow);
		ssh.setOpen("12:00 PM");
		ssh.setClose("05:00 PM");
		ssh.setCustomerBanner("Short hours for the holiday");
		ssh.setUserId(ReportSales.clerk.getId());
		ssh.setNotes("");
		ssh.updateOrInsert(SmokeUtils.getDB());
		// The seven days from getHoursMethodNext7Days(null) must include tomorrow as the 12:00 to
		// 17:00 interval of the special hours.
		LinkedHashMap<HBInterval, StoreHoursForDay> next7 = StoreHoursLoader.getHoursMethodNext7Days(null);
		assertEquals(7, next7.size());
		assertTrue(next7.containsKey(new HBInterval(tomorrow.withHourOfDay(12), tomorrow.withHourOfDay(17))), next7.keySet().toString());
	}

	@Test
	void aCancelledTimeLeavesTheDayAsItWas() throws Exception {
		DialogSetupStoreHours d = new DialogSetupStoreHours(ReportSales.clerk);
		LinkedHashMap<String, HBButton> buttons = Screens.field(d, "buttons");
		// Sunday's opening time: the time picker comes up and is cancelled; then OK
		ScreenAnswers.whenShown(() -> buttons.get("Sunday Open").doClick(), DialogSelectTime.class, picker -> {
			// Every button in the picker whose text contains Cancel is clicked.
			for (HBButton b : ScreenAnswers.find(picker.getContentPane(), HBButton.class)) {
				if (b.getText().contains("Cancel")) {
					b.doClick();
				}
			}
		});
		// Cancelling keeps the button's earlier text. It is CLOSED because no test sets Sunday.
		assertEquals("CLOSED", buttons.get("Sunday Open").getText());
		d.complete();

		assertEquals("CLOSED", SMoKEProperties.getStringValue("hours_sunday_open"));
		String week = StoreHoursLoader.load().toString();
		assertTrue(week.contains("Sun CLOSED"), week);
	}

	@Test
	void aNoonClosingStaysOnItsDayAndAMidnightClosingEndsIt() throws Exception {
		DialogSetupStoreHours d = new DialogSetupStoreHours(ReportSales.clerk);
		LinkedHashMap<String, HBButton> buttons = Screens.field(d, "buttons");
		buttons.get("Tuesday Open").setText("06:00 AM");
		// 12:00 PM is noon, so Tuesday closes at 12:00 the same day, after its 06:00 opening.
		buttons.get("Tuesday Close").setText("12:00 PM");
		buttons.get("Saturday Open").setText("06:00 PM");
		// 12:00 AM is midnight, so Saturday's close comes out as the start of Sunday 17 March.
		buttons.get("Saturday Close").setText("12:00 AM");
		d.complete();

		DateTime tuesday = new DateTime(2024, 3, 12, 8, 0);
		assertEquals(tuesday.withTime(12, 0, 0, 0), StoreHoursLoader.getClosingTime(tuesday));
		DateTime saturday = new DateTime(2024, 3, 16, 20, 0);
		assertEquals(saturday.plusDays(1).withTimeAtStartOfDay(), StoreHoursLoader.getClosingTime(saturday));
	}

	@Test
	void aClosedReportingDayHasNoClosingTime() throws Exception {
		DialogSetupStoreHours d = new DialogSetupStoreHours(ReportSales.clerk);
		LinkedHashMap<String, HBButton> buttons = Screens.field(d, "buttons");
		// the reporting day left closed, as a new store starts
		String today = Constants.TIME_FORMAT_DAY_OF_WEEK.format(SmokeUtils.getDayForReporting().getMillis());
		buttons.get(today + " Open").setText("CLOSED");
		buttons.get(today + " Close").setText("CLOSED");
		d.complete();

		// With both of the reporting day's times closed, the no-argument getClosingTime returns
		// null.
		assertNull(StoreHoursLoader.getClosingTime());
	}

	@Test
	void theNextOpeningAfterAClosedDayIsTheNextDays() throws Exception {
		DialogSetupStoreHours d = new DialogSetupStoreHours(ReportSales.clerk);
		LinkedHashMap<String, HBButton> buttons = Screens.field(d, "buttons");
		buttons.get("Thursday Open").setText("10:00 AM");
		buttons.get("Thursday Close").setText("06:00 PM");
		d.complete();

		// Wednesday stays closed, as a new store starts
		DateTime wednesday = new DateTime().withDayOfWeek(3).plusWeeks(1).withTime(12, 0, 0, 0);
		// Wednesday at noon a week ahead has no hours, as no test sets Wednesday, so the next
		// opening is Thursday at 10:00.
		assertEquals(wednesday.plusDays(1).withTime(10, 0, 0, 0), StoreHoursLoader.getNextOpeningTime(wednesday));
	}

	@Test
	void theBannerSaysClosedBeforeTheOpeningHour() throws Exception {
		DialogSetupStoreHours d = new DialogSetupStoreHours(ReportSales.clerk);
		LinkedHashMap<String, HBButton> buttons = Screens.field(d, "buttons");
		buttons.get("Tuesday Open").setText("06:00 AM");
		buttons.get("Tuesday Close").setText("12:00 PM");
		d.complete();

		// Fixes the Joda clock at 05:30 on Tuesday 12 March 2024, half an hour before the 06:00
		// opening. The finally block restores the system clock so later tests see the real time.
		DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 3, 12, 5, 30).getMillis());
		try {
			String banner = StoreHoursLoader.getStoreHoursForWebsite().getBanner();
			assertTrue(banner.startsWith("Sorry, we are closed!"), banner);
		} finally {
			DateTimeUtils.setCurrentMillisSystem();
		}
	}
}
