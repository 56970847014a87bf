/*
 * Holds one day's sales totals (sales, sales with tax, profit, comps, ticket count and average
 * ticket) as nullable values that are fixed at construction. It is built either directly or by one
 * of two factory methods that read the current row of a JDBC ResultSet under different column
 * names. getNumberToUse picks one money figure and returns it as a truncated int.
 */
package com.solvitor.smoke.pos.data.report;

import com.solvitor.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.joda.time.DateTime;

public class DayReport
{
	/**
	 * All fields are nullable and are set only in the constructor; there are no setters.
	 */
	private DateTime date = null;
	private Double sales = null;
	private Double salesWithTax = null;
	private Double profit = null;
	private Double comps = null;
	private Integer ticketCount = null;
	private Double averageTicket = null;
	
	public DayReport(DateTime dateIn, Double salesIn, Double salesWithTaxIn, 
					 Double profitIn, Double compsIn, Integer ticketCountIn,
					 Double averageTicketIn)
	{
		date = dateIn;
		sales = salesIn;
		salesWithTax = salesWithTaxIn;
		profit = profitIn;
		comps = compsIn;
		ticketCount = ticketCountIn;
		averageTicket = averageTicketIn;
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

	/**
	 * Reads the date, sales, salesWithTax, profit, ticketCount and averageTicket columns of the
	 * current row. comps is not read here, so the report carries a null comps. The caller must
	 * already have positioned rs on a row.
	 */
	public static DayReport createFromResultSet(ResultSet rs)
	throws SQLException
	{
		DateTime date = 
			Utils.resultSetGetDateTimeFromDate(rs, "date");
		Double sales = null;
		Double salesWithTax = null;
		Double profit = null;
		Double comps = null;
		Integer ticketCount = null;
		Double averageTicket = null;
		
		sales = 
			Utils.resultSetGetDouble(rs, "sales");
		salesWithTax = 
			Utils.resultSetGetDouble(rs, "salesWithTax");
		profit = 
			Utils.resultSetGetDouble(rs, "profit");
		ticketCount = 
			Utils.resultSetGetInteger(rs, "ticketCount");
		averageTicket = 
			Utils.resultSetGetDouble(rs, "averageTicket");
		
		DayReport dayReport = new DayReport(date, 
										sales,
										salesWithTax,
										profit,
										comps,
										ticketCount,
										averageTicket);

		return dayReport;		
	}
	
	/**
	 * Reads the current row using the salesDate, total and totalWithTax column names, and derives
	 * the average ticket instead of reading it.
	 */
	public static DayReport createFromResultSetCS(ResultSet rs)
	throws SQLException
	{
		DateTime date = 
			Utils.resultSetGetDateTimeFromDate(rs, "salesDate");
		Integer ticketCount = 
			Utils.resultSetGetInteger(rs, "ticketCount");
		Double sales = 
			Utils.resultSetGetDouble(rs, "total");
		Double salesWithTax = 
			Utils.resultSetGetDouble(rs, "totalWithTax");
		Double profit = 
			Utils.resultSetGetDouble(rs, "profit");
		Double comps = 
			Utils.resultSetGetDouble(rs, "comps");

		// The average is sales divided by ticket count, with both values unboxed, so both columns
		// must be non-null; e.g. a total of 250.0 over 8 tickets gives 31.25 before Utils.round.
		DayReport dayReport = new DayReport(date, 
										sales,
										salesWithTax,
										profit,
										comps,
										ticketCount,
										Utils.round(sales/ticketCount));

		return dayReport;		
	}

	@Override
	public String toString()
	{
		return "DayReport [date=" + date + ", sales=" + sales
				+ ", salesWithTax=" + salesWithTax + ", profit=" + profit
				+ ", comps=" + comps + ", ticketCount=" + ticketCount
				+ ", averageTicket=" + averageTicket + "]";
	}
	
	// type: 1 = sales, 2 = sales with tax, 3 = profit
	public int getNumberToUse(int type)
	{
		// Any type other than 1, 2 or 3 leaves 0. intValue truncates toward zero, so 12.99 gives
		// 12 and -3.7 gives -3. The selected field must be non-null.
		int number = 0;
		if(type == 3)
		{
			number = profit.intValue();
		} else if(type == 1)
		{
			number = sales.intValue();
		} else if(type == 2)
		{
			number = salesWithTax.intValue();
		}

		return number;
	}
}
