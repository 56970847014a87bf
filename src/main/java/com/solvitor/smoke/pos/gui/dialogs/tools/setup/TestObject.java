/*
 * Minimal HBObject whose single row vector holds the object itself followed by two strings.
 * toString supplies the name, so the first column shows it.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.data.components.HBObject;

import java.util.Vector;

class TestObject extends HBObject{
	public static final int MDI_BASIC = TestObject.class.hashCode();
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	};
	private Vector<Object> values = new Vector<>();
	private String name = null;
	public TestObject(String name, String second, String third) {
		this.name = name;
		values.add(this);
		values.addElement(second);
		values.addElement(third);
	}
	@Override
	public String toString() {
		return name;
	};
	@Override
	public Vector<Object> getV(int index) {
		return values;
	}
}
