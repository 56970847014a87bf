/*
 * Resolves a reporting date range from a type and a value, and keeps its settings in four
 * properties whose keys are the tag followed by interval_type, interval_value, interval_start and
 * interval_end. The tag-only constructor loads those properties and then calls recalculate with
 * the given end as the reference date. recalculate sets start, end, the display texts and the
 * HBInterval. If any step throws, it switches to LAST_X_DAYS and retries. save writes the current
 * settings back so that a later load sees them.
 */
package com.solvitor.smoke.pos.data.reporting;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class AmbiguousInterval {

    private static final Logger LOGGER = LogManager.getLogger();

    private String tagForAmbiguousInterval = null;
    private String intervalDisplayString = null;
    private String intervalDisplayDescription = null;
    /**
     * With no stored settings, the range defaults to the last 365 days.
     */
    private String type = "LAST_X_DAYS";
    private int value = 365;
    private int year = 0;
    private LinkedList<Quarter> quarters = null;

    /**
     * start and end are epoch milliseconds. PREVIOUS_SPECIFIC_INTERVAL and CUSTOM use them as
     * given and never recompute them.
     */
    private Long start = null;
    private Long end = null;
    private HBInterval interval = null;

    /**
     * load must run first so that the stored type and value decide how recalculate builds the
     * range around end.
     */
    public AmbiguousInterval(String tagForAmbiguousInterval, long end) {
        this.tagForAmbiguousInterval = tagForAmbiguousInterval;
        load();
        recalculate(new DateTime(end));
    }

    public AmbiguousInterval(String tagForAmbiguousInterval, String type, int value, int year, LinkedList<Quarter> quarters, Long start, Long end) {
        this.tagForAmbiguousInterval = tagForAmbiguousInterval;
        this.type = type;
        this.value = value;
        this.year = year;
        this.quarters = quarters;
        this.start = start;
        this.end = end;
        recalculate(new DateTime(end));
    }

    public String getDisplay() {
        return intervalDisplayString;
    }

    public String getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public HBInterval getInterval() {
        return this.interval;
    }

    /**
     * Builds the range ending at dateToUse for the relative types. The other types keep their
     * stored start and end and only update the display texts. The method returns the interval it
     * also stores.
     */
    public HBInterval recalculate(DateTime dateToUse) {
        try {
            if (type != null) {
                if (type.equals("LAST_X_DAYS")) {
                    intervalDisplayDescription = "Based on last " + value + " days.";

                    // Moves back value days at the same time of day; for example, value 7 gives a
                    // start seven days before dateToUse.
                    start = dateToUse.minusDays(value).getMillis();
                    end = dateToUse.getMillis();
                    intervalDisplayString = Constants.TIME_FORMAT_FULL_DATE.format(start) + " - " + Constants.TIME_FORMAT_FULL_DATE.format(end);
                    updateStartAndEnd();
                } else if (type.equals("LAST_X_QUARTER")) {
                    intervalDisplayDescription = "Based on last " + value + " quarter(s).";
                    // The quarter containing dateToUse supplies the end. The loop steps back value
                    // minus 1 quarters, so value 4 spans the current quarter and the three before
                    // it. Value 1 or less keeps only the current quarter.
                    Quarter q = Quarter.getQuarterForDate(dateToUse);
                    Quarter lastQ = q;
                    end = q.getEnd().getMillis();

                    for (int i = 1; i < value; i++) {
                        q = q.getPreviousQuarter();
                    }

                    start = q.getStart().getMillis();
                    intervalDisplayString = q.getYear() + " Q" + q.getQuarter();

                    // A one-quarter range shows a single label. Otherwise the label joins the
                    // first and last quarters.
                    if (lastQ.getYear() != q.getYear() || lastQ.getQuarter() != q.getQuarter()) {
                        intervalDisplayString += " - " + lastQ.getYear() + " Q" + lastQ.getQuarter();
                    }

                    updateStartAndEnd();
                } else if (type.equals("YEAR_AND_SPECIFIC_QUARTER")) {
                    // This type leaves start and end as they are, and the quarters list serves
                    // only the display. A null or empty list throws here, which leads to the
                    // LAST_X_DAYS fallback.
                    Quarter qStart = quarters.get(0);
                    Quarter qEnd = quarters.get(quarters.size() - 1);

                    intervalDisplayDescription = "Based on specific year and quarters.";
                    intervalDisplayString = qStart.getYear() + " Q" + qStart.getQuarter();
                    if (quarters.size() > 1) {
                        intervalDisplayString += " - " + qEnd.getYear() + " Q" + qEnd.getQuarter();
                    }
                } else if (type.equals("PREVIOUS_SPECIFIC_INTERVAL")) {
                    intervalDisplayDescription = "Based on specific interval.";
                    intervalDisplayString = Constants.TIME_FORMAT_FULL_DATE.format(start) + " - " + Constants.TIME_FORMAT_FULL_DATE.format(end);
                } else if (type.equals("CUSTOM")) {
                    intervalDisplayDescription = "Based on custom interval.";
                    intervalDisplayString = Constants.TIME_FORMAT_FULL_DATE.format(start) + " - " + Constants.TIME_FORMAT_FULL_DATE.format(end);
                }
            }

            // Built from whatever start and end now hold, including the loaded or given values for
            // the non-relative types.
            this.interval = new HBInterval(start, end);
        } catch (Exception e) {
            // The retry recomputes start and end from dateToUse with the current value. The
            // recursive call logs its own result before this call logs again.
            type = "LAST_X_DAYS";
            recalculate(dateToUse);
        }

        LOGGER.info("tagForAmbiguousInterval = " + tagForAmbiguousInterval);
        LOGGER.info("    type = " + type);
        LOGGER.info("   value = " + value);
        LOGGER.info("   start = " + new DateTime(start));
        LOGGER.info("     end = " + new DateTime(end));
        LOGGER.info("interval = " + intervalDisplayString);

        return interval;
    }

    private void updateStartAndEnd() {
        // update properties only if they are already there (and saved).
        // When we use this object to save properly, then the properties will be updated (and correct)!
        try {
            // A missing property, whether signalled by exception or null, is skipped, so only keys
            // that already exist are changed.
            SMoKEProperty prop = SMoKEProperties.getProperty(this.tagForAmbiguousInterval + "interval_start");
            if (null != prop) {
                try {
                    prop.setValue(String.valueOf(start));
                    SMoKEProperties.updateOrInsertProperty(prop, true);
                } catch (NumberFormatException ex) {
                }
            }
        } catch (ExceptionPropertyMissing ex) {
        }

        try {
            SMoKEProperty prop = SMoKEProperties.getProperty(this.tagForAmbiguousInterval + "interval_end");
            if (null != prop) {
                try {
                    prop.setValue(String.valueOf(end));
                    SMoKEProperties.updateOrInsertProperty(prop, true);
                } catch (NumberFormatException ex) {
                }
            }
        } catch (ExceptionPropertyMissing ex) {
        }
    }

    /**
     * Each of the four properties is read on its own, and a missing or unparsable one leaves the
     * field's current value. type is read first because it decides how interval_value is parsed.
     */
    private void load() {
        try {
            SMoKEProperty prop = SMoKEProperties.getProperty(tagForAmbiguousInterval + "interval_type");
            if (null != prop) {
                try {
                    type = prop.getValue();
                } catch (NumberFormatException ex) {
                }
            }
        } catch (ExceptionPropertyMissing ex) {
        }

        try {
            SMoKEProperty prop = SMoKEProperties.getProperty(tagForAmbiguousInterval + "interval_value");
            if (null != prop) {
                try {
                    if (type.equals("LAST_X_DAYS") || type.equals("LAST_X_QUARTER")) {
                        value = Integer.parseInt(prop.getValue());
                    } else if (type.equals("YEAR_AND_SPECIFIC_QUARTER")) {
                        // The stored form is the year, a pipe, then comma-separated quarter
                        // numbers; for example, a value holding quarters 2 and 3 yields two
                        // quarters of that year. A non-numeric quarter stops the loop, and the
                        // quarters parsed before it remain in the list.
                        String[] params = prop.getValue().split("\\|");
                        year = Integer.parseInt(params[0]);
                        quarters = new LinkedList<Quarter>();
                        String[] q = params[1].split(",");
                        for (String q2 : q) {
                            quarters.add(Quarter.getQuarterForQuarterNumber(year, Integer.parseInt(q2)));
                        }
                    }
                } catch (NumberFormatException ex) {
                }
            }
        } catch (ExceptionPropertyMissing ex) {
        }

        try {
            SMoKEProperty prop = SMoKEProperties.getProperty(tagForAmbiguousInterval + "interval_start");
            if (null != prop) {
                try {
                    // start and end are read as raw milliseconds whatever the type.
                    start = Long.parseLong(prop.getValue());
                } catch (NumberFormatException ex) {
                }
            }
        } catch (ExceptionPropertyMissing ex) {
        }

        try {
            SMoKEProperty prop = SMoKEProperties.getProperty(tagForAmbiguousInterval + "interval_end");
            if (null != prop) {
                try {
                    end = Long.parseLong(prop.getValue());
                } catch (NumberFormatException ex) {
                }
            }
        } catch (ExceptionPropertyMissing ex) {
        }
    }

    /**
     * type and value are written only when their properties already exist. start and end go
     * through setValue with no such check.
     */
    public void save() {
        try {
            SMoKEProperty prop = SMoKEProperties.getProperty(tagForAmbiguousInterval + "interval_type");
            if (null != prop) {
                prop.setValue(type);
                SMoKEProperties.updateOrInsertProperty(prop, true);
            }
        } catch (ExceptionPropertyMissing ex) {
        }

        try {
            SMoKEProperty prop = SMoKEProperties.getProperty(tagForAmbiguousInterval + "interval_value");
            if (null != prop) {
                try {
                    if (type.equals("LAST_X_DAYS") || type.equals("LAST_X_QUARTER")) {
                        prop.setValue(String.valueOf(value));
                    } else if (type.equals("YEAR_AND_SPECIFIC_QUARTER")) {
                        // Mirrors the format that load parses: the year, then a pipe, then each
                        // quarter number followed by a comma, with the trailing comma removed.
                        String params = year + "|";
                        for (Quarter q : quarters) {
                            params += q.getQuarter() + ",";
                        }
                        params = Utils.stringRemoveLastCharacter(params);
                        prop.setValue(params);
                    }
                    // This also runs for types that set no new value, so the property is rewritten
                    // with its existing content.
                    SMoKEProperties.updateOrInsertProperty(prop, true);
                } catch (NumberFormatException ex) {
                }
            }
        } catch (ExceptionPropertyMissing ex) {
        }

        SMoKEProperties.setValue(tagForAmbiguousInterval + "interval_start", String.valueOf(start));

        SMoKEProperties.setValue(tagForAmbiguousInterval + "interval_end", String.valueOf(end));
    }

    public String getDisplayDescription() {
        return intervalDisplayDescription;
    }

    public String getTagForAmbiguousInterval() {
        return tagForAmbiguousInterval;
    }

    /**
     * Returns the end of the current interval, which can be passed back as the reference date for
     * the tag-only constructor.
     */
    public Long getDateToUse() {
        return getInterval().getEndMillis();
    }
}
