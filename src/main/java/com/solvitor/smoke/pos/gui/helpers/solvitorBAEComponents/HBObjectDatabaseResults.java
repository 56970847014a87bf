/*
 * Wraps one generic query-result row as a table object. toString shows the row number, and getV
 * returns the object followed by the stored values in order, whatever index is asked for.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import java.util.LinkedList;
import java.util.Vector;

public class HBObjectDatabaseResults extends HBObject {

	public static final int MDI_BASIC = HBObjectDatabaseResults.class.hashCode();

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private Integer row = null;
	private LinkedList<Object> values = null;

	public HBObjectDatabaseResults(Integer row, LinkedList<Object> values) {
		this.row = row;
		this.values = values;
	}

	@Override
	public Vector<Object> getV(int vectorToGet) {
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);

		// values must be non-null here, or the loop throws NullPointerException.
		for (Object val : values) {
			v.addElement(val);
		}

		return v;
	}

	@Override
	public String toString() {
		return String.valueOf(row);
	}
}
