/*
 * Holds one table column's settings: name, value class, formatter index, alignment, width, and the
 * editable, hidden and object-column flags. It also holds two flags that tell the cell renderer to
 * take colors from the cell's object. Constructors fill in defaults: a left-aligned Object column
 * with no formatter or width. The three-index constructor derives alignment from the formatter
 * index, and the width constructor switches on object background colors for some value types.
 */
package com.solvitor.smoke.pos.data.components;

import javax.swing.SwingConstants;

public class HBTableColumn {

	/**
	 * Toggled by setAsObjectColumn and clearObjectColumn; it is the only flag here that can be
	 * cleared again.
	 */
	private boolean objectColumn = false;

	private String name = "";
	private Class<?> type = Object.class;
	private Integer formatterIndex = null;
	private Integer alignment = SwingConstants.LEFT;
	private Integer width = null;
	private boolean editable = false;
	private boolean hidden = false;

	private boolean setBackgroundColorFromObject = false;
	private boolean setForegroundColorFromObject = false;


	public HBTableColumn(String name) {
		super();
		this.name = name;
	}

	public HBTableColumn(String name, Class<?> type) {
		super();
		this.name = name;
		this.type = type;
	}

	public HBTableColumn(String name, Class<?> type, Integer formatterIndex) {
		super();
		this.name = name;
		this.type = type;
		this.formatterIndex = formatterIndex;
		
		// Index 0 or 1 gives right alignment, 2 gives center, and any other keeps LEFT.
		// formatterIndex is unboxed here, so passing null throws NullPointerException.
		if(formatterIndex == 0 || formatterIndex == 1) {
			alignment = SwingConstants.RIGHT;
		}else if(formatterIndex == 2) {
			alignment = SwingConstants.CENTER;
		}

	}
	

	public HBTableColumn(String name, Class<?> type, Integer formatterIndex, Integer alignment) {
		super();
		this.name = name;
		this.type = type;
		this.formatterIndex = formatterIndex;
		// Takes alignment as given, with no derivation from the formatter index.
		this.alignment = alignment;

	}


	//WIDTH
	public HBTableColumn(String name, Class<?> type, Integer formatterIndex, Integer alignment, Integer width) {
		super();
		this.name = name;
		this.type = type;
		
		// HBBoolean, HBCurrency, HBInteger and HBDateTime columns take their cell background from
		// the cell's object.
		if (this.type.equals(HBBoolean.class)) {
			setBackgroundColorForColumnFromObject();
		}
		
		if (this.type.equals(HBCurrency.class)) {
			setBackgroundColorForColumnFromObject();
		}
		
		if (this.type.equals(HBInteger.class)) {
			setBackgroundColorForColumnFromObject();
		}
		
		
		if (this.type.equals(HBDateTime.class)) {
			setBackgroundColorForColumnFromObject();
		}
		
		
		// An HBCurrency column ignores the given index and keeps a null formatterIndex.
		if(!type.equals(HBCurrency.class)) {
			this.formatterIndex = formatterIndex;
		}
		

		this.alignment = alignment;
		this.width = width;

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Class<?> getType() {
		return type;
	}

	public void setType(Class<?> type) {
		this.type = type;
	}

	public Integer getFormatterIndex() {
		return formatterIndex;
	}

	public void setFormatterIndex(Integer formatterIndex) {
		this.formatterIndex = formatterIndex;
	}

	public Integer getAlignment() {
		return alignment;
	}


	public void setAlignment(Integer alignment) {
		this.alignment = alignment;
	}


	public Integer getWidth() {
		return width;
	}


	public void setWidth(Integer width) {
		this.width = width;
	}

	public boolean isEditable() {
		return editable;
	}


	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setAsObjectColumn() {
		this.objectColumn = true;

	}
	
	public boolean isObjectColumn() {
		return objectColumn;

	}


	/**
	 * One-way: nothing here resets hidden to false.
	 */
	public void setHidden() {
		this.hidden = true;
	}

	public boolean isHidden() {
		return hidden;
	}

	/**
	 * These two flags are also one-way; there are no setters that clear them.
	 */
	public void setBackgroundColorForColumnFromObject() {

		setBackgroundColorFromObject = true;

	}

	public void setForegroundColorForColumnFromObject() {
		setForegroundColorFromObject = true;

	}

	public boolean isSetBackgroundColorFromObject() {
		return setBackgroundColorFromObject;
	}

	public boolean isSetForegroundColorFromObject() {
		return setForegroundColorFromObject;
	}

	public void clearObjectColumn() {
		this.objectColumn = false;
	}
}
