/*
 * Wraps one of four integer access levels for a to-do list, from owner at 0 to viewer at 3, so
 * levels can be sorted and shown by name. compareTo orders by the integer, so the more privileged
 * level sorts first. toString indexes ACCESS_LEVELS with the level, and getAccessLevels returns a
 * new list of all four in that order.
 */
package com.solvitor.smoke.pos.data.misc.listToDo.data;

import java.util.LinkedList;

public class ToDoListAccessLevel implements Comparable<ToDoListAccessLevel>
	{
	public static final int ACCESS_OWNER = 0;
	public static final int ACCESS_MANAGER = 1;
	public static final int ACCESS_EDITOR = 2;
	public static final int ACCESS_VIEWER = 3;

	/**
	 * Indexed by the constants above, so the names must stay in the same order as their values.
	 */
	public static final String[] ACCESS_LEVELS = new String[]{"Owner","Manager","Editor","Viewer"};

	/**
	 * toString needs a value from 0 to 3; any other value, including this default, makes the array
	 * lookup throw.
	 */
	int accessLevel = -1;

	public ToDoListAccessLevel(int accessLevel)
		{
		this.accessLevel = accessLevel;
		}
		
	@Override
	public int compareTo(ToDoListAccessLevel al)
		{
		// Lower numbers sort first, so an Owner at 0 comes before a Viewer at 3.
		return Integer.compare(accessLevel, al.getAccessLevel());
		
		}
	public int getAccessLevel()
		{
		return accessLevel;
		}
	@Override
	public String toString()
		{
		return ACCESS_LEVELS[accessLevel];
		}
		
	/***************************************************************************/
	/***************************************************************************/

	public static LinkedList<ToDoListAccessLevel> getAccessLevels()
		{
		LinkedList<ToDoListAccessLevel> accessLevels = new LinkedList<ToDoListAccessLevel>();
		accessLevels.add(new ToDoListAccessLevel(ACCESS_OWNER));
		accessLevels.add(new ToDoListAccessLevel(ACCESS_MANAGER));
		accessLevels.add(new ToDoListAccessLevel(ACCESS_EDITOR));
		accessLevels.add(new ToDoListAccessLevel(ACCESS_VIEWER));
		return accessLevels;
		}
		
	/***************************************************************************/
	/***************************************************************************/
	/***************************************************************************/
	/***************************************************************************/
	/***************************************************************************/
	/***************************************************************************/
	/***************************************************************************/
	/***************************************************************************/
	/***************************************************************************/
	/***************************************************************************/


	}
