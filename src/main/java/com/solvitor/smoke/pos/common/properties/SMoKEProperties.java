/*
 * Keeps a static, lazily loaded cache of database properties in two maps: one keyed by property
 * name and one keyed by group name, whose groups also hold their properties. Every public read or
 * write calls load first, which fills both maps from the database only while the name map is
 * empty. Setters turn the value into text, update the cached property or create one in the
 * "Miscellaneous" group, and pass it to updateOrInsertProperty, which refreshes both maps and
 * writes to the database. Getters come in pairs: one that throws ExceptionPropertyMissing, and
 * others that swallow it and return a default. Integer lists are stored as text joined by "|".
 */
package com.solvitor.smoke.pos.common.properties;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Main class for accessing and saving various POS system properties available    <br>
 * on the properties database table. See SMoKEProperty for more information.      <br>
 * .                                                                              <br>
 * This class will check to see if the properties have been loaded from the       <br>
 * database yet. If not, it will load them and then complete the method.          <br>
 */
public final class SMoKEProperties
{
	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Name to property, in load order; an empty map is the signal load uses to decide whether to
	 * read the database.
	 */
	private static LinkedHashMap<String, SMoKEProperty> MAP          = new LinkedHashMap<String, SMoKEProperty>();
	/**
	 * Group name to group; each group also collects its own properties, so both maps must be
	 * updated together.
	 */
	private static LinkedHashMap<String, SMoKEPropertyGroup>  MAP_BY_GROUP = new LinkedHashMap<String, SMoKEPropertyGroup>();

	private SMoKEProperties()
	{
	}

	public static void setValue(String name, Collection <Integer> value)
	{
		load();

		String valueString = "";

		if(value != null && value.size() > 0)
		{
			for(Integer i : value)
				valueString += i +"|";
		}


		SMoKEProperty p = MAP.get(name);

		if(p == null)
			p = new SMoKEProperty("Miscellaneous", name, valueString, null, 0, true);
		else
			p.setValue(valueString);


		updateOrInsertProperty(p);
	}

	/**
	 * A LinkedList argument selects this overload over the Collection one as more specific; the
	 * resulting text has the same form.
	 */
	public static void setValue(String name, LinkedList <Integer> value)
	{
		load();

		String valueString = "";

		if(value != null && value.size() > 0)
		{
			for(Integer i : value)
				valueString += i +"|";
		}


		SMoKEProperty p = MAP.get(name);

		if(p == null)
			p = new SMoKEProperty("Miscellaneous", name, valueString, null, 0, true);
		else
			p.setValue(valueString);


		updateOrInsertProperty(p);
	}

	public static void setValue(String name, String value)
	{
		load();

		SMoKEProperty p = MAP.get(name);

		if(p == null)
			p = new SMoKEProperty("Miscellaneous", name, value, null, 0, true);
		else
			p.setValue(value);


		updateOrInsertProperty(p);
	}

	public static void setValue(String name, Integer value)
	{
		load();

		SMoKEProperty p = MAP.get(name);

		if(p == null)
			p = new SMoKEProperty("Miscellaneous", name, String.valueOf(value), null, 0, true);
		else
			p.setValue(value);


		updateOrInsertProperty(p);
	}

	public static void setValue(String name, DateTime value)
	{
		setValue(name, value, null);
	}

	public static void setValue(String name, DateTime value, String notes)
	{
		load();

		SMoKEProperty p = MAP.get(name);

		// Only a new property stores epoch milliseconds here, which needs a non-null value; an
		// existing one formats the value through its own setValue.
		if(p == null)
			p = new SMoKEProperty("Miscellaneous", name, String.valueOf(value.getMillis()), notes, 0, true);
		else
			p.setValue(value);


		updateOrInsertProperty(p);
	}

	public static void setValue(String name, Long value)
	{
		load();

		SMoKEProperty p = MAP.get(name);

		if(p == null)
			p = new SMoKEProperty("Miscellaneous", name, String.valueOf(value), null, 0, true);
		else
			p.setValue(value);

		updateOrInsertProperty(p);
	}

