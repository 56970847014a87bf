/*
 * Holds one stored value for a product-type metadata definition, with one field per value kind
 * (string, integer, double, boolean) and the parent definition's id in productTypeMetaDataId.
 * getQueryBuilder names five columns plus the id key, getPreparedStatement binds them in that same
 * order, and createFromResultSet reads them back from a row. getV builds grid cells in the order
 * that getMetaData declares its six columns.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.Utils;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductTypeMetaDataOptions extends HBObjectDB
	{
	private static final Logger	LOGGER							= LogManager.getLogger();
	
	/**
	 * Hash-derived row-layout selectors, the same scheme ProductTypeMetaData uses; the values vary
	 * between runs and differ by one.
	 */
	public static final int		MDI_BASIC						= ProductTypeMetaDataOptions.class.hashCode();
	public static final int		MDI_BASIC_TO_STRING_ONLY		= ProductTypeMetaDataOptions.class.hashCode() + 1;
	
	/**
	 * Links this row to a ProductTypeMetaData id; ProductTypeMetaData.hasBeenUsed queries option
	 * rows by this id.
	 */
	private Integer				productTypeMetaDataId			= null;
	private String				valueString						= null;
	private Integer				valueInteger					= null;
	private Double				valueDouble						= null;
	private Boolean				valueBoolean					= null;
	
	public ProductTypeMetaDataOptions(Integer id, Integer productTypeMetaDataId, String valueString, Integer valueInteger,
			Double valueDouble, Boolean valueBoolean)
		{
		super(id);
		this.id = id;
		this.productTypeMetaDataId = productTypeMetaDataId;
		this.valueString = valueString;
		this.valueInteger = valueInteger;
		this.valueDouble = valueDouble;
		this.valueBoolean = valueBoolean;
		
		} // END Constructor
		
	/**
	 * Parameter order must match getQueryBuilder, with the id last; mode 2 binds no column values,
	 * only the id.
	 */
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
		{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		
		int i = 1;
		if (2 != updateOrInsert) // Mode 2 takes no column parameters
			{
			Utils.psSetParam(ps, i++, productTypeMetaDataId);
			Utils.psSetParam(ps, i++, valueString);
			Utils.psSetParam(ps, i++, valueInteger);
			Utils.psSetParam(ps, i++, valueDouble);
			Utils.psSetParam(ps, i++, valueBoolean);
			}
		// Runs in every mode. After the five values the id goes at index 6; in mode 2, i is still
		// 1, so the id is the first and only parameter.
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
		}
		
	public QueryBuilderNew getQueryBuilder()
		{
		QueryBuilderNew qb = new QueryBuilderNew("ProductTypeMetaDataOptions");
		qb.addColumn("productTypeMetaDataId");
		qb.addColumn("valueString");
		qb.addColumn("valueInteger");
		qb.addColumn("valueDouble");
		qb.addColumn("valueBoolean");
		
		qb.addWhereColumn("id");
		return qb;
		}
		
	public Vector<Object> getV(int metaDataIndex)
		{
		Vector<Object> v = new Vector<>();
		// Cells match getMetaData's columns: the object, the parent id, then the four value fields
		// in table order.
		if (metaDataIndex == MDI_BASIC)
			{
			v.addElement(this);
			v.addElement(productTypeMetaDataId);
			v.addElement(valueString);
			v.addElement(valueInteger);
			v.addElement(valueDouble);
			v.addElement(valueBoolean);
			}
		else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY)
			{ // Just the object itself
			v.addElement(this);
			}
		return v;
		}
		
	/**
	 * Display text for the object column; an unsaved row shows "null".
	 */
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
		
		// tc0 carries the row object and becomes the object column; the other column classes match
		// the wrapper types that getV adds.
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", ProductTypeMetaDataOptions.class, null, 0,
				50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>productTypeMetaDataId</html>", Integer.class, null, 0, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>valueString</html>", String.class, null,
				2, 50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>valueInteger</html>", Integer.class, null, 0, 50);
		HBTableColumn tc4 = new HBTableColumn("<html><center>valueDouble</html>", Double.class, null, 2,
				50);
		HBTableColumn tc5 = new HBTableColumn("<html><center>valueBoolean</html>", Boolean.class, null, 0, 50);
		
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);
		data.addColumn(tc5);
		
		tc0.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
		}
		
	public static ProductTypeMetaDataOptions createFromResultSet(ResultSet rs) throws SQLException
		{
		// getInt yields 0 for a NULL id, while the value fields are read into wrapper types and
		// passed to the constructor without unboxing.
		int id = rs.getInt("id");
		Integer productTypeMetaDataId = Utils.resultSetGetInteger(rs, "productTypeMetaDataId");
		String valueString = Utils.resultSetGetString(rs, "valueString");
		Integer valueInteger = Utils.resultSetGetInteger(rs, "valueInteger");
		Double valueDouble = Utils.resultSetGetDouble(rs, "valueDouble");
		Boolean valueBoolean = Utils.resultSetGetBoolean(rs, "valueBoolean");
		
		return new ProductTypeMetaDataOptions(id, productTypeMetaDataId, valueString, valueInteger,
				valueDouble, valueBoolean);
		}
		
	} // END Class
