/*
 * Holds a table's display settings and its ordered column descriptors, which a caller reads back
 * to set up a Swing table. Columns sit in a LinkedHashMap keyed by position 0..n-1, so index-based
 * getters and setters reach columns in the order they were added. Column names, types, the object
 * column and the editable set are worked out together by the private build step. That step runs
 * lazily from the getters that find their cached value null. Other settings are plain fields whose
 * null or false default means not set.
 */
package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JMenuItem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HBTableMetaData 
{
	private static final Logger LOGGER = LogManager.getLogger();
	public static final int TABLE_SELECTION_SINGLE = 0;
	public static final int TABLE_SELECTION_MULTIPLE = 2;
	
	private HBUser user = null;
	private CallbackHBTable callbackHBTable = null;
	/**
	 * Position of the column flagged as the object column; null until build runs, and reset to
	 * null by clearObjectColumn.
	 */
	private Integer columnForObject = null;
	private int tableId = 0;
	
	private Object[] columnNames = null; 
	private Class<?>[] columnTypes = null;
	private int fontSize = 20;
	
	/**
	 * Starts equal to TABLE_SELECTION_MULTIPLE.
	 */
	private int selectionMode = 2;
	/**
	 * Keys are the map size at insertion time, so they run 0, 1, 2... with no gaps. The setters
	 * re-put under an existing key, which keeps the column's place.
	 */
	private LinkedHashMap<Integer,HBTableColumn> columns = new LinkedHashMap<>();
	
	/**
	 * Filled only by build, so it stays empty until one of the lazily building getters has run.
	 */
	private HashSet<Integer> editableColumns = new HashSet<Integer>(); 
	
	private boolean dragAndDropEnabled = false; 
	private boolean setAutoCreateRowSorter = false;
	
	/**
	 * These three stay null unless set, meaning no override.
	 */
	private Integer rowHeight = null;
	private Integer scrollBarVerticalWidth = null;
	private Integer scrollBarHorizontalWidth = null;
	private boolean cellSelectionEnabled = false;
	
	private boolean hideHeader = false;
	
	private Integer defaultSortColumn = null;
	private boolean defaultSortDirectionToDescending = false;
	
	public HBTableMetaData(HBUser user, CallbackHBTable callback,int tableId)
	{
		this.user = user;
		this.callbackHBTable = callback;
		this.tableId = tableId;
	}
	
	public static Logger getLogger() 
	{
		return LOGGER;
	}

	public int getSelectionMode() 
	{
		return selectionMode;
	}
	
	public void setSelectionModeSingle() 
	{
		selectionMode = TABLE_SELECTION_SINGLE;
	}
	
	public void setSelectionModeMultiple() 
	{
		selectionMode = TABLE_SELECTION_MULTIPLE;
	}
	
	public void setSelectionMode(int selectionMode) 
	{
		this.selectionMode = selectionMode;
	}

	public HBUser getUser() 
	{
		return user;
	}

	public CallbackHBTable getCallback() 
	{
		return callbackHBTable;
	}
	
	/**
	 * Triggers build while no object column is known. If no column is flagged, build reruns on
	 * every call and the result stays null.
	 */
	public Integer getColumnForObject() 
	{
		if (columnForObject == null)
		{
			build();
		}
		
		return columnForObject;
	}
	
	public int getTableId() 
	{
		return tableId;
	}

	public void setTableId(int tableId) 
	{
		this.tableId = tableId;
	}

	/**
	 * Add all columns before the first call here. Once the arrays exist, build is not run again
	 * from this getter, so later addColumn calls don't show up in them.
	 */
	public Object[] getColumnNames() 
	{
		if (columnNames == null)
		{
			build();
		}
		return columnNames;
	}
	
	public Class<?>[] getColumnTypes()
	{
		if (columnTypes == null)
		{
			build();
		}
		return columnTypes;
	}
	
	public int getFontSize() 
	{
		return fontSize;
	}

	public void setFontSize(int fontSize) 
	{
		this.fontSize = fontSize;
	}

	public void addColumn(HBTableColumn tableColumn)
	{
		if (tableColumn.getClass().equals(HBBoolean.class))
		{
			tableColumn.isSetBackgroundColorFromObject();
		}
		
		// Using the current size as key appends at the next index, e.g. the third column added
		// gets key 2.
		columns.put(columns.size(), tableColumn);
	}
	
	/**
	 * The column objects themselves are added, not copies, so clearing the object flag also
	 * changes them in the source metadata. This table's object column therefore comes only from
	 * its own columns.
	 */
	public void addColumns(HBTableMetaData metaData) 
	{
		for (HBTableColumn col : metaData.getColumns()) 
		{
			col.clearObjectColumn();
			this.addColumn(col);
		}
	}
	
	public Collection<HBTableColumn> getColumns() 
	{
		return columns.values();
	}

	public int getColumnCount() 
	{
		return columns.size();
	}
	
	/**
	 * An index with no column makes columns.get return null, and this call then throws
	 * NullPointerException; the same holds for the other single-column getters below.
	 */
	public Integer getColumnWidth(int columnIndex) 
	{
		HBTableColumn column = columns.get(columnIndex);
		return column.getWidth();
	}
	
	/**
	 * Columns with a null width are skipped, e.g. widths 100, null, 50 give 150.
	 */
	public int getColumnWidthsTotal() 
	{
		int w = 0;
		for (HBTableColumn c : columns.values())
		{
			Integer width = c.getWidth();
			if (width != null)
			{
				w += width;
			}
		}
		
		return w;
	}
	
	public boolean isColumnHidden(int columnIndex) 
	{
		HBTableColumn column = columns.get(columnIndex);
		return column.isHidden();
	}
	
	/**
	 * Unlike the total, null widths are kept so list positions line up with column indexes.
	 */
	public LinkedList<Integer> getColumnWidths() 
	{
		LinkedList<Integer> columnWidths = new LinkedList<>();
		
		for (HBTableColumn tc : columns.values())
		{
			columnWidths.add(tc.getWidth());
		}
		
		return columnWidths;
	}
	
	public LinkedList<Integer> getColumnAlignments() 
	{
		LinkedList<Integer> columnAlignments = new LinkedList<>();
		
		for (HBTableColumn tc : columns.values())
		{
			columnAlignments.add(tc.getAlignment());
		}
		
		return columnAlignments;
	}
	
	public Integer getColumnFormatterIndex(int columnIndex) 
	{
		HBTableColumn column = columns.get(columnIndex);
		return column.getFormatterIndex();
	}
	
	public boolean isSetBackgroundColorFromObject(int columnIndex) 
	{
		HBTableColumn column = columns.get(columnIndex);
		return column.isSetBackgroundColorFromObject();
	}
	
	public boolean isSetForegroundColorFromObject(int columnIndex) 
	{
		HBTableColumn column = columns.get(columnIndex);
		return column.isSetForegroundColorFromObject();
	}
	
	public Integer getColumnAlignment(int columnIndex) 
	{
		HBTableColumn column = columns.get(columnIndex);
		return column.getAlignment();
	}
	
	public boolean isColumnEditable(int columnIndex) 
	{
		HBTableColumn column = columns.get(columnIndex);
		return column.isEditable();
	}
	
	/**
	 * Rebuilds both arrays from scratch in column order; if several columns are flagged as the
	 * object column, the last one wins. Editable indexes are added to the existing set, so
	 * repeated builds never shrink it.
	 */
	private void build()
	{
		columnNames = new Object[columns.size()];
		columnTypes = new Class[columns.size()];
		
    	int index = 0;
    	for (HBTableColumn tableColumn : columns.values())
    	{
    		columnNames[index] = tableColumn.getName();
    		columnTypes[index] = tableColumn.getType();
    		if (tableColumn.isObjectColumn())
			{
				columnForObject = index;
			}
    		
    		if (tableColumn.isEditable())
    		{
    			editableColumns.add(index);
    		}
    		
    		index++;
    	}
	}

	/**
	 * Returns the stored set itself; see editableColumns for when it gets filled.
	 */
	public HashSet<Integer> getEditableColumns() 
	{
		return editableColumns;
	}
	
	/**
	 * Builds a fresh sparse map from column position to formatter index on each call, leaving out
	 * columns without one, e.g. formatters null, 3, null give {1=3}.
	 */
	public HashMap<Integer,Integer> getColumnFormatters() 
	{
		HashMap<Integer,Integer> columnFormatters = new HashMap<>();
    	
    	int index = 0;
    	for (HBTableColumn tableColumn : columns.values())
    	{
    		Integer formatterIndex = tableColumn.getFormatterIndex();
    		if (null != formatterIndex)
    		{
    			columnFormatters.put(index, formatterIndex);
    		}
    		index++;
    	}
		
		return columnFormatters;
	}
	
	public boolean isDragAndDropEnabled() 
	{
		return dragAndDropEnabled;
	}

	public void setDragAndDropEnabled(boolean dragAndDropEnabled) 
	{
		this.dragAndDropEnabled = dragAndDropEnabled;
	}

	public boolean isSetAutoCreateRowSorter() 
	{
		return setAutoCreateRowSorter;
	}

	public void setSetAutoCreateRowSorter(boolean setAutoCreateRowSorter) 
	{
		this.setAutoCreateRowSorter = setAutoCreateRowSorter;
	}
	
	/**
	 * Same flag as setSetAutoCreateRowSorter.
	 */
	public void setSortable(boolean sortable) 
	{
		this.setSetAutoCreateRowSorter(sortable);
	}
	
	public void setSortable() 
	{
		this.setSortable(true);
	}
	
	public void setRowSize(int height) 
	{
		rowHeight = height;
	}
	
	public Integer getRowSize()
	{
		return rowHeight;
	}
	
	/**
	 * Wide sets 80 and medium sets 60; the width stays null if neither is called.
	 */
	public void setVerticalScrollBarWide() 
	{
		scrollBarVerticalWidth = 80;
	}
	
	public void setVerticalScrollBarMedium() 
	{
		scrollBarVerticalWidth = 60;
	}
	
	public Integer getVerticalScrollBarWidth() 
	{
		return scrollBarVerticalWidth;
	}
	
	public void setHorizontalScrollBarWide() 
	{
		scrollBarHorizontalWidth = 80;
	}
	
	public void setHorizontalScrollBarMedium() 
	{
		scrollBarHorizontalWidth = 60;
	}
	
	public Integer getHorizontalScrollBarWidth() 
	{
		return scrollBarHorizontalWidth;
	}
	
	/**
	 * Uses table id MDI_BASIC, font size 12 instead of the default 20, and multiple selection.
	 * Columns are added in list order, so list position becomes column index.
	 */
	public static HBTableMetaData buildMetaData(HBUser user,CallbackHBTable callback,LinkedList<HBTableColumn> columns) 
	{
		HBTableMetaData data = new HBTableMetaData(user,callback,HBObjectDatabaseResults.MDI_BASIC);
		for(HBTableColumn tableColumn : columns) 
		{
			data.addColumn(tableColumn);
		}
		
		data.setFontSize(12);
		data.setSelectionMode(HBTableMetaData.TABLE_SELECTION_MULTIPLE);
		return data;
	}

	public void setBackgroundColorForColumnFromObject(int columnIndex)
	{
		HBTableColumn column = columns.get(columnIndex);
		column.setBackgroundColorForColumnFromObject();
		columns.put(columnIndex,column);
	}

	/**
	 * Replacing the values of existing keys while iterating doesn't change the map's structure, so
	 * the loop runs through. Resetting columnForObject makes the next getColumnForObject call
	 * rebuild.
	 */
	public void clearObjectColumn() 
	{
		for(Map.Entry<Integer, HBTableColumn> column : columns.entrySet())
		{
			column.getValue().clearObjectColumn();
			columns.put(column.getKey(), column.getValue());
		}
		
		columnForObject = null;
	}

	/**
	 * An index with no column is silently ignored, as in the two setters below.
	 */
	public void setColumnName(int index,String name) 
	{
		HBTableColumn column = columns.get(index);
		if (column != null)
		{
			column.setName(name);
			columns.put(index, column);
		}
	}

	public void setColumnWidth(int index,Integer width) 
	{
		HBTableColumn column = columns.get(index);
		if (column != null)
		{
			column.setWidth(width);
			columns.put(index, column);
		}
	}

	public void setColumnAlignment(int index, int alignment) 
	{
		HBTableColumn column = columns.get(index);
		if (column != null)
		{
			column.setAlignment(alignment);
			columns.put(index, column);
		}
	}

	public void setCellSelectionEnabled(boolean cellSelectionEnabled) 
	{
		this.cellSelectionEnabled = cellSelectionEnabled;
	}

	public boolean isCellSelectionEnabled() 
	{
		return cellSelectionEnabled;
	}

	/**
	 * Package-private, unlike the other fields; null when not set.
	 */
	Integer toStringIndex = null;
	public Integer getToStringIndex() 
	{
		return toStringIndex;
	}
	
	public void setToStringIndex(Integer toStringIndex) 
	{
		this.toStringIndex = toStringIndex;
	}
	
	/**
	 * getMenuItems hands out this list itself, so callers can change it directly.
	 */
	private LinkedList<JMenuItem> menuItems = new LinkedList<>();
	
	public void addMenuItem(JMenuItem menuItem) 
	{
		menuItems.add(menuItem);
	}
	
	public LinkedList<JMenuItem> getMenuItems()
	{
		return menuItems;
	}

	public void hideHeader() 
	{
		hideHeader = true;
	}
	
	public boolean isHeaderHidden() 
	{
		return hideHeader;
	}

	public Integer getDefaultSortColumn() 
	{
		return defaultSortColumn;
	}

	/**
	 * Column and direction are always set together; false means not descending.
	 */
	public void setDefaultSortColumn(Integer defaultSortColumn,boolean defaultSortDirectionToDescending) 
	{
		this.defaultSortColumn = defaultSortColumn;
		this.defaultSortDirectionToDescending = defaultSortDirectionToDescending;
	}

	public boolean isDefaultSortDirectionToDescending() 
	{
		return defaultSortDirectionToDescending;
	}
}