	public static void setValue(String name, Double value)
	{
		load();

		SMoKEProperty p = MAP.get(name);

		if(p == null)
			p = new SMoKEProperty("Miscellaneous", name, String.valueOf(value), null, 0, true);
		else
			p.setValue(value);

		updateOrInsertProperty(p);
	}

	public static void setValue(String name, Boolean value)
	{
		load();

		SMoKEProperty p = MAP.get(name);

		if(p == null)
			p = new SMoKEProperty("Miscellaneous", name, String.valueOf(value), null, 0, true);
		else
			p.setValue(value);

		updateOrInsertProperty(p);
	}

	public static SMoKEProperty getProperty(String key)
		throws ExceptionPropertyMissing
	{
		load();

		SMoKEProperty prop = MAP.get(key);

		if(prop == null)
			throw new ExceptionPropertyMissing("Could not locate property in the database. Property Name: " +key);

		// getProperty throws rather than returning null, so the null checks in the callers below
		// always pass once it returns.
		return MAP.get(key);
	}
 
	public static boolean getBooleanValueFalseIfMissing(String propertyName)
	{
		boolean b = false;

		try
		{
			Boolean bObject = getBooleanValue(propertyName);

			// Both a missing property and a null boolean value give false here, and give true in
			// the next method.
			if(bObject != null)
				b = bObject;
		}
		catch(ExceptionPropertyMissing missing) { }

		return b;
	}

	public static boolean getBooleanValueTrueIfMissing(String propertyName)
	{
		boolean b = true;

		try
		{
			Boolean bObject = getBooleanValue(propertyName);

			if(bObject != null)
				b = bObject;
		}
		catch(ExceptionPropertyMissing missing) { }

		return b;
	}

	public static Boolean getBooleanValueIfMissingNullNoException(String propertyName)
	{
		Boolean b = null;

		try
		{
			Boolean bObject = getBooleanValue(propertyName);

			if(bObject != null)
				b = bObject;
		}
		catch(ExceptionPropertyMissing missing) { }

		return b;
	}

	public static Boolean getBooleanValue(String propertyName)
		throws ExceptionPropertyMissing
	{
		Boolean v = null;

		SMoKEProperty p = getProperty(propertyName);

		if(p != null)
			v = p.getBooleanValue();

		return v;
	}

	public static Integer getIntegerValue(String propertyName)
		throws ExceptionPropertyMissing
	{
		Integer v = null;

		SMoKEProperty p = getProperty(propertyName);

		if(p != null)
			v = p.getIntegerValue();

		return v;
	}

	public static Integer getIntegerValueSpecifyValueIfMissing(String propertyName, Integer defaultValue)
	{
		Integer v = defaultValue;

		try
		{
			SMoKEProperty p = getProperty(propertyName);

			// The default applies only when the property is missing; a property whose integer
			// value is null still gives null.
			if(p != null)
				v = p.getIntegerValue();
		}
		catch(ExceptionPropertyMissing missing) { }

		return v;
	}

	public static Integer getIntegerValueNullIfMissing(String propertyName)
	{
		return getIntegerValueSpecifyValueIfMissing(propertyName, null);
	}

	public static Integer getIntegerValueZeroIfMissing(String propertyName)
	{
		return getIntegerValueSpecifyValueIfMissing(propertyName, 0);
	}

	public static Long getLongValueNullIfMissing(String propertyName)
	{
		return getLongValueSpecifyValueIfMissing(propertyName, null);
	}

	public static Long getLongValueZeroIfMissing(String propertyName)
	{
		return getLongValueSpecifyValueIfMissing(propertyName, 0L);
	}

	public static Long getLongValueSpecifyValueIfMissing(String propertyName, Long defaultValue)
	{
		Long v = defaultValue;

		try
		{
			SMoKEProperty p = getProperty(propertyName);

			if(p != null)
				v = p.getLongValue();
		}
		catch(ExceptionPropertyMissing missing) { }

		return v;
	}

	/**
	 * Swallows the missing case and returns null, the same result as
	 * getDateTimeValueNullIfMissing.
	 */
	public static DateTime getDateTimeValue(String propertyName)
	{
		DateTime v = null;

		try
		{
			SMoKEProperty p = getProperty(propertyName);

			if(p != null)
				v = p.getDateTimeValue();
		}
		catch(ExceptionPropertyMissing missing) { }

		return v;
	}

