/*
 * Describes a reporting period by id, type, description and start and end times. Entries sort
 * newest first and display as their description.
 */
package com.solvitor.smoke.pos.data.reporting;

import java.util.Vector;

import org.joda.time.DateTime;

public class PeriodRankingEntry implements Comparable<PeriodRankingEntry>
{
	private int periodId = -1;
	private String type = null;
	private String description = null;
	private DateTime start = null;
	private DateTime end = null;
	public PeriodRankingEntry(int periodId, String type, String description, DateTime start, DateTime end)
	{
		this.periodId = periodId;
		this.type = type;
		this.description = description;
		this.start = start;
		this.end = end;
	}
	public String toString()
	{
		return description;
	}
	public int getId()
	{
		return periodId;
	}
	public Vector<Object> getV()
	{
		// The row puts the type first, then the entry itself, which displays through toString as
		// its description.
		Vector<Object> v = new Vector<Object>();
		v.add(type);
		v.add(this);
		return v;
	}
	public HBInterval getInterval()
	{
		// A new HBInterval is built on each call from the stored start and end.
		return new HBInterval(start, end);
	}
	public DateTime getStart()
	{
		return start;
	}
	public DateTime getEnd()
	{
		return end;
	}
	public String getDescription()
	{
		return description;
	}
	public String getType()
	{
		return type;
	}
	@Override
	public int compareTo(PeriodRankingEntry o)
	{
		// Compares the other entry's start with this one's, reversing natural order so a later
		// start sorts first. Both starts must be non-null.
		return o.getStart().compareTo(start);	
	}
}
