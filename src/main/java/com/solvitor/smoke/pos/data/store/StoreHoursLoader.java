/*
 * Turns weekday open and close times stored as properties, plus special store hours read from the
 * database, into store-hours data for two consumers: a StoreHours display object built by load,
 * and a StoreHoursForWebsite payload that updateWebsite sends as JSON in an HTTP PUT to a
 * WordPress REST route. Every per-day lookup goes through getTime, and getDateTime turns those
 * time strings into concrete date-times. Weekly hours are kept in LinkedHashMaps keyed by
 * Interval, so insertion order is the display order. Banner text comes from getBanner, which
 * delegates to getBanner2; it is shaped by the hours_banner_option and hours_banner_custom
 * properties, which are written with defaults when missing. Apart from the logger and constants,
 * no state is held between calls.
 */
package com.solvitor.smoke.pos.data.store;

import com.solvitor.Utils;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.onlineStoreModule.common.WebsiteSettings;
import com.solvitor.modules.onlineStoreModule.wordpress.tools.InterceptorAuthorizationWordpress;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.SMoKEProperties;
import com.solvitor.smoke.common.SMoKEProperty;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.data.store.hours.StoreHours;
import com.solvitor.smoke.pos.data.store.json.Day1;
import com.solvitor.smoke.pos.data.store.json.Day2;
import com.solvitor.smoke.pos.data.store.json.Day3;
import com.solvitor.smoke.pos.data.store.json.Day4;
import com.solvitor.smoke.pos.data.store.json.Day5;
import com.solvitor.smoke.pos.data.store.json.Day6;
import com.solvitor.smoke.pos.data.store.json.Day7;
import com.solvitor.smoke.pos.data.store.json.StoreHoursForWebsite;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Interval;

/**
 * All members are static, so the class is used without instances.
 */
public class StoreHoursLoader {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * The values 0 and 1 are compared with the hours_appearance property: 0 lists the seven days
     * starting today with special hours swapped in, and 1 lists Monday to Sunday from the weekly
     * properties. The banner code compares the same numbers with hours_banner_option.
     */
    public static final int METHOD_NEXT_7_DAYS = 0;
    public static final int METHOD_MONDAY_THRU_SUNDAY = 1;
    /**
     * This banner option combines option 0 (the list of upcoming special hours) with option 1 (the
     * custom banner text).
     */
    private static final int BANNER_METHOD = 2;

    /**
     * Runs a single website upload, and the success flag it returns is discarded.
     */
    public static void main(String... strings) {
        updateWebsite();
    }

    public static boolean updateWebsite() {
        boolean success = false;
        // When the module check fails, nothing is sent and false is returned.
        if (ModuleFactory.allowModuleToBeUsed(7)) {
            // The client speaks only HTTP/1.1, and every request made through it passes through
            // the InterceptorAuthorizationWordpress interceptor.
            OkHttpClient client = new OkHttpClient.Builder()
                    .protocols(Arrays.asList(Protocol.HTTP_1_1))
                    .addInterceptor(new InterceptorAuthorizationWordpress())
                    .build();
            // The payload is built outside the try block, so runtime exceptions from the property,
            // database or banner code reach the caller instead of producing false.
            StoreHoursForWebsite sh = getStoreHoursForWebsite();
            String bodyString = Utils.getJSON(sh);
            LOGGER.info("Updating Website Hours");
            LOGGER.info(sh);
            LOGGER.info(bodyString);
            // The route is appended directly to whatever getWebsiteAddress returns, with no
            // separator added.
            String url = WebsiteSettings.getWebsiteAddress(true) + "wp-json/wickedpath/v1/store_hours";
            try {
                RequestBody body = RequestBody.create(Utils.JSON, bodyString);
                Request request = new Request.Builder().url(url).put(body).build();
                Call call = client.newCall(request);
                Response response = call.execute();
                // isSuccessful is true only for status codes 200 to 299, so a 401 or 500 response
                // returns false without logging anything.
                success = response.isSuccessful();
            } catch (IOException e) {
                LOGGER.error("Endpoint Url: " + url);
                LOGGER.error(e.getMessage());
            }
        }
        return success;
    }

