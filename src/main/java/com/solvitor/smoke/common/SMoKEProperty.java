/*
 * Models one row of the properties table: a name that serves as the key, a text value, notes, a
 * group name, a display order and an active flag. Typed setters store values as text, and typed
 * getters parse them back, logging and returning null when parsing fails. Two lazily built display
 * strings format the name and the value for listing, and setValue clears the cached value string
 * so it is rebuilt. Saving goes through updateOrInsert, which checks whether a row with this name
 * exists, then relies on getQueryBuilder and getPreparedStatement, whose column and parameter
 * orders must match.
 */
package com.solvitor.smoke.common;

import com.solvitor.Utils;
import com.solvitor.smoke.database.QueryBuilder;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObjectDB;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBResults;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SMoKEProperty extends HBObjectDB
{
	private static final Logger LOGGER = LogManager.getLogger();
	public static final int MDI_BASIC = SMoKEProperty.class.hashCode();

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	public static String TABLE_NAME = "properties";
	public static String KEY = "name";
	private String groupName = null;
	private String name = null;
	private String value = null;
	private String notes = null;
	private int displayOrder = 0;
	private boolean active = true;

	// Cached display strings
	private String displayableName = null;
	/**
	 * Cleared by every setValue overload; displayableName is never cleared, so renaming through
	 * setName leaves the cached display name as it was.
	 */
	private String displayableValue = null;

	private static final int PROPERTY_NAME_MAX_DISPLAY_LENGTH = 42;
	private static final int PROPERTY_VALUE_MAX_DISPLAY_LENGTH = 97;

	public SMoKEProperty(String groupName, String name, String value, String notes, int displayOrder, boolean active)
	{
		super(null);
		this.groupName = groupName;
		setName(name);
		this.value = value;
		this.notes = notes;
		this.displayOrder = displayOrder;
		this.active = active;
	}

	public String getGroupName()
	{
		return groupName;
	}

	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

	public String getName()
	{
		return name;
	}

	public String getValueDisplayable()
	{
		// Values longer than 97 characters show their first 60 characters plus a hint to open the
		// editor; shorter ones go through Utils.padRight with width 97.
		if(displayableValue == null)
		{
			displayableValue = "";
			if(value != null)
			{
				if(value.length() > PROPERTY_VALUE_MAX_DISPLAY_LENGTH)
				{
					displayableValue = value.substring(0, 60) + "... <click 'Edit' to view full value>";
				}
				else
				{
					displayableValue = Utils.padRight(PROPERTY_VALUE_MAX_DISPLAY_LENGTH, value);
				}
			}
		}
		return displayableValue;
	}

	public String getNameDisplayable()
	{
		if(displayableName == null)
		{
			displayableName = "";
			// Each underscore-separated part is capitalised and the parts are rejoined with
			// spaces, so "max_tab_amount" becomes "Max Tab Amount".
			String[] sArray = getName().split("_");
			for(String s: sArray)
			{
				displayableName += StringUtils.capitalize(s) + " ";
			}
			displayableName = displayableName.trim();
			// The first call returns the text cut to 41 characters when it is over 42, or passed
			// through Utils.padLeft with width 42; the cached field keeps the unpadded text, which
			// later calls return.
			if(displayableName.length() > PROPERTY_NAME_MAX_DISPLAY_LENGTH)
			{
				return displayableName.substring(0, PROPERTY_NAME_MAX_DISPLAY_LENGTH - 1);
			}
			else
			{
				return Utils.padLeft(PROPERTY_NAME_MAX_DISPLAY_LENGTH, displayableName);
			}
		}
		else
		{
			return displayableName;
		}
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String valuePassedIn)
	{
		displayableValue = null;
		value = valuePassedIn;
	}

	public void setValue(Boolean valuePassedIn)
	{
		displayableValue = null;
		if(valuePassedIn == null)
		{
			value = null;

		}
		else
		{
			value = String.valueOf(valuePassedIn);
		}
	}

	public void setValue(Integer valuePassedIn)
	{
		displayableValue = null;
		if(valuePassedIn == null)
		{
			value = null;

		}
		else
		{
			value = String.valueOf(valuePassedIn);
		}
	}

	public void setValue(Double valuePassedIn)
	{
		displayableValue = null;
		if(valuePassedIn == null)
		{
			value = null;

		}
		else
		{
			value = String.valueOf(valuePassedIn);
		}
	}

	public void setValue(Long valuePassedIn)
	{
		displayableValue = null;
		if(valuePassedIn == null)
		{
			value = null;

		}
		else
		{
			value = String.valueOf(valuePassedIn);
		}
	}

	public String getNotes()
	{
		return notes;
	}

	public void setNotes(String notes)
	{
		this.notes = notes;
	}

	public int getDisplayOrder()
	{
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder)
	{
		this.displayOrder = displayOrder;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public static String createPropertyName(String name)
	{
		// Produces the stored form of a typed name: "Max Tab Amount" becomes "max_tab_amount",
		// which getNameDisplayable turns back into the same words.
		return name.replace(" ", "_").toLowerCase();
	}

	@Override
	public String toString()
	{
		return "SMoKEProperty \n  groupName=" + groupName + "\ndisplayableName=" + getNameDisplayable() + "\nname=" + name + "\nvalue=" + value + "\nnotes=" + notes + "\ndisplayOrder=" + displayOrder + "\nactive=" + active + "\n\n";
	}

	public Integer getIntegerValue()
	{
		Integer v = null;
		try
		{
			// A null value also makes Integer.parseInt throw NumberFormatException, so it is
			// logged and returns null like any other unparseable text.
			v = Integer.parseInt(value);
		}
		catch(NumberFormatException ex)
		{
			LOGGER.error("Property does not have a valid Integer value. Property Name=" + name + " | Property Value=" + value);
		}
		return v;
	}

	public Long getLongValue()
	{
		Long v = null;
		try
		{
			v = Long.parseLong(value);
		}
		catch(NumberFormatException ex)
		{
			LOGGER.error("Property does not have a valid Long value. Property Name=" + name + " | Property Value=" + value);
		}
		return v;
	}

	public Boolean getBooleanValue()
	{
		// Never null: BooleanUtils maps recognised words such as "true" or "yes", in any case, to
		// true, and everything else, null included, to false.
		return BooleanUtils.toBoolean(value);
	}

	public Double getDoubleValue()
	{
		Double v = null;
		try
		{
			// Needed because Double.parseDouble throws NullPointerException on null, which the
			// catch below would not handle.
			if(value != null)
			{
				v = Double.parseDouble(value);
			}
		}
		catch(NumberFormatException ex)
		{
			LOGGER.error("Property does not have a valid Double value. Property Name=" + name + " | Property Value=" + value);
		}
		return v;
	}

	public String getStringValue()
	{
		return value;
	}

	public String getStringValueEmptyStringIfNull()
	{
		String v = value;
		if(v == null)
		{
			v = "";
		}
		return v;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{

		PreparedStatement ps = null;
		// 1 = update, 0 = insert
		if(updateOrInsert == 1)
		{
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		}
		else if(updateOrInsert == 0)
		{
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), PreparedStatement.RETURN_GENERATED_KEYS);
		}
		// Parameters follow the column order from getQueryBuilder: name, value, notes,
		// displayOrder, groupName, active.
		int i = 1;

		ps.setString(i++, getName());
		ps.setString(i++, getValue());
		ps.setString(i++, getNotes());

		ps.setInt(i++, getDisplayOrder());
		ps.setString(i++, getGroupName());
		ps.setBoolean(i++, isActive());

		// The update statement takes one more parameter, for its where column, the name key.
		if(updateOrInsert == 1)
		{
			ps.setString(i++, getName());
		}

		return ps;
	}

	@Override
	public QueryBuilder getQueryBuilder()
	{

		QueryBuilder qb = new QueryBuilder(TABLE_NAME);

		qb.addColumn(KEY);
		qb.addColumn("value");

		qb.addColumn("notes");

		qb.addColumn("displayOrder");
		qb.addColumn("groupName");
		qb.addColumn("active");

		qb.setWhereColumn(KEY);
		return qb;
	}

	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db)
	{
		LOGGER.info("Saving property to database...");
		LOGGER.info("   Property Name: " + this.name);
		LOGGER.info("   Table Name: " + TABLE_NAME);
		LOGGER.info("   Key for Table: " + KEY);
		LOGGER.info("      Checking to see if property exists...");

		// The table is keyed by name rather than by a numeric id, so existence is looked up by
		// name and recorded in id as 1 or null before the inherited updateOrInsert runs.
		if(db.doesRowExist(TABLE_NAME, KEY, name))
		{
			LOGGER.info("      Property Exists!");
			id = 1;
		}
		else
		{
			id = null;
			LOGGER.info("      Property Does Not Exist");

		}

		return super.updateOrInsert(db);
	}

	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		return null;
	}

}
