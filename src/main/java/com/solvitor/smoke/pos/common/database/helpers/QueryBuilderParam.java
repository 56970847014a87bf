/*
 * Holds one SQL fragment with the values to bind for its placeholders, and whether date values are
 * bound as SQL_DATE or SQL_TIMESTAMP (timestamp by default).
 */
package com.solvitor.smoke.pos.common.database.helpers;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.LinkedList;

import org.joda.time.DateTime;

public class QueryBuilderParam {

	public static final int SQL_DATE = 0;
	public static final int SQL_TIMESTAMP = 1;
	
	private String param = null;
	private LinkedList<Object> objects = new LinkedList<Object>();
	private int howToCastDateTime = QueryBuilderParam.SQL_TIMESTAMP;//Default to timestamp
	
	/**
	 * Exactly two values with a date type first store only the date and take the second as the
	 * Integer cast kind. For example, ("d >= ?", localDate, SQL_DATE) stores one value. Any other
	 * input stores every value in order.
	 */
	public QueryBuilderParam(final String param, final Object ...objects) {
		this.param = param;
		if (objects.length == 2 && (objects[0] instanceof DateTime || objects[0] instanceof LocalDateTime || objects[0] instanceof LocalDate)) {
			this.objects.add(objects[0]);
			howToCastDateTime = (Integer)objects[1];
		} else {
			for (Object o : objects) {
				this.objects.add(o);
			}	
		}
	}
	
	/**
	 * Used for searches, whose fragment and values are filled in later through setParam and
	 * addSearchParam.
	 */
	public QueryBuilderParam() {
		
	}
	
	public void addSearchParam(final Object o) {
		this.objects.add(o);
	}

	public void setParam(final String param) {
		this.param = param;
	}
	
	/**
	 * Returns the live list, so changes made through it alter what gets bound.
	 */
	public LinkedList<Object> getObjects() {
		return objects;
	}
	
	public String getParam() {
		return param;
	}
	
	public int getHowToCastDateTime() {
		return howToCastDateTime;
	}

	@Override
	public String toString() {
		return "QueryBuilderParam [param=" + param + "] [objects=" + objects + " ]";
	}
	
}
