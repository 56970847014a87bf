/*
 * Builds a one-day sales summary when the report is constructed. The constructor pulls retail and
 * online totals, optionally the open-tab total, and the transaction count from the local database
 * for the given stations. It stores these as whole-number fields and derives an average per
 * transaction. The getters only return those stored values, so a report is a snapshot and must be
 * rebuilt to see newer data.
 */
package com.solvitor.smoke.pos.data.reporting;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.SmokeUtils;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class TotalReport
{
	/**
	 * Derived from the class's identity hash, so the value is not guaranteed to be the same
	 * between runs and should only be compared within one running program.
	 */
	public static final int MDI_BASIC = TotalReport.class.hashCode();
	private ArrayList<Integer> stationIds = null;
	private DateTime dayForReporting;
	private int totalSalesRetail = 0;
	private int totalSalesOnline = 0;
	private int totalTab = 0;
	private int total = 0;
	private int transactionCount = 0;
	private double transactionAverage = 0;
	private boolean loadTabs = false;

	public TotalReport(DateTime dayForReporting, ArrayList<Integer> stationIds)
	{
		this(dayForReporting, true, stationIds);

	}

	public TotalReport(DateTime dayForReporting, boolean loadTabs, ArrayList<Integer> stationIds)
	{
		this.loadTabs = loadTabs;
		this.stationIds = stationIds;
		DatabaseAccessLocal db = SmokeUtils.getDB();
		this.dayForReporting = dayForReporting;
		// The two calls differ only in their second and third flags; the first result is kept as
		// retail and the second as online.
		double salesAsDoubleRetail = db.getTotalForDay(dayForReporting, false, true, false, stationIds);
		double salesAsDoubleOnline = db.getTotalForDay(dayForReporting, false, false, true, stationIds);

		// The cast truncates toward zero, so 123.99 becomes 123. The total below adds the
		// truncated parts, while the average uses the unrounded doubles.
		totalSalesRetail = (int) salesAsDoubleRetail;
		totalSalesOnline = (int) salesAsDoubleOnline;
		// The open-tab total is fetched without the day or station ids. When loadTabs is false,
		// totalTab stays 0 and adds nothing to total.
		if (loadTabs)
			totalTab = (int) db.getOpenTabTotal();
		total = totalSalesRetail + totalSalesOnline + totalTab;
		// The same day is passed as both bounds of the range.
		transactionCount = db.getTransactionCount(dayForReporting, dayForReporting, stationIds);

		// average sales per transaction, rounded
		if (transactionCount > 0)
		{
			// Tabs are left out of the average. Example: 250.50 retail plus 49.50 online over 4
			// transactions gives 300.00 / 4 = 75.0.
			transactionAverage = (salesAsDoubleRetail + salesAsDoubleOnline) / transactionCount;
			transactionAverage = Utils.round(transactionAverage);
		}
		else
			transactionAverage = 0;
	}

	public boolean isLoadTabs()
	{
		return loadTabs;
	}

	public TotalReport(ArrayList<Integer> stationIds)
	{
		this(SmokeUtils.getDayForReporting(), stationIds);
	}

	public DateTime getDayForReporting()
	{
		return dayForReporting;
	}

	public int getTotalSalesRetail()
	{
		return totalSalesRetail;
	}

	public int getTotalSalesOnline()
	{
		return totalSalesOnline;
	}

	public int getTotalSales()
	{
		return totalSalesRetail + totalSalesOnline;
	}

	public int getTotalTab()
	{
		return totalTab;
	}

	public int getTotal()
	{
		return total;
	}

	@Override
	public String toString()
	{

		// The header stamps the moment toString is called, not dayForReporting.
		String s = Constants.TIME_FORMAT_FULL_DATE.format(System.currentTimeMillis()) + " @ "
				+ Constants.TIME_FORMAT_TIME_WITH_AM_PM.format(System.currentTimeMillis());
		s += "\nRetail Sales = $" + totalSalesRetail; //$NON-NLS-1$
		s += "\nOnline Sales = $" + totalSalesOnline; //$NON-NLS-1$
		// A tab total of zero omits the tab line, which includes every report built with loadTabs
		// false.
		if (totalTab > 0)
			s += "\nTabs = $" + totalTab; //$NON-NLS-1$
		s += "\nTotal = $" + total; //$NON-NLS-1$

		if (transactionCount > 0)
		{
			s += "\nTrans Count = " + transactionCount; //$NON-NLS-1$
			s += "\nTrans Avg = $" + transactionAverage; //$NON-NLS-1$
			return s;
		}
		else
		{
			return s + "\nNo transactions yet."; //$NON-NLS-1$
		}
	}

	public int getTransactionCount()
	{
		return transactionCount;
	}

	public double getTransactionAverage()
	{
		return transactionAverage;
	}
}