	public static DateTime getDateTimeValueNullIfMissing(String propertyName)
	{
		return getDateTimeValueSpecifyValueIfMissing(propertyName, null);
	}

	public static DateTime getDateTimeValueSpecifyValueIfMissing(String propertyName, DateTime defaultValue)
	{
		DateTime dt = defaultValue;

		try
		{
			SMoKEProperty p = getProperty(propertyName);

			if(p != null)
				dt = p.getDateTimeValue();
		}
		catch(ExceptionPropertyMissing missing) { }

		return dt;
	}

	public static Double getDoubleValue(String propertyName)
		throws ExceptionPropertyMissing
	{
		Double v = null;

		SMoKEProperty p = getProperty(propertyName);

		if(p != null)
			v = p.getDoubleValue();

		return v;
	}

	public static Double getDoubleValueNullIfMissing(String propertyName)
	{
		return getDoubleValueSpecifyValueIfMissing(propertyName, null);
	}

	public static Double getDoubleValueZeroIfMissing(String propertyName)
	{
		return getDoubleValueSpecifyValueIfMissing(propertyName, 0.00);
	}

	public static Double getDoubleValueSpecifyValueIfMissing(String propertyName, Double defaultValue)
	{
		Double v = defaultValue;

		try
		{
			SMoKEProperty p = getProperty(propertyName);

			// Unlike the integer and long variants, a null double value also falls back to the
			// default.
			if(p != null && p.getDoubleValue() != null)
				v = p.getDoubleValue();
		}
		catch(ExceptionPropertyMissing missing) { }

		return v;
	}

	public static String getStringValue(String propertyName)
		throws ExceptionPropertyMissing
	{
		String v = null;

		SMoKEProperty p = getProperty(propertyName);

		if(p != null)
			v = p.getStringValue();

		return v;
	}

	public static String getStringValueEmptyStringIfNullOrMissing(String propertyName)
	{
		String v = "";

		try
		{
			SMoKEProperty p = getProperty(propertyName);

			if(p != null)
				v = p.getStringValueEmptyStringIfNull();
		}
		catch(ExceptionPropertyMissing missing) { }

		return v;
	}

	public static String getStringValueNullIfMissingOrEmpty(String propertyName)
	{
		String v = null;

		try
		{
			SMoKEProperty p = getProperty(propertyName);

			if(p != null)
				v = p.getStringValueNullIfEmptyString();
		}
		catch(ExceptionPropertyMissing missing) { }

		return v;
	}

	public static String getStringValueSpecifyValueIfMissing(String propertyName, String defaultValue)
	{
		String v = defaultValue;

		try
		{
			SMoKEProperty p = getProperty(propertyName);

			// A property that exists but has a null value gives "", not defaultValue.
			if(p != null)
				v = p.getStringValueEmptyStringIfNull();
		}
		catch(ExceptionPropertyMissing missing) { }

		return v;
	}

	public static Collection<Integer> getCollectionIntegerValue(String propertyName)
		throws ExceptionPropertyMissing
	{
		// A HashSet drops duplicates and does not keep order; getLinkedListIntegerValue keeps
		// both.
		Collection<Integer> v = new HashSet<Integer>();

		SMoKEProperty p = getProperty(propertyName);

		if(p != null)
		{
			String value = p.getStringValue();

			// split drops trailing empty strings, so "1|2|3|" gives ["1","2","3"], while "" gives
			// [""], which fails to parse and yields an empty collection.
			String[] valueSplit = value.split("\\|");

			for(String s : valueSplit)
			{
				try
				{
					// Entries that are not integers, such as "x" in "1|x|2", are skipped without
					// error.
					v.add(Integer.parseInt(s));
				}
				catch(NumberFormatException e) { }
			}
		}

		return v;
	}