    /**
     * Each weekday starts as CLOSED and keeps that value when its open property reads exactly
     * CLOSED, or when either of its properties is missing. A missing property prints a stack
     * trace, and loading carries on with the next day. Any other open value is joined with the
     * close value, so 11:00 AM and 9:00 PM give 11:00 AM-9:00 PM.
     */
    public static StoreHours load() {
        String sunday = "CLOSED";
        String monday = "CLOSED";
        String tuesday = "CLOSED";
        String wednesday = "CLOSED";
        String thursday = "CLOSED";
        String friday = "CLOSED";
        String saturday = "CLOSED";
        String banner = "";
        String customBanner = "";
        try {
            // Day numbers follow Joda's getDayOfWeek, 1 for Monday through 7 for Sunday, which is
            // why Sunday is read with 7.
            String sundayOpen = getTime(7, 0);
            String sundayClosed = getTime(7, 1);
            if (!sundayOpen.equals("CLOSED")) {
                sunday = sundayOpen + "-" + sundayClosed;
            }
        } catch (ExceptionPropertyMissing e) {
            e.printStackTrace();
        }
        try {
            String mondayOpen = getTime(1, 0);
            String mondayClosed = getTime(1, 1);
            if (!mondayOpen.equals("CLOSED")) {
                monday = mondayOpen + "-" + mondayClosed;
            }
        } catch (ExceptionPropertyMissing e) {
            e.printStackTrace();
        }
        try {
            String tuesdayOpen = getTime(2, 0);
            String tuesdayClosed = getTime(2, 1);
            if (!tuesdayOpen.equals("CLOSED")) {
                tuesday = tuesdayOpen + "-" + tuesdayClosed;
            }
        } catch (ExceptionPropertyMissing e) {
            e.printStackTrace();
        }
        try {
            String wednesdayOpen = getTime(3, 0);
            String wednesdayClosed = getTime(3, 1);
            if (!wednesdayOpen.equals("CLOSED")) {
                wednesday = wednesdayOpen + "-" + wednesdayClosed;
            }
        } catch (ExceptionPropertyMissing e) {
            e.printStackTrace();
        }
        try {
            String thursdayOpen = getTime(4, 0);
            String thursdayClosed = getTime(4, 1);
            if (!thursdayOpen.equals("CLOSED")) {
                thursday = thursdayOpen + "-" + thursdayClosed;
            }
        } catch (ExceptionPropertyMissing e) {
            e.printStackTrace();
        }
        try {
            String fridayOpen = getTime(5, 0);
            String fridayClosed = getTime(5, 1);
            if (!fridayOpen.equals("CLOSED")) {
                friday = fridayOpen + "-" + fridayClosed;
            }
        } catch (ExceptionPropertyMissing e) {
            e.printStackTrace();
        }
        try {
            String saturdayOpen = getTime(6, 0);
            String saturdayClosed = getTime(6, 1);
            if (!saturdayOpen.equals("CLOSED")) {
                saturday = saturdayOpen + "-" + saturdayClosed;
            }
        } catch (ExceptionPropertyMissing e) {
            e.printStackTrace();
        }

        LinkedHashMap<Integer, SpecialStoreHours> specialStoreHours = SmokeUtils.getDB().specialStoreHoursGet(true);
        String exceptions = "";
        // A special entry is listed when it is dated before two weeks from this moment. There is
        // no lower bound, so past entries returned by the database query are included too, each
        // followed by a <br>.
        DateTime twoWeeksFromNow = new DateTime().plusWeeks(2);
        for (SpecialStoreHours ssh : specialStoreHours.values()) {
            if (ssh.getDt().isBefore(twoWeeksFromNow)) {
                exceptions += ssh.getDisplay() + "<br>";
            }
        }
        // Both banners are built from the same special-hours map. The custom variant also gets
        // hours_banner_custom appended when the banner option is 1 or 2.
        banner = getBanner(null, specialStoreHours, false);
        customBanner = getBanner(null, specialStoreHours, true);

        return new StoreHours(sunday, monday, tuesday, wednesday, thursday, friday, saturday, exceptions, banner, customBanner);
    }

