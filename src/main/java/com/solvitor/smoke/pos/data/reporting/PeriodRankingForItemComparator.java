/*
 * Orders period rankings by number sold, profit or profit percentage, chosen once through the
 * constructor's sort constant. Larger values are always placed first. A null input or an
 * IllegalArgumentException yields 0, treating the pair as equal.
 */
package com.solvitor.smoke.pos.data.reporting;

import java.util.Comparator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PeriodRankingForItemComparator<T> implements Comparator<PeriodRankingForItem>
{
	private static final Logger LOGGER = LogManager.getLogger();
	
	public static final int SORT_BY_NUMBER_SOLD = 0;
	public static final int SORT_BY_PROFIT = 1;
	public static final int SORT_BY_PROFIT_PERCENTAGE = 2;
	/**
	 * Values other than the three constants fall back to sorting by number sold.
	 */
	private int sortMethod = 0;
	
	public PeriodRankingForItemComparator(int sortMethod)
	{
		this.sortMethod = sortMethod;
	}
	@Override
	public int compare(PeriodRankingForItem o1, PeriodRankingForItem o2)
	{
		try
		{
			if(o1 == null || o2 == null)
			{
				LOGGER.info("Trying to compare, but one object is null. o1=" + o1 + " | o2=" + o2);
				return 0;
			}
			Integer i1 = null;
			Integer i2 = null;
			Double d1 = null;
			Double d2 = null;
			int result = 0;
			switch(sortMethod)
			{
			case SORT_BY_NUMBER_SOLD:
				i1 = o1.getNumberSold();
				i2 = o2.getNumberSold();
				break;
			case SORT_BY_PROFIT:
				d1 = o1.getProfit();
				d2 = o2.getProfit();
				break;
			case SORT_BY_PROFIT_PERCENTAGE:
				d1 = o1.getProfitPercentage();
				d2 = o2.getProfitPercentage();
				break;
			default:
				i1 = o1.getNumberSold();
				i2 = o2.getNumberSold();
			}
			// Only one pair of the boxed variables is filled for each method, so this branch must
			// mirror the switch above; the other pair stays null.
			if(sortMethod == SORT_BY_PROFIT || sortMethod == SORT_BY_PROFIT_PERCENTAGE)
			{
				LOGGER.info("d1=" + d1 + "  | d2=" + d2);
				// Comparing d2 to d1 sorts descending: profits of 5.0 and 9.0 give a positive
				// result, so the 9.0 entry comes first.
				result = d2.compareTo(d1);
			}
			else
			{
				LOGGER.info("i1=" + i1 + "  | i2=" + i2);
				result = i2.compareTo(i1);
			}
			return result;
		}
		catch(java.lang.IllegalArgumentException ex)
		{
			return 0;
		}
	}
}
