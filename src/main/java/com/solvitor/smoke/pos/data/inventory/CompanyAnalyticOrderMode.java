/*
 * Holds one stored ordering mode (table companyanalyticordermode): a name, a default flag, a
 * minimum purchase-order amount, parameter-set ids for reorder groups 1 to 3, a selling mode id, a
 * product-type ranking flag and three group values. getQueryBuilder names the columns,
 * getPreparedStatement binds them in the same order, and createFromResultSet reads them back. The
 * parameter objects and the per-company override rows are fetched lazily by load(), which each
 * lookup method calls first. Lookups prefer a company's override and fall back to this mode's own
 * defaults. addNewCompanySpecific and removeModeCompanySpecific keep the database, the override
 * map and the companies map in step.
 */
package com.solvitor.smoke.pos.data.inventory;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class CompanyAnalyticOrderMode extends HBObjectDB
{
	// ----------------------------------------------------------------------------------------------------------
	public final static int		MDI_BASIC					= CompanyAnalyticOrderMode.class.hashCode();
	public final static int		MDI_BASIC_TO_STRING_ONLY	= CompanyAnalyticOrderMode.class.hashCode() + 1;

	public final static String	MODE_SMART					= "SMART ORDERING MODE";
	public final static String	MODE_AI						= "ARTIFICIAL INTELLIGENCE LEARNING MODE";
	public final static int		ONE_YEAR_SUPPLY				= -6;

	protected String			name						= null;
	/**
	 * True for the mode currently marked as default; makeDefaultMode clears the flag on the other
	 * stored rows before setting it here.
	 */
	private boolean				defaultMode					= false;
	protected Double			minAmountToCreatePurchaseOrder	= null;

	/**
	 * Ids of CompanyAnalyticParameters rows used as this mode's defaults for reorder groups 1, 2
	 * and 3. Null means the group has no default. setCompanyAnalyticParametersObject keeps these
	 * ids in step with mapForModeDefaults.
	 */
	protected Integer			companyAnalyticParameterDefaultsGroup1	= null;
	protected Integer			companyAnalyticParameterDefaultsGroup2	= null;
	protected Integer			companyAnalyticParameterDefaultsGroup3	= null;

	private Integer				analyticSellingModeId		= null;

	/**
	 * Filled by load(). Keyed by reorder group number (1, 2, 3), not by parameter id.
	 */
	private HashMap<Integer, CompanyAnalyticParameters> mapForModeDefaults	= null;
	/**
	 * Filled by load(). Keyed by company id and holds this mode's override rows.
	 */
	private HashMap<Integer, CompanyAnalyticOrderModeCompanySpecific> mapForCompanyOverrides	= null;

	/**
	 * createFromResultSet reads a null column for this flag as true.
	 */
	private boolean				productTypeRanking			= true;
	protected Integer			group1						= 20;
	protected Integer			group2						= 60;
	protected Integer			group3						= 20;

	/**
	 * Covers the 60 days before this object was created. It is computed once at construction and
	 * never recomputed.
	 */
	private HBInterval			rankingsInterval			= new HBInterval(new DateTime().minusDays(60), new DateTime());

	// ----------------------------------------------------------------------------------------------------------
	public CompanyAnalyticOrderMode(Integer id, String name, boolean defaultMode,
			Double minAmountToCreatePurchaseOrder,
			Integer companyAnalyticParameterDefaultsGroup1, Integer companyAnalyticParameterDefaultsGroup2, Integer companyAnalyticParameterDefaultsGroup3,
			Integer analyticSellingModeId,
			boolean productTypeRanking,
			Integer group1, Integer group2, Integer group3)
	{
		// Id is null for a mode not yet stored; copy() builds its duplicate this way.
		super(id);
		this.name = name;
		this.defaultMode = defaultMode;
		this.minAmountToCreatePurchaseOrder = minAmountToCreatePurchaseOrder;
		this.companyAnalyticParameterDefaultsGroup1 = companyAnalyticParameterDefaultsGroup1;
		this.companyAnalyticParameterDefaultsGroup2 = companyAnalyticParameterDefaultsGroup2;
		this.companyAnalyticParameterDefaultsGroup3 = companyAnalyticParameterDefaultsGroup3;
		this.analyticSellingModeId = analyticSellingModeId;
		this.productTypeRanking = productTypeRanking;
		this.group1 = group1;
		this.group2 = group2;
		this.group3 = group3;
	}

	// ----------------------------------------------------------------------------------------------------------
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		// JDBC parameter positions start at 1. The bind order below must match the column order in
		// getQueryBuilder, or values are written to the wrong columns.
		int i = 1;
		// 2 = delete, only the id is bound
		if (updateOrInsert != 2)
		{
			Utils.psSetParam(ps, i++, name);
			Utils.psSetParam(ps, i++, defaultMode);
			Utils.psSetParam(ps, i++, minAmountToCreatePurchaseOrder);

			Utils.psSetParam(ps, i++, companyAnalyticParameterDefaultsGroup1);
			Utils.psSetParam(ps, i++, companyAnalyticParameterDefaultsGroup2);
			Utils.psSetParam(ps, i++, companyAnalyticParameterDefaultsGroup3);

			Utils.psSetParam(ps, i++, analyticSellingModeId);

			Utils.psSetParam(ps, i++, productTypeRanking);
			Utils.psSetParam(ps, i++, group1);
			Utils.psSetParam(ps, i++, group2);
			Utils.psSetParam(ps, i++, group3);
		}

		// Hands the next position and the operation to the base class for the id. For an update or
		// insert that position follows the eleven column values; for a delete it is 1, because no
		// columns were bound.
		super.setIdToPreparedSet(ps, i++, updateOrInsert);

		return ps;
	}

	// ----------------------------------------------------------------------------------------------------------
	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		// The order of these columns defines the parameter order that getPreparedStatement binds;
		// id is the only where column.
		QueryBuilderNew qb = new QueryBuilderNew("companyanalyticordermode");
		qb.addColumn("name");
		qb.addColumn("defaultMode");
		qb.addColumn("minAmountToCreatePurchaseOrder");

		qb.addColumn("companyAnalyticParameterDefaultsGroup1");
		qb.addColumn("companyAnalyticParameterDefaultsGroup2");
		qb.addColumn("companyAnalyticParameterDefaultsGroup3");
		qb.addColumn("analyticSellingModeId");

		qb.addColumn("productTypeRanking");
		qb.addColumn("group1");
		qb.addColumn("group2");
		qb.addColumn("group3");

		qb.addWhereColumn("id");
		return qb;
	}

	// ----------------------------------------------------------------------------------
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();

		// For MDI_BASIC the values are id, the object itself (shown through toString) and the
		// wrapped default flag. These match the three columns of getMetaData. Any other index than
		// the two handled gives an empty vector.
		if (metaDataIndex == MDI_BASIC)
		{
			v.addElement(id);
			v.addElement(this);
			v.addElement(new HBBoolean(defaultMode));
		}
		else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY)
			v.addElement(this);

		return v;
	}

	// ---------------------------------------------------------------------------------
	@Override
	public String toString()
	{
		// Returns the name, which may be null; the Name column displays the object through this.
		return name;
	}

	// ---------------------------------------------------------------------------------
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	// ----------------------------------------------------------------------------------
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		// Three columns (ID, Name, Current Mode) in the same order as the MDI_BASIC values from
		// getV.
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>ID<br>&nbsp;</html>", Integer.class, null,
				0, 25);
		HBTableColumn tc1 = new HBTableColumn("<html><center>Name</html>", CompanyAnalyticOrderMode.class, null, 2,
				300);
		HBTableColumn tc2 = new HBTableColumn("<html><center>Current<br>Mode</html>", HBBoolean.class, null, 0, 30);

		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);

		// The Name column holds the mode object itself rather than a plain string.
		tc1.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		return data;
	}

	// ----------------------------------------------------------------------------------------------------------
	public static CompanyAnalyticOrderMode createFromResultSet(ResultSet rs) throws SQLException
	{
		int id = rs.getInt("id");
		String name = Utils.resultSetGetString(rs, "name");
		Boolean defaultMode = Utils.resultSetGetBoolean(rs, "defaultMode");
		
		Double minAmountToCreatePurchaseOrder = Utils.resultSetGetDouble(rs, "minAmountToCreatePurchaseOrder");

		Integer companyAnalyticParameterDefaultsGroup1 = Utils.resultSetGetInteger(rs, "companyAnalyticParameterDefaultsGroup1");
		Integer companyAnalyticParameterDefaultsGroup2 = Utils.resultSetGetInteger(rs, "companyAnalyticParameterDefaultsGroup2");
		Integer companyAnalyticParameterDefaultsGroup3 = Utils.resultSetGetInteger(rs, "companyAnalyticParameterDefaultsGroup3");

		Integer analyticSellingModeId = Utils.resultSetGetInteger(rs, "analyticSellingModeId");
		// A null productTypeRanking column becomes true here. Nulls in the other Integer and
		// Double columns pass through as null.
		Boolean productTypeRankingBoolean = Utils.resultSetGetBooleanTrueIfNull(rs, "productTypeRanking");
		Integer group1 = Utils.resultSetGetInteger(rs, "group1");
		Integer group2 = Utils.resultSetGetInteger(rs, "group2");
		Integer group3 = Utils.resultSetGetInteger(rs, "group3");

		return new CompanyAnalyticOrderMode(id, name, defaultMode, minAmountToCreatePurchaseOrder,
				companyAnalyticParameterDefaultsGroup1, companyAnalyticParameterDefaultsGroup2, companyAnalyticParameterDefaultsGroup3,
				analyticSellingModeId,
				productTypeRankingBoolean,
				group1, group2, group3);
	}

	// ----------------------------------------------------------------------
	private boolean loaded = false;
	/**
	 * Runs its body only once per instance, guarded by loaded. Non-null ids go into a set, so two
	 * groups sharing an id are fetched once. For example, groups 1 and 3 both holding id 7 give
	 * the set {7}, and map entries 1 and 3 get the same object. loaded is set only at the end, so
	 * if a step throws, the next call starts the whole load again.
	 */
	private void load()
	{
		if (!loaded)
		{
			HashSet<Integer> list = new HashSet<Integer>();
			if (companyAnalyticParameterDefaultsGroup1 != null)
				list.add(companyAnalyticParameterDefaultsGroup1);
			if (companyAnalyticParameterDefaultsGroup2 != null)
				list.add(companyAnalyticParameterDefaultsGroup2);
			if (companyAnalyticParameterDefaultsGroup3 != null)
				list.add(companyAnalyticParameterDefaultsGroup3);

			DatabaseAccessLocal db = SmokeUtils.getDB();
			// A group whose id is absent from the returned map gets a null entry in
			// mapForModeDefaults.
			HashMap<Integer, CompanyAnalyticParameters> mapOfParams = db.companyAnalyticParametersGet(list);
			mapForModeDefaults = new HashMap<Integer, CompanyAnalyticParameters>();

			if (companyAnalyticParameterDefaultsGroup1 != null)
			{
				CompanyAnalyticParameters param1 = mapOfParams.get(companyAnalyticParameterDefaultsGroup1);
				mapForModeDefaults.put(1, param1);
			}
			if (companyAnalyticParameterDefaultsGroup2 != null)
			{
				CompanyAnalyticParameters param2 = mapOfParams.get(companyAnalyticParameterDefaultsGroup2);
				mapForModeDefaults.put(2, param2);
			}
			if (companyAnalyticParameterDefaultsGroup3 != null)
			{
				CompanyAnalyticParameters param3 = mapOfParams.get(companyAnalyticParameterDefaultsGroup3);
				mapForModeDefaults.put(3, param3);
			}

			mapForCompanyOverrides = db.companyAnalyticOrderModeCompanySpecificGetOverridesForMode(id);

			// fill out companies
			companies = new LinkedHashMap<Integer, Company>();
			// companies follows the iteration order of the override map, which is a HashMap, so
			// its order does not follow insertion.
			for (Integer companyId : mapForCompanyOverrides.keySet())
			{
				Company c = SmokeUtils.getDB().getCompany(companyId);
				companies.put(c.getId(), c);
			}
			
			loaded = true;
		}
	}

	// ----------------------------------------------------------------------------------
	public CompanyAnalyticOrderModeCompanySpecific getModeCompanySpecific(Integer companyId)
	{
		// Ensures the override map exists before it is read. A null companyId returns null without
		// a lookup.
		load();

		// try and find a company specific
		CompanyAnalyticOrderModeCompanySpecific caomCompanySpecific = null;
		if (companyId != null)
			caomCompanySpecific = mapForCompanyOverrides.get(companyId);
		return caomCompanySpecific;
	}

	// ----------------------------------------------------------------------------------
	protected CompanyAnalyticParameters getCompanyAnalyticParametersObject(Integer reorderGroup)
	{
		// Looks only at this mode's own defaults and ignores company overrides. Returns null when
		// the group has no default.
		load();
		
		// determine the params for mode default
		return mapForModeDefaults.get(reorderGroup);
	}
	
	// ----------------------------------------------------------------------------------
	public CompanyAnalyticParameters getCompanyAnalyticParametersObject(Integer companyId, Integer reorderGroup)
	{
		load();

		// A null group is treated as group 3.
		if (reorderGroup == null)
			reorderGroup = 3;

		// try and find a company specific
		CompanyAnalyticParameters param = null;
		// Example: company 5 has an override whose group-2 parameters are null, so param stays
		// null and the mode's own group-2 default is returned. A company with no override row goes
		// straight to the mode default.
		CompanyAnalyticOrderModeCompanySpecific caomCompanySpecific = getModeCompanySpecific(companyId);
		if (caomCompanySpecific != null)
		{
			// assign company specific params
			param = caomCompanySpecific.getCompanyAnalyticParametersObject(reorderGroup);
		}

		// still null, get mode default
		if (param == null)
			param = getCompanyAnalyticParametersObject(reorderGroup);

		return param;
	}

	// ----------------------------------------------------------------------------------
	public Double getMinAmountToCreatePurchaseOrder(Integer companyId)
	{
		load();
		
		Double paramMinAmountToCreatePurchaseOrder = null;
		// Same fallback as the parameter lookup: the company override's amount wins unless it is
		// null. If both are null, the result is null.
		CompanyAnalyticOrderModeCompanySpecific caomCompanySpecific = getModeCompanySpecific(companyId);
		if (caomCompanySpecific != null)
			paramMinAmountToCreatePurchaseOrder = caomCompanySpecific.getMinAmountToCreatePurchaseOrder();

		if (paramMinAmountToCreatePurchaseOrder == null)
			paramMinAmountToCreatePurchaseOrder = getMinAmountToCreatePurchaseOrder();

		return paramMinAmountToCreatePurchaseOrder;
	}

	// ----------------------------------------------------------------------------------
	public HBInterval getInterval(Integer companyId, Integer reorderGroup)
	{
		HBInterval interval = null;
		// Returns null when neither the company override nor the mode default supplies parameters
		// for the group.
		CompanyAnalyticParameters cap = getCompanyAnalyticParametersObject(companyId, reorderGroup);
		if (cap != null)
			interval = cap.getAnalyticInterval();
		return interval;
	}
	
	// ----------------------------------------------------------------------------------
	protected Double getMinAmountToCreatePurchaseOrder()
	{
		return minAmountToCreatePurchaseOrder;
	}

	// ----------------------------------------------------------------------------------
	public void setCompanyAnalyticParametersObject(int reorderGroup, CompanyAnalyticParameters params)
	{
		// load() runs first so that a later first load cannot replace the map and lose this
		// change. The id field is updated too, so the next getPreparedStatement stores the new id.
		// Nothing reaches the database until the mode is saved.
		load();
		
		mapForModeDefaults.put(reorderGroup, params);

		Integer paramId = null;
		if (params != null)
		{
			paramId = params.getId();
		}

		// A group number outside 1 to 3 changes only the map and no stored id.
		if (reorderGroup == 1)
			companyAnalyticParameterDefaultsGroup1 = paramId;
		else if (reorderGroup == 2)
			companyAnalyticParameterDefaultsGroup2 = paramId;
		else if (reorderGroup == 3)
			companyAnalyticParameterDefaultsGroup3 = paramId;
	}

	// ----------------------------------------------------------------------------------
	public String getName()
	{
		return name;
	}

	// ----------------------------------------------------------------------------------
	public void setName(String name)
	{
		this.name = name;
	}

	// ----------------------------------------------------------------------------------
	public boolean isDefaultMode()
	{
		return defaultMode;
	}

	// ----------------------------------------------------------------------------------
	public void setMinAmountToCreatePurchaseOrder(Double minAmountToCreatePurchaseOrder)
	{
		this.minAmountToCreatePurchaseOrder = minAmountToCreatePurchaseOrder;
	}

	/**
	 * Companies that have an override row for this mode, filled by load() and updated by add and
	 * remove.
	 */
	private LinkedHashMap<Integer, Company> companies = null;
	public LinkedHashMap<Integer, Company> getCompaniesWithSpecifics()
	{
		load();
		
		return companies;
	}

	// ----------------------------------------------------------------------------------
	public void addNewCompanySpecific(Company c)
	{
		// The new override copies this mode's minimum amount, ranking flag and group values. Its
		// four following values are null, so lookups for that company fall back to the mode
		// defaults.
		load();

		// add new company specific, get defaults from mode object (this)
		CompanyAnalyticOrderModeCompanySpecific companySpecfic = new CompanyAnalyticOrderModeCompanySpecific(
				null, // id
				c.getId(), id,
				minAmountToCreatePurchaseOrder, null, null, null, null, productTypeRanking, group1, group2, group3);
		// The row is written to the database at once, before it is added to the in-memory maps.
		companySpecfic.updateOrInsert(SmokeUtils.getDB());
		mapForCompanyOverrides.put(c.getId(), companySpecfic);
		companies.put(c.getId(), c);
	}
	
	// ----------------------------------------------------------------------------------
	public boolean isDefaultForAllCompany(int reorderGroup, Integer id)
	{
		boolean isDefault = false;
		
		// True only when this mode's own default for the group exists and its id equals the given
		// id. A null argument compares unequal and gives false.
		CompanyAnalyticParameters cap = getCompanyAnalyticParametersObject(reorderGroup);
		if (cap != null && cap.getId().equals(id))
		{
			isDefault = true;
		}
		
		return isDefault;
	}

	// ----------------------------------------------------------------------------------
	public void removeModeCompanySpecific(Integer companyId)
	{
		// Drops the company from both maps first, then deletes the override row from the database.
		load();

		// get the mode company specific
		CompanyAnalyticOrderModeCompanySpecific caomCompanySpecific = mapForCompanyOverrides.get(companyId);
		
		// remove the company specific from our linked map and the map
		companies.remove(companyId);
		mapForCompanyOverrides.remove(companyId);
		
		// delete the record from db
		caomCompanySpecific.delete(SmokeUtils.getDB());
	}

	// ----------------------------------------------------------------------------------
	public static CompanyAnalyticOrderMode getDefault()
	{
		// Delegates to SmokeUtils for the mode it treats as the ordering default.
		return SmokeUtils.getAnalyticModeOrdering();
	}

	// ----------------------------------------------------------------------------------
	public CompanyAnalyticOrderMode copy()
	{
		// The duplicate has a null id, defaultMode false and the name with " - DUPLICATE" added.
		// It keeps the same parameter ids and group values. Company overrides are not copied.
		return new CompanyAnalyticOrderMode(null, name + " - DUPLICATE", false, minAmountToCreatePurchaseOrder,
				companyAnalyticParameterDefaultsGroup1, companyAnalyticParameterDefaultsGroup2, companyAnalyticParameterDefaultsGroup3,
				analyticSellingModeId,
				productTypeRanking,
				group1, group2, group3);
	}

	// ----------------------------------------------------------------------------------
	@Override
	public boolean makeBackgroundGray()
	{
		// Rows with a negative id are drawn with a gray background. isEditable lets only dev users
		// edit rows with an id of 0 or below.
		return id < 0;
	}

	// ----------------------------------------------------------------------------------
	private AnalyticSellingMode analyticSellingMode = null;

	public AnalyticSellingMode getAnalyticSellingMode()
	{
		// Fetched once on first use and cached. Later changes to analyticSellingModeId do not
		// refresh it.
		if (analyticSellingMode == null)
			analyticSellingMode = SmokeUtils.getAnalyticModeSelling(this);
		return analyticSellingMode;
	}

	// ----------------------------------------------------------------------------------
	public boolean isEditable(HBUser user)
	{
		return (id == null) || (id > 0) || SystemAccess.userIsDev(user);
	}

	// ----------------------------------------------------------------------------------
	public void makeDefaultMode()
	{
		DatabaseAccessLocal db = SmokeUtils.getDB();
		// The bulk update clears the flag on the other stored rows first, and then this row is
		// saved with the flag true. The two steps must run in this order, or the update would also
		// clear this row.
		db.executeUpdateOrDelete("update companyanalyticordermode set defaultmode = 0 where id > -100000");
		defaultMode = true;
		updateOrInsert(db);
	}

	// ----------------------------------------------------------------------------------
	public boolean isProductTypeRanking()
	{
		return productTypeRanking;
	}

	// ----------------------------------------------------------------------------------
	public void setProductTypeRanking(boolean productTypeRanking)
	{
		this.productTypeRanking = productTypeRanking;
	}

	// ----------------------------------------------------------------------------------
	public HBInterval getRankingsInterval()
	{
		// Returns the same interval object that was built at construction.
		return rankingsInterval;
	}

	// ----------------------------------------------------------------------------------
	public Integer getGroup1()
	{
		// The three group values are stored in the group1 to group3 columns and copied into each
		// new company override by addNewCompanySpecific.
		return group1;
	}

	// ----------------------------------------------------------------------------------
	public void setGroup1(Integer group1)
	{
		this.group1 = group1;
	}

	// ----------------------------------------------------------------------------------
	public Integer getGroup2()
	{
		return group2;
	}

	// ----------------------------------------------------------------------------------
	public void setGroup2(Integer group2)
	{
		this.group2 = group2;
	}

	// ----------------------------------------------------------------------------------
	public Integer getGroup3()
	{
		return group3;
	}

	// ----------------------------------------------------------------------------------
	public void setGroup3(Integer group3)
	{
		this.group3 = group3;
	}

}