    /**
     * The dateTime argument is ignored, so the banner is always computed against the current time.
     */
    private static String getBanner(DateTime dateTime, LinkedHashMap<Integer, SpecialStoreHours> specialStoreHours, boolean addCustomBanner) {
        return getBanner2(specialStoreHours, addCustomBanner);
    }

    private static String getBanner1(final DateTime inputDateTime, LinkedHashMap<Integer, SpecialStoreHours> specialStoreHours, boolean addCustomBanner) {
        Integer bannerOption = null;
        String customBanner = "";
        LinkedHashMap<DateTime, ArrayList<SpecialStoreHours>> map = getMapForSpecialStoreHours(specialStoreHours, 7);
        try {
            SMoKEProperty spBannerOption = SMoKEProperties.getProperty("hours_banner_option");
            bannerOption = spBannerOption.getIntegerValue();
        } catch (ExceptionPropertyMissing e) {
            SMoKEProperties.setValue("hours_banner_option", 0);
        }
        if (bannerOption == null) {
            bannerOption = 0;
        }
        if (addCustomBanner) {
            try {
                SMoKEProperty spBannerCustom = SMoKEProperties.getProperty("hours_banner_custom");
                customBanner = spBannerCustom.getStringValueEmptyStringIfNull();
            } catch (ExceptionPropertyMissing e) {
                SMoKEProperties.setValue("hours_banner_custom", "");
            }
        }

        String banner = "";
        if (bannerOption.equals(METHOD_NEXT_7_DAYS) || bannerOption.equals(BANNER_METHOD)) {
            LOGGER.info(inputDateTime);
            DateTime dateTime = inputDateTime;
            if (dateTime == null) {
                dateTime = SmokeUtils.getDayForReporting();
            }
            DateTime now = new DateTime();
            DateTime currentClosingTime = getClosingTime(dateTime);
            LOGGER.info("       BANNER FOR " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(dateTime.getMillis()));
            LOGGER.info("NEXT CLOSING TIME " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(currentClosingTime.getMillis()));
            LOGGER.info("NOW IS BEFORE NEXT CLOSING TIME -> " + dateTime.isBefore(currentClosingTime));
            ArrayList<SpecialStoreHours> sshForDay = map.get(Utils.getStartOfDayForDate(dateTime));
            DateTime nextOpen = null;
            if (sshForDay != null && sshForDay.size() > 0) {
                banner = "Special Store Hours Today<br>";
                for (SpecialStoreHours ssh : sshForDay) {
                    banner += ssh.getDisplay() + "<br>";
                }
            } else {
                if (currentClosingTime != null) {
                    if (now.isBefore(currentClosingTime)) {
                        banner = "Open now! Closing at " + Constants.TIME_FORMAT_TIME_WITH_AM_PM.format(currentClosingTime.getMillis());
                        nextOpen = now;
                    } else {
                        while (nextOpen == null) {
                            dateTime = dateTime.plusDays(1);
                            nextOpen = getOpeningTime(dateTime);
                            if (nextOpen != null && nextOpen.isAfter(dateTime)) {
                                banner = "Sorry, we are closed! We will reopen " + Constants.TIME_FORMAT_DAY_OF_WEEK.format(nextOpen.getMillis()) + " @ " + Constants.TIME_FORMAT_TIME_WITH_AM_PM.format(nextOpen.getMillis());
                            } else {
                                dateTime = dateTime.plusDays(1);
                                nextOpen = null;
                            }
                        }
                    }
                }
                if (nextOpen != null) {
                    String specialHoursBanner = "";
                    for (Map.Entry<DateTime, ArrayList<SpecialStoreHours>> e : map.entrySet()) {
                        ArrayList<SpecialStoreHours> list = e.getValue();
                        for (SpecialStoreHours ssh : list) {
                            specialHoursBanner += ssh.getDisplay() + "<br>";
                        }
                    }
                    if (specialHoursBanner.length() > 0) {
                        banner += "<br><br>Upcoming Special Store Hours<br>" + specialHoursBanner;
                    }
                }
            }
        }
        if (addCustomBanner && (bannerOption.equals(1) || bannerOption.equals(BANNER_METHOD))) {
            if (banner.length() > 0) {
                if (!banner.endsWith("<br>")) {
                    banner += "<br>";
                }
                banner += "<br>";
            }
            banner += customBanner;
        }
        LOGGER.info("BANNER -> " + banner);
        return banner;
    }

