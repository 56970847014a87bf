/*
 * Describes a billing report for XML marshalling as a Type string plus a nested DateRange, with a
 * helper that fills both for one month.
 */
package com.solvitor.modules.smsModule.data.api.xml;

import com.solvitor.modules.smsModule.billing.SmsMDR;
import com.solvitor.smoke.pos.common.Utils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.joda.time.DateTime;

@XmlRootElement(name = "BillingReport")
@XmlAccessorType(XmlAccessType.FIELD)
public class BillingReport {

    @XmlElement(name = "Type")
    private String type;

    @XmlElement(name = "DateRange")
    private DateRange dateRange;


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public DateRange getDateRange() {
        return dateRange;
    }

    public void setDateRange(DateRange dateRange) {
        this.dateRange = dateRange;
    }

    /**
     * Sets type to "MDR" and replaces any earlier date range. The start comes from
     * Utils.getFirstDateOfMonth, and the end from Utils.getLastDayOfMonth applied to that start.
     * Both are formatted from epoch milliseconds by SmsMDR.DATE_FORMATTER, so month numbering and
     * text format follow those helpers.
     */
    public void setMDR(int year, int month){
        this.type = "MDR";
        this.dateRange = new DateRange();

        DateTime from = Utils.getFirstDateOfMonth(year, month);
        dateRange.setStartDate(SmsMDR.DATE_FORMATTER.format(from.getMillis()));
        dateRange.setEndDate(
                SmsMDR.DATE_FORMATTER.format(
                        Utils.getLastDayOfMonth(from, false).getMillis()));
    }

}
