/*
 * Wraps an access-level number so the levels can be listed, sorted and shown by name.
 */
package com.solvitor.listToDo.data;

import java.util.LinkedList;

/**
 * Each constant is an index into ACCESS_LEVELS, and smaller numbers mean more rights. compareTo
 * sorts by the number, so Owner comes first and Manager (1) sorts before Viewer (3).
 */
public class ToDoListAccessLevel implements Comparable<ToDoListAccessLevel> {
	public static final int ACCESS_OWNER = 0;
	public static final int ACCESS_MANAGER = 1;
	public static final int ACCESS_EDITOR = 2;
	public static final int ACCESS_VIEWER = 3;
	public static final String[] ACCESS_LEVELS = { "Owner", "Manager", "Editor", "Viewer" };
	
	int accessLevel = -1;
	
	public ToDoListAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
	}
	
	@Override public int compareTo(ToDoListAccessLevel al) {
		return Integer.compare(accessLevel, al.getAccessLevel());
	}
	
	public int getAccessLevel() { return accessLevel; }
	/**
	 * accessLevel must be 0 to 3 here; the default of -1 has no name.
	 */
	@Override public String toString() { return ACCESS_LEVELS[accessLevel]; }
	
	public static LinkedList<ToDoListAccessLevel> getAccessLevels() {
		LinkedList<ToDoListAccessLevel> accessLevels = new LinkedList<>();
		accessLevels.add(new ToDoListAccessLevel(ACCESS_OWNER));
		accessLevels.add(new ToDoListAccessLevel(ACCESS_MANAGER));
		accessLevels.add(new ToDoListAccessLevel(ACCESS_EDITOR));
		accessLevels.add(new ToDoListAccessLevel(ACCESS_VIEWER));
		return accessLevels;
	}
	

}
