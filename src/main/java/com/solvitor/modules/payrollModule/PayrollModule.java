/*
 * Keeps static, lazily loaded payroll settings and builds the chain of consecutive payroll periods
 * from a start date up to the current one. The start date and the number of weeks per period come
 * from SMoKEProperties and are cached; the setters write the property and clear the caches so the
 * periods are rebuilt on the next call. getPayrollIntervals() numbers the periods from 1, and
 * getPayrollWeekForDate() scans them for the one containing a date. isActive() checks connectivity
 * and module registration once and caches the result.
 */
package com.solvitor.modules.payrollModule;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.payrollModule.data.employeeDiscount.PayrollPeriodWeeks;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class PayrollModule {

    /**
     * Run on its own, builds the periods and logs each one.
     */
    public static void main(String... args) {
        logPeriods();
    }

    private static final Logger LOGGER = LogManager.getLogger();

    public static final int MODULE_PAYROLL = 4;

    /**
     * Null means not checked yet; once set, it stays set, so a check made while offline leaves the
     * module inactive.
     */
    private static Boolean active = null;

    private static DateTime start = null;
    private static Integer weeksInPayrollPeriod = null;

    private static LinkedHashMap<Integer, PayrollPeriodWeeks> intervals = null;

    private static void init() {
        if(active == null) {
            active = false;
            boolean connected = SmokeUtils.isConnectedToInternet();
            if (connected) {
                active = ModuleFactory.allowModuleToBeUsed(MODULE_PAYROLL);
                if(active) {
                }
            }
        }
    }
    public static boolean isActive() {
        init();
        return active;
    }
    public static String getModuleName() {
        return ModuleFactory.getModuleName(MODULE_PAYROLL);
    }

    /**
     * Clears all three caches, so the next getter call reloads from properties and rebuilds the
     * periods.
     */
    public static void resetPayrollWeeks() {
        start = null;
        weeksInPayrollPeriod = null;

        intervals = null;
    }

    private static DateTime getStart() {
        if (start == null) {
            start = SMoKEProperties.getDateTimeValue("PROPERTY_PAYROLL_START_DATE");
            // When the property is missing, setStartDate stores the fixed default as a property so
            // later loads find it.
            if (start == null) {
                setStartDate(new DateTime(2013, 12, 9, 0, 0, 0));
            }
        }
        return start;
    }
    public static void setStartDate(DateTime payrollStartDate) {
        resetPayrollWeeks();

        SMoKEProperties.setValue("PROPERTY_PAYROLL_START_DATE", payrollStartDate);
        start = payrollStartDate;
    }

    public static Integer getWeeksInPayrollPeriod() {
        if (weeksInPayrollPeriod == null) {
            // Defaults to 2 weeks when the property is missing.
            weeksInPayrollPeriod = SMoKEProperties.getIntegerValueSpecifyValueIfMissing("PROPERTY_PAYROLL_WEEKS_IN_PERIOD", 2);
        }
        return weeksInPayrollPeriod;
    }
    public static void setWeeksInPayrollPeriod(Integer weeksInPayrollPeriod) {
        resetPayrollWeeks();

        SMoKEProperties.setValue("PROPERTY_PAYROLL_WEEKS_IN_PERIOD", weeksInPayrollPeriod);
        PayrollModule.weeksInPayrollPeriod = weeksInPayrollPeriod;
    }

    public static void load() {
        getWeeksInPayrollPeriod();
        getStart();

        getPayrollIntervals(false);
    }
    public static LinkedHashMap<Integer, PayrollPeriodWeeks> getPayrollIntervals() {
        return getPayrollIntervals(true);
    }
    /**
     * load() passes false, which stops load() and this method from calling each other without end.
     */
    public static LinkedHashMap<Integer, PayrollPeriodWeeks> getPayrollIntervals(boolean callLoad) {
        if(callLoad) load();

        if(intervals == null) {
            intervals = new LinkedHashMap<>();
            Integer weeksInPayrollPeriodLocal = getWeeksInPayrollPeriod();

            // With 2 weeks: the end offset is 12 + 1 = 13 days and each period starts 14 days
            // after the one before; with 1 week: 6 and 7.
            int daysIncreaseForEndOfPeriod = 6 * weeksInPayrollPeriodLocal;
            if(weeksInPayrollPeriodLocal > 1) daysIncreaseForEndOfPeriod = daysIncreaseForEndOfPeriod + 1;
            int daysIncreaseForStartOfPeriod = 7 * weeksInPayrollPeriodLocal;

            LOGGER.info("daysIncreaseForStartOfPeriod -> " + daysIncreaseForStartOfPeriod);
            LOGGER.info("daysIncreaseForEndOfPeriod -> " + daysIncreaseForEndOfPeriod);

            DateTime dm = getStart();
            dm = Utils.getStartOfDayForDate(dm);
            int weekNumber = 1;
            // The first period is always added, even if it lies in the future; the loop then keeps
            // adding periods while the last one built is before now, so the final entry is the
            // first period that is not.
            PayrollPeriodWeeks pw = PayrollPeriodWeeks.build(weekNumber, weeksInPayrollPeriodLocal, dm);
            intervals.put(weekNumber, pw);
            dm = dm.plusDays(daysIncreaseForStartOfPeriod);

            weekNumber = weekNumber + 1;
            while(pw.isBeforeNow()) {
                pw = PayrollPeriodWeeks.build(weekNumber, weeksInPayrollPeriodLocal, dm);

                intervals.put(weekNumber, pw);
                dm = dm.plusDays(daysIncreaseForStartOfPeriod);
                weekNumber = weekNumber + 1;
            }
        }

        return intervals;
    }
    public static void logPeriods() {
        for(PayrollPeriodWeeks pw : getPayrollIntervals().values()) pw.log();
    }
    /**
     * Returns the first period in order that contains the date, or null when none does, for
     * example for a date before the start.
     */
    public static PayrollPeriodWeeks getPayrollWeekForDate(DateTime dateTime) {
        for(PayrollPeriodWeeks pw : getPayrollIntervals().values()) {
            if(pw.contains(dateTime)) return pw;
        }
        return null;
    }
}
