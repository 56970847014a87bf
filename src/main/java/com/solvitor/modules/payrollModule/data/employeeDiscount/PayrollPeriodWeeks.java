/*
 * Splits a salary period into consecutive weeks and tells which week of the period a time falls
 * in. build walks forward from a start date, ending each week on its seventh day and starting the
 * next at the following day. It records the weeks by 1-based index, along with one interval
 * spanning all of them. The whole-period interval is used by contains and isBeforeNow, and the
 * week map by getWeekNumberKey.
 */
package com.solvitor.modules.payrollModule.data.employeeDiscount;

import com.solvitor.modules.payrollModule.data.SalaryWeek;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.reporting.HBInterval;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Determines the weeks in a salary period.
 */
public class PayrollPeriodWeeks {
    private static final Logger LOGGER = LogManager.getLogger();

    private Integer weekNumber = null;
    private HBInterval interval = null;
    /**
     * Maps week index (1 up to the count given to build) to that week's interval, in index order.
     */
    private LinkedHashMap<Integer, HBInterval> weeksInPeriod = new LinkedHashMap<Integer, HBInterval>();
    
    public PayrollPeriodWeeks(Integer weekNumber, HBInterval interval,
			LinkedHashMap<Integer, HBInterval> weeksInPeriod) {
    	this.weekNumber = weekNumber;
    	this.interval = interval;
    	this.weeksInPeriod = weeksInPeriod;
		
	}

	/**
     * @return boolean determines whether the interval end time is before now.
     */
    public boolean isBeforeNow() {
        // A period ending exactly now does not count as before now.
        return interval.getEndMillis() < System.currentTimeMillis();
    }

    public void log(){
        // only periods shorter than 13 days are logged
        int days = Days.daysIn(interval).getDays();
        // A one-week period spans fewer than 13 whole days and a two-week period does not, so only
        // one-week periods get logged.
        if(days<13){
            LOGGER.info(weekNumber + " -> " + interval+" -> "+Days.daysIn(interval).getDays());
            for(Map.Entry<Integer, HBInterval> e : weeksInPeriod.entrySet()){
                LOGGER.info("   "+e.getKey() + " -> "+e.getValue()+" -> "+Days.daysIn(e.getValue()).getDays());
            }
        }
    }
    
    public static PayrollPeriodWeeks build(int weekNumber, int weeksInPeriod, 
    		DateTime startOfWeek){
    	LinkedHashMap<Integer, HBInterval> weeksInPeriodMap = new LinkedHashMap<Integer, HBInterval>();
		
		// If weeksInPeriod is 0, the loop is skipped and the period runs from startOfWeek to
		// itself with no weeks.
		DateTime intervalEnd = startOfWeek;
		DateTime weekStart = startOfWeek;
		for(int i = 1; i<=weeksInPeriod; i++){
			DateTime weekEnd = getEndDate(weekStart, 6);
			HBInterval week = new HBInterval(weekStart, weekEnd);
			weeksInPeriodMap.put(i, week);
			intervalEnd = week.getEnd();
			// Adding a minute steps past this week's end into the next day, and taking that day's
			// start begins the next week there.
			weekStart = Utils.getStartOfDayForDate(intervalEnd.plusMinutes(1));
		}
		HBInterval week = new HBInterval(startOfWeek, intervalEnd);
		return new PayrollPeriodWeeks(weekNumber, week, weeksInPeriodMap);
    }
    
    private static DateTime getEndDate(DateTime startOfWeek,
			int daysIncreaseForEndOfPeriod) {
		DateTime end = startOfWeek.plusDays(daysIncreaseForEndOfPeriod)
				.plusHours(23).plusMinutes(59).plusSeconds(59);
		// Landing at hour 0 or 22 means a day in the span was an hour shorter or longer. The time
		// is moved one hour onto the intended date before end of day is applied.
		if (end.getHourOfDay() == 0){
			end = end.minusHours(1);
		} else if(end.getHourOfDay() == 22){
			end = end.plusHours(1);
		}
		end = Utils.getEndOfDayForDate(end);
		return end;
	}

	public HBInterval getWeekInterval(int currentWeekNumberInPeriod) {
		DateTime start = interval.getStart();
		// Example: week 3 starts 14 days after the period start. The weeks map is not consulted,
		// so numbers outside the period still give an interval.
		start = start.plusDays(7*(currentWeekNumberInPeriod - 1));
		// Uses 6 extra days as build does, so this interval reaches the end of the seventh
		// day.
		DateTime end = getEndDate(start, 6);
		return new HBInterval(start, end);
	}

	public int getWeekNumber() {
		return weekNumber;
	}

	public boolean contains(DateTime dateTime) {
		return interval.contains(dateTime);
	}

	public String getWeekNumberKey(DateTime dateTime) {
		// Weeks are checked in index order and the first one containing the time gives the key;
		// null means the time is in no week.
		for(Map.Entry<Integer, HBInterval> e : weeksInPeriod.entrySet()){
            if(e.getValue().contains(dateTime)){
                return SalaryWeek.getWeekNumberKey(weekNumber, e.getKey());
            }
        }
		return null;
	}
}
