/*
 * Pairs a ranking HBInteger with a total, delegating display text, background colour and integer
 * value to the ranking.
 */
package com.solvitor.smoke.pos.data.reporting;

import com.solvitor.smoke.pos.data.components.HBInteger;
import com.solvitor.smoke.pos.data.components.HBObject;

import java.awt.Color;
import java.util.Vector;

public class ReorderGroup extends HBObject
{
	HBInteger ranking = null;
	Integer total = null;
	public ReorderGroup(HBInteger ranking, Integer total)
	{
		this.ranking = ranking;
		this.total = total;
	}
	public HBInteger getRanking()
	{
		return ranking;
	}
	public Integer getTotal()
	{
		return total;
	}
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		return null;
	}
	@Override
	public int getBasicMetaDataIndex()
	{
		return 0;
	}
	@Override
	public Color getBackgroundColor()
	{
		return ranking.getBackgroundColor();
	}
	public String toString()
	{
		// A missing ranking shows as "?", and getInteger returns null in the same case.
		if(ranking != null)
			return ranking.toString();
		return "?";
	}
	public Integer getInteger()
	{
		if(ranking != null)
			return ranking.getInteger();
		return null;
	}
	public void setGroup(int i)
	{
		// Updates the existing ranking in place, or creates one when there is none yet, so later
		// reads see the new group number.
		if(ranking != null)
			ranking.setInteger(i);
		else
			ranking = new HBInteger(i);
	}
}