    /**
     * Builds the banner in up to three parts. First comes a status line from this week's
     * intervals. For option 0 or 2, every special entry within the next seven days follows. For
     * option 1 or 2, when addCustomBanner is set, the custom text comes last. The status line is
     * written whatever the option is.
     */
    private static String getBanner2(LinkedHashMap<Integer, SpecialStoreHours> specialStoreHours, boolean addCustomBanner) {
        String banner = "";
        String customBanner = "";
        Integer bannerOption = null;
        // A missing hours_banner_option is stored as 0 and treated as 0. A property that exists
        // with no value is also treated as 0 but is not rewritten.
        try {
            SMoKEProperty spBannerOption = SMoKEProperties.getProperty("hours_banner_option");
            bannerOption = spBannerOption.getIntegerValue();
        } catch (ExceptionPropertyMissing e) {
            SMoKEProperties.setValue("hours_banner_option", 0);
        }
        if (bannerOption == null) {
            bannerOption = 0;
        }
        // The custom text is read only when it may be used. A missing property is created empty
        // and contributes nothing on this call.
        if (addCustomBanner) {
            try {
                SMoKEProperty spBannerCustom = SMoKEProperties.getProperty("hours_banner_custom");
                customBanner = spBannerCustom.getStringValueEmptyStringIfNull();
            } catch (ExceptionPropertyMissing e) {
                SMoKEProperties.setValue("hours_banner_custom", "");
            }
        }
        // Special entries are grouped by date for the seven days ahead. The same special list also
        // drives the intervals, so a date with special hours uses them in place of its weekday
        // times.
        LinkedHashMap<DateTime, ArrayList<SpecialStoreHours>> map = getMapForSpecialStoreHours(specialStoreHours, 7);
        LinkedHashMap<Interval, StoreHoursForDay> hours = getHoursMethodNext7Days(specialStoreHours);

        // Every open/closed check below is judged against the current time.
        DateTime now = new DateTime();
        for (Map.Entry<Interval, StoreHoursForDay> e : hours.entrySet()) {
            LOGGER.info(e.getKey() + " -> " + e.getValue());
        }
        LOGGER.info("LOOKING FOR NEXT OPEN OR CLOSE");
        LOGGER.info("LOOKING FOR NEXT OPEN OR CLOSE");
        LOGGER.info("LOOKING FOR NEXT OPEN OR CLOSE");
        // The intervals are in insertion order, which runs from today forward. The first interval
        // that contains the current time, or starts after it, decides the message. Joda's
        // Interval.contains includes the start and excludes the end. If nothing matches, the
        // status part stays empty.
        for (Map.Entry<Interval, StoreHoursForDay> e : hours.entrySet()) {
            LOGGER.info(e.getKey() + " -> " + e.getValue());
            if (e.getKey().contains(now)) {
                banner = "Open now! Closing at " + Constants.TIME_FORMAT_TIME_WITH_AM_PM.format(e.getKey().getEnd().getMillis());
                break;
            } else if (e.getKey().getStart().isAfter(now)) {
                banner = "Sorry, we are closed! We will reopen " + Constants.TIME_FORMAT_DAY_OF_WEEK.format(e.getKey().getStart().getMillis()) + " @ " + Constants.TIME_FORMAT_TIME_WITH_AM_PM.format(e.getKey().getStart().getMillis());
                break;
            }
        }

        // For example, with option 2, a status S and one special entry D, the banner becomes S,
        // then two breaks, the Upcoming Special Store Hours heading, a break, then D followed by a
        // break.
        if (bannerOption.equals(METHOD_NEXT_7_DAYS) || bannerOption.equals(BANNER_METHOD)) {
            String specialHoursBanner = "";
            for (Map.Entry<DateTime, ArrayList<SpecialStoreHours>> e : map.entrySet()) {
                ArrayList<SpecialStoreHours> list = e.getValue();
                for (SpecialStoreHours ssh : list) {
                    specialHoursBanner += ssh.getDisplay() + "<br>";
                }
            }
            if (specialHoursBanner.length() > 0) {
                banner += "<br><br>Upcoming Special Store Hours<br>" + specialHoursBanner;
            }
        }
        // The custom text is set off by one blank line. A banner that already ends in <br> gets
        // one more, any other non-empty banner gets two, and an empty banner gets none, so custom
        // text on its own has no leading breaks.
        if (addCustomBanner && (bannerOption.equals(1) || bannerOption.equals(BANNER_METHOD))) {
            if (banner.length() > 0) {
                if (!banner.endsWith("<br>")) {
                    banner += "<br>";
                }
                banner += "<br>";
            }
            banner += customBanner;
        }
        LOGGER.info("BANNER -> " + banner);
        return banner;
    }

