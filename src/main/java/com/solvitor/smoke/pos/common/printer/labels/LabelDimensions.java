/*
 * Holds one label size as a database row: the physical size, the printable size, the starting
 * offset inside the label, and the font sizes for barcode and text. The same nine values move in
 * one fixed order through the query builder columns, the prepared-statement parameters, the table
 * row vector and the table column metadata, so all four must change together. createFromResultSet
 * builds an instance from a row read back from the labeldimensions table. LabelPrinterBox
 * multiplies the printable width, height and offset by 72, treating them as inches.
 */
package com.solvitor.smoke.pos.common.printer.labels;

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

public class LabelDimensions extends HBObjectDB {
	
	/**
	 * Identifies the one table layout this class offers, and getMetaData and getBasicMetaDataIndex
	 * compare against it. As a class hash code its number is fixed only for the running process,
	 * so it serves for comparison within a run, not for storing.
	 */
	public static final int MDI_BASIC = LabelDimensions.class.hashCode();

	private String description = null;
	private double actualWidth = 0;
	private double actualHeight = 0;
	/**
	 * width, height, x and y are stored in the printWidth, printHeight, printX and printY columns.
	 */
	private double width = 0;
	private double height = 0;
	private double x = 0;
	private double y = 0;
	
	// printer parameters
	private int fontBarcodeSize = 9;
	/**
	 * These defaults are always replaced, since the only constructor assigns both font sizes.
	 */
	private int fontTextSize = 7;
	
	public LabelDimensions(int id, String description, double actualWidth, double actualHeight, double width, double height, double x, double y, int fontBarcodeSize, int fontTextSize) {
		super(id);
		this.description = description;
		this.actualWidth = actualWidth;
		this.actualHeight = actualHeight;
		this.width = width;
		this.height = height;
		this.x = x;
		this.y = y;
		
		this.fontBarcodeSize = fontBarcodeSize;
		this.fontTextSize = fontTextSize;
	}

	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public double getActualWidth() {
		return actualWidth;
	}
	public void setActualWidth(double actualWidth) {
		this.actualWidth = actualWidth;
	}
	public double getActualHeight() {
		return actualHeight;
	}
	public void setActualHeight(double actualHeight) {
		this.actualHeight = actualHeight;
	}
	public double getWidth() {
		return width;
	}
	public void setWidth(double width) {
		this.width = width;
	}
	public double getHeight() {
		return height;
	}
	public void setHeight(double height) {
		this.height = height;
	}
	public double getX() {
		return x;
	}
	public void setX(double x) {
		this.x = x;
	}
	public double getY() {
		return y;
	}
	public void setY(double y) {
		this.y = y;
	}

	public int getFontBarcodeSize() {
		return fontBarcodeSize;
	}
	public void setFontBarcodeSize(int fontBarcodeSize) {
		this.fontBarcodeSize = fontBarcodeSize;
	}
	public int getFontTextSize() {
		return fontTextSize;
	}
	public void setFontTextSize(int fontTextSize) {
		this.fontTextSize = fontTextSize;
	}
	
	@Override
	public String toString() {
		return this.description;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		// Element order matches the nine columns built in getMetaData: the object itself for the
		// description column, then the six sizes, then the two font sizes.
		Vector<Object> v = new Vector<>();
		v.addElement(this);
		v.addElement(getActualWidth());
		v.addElement(getActualHeight());
		v.addElement(getWidth());
		v.addElement(getHeight());
		v.addElement(getX());
		v.addElement(getY());
		v.addElement(fontBarcodeSize);
		v.addElement(fontTextSize);
		return v;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// Parameter positions follow the column order of getQueryBuilder, description first and
		// fontTextSize ninth.
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;

		// For mode 2 no column values are bound, so the id lands at index 1; for any other mode
		// the nine values take indexes 1 to 9 and the id goes to index 10.
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, getDescription());
			Utils.psSetParam(ps, i++, getActualWidth());
			Utils.psSetParam(ps, i++, getActualHeight());
			Utils.psSetParam(ps, i++, getWidth());
			Utils.psSetParam(ps, i++, getHeight());
			Utils.psSetParam(ps, i++, getX());
			Utils.psSetParam(ps, i++, getY());
			
			Utils.psSetParam(ps, i++, fontBarcodeSize);
			Utils.psSetParam(ps, i++, fontTextSize);
		}

		// i is the next free parameter index at this point, and it is where the id is bound.
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("labeldimensions");
		qb.addColumn("description");
		qb.addColumn("actualWidth");
		qb.addColumn("actualHeight");
		qb.addColumn("printWidth");
		qb.addColumn("printHeight");
		qb.addColumn("printX");
		qb.addColumn("printY");
		
		qb.addColumn("fontBarcodeSize");
		qb.addColumn("fontTextSize");
		// The id column is the row key placed in the WHERE clause.
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	/**
	 * Reads the columns by the names set in getQueryBuilder plus id, and passes the print-prefixed
	 * columns into the width, height, x and y fields.
	 */
	public static LabelDimensions createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		String description = Utils.resultSetGetString(rs, "description");
		double actualWidth = Utils.resultSetGetDouble(rs, "actualWidth");
		double actualHeight = Utils.resultSetGetDouble(rs, "actualHeight");
		double printWidth = Utils.resultSetGetDouble(rs, "printWidth");
		double printHeight = Utils.resultSetGetDouble(rs, "printHeight");
		double printX = Utils.resultSetGetDouble(rs, "printX");
		double printY = Utils.resultSetGetDouble(rs, "printY");
		
		Integer fontBarcodeSize = Utils.resultSetGetInteger(rs, "fontBarcodeSize");
		Integer fontTextSize = Utils.resultSetGetInteger(rs, "fontTextSize");

		
		return new LabelDimensions(id, description, actualWidth, actualHeight, printWidth, printHeight, printX, printY, fontBarcodeSize, fontTextSize);
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		// Any other index yields null, so callers get metadata only for MDI_BASIC.
		if(metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			
			HBTableColumn t0 = new HBTableColumn("<html><center>Label<br>Description", LabelDimensions.class, null, 0, 300);
			HBTableColumn t1 = new HBTableColumn("<html><center>Actual<br>Width", Double.class, null, 0, 100);
			HBTableColumn t2 = new HBTableColumn("<html><center>Actual<br>Height", Double.class, null, 0, 200);
			HBTableColumn t3 = new HBTableColumn("<html><center>Printable<br>Width", Double.class, null, 0, 100);
			HBTableColumn t4 = new HBTableColumn("<html><center>Printable<br>Height", Double.class, null, 0, 200);
			HBTableColumn t5 = new HBTableColumn("<html><center>Starting Point<br>X", Double.class, null, 0, 200);
			HBTableColumn t6 = new HBTableColumn("<html><center>Starting Point<br>Y", Double.class, null, 0, 200);
			HBTableColumn t7 = new HBTableColumn("<html><center>Font Size<br>Barcode", Integer.class, null, 0, 200);
			HBTableColumn t8 = new HBTableColumn("<html><center>Font Size<br>Text", Integer.class, null, 0, 200);
			
			// Column 0 holds the LabelDimensions object itself, matching the first element of
			// getV.
			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);
			data.addColumn(t6);
			data.addColumn(t7);
			data.addColumn(t8);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			return data;
		}
		return null;
	}

}
