/*
 * Models issue report priority as an int, where 0 is the most severe and 4 the least, plus 12 for
 * unknown. toString uses the value directly as an index into PRIORITIES, and compareTo orders by
 * the number, so severe priorities sort first. getPriorities returns the five selectable levels,
 * leaving out unknown.
 */
package com.solvitor.hellasbae.issueReport.data;

import java.util.LinkedList;

public class IssueReportPriority implements Comparable<IssueReportPriority>
{
	public static final int PRIORITY_SYSTEM_FAILURE = 0;
	public static final int PRIORITY_HIGH = 1;
	public static final int PRIORITY_MEDIUM = 2;
	public static final int PRIORITY_LOW = 3;
	public static final int PRIORITY_COSMETIC = 4;
	public static final int PRIORITY_UNKNOWN = 12;
	
	/**
	 * Indexed by priority value; the blank slots 5 to 11 keep index 12 aligned with "<UNKNOWN>".
	 */
	public static final String[] PRIORITIES = 
	{
			"SYSTEM FAILURE",
			"HIGH",
			"MEDIUM",
			"LOW",
			"COSMETIC",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"<UNKNOWN>"
	};
	
	int priority = -1;
	public IssueReportPriority(int priority)
	{
		this.priority = priority;
	}
	
	@Override
    public int compareTo(IssueReportPriority bp)
    {
		return Integer.compare(priority, bp.getPriority());
    }
	
	public int getPriority()
	{
		return priority;
	}
	
	@Override
	public String toString()
	{
		// A value outside 0 to 12 throws ArrayIndexOutOfBoundsException.
		return PRIORITIES[priority];
	}
	
	public static LinkedList<IssueReportPriority> getPriorities()
	{
		LinkedList<IssueReportPriority> priorities = new LinkedList<>();
		priorities.add(new IssueReportPriority(PRIORITY_SYSTEM_FAILURE));
		priorities.add(new IssueReportPriority(PRIORITY_HIGH));
		priorities.add(new IssueReportPriority(PRIORITY_MEDIUM));
		priorities.add(new IssueReportPriority(PRIORITY_LOW));
		priorities.add(new IssueReportPriority(PRIORITY_COSMETIC));
		return priorities;
	}
}