    /**
     * Assembles the website payload. The hours_appearance property picks the weekly layout and
     * defaults to 1, Monday to Sunday, when it is missing or null. The resulting entries fill the
     * Day1 to Day7 slots in map order.
     */
    public static StoreHoursForWebsite getStoreHoursForWebsite() {
        LinkedHashMap<Integer, SpecialStoreHours> specialStoreHours = SmokeUtils.getDB().specialStoreHoursGet(true);
        LinkedHashMap<Interval, StoreHoursForDay> hours = null;

        Integer methodToUse = 1;
        try {
            methodToUse = SMoKEProperties.getIntegerValue("hours_appearance");
        } catch (ExceptionPropertyMissing exceptionPropertyMissing) {
        }
        if (methodToUse == null) {
            methodToUse = 1;
        }
        // Comparing an Integer with an int constant unboxes it, so these checks compare values; a
        // null was already replaced above.
        if (methodToUse == METHOD_NEXT_7_DAYS) {
            hours = getHoursMethodNext7Days(specialStoreHours);
        } else if (methodToUse == METHOD_MONDAY_THRU_SUNDAY) {
            hours = getHoursMethodMondayThruSunday();
        }

        StoreHoursForWebsite s = new StoreHoursForWebsite();
        // Slots are filled by position. A map with fewer than seven entries leaves the later slots
        // unset. Entries past the seventh are not stored, and these can occur when one date has
        // several special entries.
        int day = 1;
        for (StoreHoursForDay hour : hours.values()) {
            if (day == 1) {
                s.setDay1(new Day1(hour));
            } else if (day == 2) {
                s.setDay2(new Day2(hour));
            } else if (day == 3) {
                s.setDay3(new Day3(hour));
            } else if (day == 4) {
                s.setDay4(new Day4(hour));
            } else if (day == 5) {
                s.setDay5(new Day5(hour));
            } else if (day == 6) {
                s.setDay6(new Day6(hour));
            } else if (day == 7) {
                s.setDay7(new Day7(hour));
            }
            day++;
        }
        // Both fields hold full banners including the status line. The custom one also carries the
        // custom text when the option allows it.
        s.setBanner(getBanner(null, specialStoreHours, false));
        s.setCustomBanner(getBanner(null, specialStoreHours, true));
        boolean showExceptionsAtBottom = false;
        if (showExceptionsAtBottom) {
            if (methodToUse == METHOD_MONDAY_THRU_SUNDAY) {
                String exceptions = "";
                LinkedHashMap<DateTime, ArrayList<SpecialStoreHours>> map = getMapForSpecialStoreHours(specialStoreHours, 7);
                for (ArrayList<SpecialStoreHours> al : map.values()) {
                    for (SpecialStoreHours ssh : al) {
                        exceptions += ssh.getDisplay();
                    }
                }
                s.setExceptions(exceptions);
            } else {
                s.setExceptions("");
            }
        }
        return s;
    }

