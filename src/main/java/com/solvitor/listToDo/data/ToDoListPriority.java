/*
 * Wraps a priority number so the priorities can be listed, sorted and shown by name from
 * PRIORITIES.
 */
package com.solvitor.listToDo.data;

import java.util.LinkedList;

/**
 * Each constant is an index into PRIORITIES, and PRIORITY_UNKNOWN names the array's last entry.
 * compareTo sorts by the number, so IMMEDIATE comes first and BACK BURNER last of the listed
 * priorities.
 */
public class ToDoListPriority implements Comparable<ToDoListPriority> {
	public static final int PRIORITY_IMMEDIATE = 0;
	public static final int PRIORITY_HIGH = 1;
	public static final int PRIORITY_MEDIUM = 2;
	public static final int PRIORITY_LOW = 3;
	public static final int PRIORITY_BACKBURNER = 4;
	public static final int PRIORITY_UNKNOWN = 12;
	public static final String[] PRIORITIES = { 
		"IMMEDIATE", 
		"HIGH", 
		"MEDIUM", 
		"LOW", 
		"BACK BURNER",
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
	
	public ToDoListPriority(int priority) { this.priority = priority; }
	
	@Override public int compareTo(ToDoListPriority bp) { return Integer.compare(priority, bp.getPriority()); }
	
	public int getPriority() { return priority; }
	@Override public String toString() { return PRIORITIES[priority]; }
	
	public static LinkedList<ToDoListPriority> getPriorities() {
		LinkedList<ToDoListPriority> priorities = new LinkedList<>();
		priorities.add(new ToDoListPriority(PRIORITY_IMMEDIATE));
		priorities.add(new ToDoListPriority(PRIORITY_HIGH));
		priorities.add(new ToDoListPriority(PRIORITY_MEDIUM));
		priorities.add(new ToDoListPriority(PRIORITY_LOW));
		priorities.add(new ToDoListPriority(PRIORITY_BACKBURNER));
		return priorities;
	}
	
}
