/*
 * Holds one day's store hours as display strings and, when built from a date, an HBInterval
 * covering the hours the store is open. The date-based constructor labels the day "TODAY" or with
 * its weekday, formats the month and day, and either spans the whole day for "CLOSED" or parses
 * the opening and closing times onto that date. The all-strings constructor leaves the interval
 * null. Setters change only the strings and never recompute the interval.
 */
package com.solvitor.smoke.pos.data.store.hours;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.reporting.HBInterval;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

/**
 * POJO for storing info for one day.
 */
public class StoreHoursForDay {

    /**
     * Set only by the date-based constructor; stays null for objects built from strings alone.
     */
    private HBInterval interval = null;

    //'TODAY' or the day of the week
    private String name = null;
    //Month and day
    private String date = null;
    //Opening time or 'CLOSED'
    private String hours_open = null;
    //Closing time
    private String hours_closed = null;
    private String exception = null;


    /**
     * Creates StoreHoursForDay from a date and other fields
     * @param jodaDate
     * @param hours_open
     * @param hours_closed
     * @param exception
     */
    public StoreHoursForDay(final DateTime jodaDate, final String hours_open, final String hours_closed,
                            final String exception) {

        // Joda DateTime equality compares instant and chronology, so only a date exactly at
        // today's start of day, in the same zone, gets "TODAY".
        if(jodaDate.equals(Utils.getStartOfDayForToday())) {
            this.name = "TODAY";
        } else {
            this.name = Constants.TIME_FORMAT_DAY_OF_WEEK.format(jodaDate.getMillis());
        }
        this.date = Constants.TIME_FORMAT_MONTH_DAY.format(jodaDate.getMillis());

        this.hours_open = hours_open;
        this.hours_closed = hours_closed;
        this.exception = exception;

        // hours_open must be non-null here. For "CLOSED" the interval spans the date's start to
        // end of day, and hours_closed is never parsed.
        if(hours_open.equals("CLOSED")) {
            this.interval = new HBInterval(Utils.getStartOfDayForDate(jodaDate), Utils.getEndOfDayForDate(jodaDate));
        } else {
            //Set our HBInterval in here
            LocalTime openTime = Constants.TIME_FORMAT_TIME_OBJECT.parseLocalTime(hours_open);
            LocalTime closeTime = Constants.TIME_FORMAT_TIME_OBJECT.parseLocalTime(hours_closed);

            // Seconds are set to zero, and the new DateTime uses the default time zone rather than
            // jodaDate's zone.
            DateTime open = new DateTime(jodaDate.getYear(), jodaDate.getMonthOfYear(), jodaDate.getDayOfMonth(),
                    openTime.getHourOfDay(), openTime.getMinuteOfHour(), 0);
            DateTime close = new DateTime(jodaDate.getYear(), jodaDate.getMonthOfYear(), jodaDate.getDayOfMonth(),
                    closeTime.getHourOfDay(), closeTime.getMinuteOfHour(), 0);
            //Closing times before 9 fall on the following day
            if(closeTime.getHourOfDay() < 9) {
                close = close.plusDays(1);
            }

            this.interval = new HBInterval(open, close);
        }
    }

    /**
     * Creates StoreHoursForDay from all fields
     * @param name
     * @param date
     * @param hours_open
     * @param hours_closed
     * @param exception
     */
    public StoreHoursForDay(final String name, final String date, final String hours_open, final String hours_closed,
                            final String exception) {
        // No interval is derived, so getInterval returns null for these objects.
        this.name = name;
        this.date = date;
        this.hours_open = hours_open;
        this.hours_closed = hours_closed;
        this.exception = exception;
    }

    public HBInterval getInterval() {
        return interval;
    }


    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(final String date) {
        this.date = date;
    }

    public String getHours_open() {
        return hours_open;
    }

    public void setHours_open(final String hours_open) {
        this.hours_open = hours_open;
    }

    public String getHours_closed() {
        return hours_closed;
    }

    public void setHours_closed(final String hours_closed) {
        this.hours_closed = hours_closed;
    }

    public String getException() {
        return exception;
    }

    public void setException(final String exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "StoreHoursMethod2Day [name=" + name + ", date=" + date + ", hours_open="
                + hours_open + ", hours_closed=" + hours_closed + ", exception=" + exception + "]";
    }
}