    /**
     * Walks seven calendar days starting from the start of today. A day with special entries
     * contributes each entry's own interval and day. Any other day gets a StoreHoursForDay built
     * from that weekday's open and close properties. Insertion order therefore runs from today
     * forward, and getBanner2 relies on that order.
     */
    public static LinkedHashMap<Interval, StoreHoursForDay> getHoursMethodNext7Days(LinkedHashMap<Integer, SpecialStoreHours> specialStoreHours) {
        LinkedHashMap<Interval, StoreHoursForDay> hours = new LinkedHashMap<>();
        DateTime dateTime = Utils.getStartOfDayForToday();
        LinkedHashMap<DateTime, ArrayList<SpecialStoreHours>> map = getMapForSpecialStoreHours(specialStoreHours, 7);
        for (int x = 1; x <= 7; x++) {
            int dow = dateTime.getDayOfWeek();
            // The lookup hits only when a special entry's date equals this start-of-day DateTime.
            // Joda equality compares both the instant and the chronology, so an entry at another
            // time, or in another zone, on the same day is not matched.
            ArrayList<SpecialStoreHours> sshs = map.get(dateTime);
            if (sshs != null && sshs.size() > 0) {
                for (SpecialStoreHours ssh : sshs) {
                    // If two entries produce equal intervals, the later one replaces the stored
                    // value but keeps the first one's position.
                    hours.put(ssh.getDay().getInterval(), ssh.getDay());
                }
            } else {
                try {
                    String open = getTime(dow, 0);
                    String closed = getTime(dow, 1);
                    StoreHoursForDay day = new StoreHoursForDay(dateTime, open, closed, "");
                    hours.put(day.getInterval(), day);
                } catch (ExceptionPropertyMissing e) {
                    e.printStackTrace();
                }
            }
            dateTime = dateTime.plusDays(1);
        }
        return hours;
    }

    /**
     * Builds one entry per weekday from the weekly properties, labelled by day name and carrying
     * no date. The keys are zero-length intervals that start at the current moment and advance one
     * day per added entry. They keep the entries distinct and in Monday-to-Sunday order, but their
     * dates do not match the weekday they hold. getStoreHoursForWebsite reads only the values.
     */
    public static LinkedHashMap<Interval, StoreHoursForDay> getHoursMethodMondayThruSunday() {
        LinkedHashMap<Interval, StoreHoursForDay> hours = new LinkedHashMap<>();
        DateTime d = new DateTime();
        for (int x = 1; x <= 7; x++) {
            // getTime and the label both receive x, which is 1..7 (Monday through Sunday).
            int dow = x;
            try {
                String dowString = Utils.getDayOfWeekString(x);
                LOGGER.info("LOADING " + dowString);
                String open = getTime(dow, 0);
                String closed = getTime(dow, 1);
                StoreHoursForDay day = new StoreHoursForDay(dowString, "", open, closed, "");
                LOGGER.info("LOADED " + day + " - " + day.getInterval());
                // d advances only after a successful put, so the keys stay distinct even when a
                // day is skipped.
                hours.put(new Interval(d, d), day);
                d = d.plusDays(1);
            } catch (ExceptionPropertyMissing e) {
                e.printStackTrace();
            }
        }
        return hours;
    }

