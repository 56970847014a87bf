/*
 * Holds one price-rounding rule, which the table headers and debug text describe this way: for
 * prices ending in lastNumber, do nothing, round up or round down so the price ends in
 * newLastNumber. Each rule is scoped by a level (default, product type, brand, brand line, item or
 * item sku) plus the id of the target at that level. The METHOD_ and LEVEL_ constants are
 * positions in METHOD_STRINGS and LEVELS. getV, getDebugString and getLevelString use those arrays
 * to turn the stored numbers into text. applyCustomRoundingProfileRules turns a price into an
 * adjustment amount through Utils helpers.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class CustomRoundingProfile extends HBObjectDB {

	//--Static Variables
	public final static int MDI_BASIC = CustomRoundingProfile.class.hashCode();
	/**
	 * Each method value indexes METHOD_STRINGS, so 0 to 2 map to its three labels in order; a new
	 * method needs a matching label.
	 */
	public final static int METHOD_DO_NOTHING 	= 0;
	public final static int METHOD_ROUND_UP 	= 1;
	public final static int METHOD_ROUND_DOWN 	= 2;

	public final static String[] METHOD_STRINGS = {	"Do nothing", 
													"Increase to next", 
													"Decrease to previous"};
	
	/**
	 * Level values index LEVELS the same way, from 0 for Default up to 5 for Item Sku, and also
	 * select the lookup branch in getLevelString.
	 */
	public final static int LEVEL_DEFAULT 		= 0;
	public final static int LEVEL_PRODUCT_TYPE 	= 1;
	public final static int LEVEL_BRAND 		= 2;
	public final static int LEVEL_BRAND_LINE 	= 3;
	public final static int LEVEL_ITEM 			= 4;
	public final static int LEVEL_ITEM_SKU 		= 5;

	public final static String[] LEVELS = {	"Default", 
											"Product Type", 
											"Brand", 
											"Brand Line", 
											"Item", 
											"Item Sku"};
	
	private Integer lastNumber = null;
	private Integer method = null;
	private Integer newLastNumber = null;
	private Integer level = null;
	/**
	 * Read according to level: the id of a product type, brand, brand line, item or item sku. For
	 * the default level getLevelString ignores its value but still requires it to be non-null.
	 */
	private Integer levelId = null;
	
	//--Constructors
	public CustomRoundingProfile(Integer id, Integer lastNumber, Integer method, Integer newLastNumber, Integer level, Integer levelId) {
		super(id);
		this.lastNumber = lastNumber;
		this.method =method;
		this.newLastNumber = newLastNumber;
		this.level = level;
		this.levelId = levelId;
	}

	//--Getters
	public Integer getLastNumber() 		{return lastNumber;}
	public Integer getMethod() 			{return method;}
	public Integer getNewLastNumber() 	{return newLastNumber;}
	public Integer getLevel() 			{return level;}
	public Integer getLevelId()			{return levelId;}

	//--Setters
	public void setLastNumber(Integer lastNumber) 		{this.lastNumber = lastNumber;}
	public void setMethod(Integer method) 				{this.method = method;}
	public void setNewLastNumber(Integer newLastNumber) {this.newLastNumber = newLastNumber;}
	public void setLevel(Integer level) 				{this.level = level;}
	public void setLevelId(Integer levelId) 			{this.levelId = levelId;}
	
	//--Overrides
	
	@Override
	public Vector<Object> getV(int mdi) {
		Vector<Object> v = new Vector<Object>();
		// The five entries match the five columns of getTableMetaData in order. The third entry is
		// the object itself, shown through toString as lastNumber.
		v.addElement(LEVELS[level]);
		v.addElement(getLevelString(level, levelId));
		v.addElement(this);
		v.addElement(METHOD_STRINGS[method]);
		v.addElement(newLastNumber);
		return v;
	}

	//--Database
	public static HBTableMetaData getTableMetaData(HBUser user, CallbackHBTable callback, int mdi) {
		if (mdi == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, mdi);
			HBTableColumn tLT = new HBTableColumn("<html><center>Level<br>Type</html>", String.class					, null, 2	, 275);
			HBTableColumn tLD = new HBTableColumn("<html><center>Level<br>Descriptor</html>", String.class					, null, 2	, 275);
			HBTableColumn t0 = new HBTableColumn("<html><center>If Item Prices<br>End with a...</html>", CustomRoundingProfile.class	, null, 0	, 50);
			HBTableColumn t1 = new HBTableColumn("<html><center>...then SolvitorBAE<br>should...</html>", String.class					, null, 0	, 275);
			HBTableColumn t2 = new HBTableColumn("<html><center>New Ending<br>Number</html>", Integer.class			, null, 0	, 50);
			t0.setAsObjectColumn();
			data.addColumn(tLT);
			data.addColumn(tLD);
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			data.setFontSize(20);
			return data;
		}
		return null;
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws java.sql.SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// mode 2 binds only the id
		if (updateOrInsert != 2) {
			// Bound in the order of the getQueryBuilder columns. i is then handed to
			// setIdToPreparedSet: 6 after all five fields, or 1 in mode 2.
			Utils.psSetParam(ps, i ++, lastNumber);
			Utils.psSetParam(ps, i ++, method);
			Utils.psSetParam(ps, i ++, newLastNumber);
			Utils.psSetParam(ps, i ++, level);
			Utils.psSetParam(ps, i ++, levelId);
		}
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("customRoundingProfile");
		qb.addColumn("lastNumber");
		qb.addColumn("method");
		qb.addColumn("newLastNumber");
		qb.addColumn("level");
		qb.addColumn("levelId");
		qb.setWhereColumn("id");
		return qb;
	}
	
	public static CustomRoundingProfile createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		Integer lastNumber 		= Utils.resultSetGetInteger(rs, "lastNumber");
		Integer method 			= Utils.resultSetGetInteger(rs, "method");
		Integer newLastNumber 	= Utils.resultSetGetInteger(rs, "newLastNumber");
		Integer level 			= Utils.resultSetGetInteger(rs, "level");
		Integer levelId 		= Utils.resultSetGetInteger(rs, "levelId");
		return new CustomRoundingProfile(id, lastNumber, method, newLastNumber, level, levelId);
	}

	@Override
	public int getBasicMetaDataIndex() 	{return MDI_BASIC;}
	/**
	 * Joins level, levelId and lastNumber with bars, e.g. level 2, levelId 15 and lastNumber 9
	 * give "2|15|9"; a null part appears as "null".
	 */
	public String getKey() 				{return getLevel() + "|" + getLevelId() + "|" + getLastNumber();}
	
	/**
	 * For id 7, level 2, levelId 15, lastNumber 9, method 1 and newLastNumber 5 the text reads "
	 * CRP ID=7 | Item sku with a Brand of 15 and ending in 9 then Increase to next and make the
	 * last number a 5". With method 0 the final clause is left off.
	 */
	public String getDebugString() {
		String s = "    CRP ID=" + id + " | Item sku with a ";
		s += LEVELS[getLevel()] + " of ";
		s += getLevelId() + " and ending in ";
		s += getLastNumber() + " then ";
		s += METHOD_STRINGS[getMethod()];
		if (!getMethod().equals(METHOD_DO_NOTHING))
			{s += " and make the last number a " + getNewLastNumber();}
		return s;
	}
			
	/**
	 * Negative ids mark system profiles, which makeBackgroundGray shows in gray; a null id counts
	 * as not system.
	 */
	public boolean isSystem() {return (id != null) && (id < 0);}
	@Override
	public boolean makeBackgroundGray() {return isSystem();}
			
	/**
	 * Starts from "UNKNOWN" and keeps it when either argument is null, the level matches no
	 * branch, or the lookup finds nothing. Product types come from ProductType, brands from the
	 * SMoKEMetaData map by id, and the other three levels from the local database. An item sku is
	 * shown as its item name, a dash, and its packaging with quantity.
	 */
	public static String getLevelString(Integer level, Integer levelId) {
		String s = "UNKNOWN";
		if (level != null && levelId != null) {
			if (level == LEVEL_DEFAULT) {
				s = "All Items - Default Rounding";
			} else if (level == LEVEL_PRODUCT_TYPE) {
				ProductType pt = ProductType.getProductTypeFromId(levelId);
				if (pt != null) 
					{s = pt.getName();}
			} else if (level == LEVEL_BRAND) {
				Brand b = SMoKEMetaData.getBrands().get(levelId);
				if (b != null) 
					{s = b.getName();}
			} else if (level == LEVEL_BRAND_LINE) {
				DatabaseAccessLocal db = SmokeUtils.getDB();
				BrandLine bl = db.getBrandLine(levelId);
				if (bl != null)
					{s = bl.getLineName();}
			} else if (level ==  LEVEL_ITEM) {
				DatabaseAccessLocal db = SmokeUtils.getDB();
				String itemName = db.getItemName(levelId, false);
				if (itemName != null)
					{s = itemName;}
			} else if (level ==  LEVEL_ITEM_SKU) {
				DatabaseAccessLocal db = SmokeUtils.getDB();
				ItemSku is = db.itemSkuGetFromId(levelId);
				if (is != null)
					{s = is.getItemName() + " - " + is.getPackagingTypeWithQuantity();}
			}
		}
		return s;
	}

	@Override
	public String toString() {return String.valueOf(lastNumber);}
	
	//--Methods:Work
	/**
	 * Computes the price adjustment this rounding profile applies
	 * @param currentRetailSKU original sku price
	 * @return adjustment amount
	 */
	
	public double applyCustomRoundingProfileRules(Double currentRetailSKU) {
		// Stays 0.0 for a null price or for any method other than round up or round down,
		// including METHOD_DO_NOTHING.
		double adjustment = 0.0d;
		if (currentRetailSKU != null) {
			double d = currentRetailSKU.doubleValue();
			// Since adjustment starts at zero, the return value is exactly what the chosen helper
			// gives for newLastNumber and the price.
			if (method.equals(Integer.valueOf(METHOD_ROUND_UP))) 
				{adjustment += Utils.getPenniesToAddToEndIn(newLastNumber, d);}
			else if (method.equals(Integer.valueOf(METHOD_ROUND_DOWN)))
				{adjustment += Utils.getPenniesToRemoveToEndIn(newLastNumber, d);} 
		}
		return adjustment;
	}

}