	public static LinkedList<Integer> getLinkedListIntegerValue(String propertyName)
	throws ExceptionPropertyMissing
	{
		LinkedList<Integer> v = new LinkedList<Integer>();

		SMoKEProperty p = getProperty(propertyName);

		if(p != null)
		{
			String value = p.getStringValue();

			String[] valueSplit = value.split("\\|");

			for(String s : valueSplit)
			{
				try
				{
					v.add(Integer.parseInt(s));
				}
				catch(NumberFormatException e) { }
			}
		}

		return v;
	}

	public static Collection<Integer> getCollectionIntegerValueNullIfMissing(String propertyName)
	{
		Collection<Integer> v = null;

		try
		{
			v = getCollectionIntegerValue(propertyName);
		}
		catch(ExceptionPropertyMissing missing) { }

		return v;
	}

	public static Collection<Integer> getCollectionIntegerValueEmptyIfMissing(String propertyName)
	{
		// This list is returned only when the property is missing; otherwise the HashSet from
		// getCollectionIntegerValue replaces it.
		Collection<Integer> v = new ArrayList<Integer>();

		try
		{
			v = getCollectionIntegerValue(propertyName);
		}
		catch(ExceptionPropertyMissing missing) { }

		return v;
	}

	public static LinkedList<Integer> getLinkedListIntegerValueEmptyIfMissing(String propertyName)
	{
		LinkedList<Integer> v = new LinkedList<Integer>();

		try
		{
			v = getLinkedListIntegerValue(propertyName);
		}
		catch(ExceptionPropertyMissing missing) { }

		return v;
	}

	//////////////////////////////////////////////////////////
	//
	// PROPERTY 'BUILDERS'
	//
	// These methods validate the value and return a new
	// property or throw an exception if the value is not
	// valid. An empty value gives a property with an
	// empty string.
	//
	//////////////////////////////////////////////////////////
	public static SMoKEProperty buildPropertyForIntegerValue(String groupName, String propertyName, String value,
		 String notes, int displayOrder, final String errorMessage)
		throws ExceptionSaveProblem
	{
		SMoKEProperty prop = null;

		try
		{
			// value must be non-null, since trim is called on it outside the NumberFormatException
			// handler.
			value = value.trim();

			if(value.length() > 0)
			{
				// The parse only checks the text; the trimmed text itself is stored, so " 42 " is
				// saved as "42" and "abc" throws ExceptionSaveProblem with errorMessage.
				Integer.parseInt(value);

				prop = new SMoKEProperty(groupName, propertyName, value, notes, displayOrder, true);
			}
			else
			{
				prop = new SMoKEProperty(groupName, propertyName, "", notes, displayOrder, true);
			}
		}
		catch(NumberFormatException ex)
		{
			throw new ExceptionSaveProblem(errorMessage);
		}

		return prop;
	}

	public static SMoKEProperty buildPropertyForDoubleValue(String groupName, String propertyName, String value,
		 String notes, int displayOrder, final String errorMessage, boolean roundToTwoDecimals)
		throws ExceptionSaveProblem
	{
		SMoKEProperty prop = null;

		try
		{
			value = value.trim();

			if(value.length() > 0)
			{
				Double d = Double.parseDouble(value);

				if(roundToTwoDecimals)
					d = Utils.round(d);

				// The parsed number is stored, not the input text, so "5" is saved as "5.0" and
				// "1e2" as "100.0".
				prop = new SMoKEProperty(groupName, propertyName, String.valueOf(d), notes, displayOrder, true);
			}
			else
			{
				prop = new SMoKEProperty(groupName, propertyName, "", notes, displayOrder, true);
			}
		}
		catch(NumberFormatException ex)
		{
			throw new ExceptionSaveProblem(errorMessage);
		}

		return prop;
	}

	public static SMoKEPropertyGroup getPropertyGroup(String groupName)
	{
		load();
		return MAP_BY_GROUP.get(groupName);
	}


