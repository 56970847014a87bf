/*
 * Keeps every property from the database in two static caches, one keyed by property name and one
 * by group name, filled lazily by load() on first use and written back through
 * SMoKEProperty.updateOrInsert. Setters look up the cached property or create one in the
 * Miscellaneous group, then pass it to updateOrInsertProperty, which updates both caches and saves
 * it. Getters go through getProperty, which throws when a name is absent; the wrapper variants
 * turn that into a default of false, true, null, zero or an empty string. Both maps are rebuilt
 * together inside load(), from the same database read.
 */
package com.solvitor.smoke.common;

import com.solvitor.Utils;
import com.solvitor.smoke.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.common.exceptions.ExceptionSaveProblem;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SMoKEProperties
{
	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Property name to property, in the order the database returned them; an empty map is what
	 * tells load() to read the database again.
	 */
	private static LinkedHashMap<String, SMoKEProperty> MAP = new LinkedHashMap<String, SMoKEProperty>();
	/**
	 * Group name to group, holding the groups from the groups table plus any group a property
	 * names that the table lacks.
	 */
	private static LinkedHashMap<String, SMoKEPropertyGroup> MAP_BY_GROUP = new LinkedHashMap<String, SMoKEPropertyGroup>();

	private SMoKEProperties()
	{

	}

	// **********************************************
	// **********************************************
	// ****************** Setters *******************
	// **********************************************
	// **********************************************

	public static void setValue(String name, Collection<Integer> value)
	{
		load();
		String valueString = "";
		// Values are joined with a trailing bar, so [3, 7] becomes "3|7|"; a null or empty
		// collection stores an empty string, which getCollectionIntegerValue reads back as an
		// empty set.
		if(null != value && value.size() > 0)
		{
			for(Integer i: value)
			{
				valueString = valueString + i + "|";
			}
		}

		// An unknown name becomes a new active property in the Miscellaneous group with no notes
		// and display order 0, while a known one is changed in place; every setValue overload
		// follows this pattern.
		SMoKEProperty p = MAP.get(name);
		if(null == p)
		{
			p = new SMoKEProperty("Miscellaneous", name, valueString, null, 0, true);
		}
		else
		{
			p.setValue(valueString);
		}
		updateOrInsertProperty(p, true);
	}

	public static void setValue(String name, String value)
	{
		load();
		SMoKEProperty p = MAP.get(name);
		if(null == p)
		{
			p = new SMoKEProperty("Miscellaneous", name, value, null, 0, true);
		}
		else
		{
			p.setValue(value);
		}
		updateOrInsertProperty(p, true);
	}

	public static void setValue(String name, Integer value)
	{
		load();
		SMoKEProperty p = MAP.get(name);
		if(null == p)
		{
			// String.valueOf turns a null Integer into the text "null" for a new property, while
			// the existing-property path below stores a real null.
			p = new SMoKEProperty("Miscellaneous", name, String.valueOf(value), null, 0, true);
		}
		else
		{
			p.setValue((value));
		}
		updateOrInsertProperty(p, true);
	}

	public static void setValue(String name, Long value)
	{
		load();
		SMoKEProperty p = MAP.get(name);
		if(null == p)
		{
			p = new SMoKEProperty("Miscellaneous", name, String.valueOf(value), null, 0, true);
		}
		else
		{
			p.setValue(value);
		}
		updateOrInsertProperty(p, true);
	}

	public static void setValue(String name, Double value)
	{
		load();
		SMoKEProperty p = MAP.get(name);
		if(null == p)
		{
			p = new SMoKEProperty("Miscellaneous", name, String.valueOf(value), null, 0, true);
		}
		else
		{
			p.setValue(value);
		}
		updateOrInsertProperty(p, true);
	}

	public static void setValue(String name, Boolean value)
	{
		load();
		SMoKEProperty p = MAP.get(name);
		if(null == p)
		{
			p = new SMoKEProperty("Miscellaneous", name, String.valueOf(value), null, 0, true);
		}
		else
		{
			p.setValue(value);
		}
		updateOrInsertProperty(p, true);
	}

	// **********************************************
	// **********************************************
	// ****************** Getters *******************
	// **********************************************
	// **********************************************

	public static SMoKEProperty getProperty(String key) throws ExceptionPropertyMissing
	{
		load();

		// Throws rather than returning null, so the typed getters below always receive a property.
		SMoKEProperty prop = MAP.get(key);
		if(prop == null)
		{
			throw new ExceptionPropertyMissing("Could not locate property in the database. Property Name: " + key);
		}
		return MAP.get(key);
	}

	/**
	 * A missing property gives false; a present one is read with BooleanUtils rules, so
	 * unrecognised text is also false.
	 */
	public static boolean getBooleanValueFalseIfMissing(String propertyName)
	{
		boolean b = false;
		try
		{
			Boolean bObject = getBooleanValue(propertyName);
			if(bObject != null)
			{
				b = bObject;
			}
		}
		catch(ExceptionPropertyMissing missing)
		{
		}
		return b;
	}

	/**
	 * A missing property gives true, but a present property with unrecognised text gives false,
	 * because the property converts its text instead of returning null.
	 */
	public static boolean getBooleanValueTrueIfMissing(String propertyName)
	{
		boolean b = true;
		try
		{
			Boolean bObject = getBooleanValue(propertyName);
			if(bObject != null)
			{
				b = bObject;
			}
		}
		catch(ExceptionPropertyMissing missing)
		{
		}
		return b;
	}

	public static Boolean getBooleanValue(String propertyName) throws ExceptionPropertyMissing
	{
		Boolean v = null;
		SMoKEProperty p = getProperty(propertyName);
		if(p != null)
		{
			v = p.getBooleanValue();
		}
		return v;
	}

	public static Integer getIntegerValue(String propertyName) throws ExceptionPropertyMissing
	{
		Integer v = null;
		SMoKEProperty p = getProperty(propertyName);
		if(p != null)
		{
			v = p.getIntegerValue();
		}
		return v;
	}

	/**
	 * Both a missing property and a value that is not an integer yield null; the second case is
	 * also logged by SMoKEProperty.
	 */
	public static Integer getIntegerValueNullIfMissing(String propertyName)
	{
		Integer v = null;
		try
		{
			SMoKEProperty p = getProperty(propertyName);
			if(p != null)
			{
				v = p.getIntegerValue();
			}
		}
		catch(ExceptionPropertyMissing missing)
		{
		}

		return v;
	}

	/**
	 * Zero covers only a missing property; a present property whose text is not an integer still
	 * yields null, since getIntegerValue on the property returns null after logging.
	 */
	public static Integer getIntegerValueZeroIfMissing(String propertyName)
	{
		Integer v = 0;
		try
		{
			SMoKEProperty p = getProperty(propertyName);
			if(p != null)
			{
				v = p.getIntegerValue();
			}
		}
		catch(ExceptionPropertyMissing missing)
		{
		}

		return v;
	}

	public static Double getDoubleValue(String propertyName) throws ExceptionPropertyMissing
	{
		Double v = null;
		SMoKEProperty p = getProperty(propertyName);
		if(p != null)
		{
			v = p.getDoubleValue();
		}
		return v;
	}

	public static String getStringValue(String propertyName) throws ExceptionPropertyMissing
	{
		String v = null;
		SMoKEProperty p = getProperty(propertyName);
		if(p != null)
		{
			v = p.getStringValue();
		}
		return v;
	}

	/**
	 * Gives an empty string both for a missing property and for a property whose value is null.
	 */
	public static String getStringValueEmptyStringIfNullOrMissing(String propertyName)
	{
		String v = "";
		try
		{
			SMoKEProperty p = getProperty(propertyName);
			if(p != null)
			{
				v = p.getStringValueEmptyStringIfNull();
			}
		}
		catch(ExceptionPropertyMissing missing)
		{
		}

		return v;
	}

	/**
	 * Splitting "3|7|" on the bar gives "3" and "7" because split drops trailing empty parts;
	 * parts that fail to parse are skipped, and the HashSet drops duplicates and the stored order.
	 */
	public static Collection<Integer> getCollectionIntegerValue(String propertyName) throws ExceptionPropertyMissing
	{
		Collection<Integer> v = new HashSet<Integer>();
		SMoKEProperty p = getProperty(propertyName);
		if(p != null)
		{
			String value = p.getStringValue();
			String[] valueSplit = value.split("\\|");
			for(String s: valueSplit)
			{
				try
				{
					v.add(Integer.parseInt(s));
				}
				catch(NumberFormatException e)
				{
				}
			}
		}
		return v;

	}

	/**
	 * The value must be non-null because it is trimmed before any check. Blank text is stored as
	 * an empty string, and text that is not an int raises ExceptionSaveProblem carrying the
	 * caller's message. The trimmed text itself is stored, so " 007 " is saved as "007".
	 */
	public static SMoKEProperty buildPropertyForIntegerValue(String groupName, String propertyName, String value, String notes, int displayOrder, String errorMessage) throws ExceptionSaveProblem
	{
		SMoKEProperty prop = null;
		try
		{
			value = value.trim();
			if(value.length() > 0)
			{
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

	/**
	 * Unlike the integer builder, the parsed number is stored rather than the typed text, so "5"
	 * is saved as "5.0"; with roundToTwoDecimals set it first passes through Utils.round.
	 */
	public static SMoKEProperty buildPropertyForDoubleValue(String groupName, String propertyName, String value, String notes, int displayOrder, String errorMessage, boolean roundToTwoDecimals) throws ExceptionSaveProblem
	{
		SMoKEProperty prop = null;
		try
		{
			value = value.trim();
			if(value.length() > 0)
			{
				Double d = Double.parseDouble(value);
				if(roundToTwoDecimals)
				{
					d = Utils.round(d);
				}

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

	// **********************************************
	// **********************************************
	// ****************** Helpers *******************
	// **********************************************
	// **********************************************

	public static SMoKEPropertyGroup getPropertyGroup(String groupName)
	{
		load();
		return MAP_BY_GROUP.get(groupName);
	}

	private static void load()
	{

		// Reads the database only while the name map is empty; if no database is available nothing
		// is stored, so the next call tries again.
		if(MAP.size() == 0)
		{
			DatabaseAccessLocal db = SmokeUtils.getDB();
			if(db != null)
			{
				LOGGER.info("Loading Properties...");
				// Fresh maps are created before filling, so a reload does not merge with earlier
				// entries.
				MAP = new LinkedHashMap<String, SMoKEProperty>();
				MAP_BY_GROUP = new LinkedHashMap<String, SMoKEPropertyGroup>();

				// Groups go in first so that each property below can attach to the group row that
				// describes it.
				LinkedList<SMoKEPropertyGroup> groups = db.getPropertyGroups();
				for(SMoKEPropertyGroup group: groups)
				{
					MAP_BY_GROUP.put(group.getName(), group);
				}

				LinkedHashMap<String, SMoKEProperty> props = db.getProperties();
				for(SMoKEProperty p: props.values())
				{
					MAP.put(p.getName(), p);
					SMoKEPropertyGroup group = MAP_BY_GROUP.get(p.getGroupName());
					// A property whose group is absent from the groups table is still listed,
					// under a group built with a notice text, display order 0 and active set, and
					// that group is then kept in the group map.
					if(group == null)
					{
						group = new SMoKEPropertyGroup(p.getGroupName(), "GROUP NOT IN PROPERTY GROUPS TABLE. NOTIFY SUPPORT.", 0, true);
					}
					group.addProperties(p);
					MAP_BY_GROUP.put(group.getName(), group);

				}
				LOGGER.info("   " + MAP.size() + " Properties Loaded!");
			}
			else
			{
				LOGGER.error("    Database was not connected. No properties were loaded.");
			}
		}
	}

	public static void saveAll()
	{
		// Loads first so an empty cache is filled before the table is rewritten.
		load();
		DatabaseAccessLocal db = SmokeUtils.getDB();

		// Rewrite the whole table from the in-memory properties
		db.executeUpdateOrDelete("delete from properties");

		// After the delete above no row exists, so each property's updateOrInsert finds no match
		// and inserts it.
		for(SMoKEProperty p: MAP.values())
		{
			p.updateOrInsert(db);
		}
	}

	public static Collection<SMoKEPropertyGroup> getPropertyGroups()
	{
		load();
		// Returns the map's live values view, so later additions through updateOrInsertProperty
		// show up in it.
		return MAP_BY_GROUP.values();
	}

	public static void deleteProperty(SMoKEProperty prop)
	{
		deleteProperty(prop, true);
	}

	/**
	 * Drops the property from the name map and from its group's list; the group itself stays even
	 * when left empty. The database row is deleted only when updateDatabase is true.
	 */
	public static void deleteProperty(SMoKEProperty prop, boolean updateDatabase)
	{
		LOGGER.info("DELETING PROPERTY: " + prop.getName() + " | Update DB: " + updateDatabase);
		DatabaseAccessLocal db = SmokeUtils.getDB();

		MAP.remove(prop.getName());
		SMoKEPropertyGroup spg = MAP_BY_GROUP.get(prop.getGroupName());
		if(null != spg)
		{
			spg.removeProperty(prop);
		}

		if(updateDatabase)
		{
			db.deleteProperty(prop);
		}

	}

	public static void updateOrInsertProperty(SMoKEProperty prop)
	{
		updateOrInsertProperty(prop, true);
	}

	/**
	 * Replaces any cached property with the same name and adds it to its group, creating a group
	 * with the same notice text as load() when the group is unknown. The database write happens
	 * only when updateDatabase is true.
	 */
	public static void updateOrInsertProperty(SMoKEProperty prop, boolean updateDatabase)
	{
		load();
		DatabaseAccessLocal db = SmokeUtils.getDB();

		MAP.put(prop.getName(), prop);
		SMoKEPropertyGroup group = MAP_BY_GROUP.get(prop.getGroupName());
		if(null == group)
		{
			group = new SMoKEPropertyGroup(prop.getGroupName(), "GROUP NOT IN PROPERTY GROUPS TABLE. NOTIFY SUPPORT.", 0, true);
		}
		group.addProperties(prop);
		MAP_BY_GROUP.put(group.getName(), group);

		if(updateDatabase)
		{
			prop.updateOrInsert(db);
		}
	}
}
