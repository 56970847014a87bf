/*
 * Holds an item's sales count, profit and profit percentage for a period. Its position and group
 * are assigned afterwards through setPositionAndGroup. toString renders a fixed-width text line,
 * and compareTo orders entries by position.
 */
package com.solvitor.smoke.pos.data.reporting;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBObject;

import java.util.Vector;

public class PeriodRankingForItem extends HBObject implements Comparable<PeriodRankingForItem>
{
	/**
	 * Class.hashCode is identity-based, so this index can differ between runs and only works as an
	 * in-process key.
	 */
	public static final int MDI_BASIC = PeriodRankingForItem.class.hashCode();
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	
	/**
	 * Both fields stay -1 until setPositionAndGroup is called, so toString shows "#-1 [-1]" before
	 * then.
	 */
	private int position = -1;
	private int groupId = -1;
	private int numberSold = 0;
	private double profit = 0.0;
	private double profitPercentage = 0.0;
	
	public PeriodRankingForItem(int id, int numberSold, double profit, double profitPercentage)
	{
		super(id);
		this.numberSold = numberSold;
		this.profit = profit;
		this.profitPercentage = profitPercentage;
	}
	public int getPosition()
	{
		return position;
	}
	public int getGroupId()
	{
		return groupId;
	}
	public void setPositionAndGroup(int position, int groupId)
	{
		this.position = position;
		this.groupId = groupId;
	}
	public String toString()
	{
		// id is inherited from HBObject and set by the constructor; with no id the line is just
		// "N/A".
		if(id != null)
		{
			String s = Utils.padLeft(13, "#" + position + " [" + groupId + "] | ", " ");
			if(numberSold > 0)
			{
				String pString = Constants.CURRENCY.format(profit);
				// The last three characters of the formatted profit are cut off before it is
				// padded into its eight-wide column.
				pString = Utils.stringRemoveCharactersFromEnd(pString, 3);
				return s + Utils.padLeft(7, Constants.INTEGER.format(numberSold), " ") + " | " + Utils.padLeft(8, pString, " ") + " | " + Utils.padLeft(4, Constants.PERCENTAGE.format(profitPercentage), " ");
			}
			else
				return s + "NO SALES";
		}
		return "N/A";
	}
	public int getNumberSold()
	{
		return numberSold;
	}
	public double getProfit()
	{
		return profit;
	}
	public double getProfitPercentage()
	{
		return profitPercentage;
	}
	public Vector<Object> getV(int i) { return null; }
	@Override
	public int compareTo(PeriodRankingForItem o)
	{
		Integer p = getPosition();
		Integer pFromO = o.getPosition();
		// Orders by ascending position; boxing to Integer only provides access to compareTo.
		return p.compareTo(pFromO);
	}
}