    /**
     * Groups special entries by their date, in the order each date first appears. An entry is kept
     * when its date is before the current moment plus nextXDays, and there is no lower bound. For
     * example, with nextXDays set to 7 on a Tuesday at 10:00, an entry dated next Tuesday 00:00 is
     * kept and one dated next Wednesday is not. A null map is replaced by a fresh database read.
     */
    private static LinkedHashMap<DateTime, ArrayList<SpecialStoreHours>> getMapForSpecialStoreHours(LinkedHashMap<Integer, SpecialStoreHours> specialStoreHours, int nextXDays) {
        if (specialStoreHours == null) {
            specialStoreHours = SmokeUtils.getDB().specialStoreHoursGet(true);
        }
        DateTime dateXDaysFromNow = new DateTime().plusDays(nextXDays);
        LinkedHashMap<DateTime, ArrayList<SpecialStoreHours>> map = new LinkedHashMap<>();
        for (SpecialStoreHours ssh : specialStoreHours.values()) {
            if (ssh.getDt().isBefore(dateXDaysFromNow)) {
                ArrayList<SpecialStoreHours> listForDate = map.get(ssh.getDt());
                if (listForDate == null) {
                    listForDate = new ArrayList<>();
                }
                listForDate.add(ssh);
                // Putting an existing key again keeps its original position in the LinkedHashMap.
                map.put(ssh.getDt(), listForDate);
            }
        }
        return map;
    }

    /**
     * Returns null when the day has no parsable closing time.
     */
    public static DateTime getClosingTime(DateTime dateTime) {
        return getDateTime(dateTime, 1);
    }

    public static DateTime getOpeningTime(DateTime dateTime) {
        return getDateTime(dateTime, 0);
    }

    /**
     * Reads the open (0) or close (1) time for the weekday of dateTime, which defaults to the
     * reporting day, and places that time on that date. The property should look like h:mm AM or
     * h:mm PM. Text that does not split into exactly two space-separated parts, such as CLOSED,
     * yields null. A missing property and a non-numeric hour or minute also yield null.
     */
    public static DateTime getDateTime(DateTime dateTime, int openOrClose) {
        if (dateTime == null) {
            dateTime = SmokeUtils.getDayForReporting();
        }
        int dow = dateTime.getDayOfWeek();
        try {
            String hourString = getTime(dow, openOrClose);
            String[] split = hourString.split(" ");
            if (split.length == 2) {
                String ampm = split[1];
                String[] hoursAndMinutes = split[0].split(":");
                // Converts from 12-hour to 24-hour time: the hour is reduced mod 12 and PM adds
                // 12. So 12:30 AM becomes 0:30, 12:30 PM becomes 12:30, and 9:15 PM becomes 21:15.
                int hours = (Integer.parseInt(hoursAndMinutes[0])) % 12;
                int minutes = (Integer.parseInt(hoursAndMinutes[1]));
                // For example, a Friday close of 1:00 AM yields Saturday at 01:00, while a 12:00
                // PM close stays on Friday at noon.
                if (ampm.equals("PM")) {
                    hours += 12;
                } else if (openOrClose == 1) {
                    // An AM closing time falls on the following day
                    dateTime = dateTime.plusDays(1);
                }
                // Keeps the date's year, month and day and drops its original time of day. Seconds
                // are set to zero and the JVM's default time zone is used.
                dateTime = new DateTime(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth(), hours, minutes, 0);
            } else {
                dateTime = null;
            }
        } catch (ExceptionPropertyMissing | NumberFormatException e) {
            dateTime = null;
            e.printStackTrace();
        }
        return dateTime;
    }

    /**
     * Reads the property whose tag is built from the lowercased weekday name for dow and the open
     * (0) or close (1) flag. Callers treat ExceptionPropertyMissing as that day having no hours.
     */
    public static String getTime(int dow, int openOrClose) throws ExceptionPropertyMissing {
        SMoKEProperty hours = SMoKEProperties.getProperty(SmokeUtils.buildHoursTag(Utils.getDayOfWeekString(dow).toLowerCase(), openOrClose));
        return hours.getStringValueEmptyStringIfNull();
    }
}
