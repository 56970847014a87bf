/*
 * Describes one column of a report query result (its owning query, name, type code, display
 * settings and position) and turns it into an HBTableColumn for table display by mapping the
 * integer type code to a Java class.
 */
package com.solvitor.smoke.pos.common.database.helpers;

import com.google.api.client.util.DateTime;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;

import java.util.Vector;

public class ReportQueryColumn extends HBObject {
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	/**
	 * Metadata index derived from the class object's hash code and returned by
	 * getBasicMetaDataIndex.
	 */
	public static final int MDI_BASIC = ReportQueryColumn.class.hashCode();
	
	
	/**
	 * Type codes stored in classType; getHBTableColumn maps each one to a column class.
	 */
	public static final int TYPE_TIMESTAMP = 1;
	public static final int TYPE_DATE = 2;
	public static final int TYPE_INTEGER = 3;
	public static final int TYPE_STRING = 4;
	public static final int TYPE_BOOLEAN = 5;
	public static final int TYPE_LONG = 6;
	public static final int TYPE_DOUBLE = 7;
	
	private Integer reportQueryId = null;
	private String name = null;
	private Integer classType = null;
	private Integer formatter = null;
	private Integer alignment = null;
	private Integer width = null;
	private Integer orderInQuery = null;
	
	public ReportQueryColumn(Integer id, Integer reportQueryId, String name, Integer classType, Integer formatter,
			Integer alignment, Integer width, Integer orderInQuery) {
		super(id);
		this.reportQueryId = reportQueryId;
		this.name = name;
		this.classType = classType;
		this.formatter = formatter;
		this.alignment = alignment;
		this.width = width;
		this.orderInQuery = orderInQuery;
	}

	@Override
	public Vector<Object> getV(int vectorToGet) {
		return null;
	}
	
	/**
	 * Each == comparison unboxes classType, so a null code throws NullPointerException. A code
	 * outside 1 to 7 matches no branch and leaves type null, and that null is passed on to the
	 * column.
	 */
	public HBTableColumn getHBTableColumn() {
		Class<?> type = null;
		
		
		// The timestamp and date codes both map to the Google client DateTime class, so the column
		// class alone cannot tell them apart.
		if (this.classType == TYPE_TIMESTAMP) {
			type = DateTime.class;
		}
		else if (this.classType == TYPE_DATE) {
			type = DateTime.class;
		}
		else if (this.classType == TYPE_INTEGER) {
			type = Integer.class;
		}
		else if (this.classType == TYPE_STRING) {
			type = String.class;
		}
		else if (this.classType == TYPE_BOOLEAN) {
			type = Boolean.class;
		}
		else if (this.classType == TYPE_LONG) {
			type = Long.class;
		}
		else if (this.classType == TYPE_DOUBLE) {
			type = Double.class;
		}
		
		return new HBTableColumn(this.name, type, this.formatter, this.alignment, this.width);
	}
	
	
}
