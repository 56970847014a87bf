/*
 * Wraps a delegate renderer and, while painting each cell, filters rows by brand, paints
 * per-column backgrounds and colours compared columns green or red. Each row's ItemSales is read
 * from the model at the column given to the constructor. When a brand set is present, rows of
 * other brands are hidden by setting their height to zero; with no set, all hidden rows are
 * restored. Row heights change only while cells are painted, so a new brand set takes effect on
 * the next repaint.
 */
package com.solvitor.smoke.pos.gui.helpers;

import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.pos.data.misc.ItemSales;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ComparingTableCellsRendererForSalesEstimates implements TableCellRenderer{
    private TableCellRenderer delegate;
    /**
     * Maps a column index to the model column it is compared against; columns not in the map are
     * drawn black.
     */
    HashMap<Integer, Integer> columnsToCompare = new HashMap<Integer, Integer>();
    /**
     * Null means no filtering: every row is shown.
     */
    HashSet<Integer> brandsToShow = null;
    /**
     * Model column holding the row's ItemSales.
     */
    int colummItemSale = -1;
    /**
     * Columns missing from this map get a white background when not selected.
     */
    HashMap<Integer, Color> columnBackgroundColors = new HashMap<Integer, Color>();//<column#, color>
    
    public ComparingTableCellsRendererForSalesEstimates(int colummItemSale, TableCellRenderer defaultRenderer, HashMap<Integer, Integer> columnsToCompare, HashMap<Integer, Color> columnBackgroundColors) {
        this.delegate = defaultRenderer;
        this.columnsToCompare = columnsToCompare;
        this.colummItemSale = colummItemSale;
        this.columnBackgroundColors = columnBackgroundColors;
    }
    /**
     * The set is kept as given and applies when rows are next painted.
     */
    public void setBrandsToShow(HashSet<Integer> brandsToShow){
    	this.brandsToShow = brandsToShow;
    }
	@Override
	public Component getTableCellRendererComponent(
			JTable table,
			Object value, 
			boolean isSelected, 
			boolean hasFocus,
			int row, 
			int column) {

        Component c = delegate.getTableCellRendererComponent(		//	Default rendering.
                table, 
                value, 
                isSelected, 
                hasFocus, 
                row, 
                column);
        // With no rows, the component is returned as the delegate styled it.
        if( table.getRowCount() > 0) {
			// The view row index is passed straight to the model, and the cast throws
			// ClassCastException if that column holds anything other than ItemSales.
			ItemSales itemSale = (ItemSales) table.getModel().getValueAt(row, colummItemSale);
			if( brandsToShow != null ){
				if( brandsToShow.contains(itemSale.getBrandId()) ){ // Show item
					// A row hidden under an earlier set gets the table's row height back.
					if( table.getRowHeight(row) == 0 ){
						// Restores a previously hidden row to the table's default row height.
						table.setRowHeight(row, table.getRowHeight());
					}
				}else{ // Hide item
					// A row is hidden by setting its height to zero, only when it changes, since
					// each set repaints the table.
					if( table.getRowHeight(row) != 0 ){
						table.setRowHeight(row, 0);
					}
				}
			}else if( table.getRowHeight(row) == 0 ){ // Show all rows again
				table.setRowHeight(row, table.getRowHeight());
			}
			//	Set background colors.
			if( !isSelected ){
				// Selected cells keep the delegate's selection background.
				if (columnBackgroundColors.containsKey(column)) {
					Color color = columnBackgroundColors.get(column);
					c.setBackground(color);
				}else {
					c.setBackground(Color.WHITE);
				}
			}
			
	        // A comparison changes the colour only when both cells are Integer or both are Double.
	        // An Integer against a Double leaves the delegate's foreground in place.
	        if( columnsToCompare.containsKey(column) ){
	        	Integer columnToCompareTo = columnsToCompare.get(column);
	        	if (columnToCompareTo != null) {
		        	Object valueToCompareTo = table.getModel().getValueAt(row, columnToCompareTo);
		        	if( value instanceof Integer && valueToCompareTo instanceof Integer ){
		        		// Only strictly greater is green. For example, 5 against 5 gives red, as
		        		// does 4 against 5.
		        		if( ((Integer)value).intValue() > ((Integer)valueToCompareTo).intValue() ){ // Green
		        			c.setForeground(Constants.GREEN);
		        		}else{//Red
		        			c.setForeground(Constants.RED);
		        		}
		        	}else if( value instanceof Double && valueToCompareTo instanceof Double ){
		        		if( ((Double)value).doubleValue() > ((Double)valueToCompareTo).doubleValue() ){ // Green
		        			c.setForeground(Constants.GREEN);
		        		}else{//Red
		        			c.setForeground(Constants.RED);
		        		}
		        	}
	        	}
	        }else {
	        	// Uncompared columns are reset to black because the component may carry a colour
	        	// from a previously painted cell.
	        	c.setForeground(Color.black);
	        }
		}
        return c;
		
	}
	
}
