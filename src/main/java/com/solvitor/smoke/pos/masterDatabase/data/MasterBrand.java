/*
 * Represents one brand row of the masterBrand table and handles how it is saved, how it is shown
 * in a selectable table, and how it is found from a local Brand. getQueryBuilder lists the
 * columns, getPreparedStatement binds values in that same order with the id last, and
 * createFromResultSet reads the same columns back. For each layout index, getV and getMetaData
 * must agree on column order. Two static maps, filled lazily from the global database on first use
 * and shared by every caller, back get, which resolves a Brand, re-enables its master brand if
 * needed and links the Brand to it. validate and setToTextBox keep the chosen brand id on a text
 * field.
 */
package com.solvitor.smoke.pos.masterDatabase.data;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class MasterBrand extends HBObjectDB {

	/**
	 * Layout indices come from the class's identity hash code, so their values differ between JVM
	 * runs, but the three always stay one apart from each other. They select columns in getV and
	 * getMetaData and are meaningful only within one run.
	 */
	public static final int MDI_BASIC = MasterBrand.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = MasterBrand.class.hashCode()+1;
	public static final int MDI_BASIC_WITH_AVAILABLE = MasterBrand.class.hashCode()+2;
	
	private String brandName = null;
	private org.joda.time.DateTime lastUpdated = null;
	private String notes = null;
	private String contactFirstName = null;
	private String contactLastName = null;
	private String contactPhone = null;
	private String email = null;
	private String website = null;
	
	/**
	 * Shown in the "Has Updates" column of the MDI_BASIC_WITH_AVAILABLE layout, and get sets it
	 * true when it re-enables a brand.
	 */
	private boolean available = false;
	
	private String lookupName = null; 
	
	public MasterBrand(Integer id, String brandName, org.joda.time.DateTime lastUpdated, String notes, String contactFirstName,
			String contactLastName, String contactPhone, String email, String website, boolean available, String lookupName) {
		super(id);
		this.brandName = brandName;
		this.lastUpdated = lastUpdated;
		this.notes = notes;
		this.contactFirstName = contactFirstName;
		this.contactLastName = contactLastName;
		this.contactPhone = contactPhone;
		this.email = email;
		this.website = website;
		
		this.available = available;
		
		this.lookupName = lookupName;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {

		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		
		// Parameter positions run from 1 to 10 in the column order of getQueryBuilder, so adding
		// or moving a field means changing both methods. The id then goes to position 11, or to
		// position 1 in delete mode.
		int i = 1;
		// 2 is the delete mode: only the id is bound
		if (updateOrInsert != 2) {
			
			Utils.psSetParam(ps, i++, brandName);
			Utils.psSetParamAsTimestamp(ps, i++, lastUpdated);
			Utils.psSetParam(ps, i++, notes);
			Utils.psSetParam(ps, i++, contactFirstName);
			Utils.psSetParam(ps, i++, contactLastName);
			Utils.psSetParam(ps, i++, contactPhone);
			Utils.psSetParam(ps, i++, email);
			Utils.psSetParam(ps, i++, website);
			
			Utils.psSetParam(ps, i++, available);
			
			Utils.psSetParam(ps, i++, lookupName);
		}
		
		// setIdToPreparedSet also receives the mode, so the base class decides how the id is bound
		// for each kind of statement.
		super.setIdToPreparedSet(ps, i++, updateOrInsert);

		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("masterBrand");
		
		// This order must match the binding order in getPreparedStatement, because parameters are
		// bound by position.
		qb.addColumn("brandName");
		qb.addColumn("lastUpdated");
		qb.addColumn("notes");
		qb.addColumn("contactFirstName");
		qb.addColumn("contactLastName");
		qb.addColumn("contactPhone");
		qb.addColumn("email");
		qb.addColumn("website");
		qb.addColumn("available");
		qb.addColumn("lookupName");
		
		// The id is the only where column and is bound last by getPreparedStatement.
		qb.addWhereColumn("id");
		
		return qb;		
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {

		// Each element fills one column of the table that getMetaData builds for the same index,
		// in the same order. An unknown index yields an empty vector.
		Vector<Object> v = new Vector<Object>();
		if (metaDataIndex == MDI_BASIC) {
			v.addElement(this);
			v.addElement(this.lastUpdated);
		} else if (metaDataIndex == MDI_BASIC_WITH_AVAILABLE) {
			v.addElement(this);
			v.addElement(this.lastUpdated);
			// Wrapped in HBBoolean to match the HBBoolean class of the third column.
			v.addElement(new HBBoolean(this.available));
		} else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}
		
		return v;
	}

	@Override
	public String toString() {
		// May be null, since both the constructor and the setter accept a null name.
		return this.brandName;
	}
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		// The first column always appears and is the object column holding the MasterBrand itself.
		// tc2 and tc3 are built on every call but added only for the layouts that show them, so
		// MDI_BASIC_TO_STRING_ONLY ends up with a single column.
		HBTableColumn tc1 = new HBTableColumn("<html><center>Brand<br>Name</html>", MasterBrand.class, null, 2, 500);
		HBTableColumn tc2 = new HBTableColumn("<html><center>Last<br>Updated</html>", org.joda.time.DateTime.class, 70, 0, 120);
		HBTableColumn tc3 = new HBTableColumn("<html><center>Has Updates</html>", HBBoolean.class, null, 0, 50);		
		tc1.setAsObjectColumn();
		
		data.addColumn(tc1);
		if (metaDataIndex == MDI_BASIC) {
			data.addColumn(tc2);
		} else if (metaDataIndex == MDI_BASIC_WITH_AVAILABLE) {
			data.addColumn(tc2);
			data.addColumn(tc3);
		}
		
		data.setFontSize(20);
		
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		return data;
	}

	public static MasterBrand createFromResultSet(ResultSet rs) throws SQLException {

		// The column names read here must match those in getQueryBuilder, plus id. JDBC getInt
		// returns 0 for SQL NULL.
		int id = rs.getInt("id");
		String brandName = Utils.resultSetGetString(rs, "brandName");
		org.joda.time.DateTime lastUpdated = Utils.resultSetGetDateTimeFromTimestamp(rs, "lastUpdated");
		String notes = Utils.resultSetGetString(rs, "notes");
		String contactFirstName = Utils.resultSetGetString(rs, "contactFirstName");
		String contactLastName = Utils.resultSetGetString(rs, "contactLastName");
		String contactPhone =  Utils.resultSetGetString(rs, "contactPhone");
		String email = Utils.resultSetGetString(rs,"email");
		String website = Utils.resultSetGetString(rs, "website");
		boolean available = Utils.resultSetGetBooleanFalseIfNull(rs, "available");
			
		String lookupName = Utils.resultSetGetString(rs, "lookupName");
		
		return new MasterBrand(id, brandName, lastUpdated, notes, contactFirstName, contactLastName, contactPhone, email, website, available, lookupName);
	}
	
	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public org.joda.time.DateTime getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(org.joda.time.DateTime lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getContactFirstName() {
		return contactFirstName;
	}

	public void setContactFirstName(String contactFirstName) {
		this.contactFirstName = contactFirstName;
	}

	public String getContactLastName() {
		return contactLastName;
	}

	public void setContactLastName(String contactLastName) {
		this.contactLastName = contactLastName;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public String getLookupName() {
		return lookupName;
	}

	public void setLookupName(String lookupName) {
		this.lookupName = lookupName;
	}
	
	///////////////////////////////////
	// Loading data 
	///////////////////////////////////
	
	private static HashMap<String, MasterBrand> brandsByLookupName = null; 
	/**
	 * Both caches live for the whole run and are shared by every caller. Apart from the put calls
	 * in get, nothing shown reloads them after the first fill.
	 */
	private static HashMap<Integer, MasterBrand> brandsById = null; 
	
	/**
	 * Each map is fetched on its own and only while it is still null, so once both are loaded
	 * later calls do no database work.
	 */
	private static void loadMaps() {
		if (MasterBrand.brandsByLookupName == null) {
			MasterBrand.brandsByLookupName = SmokeUtils.getDatabaseGlobal().api_masterBrandGetAllLookupName();
		}
		if (MasterBrand.brandsById == null) {
			MasterBrand.brandsById = SmokeUtils.getDatabaseGlobal().api_masterBrandGetAll(false);			
		}
	}
	
	private static HashMap<String, MasterBrand> getBrandsByLookupName() {
		loadMaps();
		return brandsByLookupName;
	}

	private static HashMap<Integer, MasterBrand> getBrandsById() {
		loadMaps();
		return MasterBrand.brandsById;
	}

	/**
	 * Requires a non-null Brand. Returns null when neither its masterBrandId nor its lookupName
	 * matches a cached master brand.
	 */
	public static MasterBrand get(Brand b) {
		MasterBrand mb = null;

		// Get with masterBrandId if present.
		if (b.getMasterBrandId() != null) {
			// For example, a Brand with masterBrandId 7 that is missing from the id map leaves mb
			// null, so its lookupName is tried next.
			mb = getBrandsById().get(b.getMasterBrandId());			
		} 

		// Not avail and/or no id, try by lookupName
		if (mb == null && b.getLookupName() != null) {
			mb = getBrandsByLookupName().get(b.getLookupName());
		}

		// Brand not available, make it available.
		if (mb != null && !mb.isAvailable()) {
			// Re-enabling sets the flag on the cached object, stamps the current time and saves
			// the master brand to the global database.
			mb.setAvailable(true);
			mb.setLastUpdated(new org.joda.time.DateTime());
			mb.updateOrInsert(SmokeUtils.getDatabaseGlobal());
			
			// Keep the cached maps in step with the saved brand.
			MasterBrand.brandsById.put(mb.getId(), mb);
			MasterBrand.brandsByLookupName.put(mb.getLookupName(), mb);
		}
		
		// Result and masterBrandId not set on brand. Save it to DB.
		if (mb != null && b.getMasterBrandId() == null) {
			b.setMasterBrandId(mb.getId());
			b.updateOrInsert(SmokeUtils.getDB());
		}
		return mb;
	}
		
	///////////////////////////
	// Client Property Helpers
	///////////////////////////
	
	private final static String CLIENT_PROPERTY_BRAND = "brandId";
		
	public static Integer validate(JTextField txtBrand) throws ExceptionSaveProblem {

		Integer brandId = null;
		// Reads the id stored by setToTextBox. The property is parsed from its string form, so a
		// non-numeric value throws NumberFormatException rather than ExceptionSaveProblem.
		Object brand = txtBrand.getClientProperty(CLIENT_PROPERTY_BRAND);
		if (brand != null)
			brandId = Integer.parseInt(brand.toString());
		
		// A missing id and the BRAND_UNKNOWN id both turn the field red and throw, so the caller
		// cannot go on without a real brand.
		if (brandId == null) {
			txtBrand.setBackground(Constants.RED);
			throw new ExceptionSaveProblem("Must select a Brand for this Item.");	
		} else if (brandId.equals(Constants.BRAND_UNKNOWN)) {
			txtBrand.setBackground(Constants.RED);
			throw new ExceptionSaveProblem("Must select a Brand for this Item.");
		}
		
		// Null restores the field's default background once a valid id is present.
		txtBrand.setBackground(null);
		
		return brandId;
	}
	
	/**
	 * Puts the brand's name in the text and its id in the client property, then validates. Passing
	 * null clears both, so validate always throws in that case.
	 */
	public static Integer setToTextBox(JTextField txtBrand, MasterBrand b) throws ExceptionSaveProblem {

		Integer brandId = null;
		if (b != null) {
			txtBrand.setText(b.getBrandName());
			brandId = b.getId();
			txtBrand.putClientProperty(CLIENT_PROPERTY_BRAND, brandId);
		} else {
			txtBrand.setText("");
			txtBrand.putClientProperty(CLIENT_PROPERTY_BRAND, null);
		}

		return validate(txtBrand);		
	}
}
