/*
 * Orders item rankings by their ranking in one fixed period, passing the measure comparison to
 * PeriodRankingForItemComparator with the chosen sort method.
 */
package com.solvitor.smoke.pos.data.reporting;

import java.util.Comparator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ItemRankingComparator<T> implements Comparator<ItemRanking> {

	private static final Logger LOGGER = LogManager.getLogger();
	
	public static final int SORT_BY_NUMBER_SOLD = 0;
	public static final int SORT_BY_PROFIT = 1;
	public static final int SORT_BY_PROFIT_PERCENTAGE = 2;
	
	private int sortMethod = SORT_BY_NUMBER_SOLD;
	private PeriodRankingEntry period = null;
	
	/**
	 * sortMethod takes one of the three SORT_BY constants, and period picks which period's ranking
	 * is looked up on both items.
	 */
	public ItemRankingComparator(int sortMethod, PeriodRankingEntry period) {
		this.sortMethod = sortMethod;
		this.period = period;
	}

	@Override
	public int compare(ItemRanking ir1, ItemRanking ir2) {

		LOGGER.info("Comparing Item Ranking - ir1=" + ir1 + " | ir2=" + ir2);
		// Null rankings compare as equal, so such items keep no defined place. Items missing a
		// period rank sort after those that have one.
		if (ir1 == null || ir2 == null){
			LOGGER.info("Trying to compare, but one object is null. ir1=" + ir1 + " | ir2=" + ir2);
			return 0;
		}
		PeriodRankingForItem o1 = ir1.getPeriodRankingForItem(period);
		PeriodRankingForItem o2 = ir2.getPeriodRankingForItem(period);
		if (o1 != null && o2 != null) {
			// A new delegate is built for every comparison from the sort method set at
			// construction.
			return (new PeriodRankingForItemComparator<PeriodRankingForItem>(sortMethod)).compare(o1, o2);
		} else {
			LOGGER.info("Trying to compare, but one object is null. o1=" + o1 + " | o2=" + o2);
			if (o1 == null && o2 == null) {
				return 0;
			}
			return (o1 == null) ? 1 : -1;
		}
	}

}
