/*
 * Wraps a numeric priority code. The code is used to sort priorities and to look up display names,
 * and a lower code sorts first, so SYSTEM FAILURE (0) comes before COSMETIC (4).
 */
package com.solvitor.issueReport.data;

import java.util.LinkedList;

public class IssueReportPriority implements Comparable<IssueReportPriority>{
	public static final int PRIORITY_SYSTEM_FAILURE = 0;
	public static final int PRIORITY_HIGH           = 1;
	public static final int PRIORITY_MEDIUM         = 2;
	public static final int PRIORITY_LOW            = 3;
	public static final int PRIORITY_COSMETIC       = 4;
	public static final int PRIORITY_UNKNOWN        = 12;
	
	
	/**
	 * Indexes 5 to 11 are padded with empty strings so that PRIORITY_UNKNOWN, 12, lands on
	 * "<UNKNOWN>".
	 */
	public static final String[] PRIORITIES = new String[]{"SYSTEM FAILURE", "HIGH", "MEDIUM", "LOW", "COSMETIC", "", "", "", "", "", "", "", "<UNKNOWN>"};
	int priority = -1;
	
	public IssueReportPriority(int priority){
		this.priority = priority;
	}

	@Override
	public int compareTo(IssueReportPriority bp) {
		return Integer.compare(this.priority, bp.getPriority());
	}
	public int getPriority(){return priority;}
	@Override
	public String toString(){return PRIORITIES[this.priority];}
	
	/**
	 * Returns a new list of the five selectable priorities in ascending code order; UNKNOWN is
	 * left out.
	 */
	public static LinkedList<IssueReportPriority> getPriorities(){
		LinkedList<IssueReportPriority> priorities = new LinkedList<IssueReportPriority>();
		priorities.add(new IssueReportPriority(PRIORITY_SYSTEM_FAILURE));
		priorities.add(new IssueReportPriority(PRIORITY_HIGH));
		priorities.add(new IssueReportPriority(PRIORITY_MEDIUM));
		priorities.add(new IssueReportPriority(PRIORITY_LOW));
		priorities.add(new IssueReportPriority(PRIORITY_COSMETIC));
		return priorities;
	}
}