	private static void load()
	{
		// A database that returns no properties leaves the map empty, so the load is tried again
		// on every later call.
		if(MAP.size() == 0)
		{
			DatabaseAccessLocal db = SmokeUtils.getDB();

			if(db != null)
			{
				LOGGER.info("Loading Properties...");
				// Fresh maps replace the old ones, so views returned earlier by getPropertyGroups
				// keep pointing at the old group map.
				MAP 		  = new LinkedHashMap<String, SMoKEProperty>();
				MAP_BY_GROUP  = new LinkedHashMap<String, SMoKEPropertyGroup>();

				// Load the Group List
				LinkedList<SMoKEPropertyGroup> groups = db.getPropertyGroups();

				for(SMoKEPropertyGroup group : groups)
				{
					MAP_BY_GROUP.put(group.getName(), group);
				}

				// Load the Properties
				LinkedHashMap<String, SMoKEProperty> props = db.getProperties();

				for(SMoKEProperty p : props.values())
				{
					MAP.put(p.getName(), p);					                // Add it to the main map

					SMoKEPropertyGroup group = MAP_BY_GROUP.get(p.getGroupName());   // Get its group

					// The placeholder group is put into the map below, so later properties with
					// the same unknown group name join it instead of creating another.
					if(group == null)
					{
						// Create a dummy group here if something went wrong
						group = new SMoKEPropertyGroup(p.getGroupName(),
								"GROUP NOT IN PROPERTY GROUPS TABLE. NOTIFY SUPPORT.", 0, true);
					}

					// Add this property to the group
					group.addProperties(p);

					// Update the group in the map
					MAP_BY_GROUP.put(group.getName(), group);
				}

				LOGGER.info("   " +MAP.size() +" Properties Loaded!");
			}
			else
			{
				LOGGER.error("    Database was not connected. No properties were loaded.");
			}
		}
	}


	/**
	 * Dumps the entire table and reinserts all of the
	 * properties, using the current values.
	 */
	public static void saveAll()
	{
		// Loads first so an empty cache is filled before the table is rewritten.
		load();
		DatabaseAccessLocal db = SmokeUtils.getDB();

		// Dump the table
		db.executeUpdateOrDelete("delete from properties");

		// Each cached property is written again after the delete, so properties not in the cache
		// are gone from the table afterwards.
		for(SMoKEProperty p : MAP.values())
		{
			p.updateOrInsert(db);
		}
	}


	public static Collection<SMoKEPropertyGroup> getPropertyGroups()
	{
		load();
		// This is a live view of the group map's values, so it reflects later additions to that
		// same map.
		return MAP_BY_GROUP.values();
	}


	public static void deleteProperty(SMoKEProperty prop)
	{
		deleteProperty(prop, true);
	}

	public static void deleteProperty(SMoKEProperty prop, boolean updateDatabase)
	{
		// Unlike the other entry points, this does not call load; it removes the property from the
		// name map and from its group, if that group is cached.
		LOGGER.info("DELETING PROPERTY: " +prop.getName() +" | Update DB: " +updateDatabase);

		DatabaseAccessLocal db = SmokeUtils.getDB();

		MAP.remove(prop.getName());

		SMoKEPropertyGroup spg = MAP_BY_GROUP.get(prop.getGroupName());

		if(null != spg)
		{
			spg.removeProperty(prop);
		}

		// With updateDatabase false, only the cache changes and the row stays in the table.
		if(updateDatabase)
			db.deleteProperty(prop);
	}

	public static void updateOrInsertProperty(SMoKEProperty prop)
	{
		updateOrInsertProperty(prop, true);
	}

	public static void updateOrInsertProperty(SMoKEProperty prop, boolean updateDatabase)
	{
		// Loading must come before the put below; otherwise a first write would make the map
		// non-empty and load would never read the rest from the database.
		load();
		DatabaseAccessLocal db = SmokeUtils.getDB();

		// Add/replace it in MAP
		MAP.put(prop.getName(), prop);

		// Add/replace in MAP_BY_GROUP
		SMoKEPropertyGroup group = MAP_BY_GROUP.get(prop.getGroupName());

		if(null == group)
		{
			// A group not in the map gets a placeholder, which is stored below so later properties
			// with that group name find it.
			group = new SMoKEPropertyGroup(prop.getGroupName(), "GROUP NOT IN PROPERTY GROUPS TABLE. NOTIFY SUPPORT.", 0, true);
		}

		group.addProperties(prop);

		MAP_BY_GROUP.put(group.getName(), group);

		if(updateDatabase)
			prop.updateOrInsert(db);
	}
}
