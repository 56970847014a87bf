/*
 * Adapts DefaultTableModel to the column types and editable set taken from table metadata, and
 * finds the HBObject stored in each row's object column. A row is moved by inserting a row rebuilt
 * from its HBObject for this model's table id, then removing the old one.
 */
package com.solvitor.smoke.pos.data.components;

import java.util.HashSet;

import javax.swing.table.DefaultTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HBTableModel extends DefaultTableModel implements HBTableReorderableInterface {
	private static final Logger LOGGER = LogManager.getLogger();

	private static final long serialVersionUID = -7132906186728622482L;
	private Class<?>[] columnTypes = null;
	private HashSet<Integer> editableColumns = new HashSet<Integer>();  
	/**
	 * Falls back to column 0 when the constructor gets null.
	 */
	private int columnForObject = 0;
	private int tableId = 0;
	
    public HBTableModel(Object[] columnNames,Class<?>[] columnTypes,HashSet<Integer> editableColumns,Integer columnForObject,int tableId) 
    {
        super(new Object[][] { }, columnNames);
        this.columnTypes = columnTypes;
        this.editableColumns = editableColumns;
        
        if (null != columnForObject)
        {
        	this.columnForObject = columnForObject;
        }
        else
        {
        	LOGGER.info("No object column");
        }
        
        this.tableId = tableId;
    }
 
    @Override
    public Class<?> getColumnClass(int columnIndex) 
    {
        // An index past the end of the types array throws ArrayIndexOutOfBoundsException.
        return columnTypes[columnIndex];
    }
 
    @Override
    public boolean isCellEditable(int row, int column) 
    {
    	// Editability depends only on the column, so every row of an editable column can be
    	// edited.
    	return editableColumns.contains(column);
    }

	@Override
	public void reorder(int fromIndex, int toIndex) 
	{
		// Moving 1 to 4 inserts the copy at 4 and removes row 1, leaving the copy at 3. Moving 5
		// to 2 pushes the original to 6, which is then removed.
		HBObject hbo = this.getObject(fromIndex);
		this.insertRow(toIndex, hbo.getV(tableId));
		// inserting above the source row shifts it down by one
		if (fromIndex > toIndex)
		{
			this.removeRow(fromIndex+1);
		}
		else
		{
			this.removeRow(fromIndex);
		}
	}

	public HBObject getObject(int row) 
	{
		return getObjectAt(row,columnForObject);
	}
	
	/**
	 * Returns null for a negative index, a row past the end, or a cell that doesn't hold an
	 * HBObject.
	 */
	public HBObject getObjectAt(int row,int column) 
	{
		HBObject hbo = null;
		Object o = null;
		try
		{
			if (row > -1 && column > -1)
			{
				if (row <= (this.getRowCount()-1))
				{
					o = this.getValueAt(row,column);
				}
			}
		}
		catch (ClassCastException ex)
		{
			LOGGER.info("row = " + row + " | col = " + column + " | class = " + o.getClass());
			ex.printStackTrace();
		}
		
		if (o != null)
		{
			if (o instanceof HBObject)
			{
				hbo = ((HBObject)o);
			}
		}
		return hbo;
	}
}
