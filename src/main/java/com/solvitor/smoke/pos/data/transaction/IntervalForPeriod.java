/*
 * Pairs a date-time interval with a display label and a frequency code: 1 for a quarter, 2 for a
 * month, 3 for a year, and -1 for a range or single date. The month and quarter constructors keep
 * their source object so getPrevious and getNext can step to the adjacent period. Every other kind
 * returns null from both. The start, end and millis getters delegate to the held HBInterval.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.dateHelpers.Month;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.reporting.Quarter;

import org.joda.time.DateTime;

public class IntervalForPeriod {
    private int frequency = -1; //1=quarter, 2=month, 3=year
    private String display = null;
    private HBInterval interval = null;
    private Quarter quarter = null;
    private Month month = null;

    /**
     * Covers the whole year, to the end of December 31 as the month and quarter intervals do.
     */
    public IntervalForPeriod(int year) {
        // Chains to the two-date constructor, which leaves frequency at -1, then sets 3. The end
        // stops at 23:59:59 with zero milliseconds. getPrevious and getNext still return null for
        // a year.
        this(new DateTime(year,1,1,0,0),new DateTime(year,12,31,23,59,59));
        frequency = 3;
    }

    public IntervalForPeriod(HBInterval interval) {
        // The interval is kept as given and frequency stays -1. Display joins both ends in the
        // slash date format.
        display = Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(interval.getStartMillis()) + " - " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(interval.getEndMillis());
        this.interval = interval;
    }

    public IntervalForPeriod(DateTime dateStart, DateTime dateEnd) {
        display = Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(dateStart.getMillis()) + " - " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(dateEnd.getMillis());
        this.interval = new HBInterval(dateStart, dateEnd);
    }

    public IntervalForPeriod(DateTime date) {
        display = Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(date.getMillis());
        // Start and end are the same instant, and the label shows one date.
        this.interval = new HBInterval(date, date);
    }

    public IntervalForPeriod(Month month) {
        frequency = 2;
        display = month.getMonthSalesString();
        interval = month.getInterval();
        this.month = month;
    }

    public IntervalForPeriod(Quarter q) {
        frequency = 1;
        display = q.getQuarterSalesString();
        interval = q.getInterval();
        this.quarter = q;
    }

    public int getFrequency() {
        return frequency;
    }

    public String getDisplay() {
        return display;
    }

    public HBInterval getInterval() {
        return interval;
    }

    public Quarter getQuarter() {
        return quarter;
    }

    public Month getMonth() {
        return month;
    }

    /**
     * Dispatches on frequency. month and quarter are non-null here because only their constructors
     * set 2 or 1.
     */
    public IntervalForPeriod getPrevious() {
        if (frequency == 2) {
            Month pMonth = month.getPreviousMonth();
            return new IntervalForPeriod(pMonth);
        } else if (frequency == 1) {
            Quarter pQuarter = quarter.getPreviousQuarter();
            return new IntervalForPeriod(pQuarter);
        }
        return null;
    }

    public IntervalForPeriod getNext() {
        if (frequency == 2) {
            Month nMonth = month.getNextMonth();
            return new IntervalForPeriod(nMonth);
        } else if (frequency == 1) {
            Quarter nQuarter = quarter.getNextQuarter();
            return new IntervalForPeriod(nQuarter);
        }
        return null;
    }

    public long getStartMillis() {return interval.getStartMillis();}
    public long getEndMillis() {return interval.getEndMillis();}
    public DateTime getStart() { return interval.getStart(); }
    public DateTime getEnd() { return interval.getEnd(); }

    @Override
    public String toString() {
        // Adds exact start and end times with seconds, which the label may not show.
        return getDisplay() + " [START=" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(interval.getStartMillis()) +
                "] [END=" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(interval.getEndMillis()) + "]";
    }
}
