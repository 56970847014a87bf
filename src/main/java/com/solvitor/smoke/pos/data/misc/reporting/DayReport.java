/*
 * Holds one day's aggregated sales figures and has no setters. The two factories read different
 * result-set layouts: createFromResultSet has no comps column, and createFromResultSetCS computes
 * the average ticket itself. getNumberToUse chooses a figure with the same codes 1 to 3 that
 * DayInformation uses.
 */
package com.solvitor.smoke.pos.data.misc.reporting;

import com.solvitor.smoke.pos.common.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.joda.time.DateTime;

public class DayReport
{
    private DateTime date = null;
    private Double sales = null;
    private Double salesWithTax = null;
    private Double profit = null;
    private Double comps = null;
    private Integer ticketCount = null;
    private Double averageTicket = null;

    public DayReport(DateTime date, Double sales, Double salesWithTax, Double profit, Double comps, Integer ticketCount, Double averageTicket)
    {
        super();
        this.date = date;
        this.sales = sales;
        this.salesWithTax = salesWithTax;
        this.profit = profit;
        this.comps = comps;
        this.ticketCount = ticketCount;
        this.averageTicket = averageTicket;
    }

    public DateTime getDate()
    {
        return date;
    }

    public Double getSales()
    {
        return sales;
    }

    public Double getSalesWithTax()
    {
        return salesWithTax;
    }

    public Double getProfit()
    {
        return profit;
    }

    public Double getComps()
    {
        return comps;
    }

    public Integer getTicketCount()
    {
        return ticketCount;
    }

    public Double getAverageTicket()
    {
        return averageTicket;
    }

    public static DayReport createFromResultSet(ResultSet rs) throws SQLException
    {
        DateTime date = Utils.resultSetGetDateTimeFromDate(rs, "date");
        Double sales = Utils.resultSetGetDouble(rs, "sales");
        Double salesWithTax = Utils.resultSetGetDouble(rs, "salesWithTax");
        Double profit = Utils.resultSetGetDouble(rs, "profit");
        // This layout has no comps column, so comps stays null.
        Double comps = null;
        Integer ticketCount = Utils.resultSetGetInteger(rs, "ticketCount");
        Double averageTicket = Utils.resultSetGetDouble(rs, "averageTicket");
        return new DayReport(date, sales, salesWithTax, profit, comps, ticketCount, averageTicket);
    }

    public static DayReport createFromResultSetCS(ResultSet rs) throws SQLException
    {
        DateTime date = Utils.resultSetGetDateTimeFromDate(rs, "salesDate");
        Integer ticketCount = Utils.resultSetGetInteger(rs, "ticketCount");
        Double sales = Utils.resultSetGetDouble(rs, "total");
        Double salesWithTax = Utils.resultSetGetDouble(rs, "totalWithTax");
        Double profit = Utils.resultSetGetDouble(rs, "profit");
        Double comps = Utils.resultSetGetDouble(rs, "comps");
        // Derives the average ticket by rounding sales divided by ticket count; for example, 500.0
        // over 20 tickets gives 25.0.
        return new DayReport(date, sales, salesWithTax, profit, comps, ticketCount, Utils.round(sales / ticketCount));
    }

    @Override
    public String toString()
    {
        return "DayReport [date=" + date + ", sales=" + sales + ", salesWithTax=" + salesWithTax + ", profit=" + profit + ", comps=" + comps + ", ticketCount=" + ticketCount + ", averageTicket="
                + averageTicket + "]";
    }

    /**
     * Only types 1 to 3 are handled, and any other type returns 0. The values are truncated, so
     * 99.9 becomes 99.
     */
    public int getNumberToUse(int type)
    {
        int number = 0;
        if (type == 3)
        {
            number = profit.intValue();
        }
        else if (type == 1)
        {
            number = sales.intValue();
        }
        else if (type == 2)
        {
            number = salesWithTax.intValue();
        }
        return number;
    }
}
