/*
 * An in-memory checklist entry holding day of week, item text, open/close label, position and
 * active flag, built either as a shell or from stored values. It extends HBObject and has no
 * database mapping here. getV supplies the object, its text and its active flag for display, and
 * toString shows the id.
 */
package com.solvitor.smoke.pos.data.misc.checklist;

import com.solvitor.smoke.pos.data.components.HBObject;

import java.util.Vector;

public class ChecklistItemOLD extends HBObject {

	public static int MDI_BASIC = ChecklistItemOLD.class.hashCode();

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private String dow = null;
	private String itemText = null;
	private String openClose = null;
	/**
	 * Defaults to 1 when built with the shell constructor.
	 */
	private int order = 1;
	private boolean active = true;

	// constructor to create a shell item
	public ChecklistItemOLD(String dow, String openClose) {
		// A shell gets no id and no text.
		super(null);
		this.dow = dow;
		this.openClose = openClose;
	}

	// constructor for when it has been created from db
	public ChecklistItemOLD(Integer id, String dow, String itemText, String openClose, int order, boolean active) {
		super(id);
		this.dow = dow;
		this.itemText = itemText;
		this.openClose = openClose;
		this.order = order;
		this.active = active;
	}

	public String getDow() {
		return dow;
	}

	public void setDow(String dow) {
		this.dow = dow;
	}

	public String getItemText() {
		return itemText;
	}

	public void setItemText(String itemText) {
		this.itemText = itemText;
	}

	public String getOpenClose() {
		return openClose;
	}

	public void setOpenClose(String openClose) {
		this.openClose = openClose;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public String toString() {
		return String.valueOf(id);
	}

	@Override
	public Vector<Object> getV(int vectorToGet) {
		Vector<Object> v = new Vector<Object>();
		// Yields the object, its text and its active flag in that order; any other index gives an
		// empty vector.
		if (vectorToGet == MDI_BASIC) {
			v.addElement(this);
			v.addElement(this.getItemText());
			v.addElement(this.isActive());
		}
		return v;
	}

}
