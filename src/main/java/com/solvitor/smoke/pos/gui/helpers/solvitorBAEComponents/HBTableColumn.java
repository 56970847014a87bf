package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class contains information about the column and has a number of parameters that are used to populate information about the column within the HBTable and HBTableModel classes
 */
public class HBTableColumn {
	/**
	 * When set, the column holds the row's object itself rather than a field value.
	 */
	private boolean objectColumn = false;
	private String name = "";
	private Class<?> type = Object.class;
	private Integer formatterIndex = null;
	private Integer alignment = DefaultTableCellRenderer.LEFT;
	private Integer width = null;
	private boolean editable = false;
	private boolean hidden = false;
	private boolean setBackgroundColorFromObject = false;
	private boolean setForegroundColorFromObject = false;
	
	public HBTableColumn(String name) {
		this.name = name;
	}
	
	/**
	 * Create a basic column with only name and type
	 * @param name - text on the table header
	 * @param type - class type for which table will look
	 */
	public HBTableColumn(String name, Class<?> type) {
		this.name = name;
		this.type = type;
	}
	
	/**
	 * Create a column with a name, type, and formatter
	 * @param name - name of the column
	 * @param type - class type the table is expecting to find
	 * @param formatterIndex - index of the formatter to use, from Utils class
	 */
	public HBTableColumn(String name, Class<?> type, Integer formatterIndex) {
		this.name = name;
		this.type = type;
		// formatterIndex is unboxed in the comparisons below, so a null index throws
		// NullPointerException in this constructor.
		this.formatterIndex = formatterIndex;
		// set defaults for certain columns
		if (formatterIndex == 0 ||
			formatterIndex == 1)
			this.alignment = DefaultTableCellRenderer.RIGHT;
		else if (formatterIndex == 2)
			this.alignment = DefaultTableCellRenderer.CENTER;
	}
	
	/**
	 * Create a column with a name, type, formatter, and alignment of data cells
	 * @param name - name of the column
	 * @param type - class type the table is expecting to find
	 * @param formatterIndex - index of the formatter to use, from Utils class
	 * @param alignment - alignment on the cells, DefaultTableCellRenderer.LEFT, CENTER, RIGHT, LEADING, OR TRAILING
	 */
	public HBTableColumn(String name, Class<?> type, Integer formatterIndex, Integer alignment) {
		this.name = name;
		this.type = type;
		this.formatterIndex = formatterIndex;
		// A null alignment is accepted here; the renderer then falls back to left.
		this.alignment = alignment;
	}
	
	/**
	 * Create a column with a name, type, formatter, table column width, and alignment of data cells
	 * @param name - name of the column
	 * @param type - class type the table is expecting to find
	 * @param formatterIndex - index of the formatter to use, from Utils class
	 * @param alignment - alignment on the cells, DefaultTableCellRenderer.LEFT, CENTER, RIGHT, LEADING, OR TRAILING
	 * @param width - width of the table column, or null for default
	 */
	public HBTableColumn(String name, Class<?> type, Integer formatterIndex, Integer alignment, Integer width) {
		this.name = name;
		this.type = type;
		this.formatterIndex = formatterIndex;
		this.alignment = alignment;
		// A null width leaves the column at the table's default width.
		this.width = width;
	}
	
	public String getName() { return this.name; }
	public void setName(String name) { this.name = name; }
	public Class<?> getType() { return this.type; }
	public void setType(Class<?> type) { this.type = type; }
	public Integer getFormatterIndex() { return this.formatterIndex; }
	public void setFormatterIndex(Integer formatterIndex) { this.formatterIndex = formatterIndex; }
	public Integer getAlignment() { return this.alignment; }
	public void setAlignment(Integer alignment) { this.alignment = alignment; }
	public Integer getWidth() { return this.width; }
	public void setWidth(Integer width) { this.width = width; }
	public boolean isEditable() { return this.editable; }
	public void setEditable(boolean editable) { this.editable = editable; }
	public void setAsObjectColumn() { this.objectColumn = true; }
	public boolean isObjectColumn() { return this.objectColumn; }
	/**
	 * Hiding is one-way; the only reset is to create a new column.
	 */
	public void setHidden() { this.hidden = true; }
	public boolean isHidden() { return this.hidden; }
	
	/**
	 * When the column is created with a class type == HBObject, tell the table you'd like the
	 * column background color set from that HBObject in this column's field instead of the row
	 */
	public void setBackgroundColorForColumnFromObject() { this.setBackgroundColorFromObject = true; }
	
	/**
	 * When the column is created with a class type == HBObject, tell the table you'd like the
	 * column text color set from that HBObject in this column's field instead of the row
	 */
	public void setForegroundColorForColumnFromObject() { this.setForegroundColorFromObject = true; }
	
	/**
	 * Returns whether the background color for this column should be set
	 * from the field in this HBObject
	 */
	public boolean isSetBackgroundColorFromObject() { return this.setBackgroundColorFromObject; }
	
	/**
	 * Returns whether the text color for this column should be set
	 * from the field in this HBObject
	 */
	public boolean isSetForegroundColorFromObject() { return this.setForegroundColorFromObject; }
	
	public void clearObjectColumn() {
		this.objectColumn = false;
	}
}
