package com.solvitor.smoke.database;

import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static holder class with lazily initialized state.
 */
public final class MyStaticClass
{

	private static final Logger	LOGGER			= LogManager.getLogger();

	private static int		myStaticMember;

	// private to prevent instantiation
	private MyStaticClass()
	{
		// The constructor is never called, so this assignment never runs.
		myStaticMember = 1;
	}

	private static LinkedHashMap<String, String> map = null;

	/**
	 * Not synchronized; two threads racing past the null check can each build the map.
	 */
	private static void init()
	{
		map = new LinkedHashMap<String, String>();
		map.put("A", "1");
	}

	public static String get(String key)
	{
		if(map == null)
		{
			LOGGER.info("Init map...");
			init();
		}
		LOGGER.info("VALUE RETURNED");
		return map.get(key);
	}

	// setter for member
	public static void setMyStaticMember(int val)
	{
		myStaticMember = val;
	}

	// getter for member, a zero value is reset to 1
	public static int getMyStaticMember()
	{
		// A zero stored by the setter is replaced with 1 here, so this getter never returns zero.
		if (myStaticMember == 0)
		{
			LOGGER.info("ADJUSTING");
			myStaticMember = 1;
		}
		return myStaticMember;
	}

	public static int squareMyStaticMember()
	{
		// Reads the raw field, so it can return 0 where the getter would report 1; int overflow
		// wraps past 46340.
		return myStaticMember * myStaticMember;
	}
}
