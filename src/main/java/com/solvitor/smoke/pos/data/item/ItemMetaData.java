/*
 * Persists one name and value attribute of an item, linked to a product-type metadata record, as a
 * row of the ItemMetaData database table, and shows it in an HB table. The value can sit in any of
 * four typed columns: string, integer, double or boolean. getQueryBuilder lists seven data columns
 * and then id as the where column, and getPreparedStatement binds parameters in that same order,
 * so the two must change together. createFromResultSet rebuilds an object from a query row by
 * column name, and getV and getMetaData describe its display.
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
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ItemMetaData extends HBObjectDB {
	
    private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Both indexes come from the Class object's identity hash, so their values can change between
	 * JVM runs; the second is offset by one to keep it distinct.
	 */
	public static final int MDI_BASIC = ItemMetaData.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = ItemMetaData.class.hashCode() + 1;

	private Integer itemId = null;
	private Integer productTypeMetaDataId = null;
	private String name = null;
	private String valueString = null;
	private Integer valueInteger = null;
	private Double valueDouble = null;
	private Boolean valueBoolean = null;

	public ItemMetaData(
			Integer id,
			Integer itemId,
			Integer productTypeMetaDataId,
			String name,
			String valueString,
			Integer valueInteger,
			Double valueDouble,
			Boolean valueBoolean
	) {
		super(id);
		this.id = id;

		this.itemId = itemId;
		this.productTypeMetaDataId = productTypeMetaDataId;
		this.name = name;
		this.valueString = valueString;
		this.valueInteger = valueInteger;
		this.valueDouble = valueDouble;
		this.valueBoolean = valueBoolean;
	}


	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// When updateOrInsert is 2 the data columns are skipped; for any other value they take
		// positions 1 to 7.
		if(updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, itemId);
			Utils.psSetParam(ps, i++, productTypeMetaDataId);
			Utils.psSetParam(ps, i++, name);
			Utils.psSetParam(ps, i++, valueString);
			Utils.psSetParam(ps, i++, valueInteger);
			Utils.psSetParam(ps, i++, valueDouble);
			Utils.psSetParam(ps, i++, valueBoolean);
		}
		// The id takes the next position: 8 after the seven data columns, or 1 when they were
		// skipped.
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}
	

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("ItemMetaData");
		qb.addColumn("itemId");
		qb.addColumn("productTypeMetaDataId");
		qb.addColumn("name");
		qb.addColumn("valueString");
		qb.addColumn("valueInteger");
		qb.addColumn("valueDouble");
		qb.addColumn("valueBoolean");
		// id is the where column, matching the id parameter bound last in getPreparedStatement.
		qb.addWhereColumn("id");
		return qb;
	}
	
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<>();
		// MDI_BASIC gives eight cells in column order, MDI_BASIC_TO_STRING_ONLY gives the object
		// alone, and any other index gives an empty row.
		if(metaDataIndex == MDI_BASIC) {
			v.addElement(this);
			v.addElement(itemId);
			v.addElement(productTypeMetaDataId);
			v.addElement(name);
			v.addElement(valueString);
			v.addElement(valueInteger);
			v.addElement(valueDouble);
			v.addElement(valueBoolean);
		}
		else if(metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}
		return v;
	}

	@Override
	public String toString() {
		// The object column shows this text, so rows display the record id.
		return String.valueOf(id);
	}
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}


    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
        // The same eight columns are built whatever index is passed, including
        // MDI_BASIC_TO_STRING_ONLY; the index is only handed on to HBTableMetaData.
        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
        HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", ItemMetaData.class, null, 0, 50);
        HBTableColumn tc1 = new HBTableColumn("<html><center>itemId</html>", Integer.class, null, 0, 50);
        HBTableColumn tc2 = new HBTableColumn("<html><center>productTypeMetaDataId</html>", Integer.class, null, 0, 50);
        HBTableColumn tc3 = new HBTableColumn("<html><center>name</html>", String.class, null, SwingConstants.LEFT, 50);
        HBTableColumn tc4 = new HBTableColumn("<html><center>valueString</html>", String.class, null, SwingConstants.LEFT, 50);
        HBTableColumn tc5 = new HBTableColumn("<html><center>valueInteger</html>", Integer.class, null, 0, 50);
        HBTableColumn tc6 = new HBTableColumn("<html><center>valueDouble</html>", Double.class, null, SwingConstants.LEFT, 50);
        HBTableColumn tc7 = new HBTableColumn("<html><center>valueBoolean</html>", Boolean.class, null, 0, 50);

        data.addColumn(tc0);
        data.addColumn(tc1);
        data.addColumn(tc2);
        data.addColumn(tc3);
        data.addColumn(tc4);
        data.addColumn(tc5);
        data.addColumn(tc6);
        data.addColumn(tc7);
        
        // The Id column is typed ItemMetaData and holds the object itself, the first cell of getV.
        tc0.setAsObjectColumn();
        data.setFontSize(12);
        // Only one attribute row can be selected at a time, unlike the multi-selection tables of
        // the other item classes.
        data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        return data;
    }
    
    public static ItemMetaData createFromResultSet(ResultSet rs) throws SQLException {
    	// The id is read with plain getInt, which by JDBC rules yields 0 when the column is SQL
    	// NULL.
    	int id = rs.getInt("id");
    	Integer itemId = Utils.resultSetGetInteger(rs, "itemId");
    	Integer productTypeMetaDataId = Utils.resultSetGetInteger(rs, "productTypeMetaDataId");
    	String name = Utils.resultSetGetString(rs, "name");
    	String valueString = Utils.resultSetGetString(rs, "valueString");
    	Integer valueInteger = Utils.resultSetGetInteger(rs, "valueInteger");
    	Double valueDouble = Utils.resultSetGetDouble(rs, "valueDouble");
    	Boolean valueBoolean = Utils.resultSetGetBoolean(rs, "valueBoolean");
    	
    	// The values are passed in the constructor's order, which is the column order of
    	// getQueryBuilder with the id moved to the front.
    	return new ItemMetaData(id, itemId, productTypeMetaDataId, name, valueString, valueInteger, valueDouble, valueBoolean);
    }
}
