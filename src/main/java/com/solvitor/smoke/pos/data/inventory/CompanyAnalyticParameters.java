/*
 * Holds one set of reorder-analytics settings stored as a row of table companyanalyticparameters.
 * It is read through createFromResultSet and written through getPreparedStatement, which binds
 * values in the column order set by getQueryBuilder. getV and getMetaData build an eight-column
 * table row, with the burn rate turned into text and the desired profile loaded from the database.
 * Three derived values are cached after first use: the burn-rate text, the desired profile and the
 * analytic interval. The burn-rate setters and setDesiredProfileGroup keep the first two caches
 * current.
 */
package com.solvitor.smoke.pos.data.inventory;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.misc.DesiredBackstockDisplayProfile;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class CompanyAnalyticParameters extends HBObjectDB
{	
	public static final int MDI_BASIC = CompanyAnalyticParameters.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = CompanyAnalyticParameters.class.hashCode()+1;

	private String name = null;	
	private Boolean useAnalytics = null;
	private Boolean alwaysMeetDesired = null;
	/**
	 * The "LAST_X_DAYS" default only survives the no-argument constructor; the full constructor
	 * overwrites it with its argument, which may be null.
	 */
	private String burnRateType = "LAST_X_DAYS"; // LAST_X_DAYS, NEXT_X_DAYS, NO_ORDER
	private String burnRateValue = null;
	private Integer reorderDays = null;
	private Integer addOnBoxThreshold = null;
	private Integer desiredProfileGroup = null;

	public CompanyAnalyticParameters(Integer id, String name, Boolean useAnalytics, 
		Boolean alwaysMeetDesired, String burnRateType, String burnRateValue, 
		Integer reorderDays, Integer addOnBoxThreshold, Integer desiredProfileGroup)
	{
		super(id);
		this.name = name;
		this.useAnalytics = useAnalytics;
		this.alwaysMeetDesired = alwaysMeetDesired;
		this.burnRateType = burnRateType;
		this.burnRateValue = burnRateValue;
		this.reorderDays = reorderDays;
		this.addOnBoxThreshold = addOnBoxThreshold;
		this.desiredProfileGroup = desiredProfileGroup;
	}
	
	//For creating a new object
	public CompanyAnalyticParameters() {super(null);}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// When updateOrInsert is 2, only the id is bound, at index 1. Otherwise eight values fill
		// indexes 1 to 8 and the id goes to index 9, in the same order as getQueryBuilder.
		if(updateOrInsert != 2)
		{
			Utils.psSetParam(ps, i++, name);
			Utils.psSetParam(ps, i++, useAnalytics);
			Utils.psSetParam(ps, i++, alwaysMeetDesired);
			Utils.psSetParam(ps, i++, burnRateType);
			Utils.psSetParam(ps, i++, burnRateValue);
			Utils.psSetParam(ps, i++, reorderDays);
			Utils.psSetParam(ps, i++, addOnBoxThreshold);
			Utils.psSetParam(ps, i++, desiredProfileGroup);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("companyanalyticparameters");
		qb.addColumn("name");
		qb.addColumn("useAnalytics");
		qb.addColumn("alwaysMeetDesired");
		qb.addColumn("burnRateType");
		qb.addColumn("burnRateValue");
		qb.addColumn("reorderDays");
		qb.addColumn("addOnBoxThreshold");
		qb.addColumn("desiredProfileGroup");
		qb.addWhereColumn("id");
		return qb;
	}
	
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		// The eight cells follow columns tc0 to tc8, with no tc5. The booleans are wrapped in
		// HBBoolean, and the burn rate is shown as text.
		if(metaDataIndex == MDI_BASIC)
		{
			v.addElement(this);
			v.addElement(name);
			v.addElement(new HBBoolean(useAnalytics));
			v.addElement(new HBBoolean(alwaysMeetDesired));
			v.addElement(getBurnRateString());
			v.addElement(reorderDays);
			v.addElement(addOnBoxThreshold);
			// The first call for this row can trigger a database lookup through getDesiredProfile.
			v.addElement(getDesiredProfile());
		}
		else if(metaDataIndex == MDI_BASIC_TO_STRING_ONLY)
		{
			v.addElement(this);
		}
		return v;
	}
	
	/**
	 * Caches the display text and is reset to null by setBurnRateType and setBurnRateValue. For
	 * example, type "NEXT_X_DAYS" with value "14" gives "Next 14 Days", and any unknown type gives
	 * the fixed "ERR 343151". A null burnRateType throws on equalsIgnoreCase.
	 */
	String burnRateString = null;
	private String getBurnRateString()
	{
		if(burnRateString == null)
		{
			if(burnRateType.equalsIgnoreCase("LAST_X_DAYS"))
				burnRateString = "Last " + burnRateValue + " Days";
			else if(burnRateType.equalsIgnoreCase("NEXT_X_DAYS"))
				burnRateString = "Next " + burnRateValue + " Days";
			else if(burnRateType.equalsIgnoreCase("NO_ORDER"))
				burnRateString = "DO NOT ORDER";
			else
				burnRateString = "ERR 343151";
		}
		return burnRateString;
	}
	
	/**
	 * Filled lazily from desiredProfileGroup. If the lookup returns null, the next call queries
	 * the database again.
	 */
	private DesiredBackstockDisplayProfile desiredBackstockDisplayProfile = null;

	public DesiredBackstockDisplayProfile getDesiredProfile()
	{
		if(desiredBackstockDisplayProfile == null)
			desiredBackstockDisplayProfile = SmokeUtils.getDB().desiredBackstockDisplayProfileGetById(desiredProfileGroup);
		return desiredBackstockDisplayProfile;
	}

	public String toString()
	{
		return String.valueOf(id);
	}

	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>",
			CompanyAnalyticParameters.class, null, 0, 25);
		HBTableColumn tc1 = new HBTableColumn("<html><center>Name</html>", 
			String.class, null, 2, 350);
		HBTableColumn tc2 = new HBTableColumn("<html><center>Use<br>Analytics</html>", 
			Boolean.class, null, 0, 50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>Always Meet<br>Desired</html>", 
			Boolean.class, null, 0, 50);
		HBTableColumn tc4 = new HBTableColumn("<html><center>Burn Rate<br>To Use</html>", 
			String.class, null, 0, 250);
		HBTableColumn tc6 = new HBTableColumn("<html><center>Number of Days<br>To Reorder For</html>", 
			Integer.class, null, 0, 50);
		HBTableColumn tc7 = new HBTableColumn("<html><center>Add On Box<br>Threshold</html>", 
			Integer.class, null, 0, 50);
		HBTableColumn tc8 = new HBTableColumn("<html><center>Desired<br>Profile</html>", 
			String.class, null, 0, 450);

		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);
		data.addColumn(tc6);
		data.addColumn(tc7);
		data.addColumn(tc8);
		
		tc0.setAsObjectColumn();
		// The hidden id column still carries the row object, so a selected row can be mapped back
		// to its parameters.
		tc0.setHidden();
		
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	public static CompanyAnalyticParameters createFromResultSet(ResultSet rs)
	throws SQLException
	{
		// rs.getInt returns 0 for a SQL NULL id.
		int id = rs.getInt("id");
		String name = Utils.resultSetGetString(rs, "name");
		Boolean useAnalytics = Utils.resultSetGetBoolean(rs, "useAnalytics");
		Boolean alwaysMeetDesired = Utils.resultSetGetBoolean(rs, "alwaysMeetDesired");
		String burnRateType = Utils.resultSetGetString(rs, "burnRateType");
		String burnRateValue = Utils.resultSetGetString(rs, "burnRateValue");
		Integer reorderDays = Utils.resultSetGetInteger(rs, "reorderDays");
		Integer addOnBoxThreshold = Utils.resultSetGetInteger(rs, "addOnBoxThreshold");
		Integer desiredProfileGroup = Utils.resultSetGetInteger(rs, "desiredProfileGroup");
		return new CompanyAnalyticParameters(id, name, useAnalytics, alwaysMeetDesired, burnRateType,
			burnRateValue, reorderDays, addOnBoxThreshold, desiredProfileGroup);
	}
	
	/**
	 * Builds a text key from a company and a reorder group. For example, company 7 and group 2
	 * give "7|2".
	 */
	public static String buildKey(int companyId, int reorderGroup)
	{
		return companyId + "|" + reorderGroup;
	}

	public String getName()
	{
		return name;
	}

	public boolean useAnalytics()
	{
		// Unboxing throws a NullPointerException while useAnalytics is null, for example on an
		// object from the no-argument constructor before setUseAnalytics is called.
		return useAnalytics;
	}

	public boolean alwaysMeetDesired()
	{
		// Unboxing throws a NullPointerException while alwaysMeetDesired is null.
		return alwaysMeetDesired;
	}

	public String getBurnRateType()
	{
		return burnRateType;
	}
	public String getBurnRateValue()
	{
		return burnRateValue;
	}

	public Integer getReorderDays()
	{
		return reorderDays;
	}

	public Integer getAddOnBoxThreshold()
	{
		return addOnBoxThreshold;
	}
	
	public Integer getDesiredProfileGroup()
	{
		return desiredProfileGroup;
	}

	/**
	 * The interval is computed once on first request and then stays fixed. For example, burn-rate
	 * value "30" gives the window from 30 days before that moment up to that moment. The burn-rate
	 * setters do not reset this field.
	 */
	public HBInterval analyticInterval = null;
	public HBInterval getAnalyticInterval()
	{
		if(analyticInterval == null)
		{
			// Any type other than LAST_X_DAYS gives null on every call, because nothing is cached
			// in that case.
			if(!burnRateType.equalsIgnoreCase("LAST_X_DAYS"))
				return null;
			try
			{
				int days = Integer.parseInt(burnRateValue);
				DateTime end = new DateTime();
				DateTime start = end.minusDays(days);
				analyticInterval = new HBInterval(start,end);
			}
			catch(NumberFormatException ex)
			{
				// A non-numeric value is logged and null is returned. analyticInterval stays null,
				// so the parse is tried again on the next call.
				LOGGER.error("Could not process analyticIntervalValue for analyticIntervalType of LAST_X_DAYS. Value = " 
					+ burnRateValue);
				return null;
			}
		}
		return analyticInterval;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	public void setUseAnalytics(Boolean useAnalytics)
	{
		this.useAnalytics = useAnalytics;
	}
	public void setAlwaysMeetDesired(Boolean alwaysMeetDesired)
	{
		this.alwaysMeetDesired = alwaysMeetDesired;
	}
	public void setBurnRateType(String burnRateType)
	{
		// Clearing the cached text makes getBurnRateString rebuild it from the new type.
		burnRateString = null;
		this.burnRateType = burnRateType;
	}
	public void setBurnRateValue(String burnRateValue)
	{
		// Clearing the cached text makes getBurnRateString rebuild it from the new value.
		burnRateString = null;
		this.burnRateValue = burnRateValue;
	}
	public void setReorderDays(Integer reorderDays)
	{
		this.reorderDays = reorderDays;
	}
	public void setAddOnBoxThreshold(Integer addOnBoxThreshold)
	{
		this.addOnBoxThreshold = addOnBoxThreshold;
	}
	/**
	 * The caller should pass the profile that matches the group id. If null is passed,
	 * getDesiredProfile reloads the profile by id on the next call.
	 */
	public void setDesiredProfileGroup(Integer desiredProfileGroup,
		DesiredBackstockDisplayProfile desiredBackstockDisplayProfile)
	{
		this.desiredProfileGroup = desiredProfileGroup;
		this.desiredBackstockDisplayProfile = desiredBackstockDisplayProfile;
	}

	public boolean makeBackgroundGray()
	{
		// Rows without an id yet, such as new rows or copies, are shown with a gray background, as
		// are rows with a negative id.
		return id == null || id < 0;
	}
	
	public CompanyAnalyticParameters makeCopy()
	{
		// The copy has a null id, so it is saved as a new row. Its name gets a suffix, for example
		// "Standard" becomes "Standard - DUPLICATE". The cached text, profile and interval are not
		// copied and are rebuilt on demand.
		return new CompanyAnalyticParameters(null, name+ " - DUPLICATE", useAnalytics, alwaysMeetDesired, 
			burnRateType, burnRateValue, reorderDays, addOnBoxThreshold, desiredProfileGroup);
	}
}
