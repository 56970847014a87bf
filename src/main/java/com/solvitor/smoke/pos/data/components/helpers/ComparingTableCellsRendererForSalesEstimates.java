/*
 * Renders sales-estimate rows from the ItemSales object each model row holds in column
 * colummItemSale. Rows can be hidden by brand, and unselected cells get a per-column background or
 * white. Mapped columns are coloured by comparing them with another column of the same row. The
 * constructor keeps the passed maps by reference, so later changes to them affect rendering.
 */
package com.solvitor.smoke.pos.data.components.helpers;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSales;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ComparingTableCellsRendererForSalesEstimates implements TableCellRenderer {
	/**
	 * Maps a column index to the index of the column its value is compared against; both values
	 * are read from the same model row.
	 */
	HashMap<Integer,Integer> columnsToCompare=new HashMap<>();
	HashSet<Integer> brandsToShow=null;
	int colummItemSale=-1;
	/**
	 * Holds a background per column index for unselected cells; columns without an entry get
	 * white.
	 */
	HashMap<Integer,Color> columnBackgroundColors=new HashMap<>();
	
	public ComparingTableCellsRendererForSalesEstimates(int colummItemSale,TableCellRenderer defaultRenderer,HashMap<Integer,Integer> columnsToCompare,HashMap<Integer,Color> columnBackgroundColors) {
		delegate=defaultRenderer;
		this.columnsToCompare=columnsToCompare;
		this.colummItemSale=colummItemSale;
		this.columnBackgroundColors=columnBackgroundColors;
	}

	private TableCellRenderer delegate;

	public void setBrandsToShow(HashSet<Integer> brandsToShow) {
		this.brandsToShow=brandsToShow;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,	int row, int column) {
		Component c=delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		// With no rows there is nothing to look up, so the component is returned as the delegate
		// left it.
		if(table.getRowCount()>0) {
			// The cast expects an ItemSales in column colummItemSale of each model row.
			ItemSales itemSale=(ItemSales)table.getModel().getValueAt(row,colummItemSale);
			if(brandsToShow!=null && !brandsToShow.contains(itemSale.getBrandId())) {
				// Rows whose brand is not in brandsToShow are hidden by collapsing their height to
				// 0; a null set shows all rows. The height is set only when it changes, since
				// each set repaints the table.
				if(table.getRowHeight(row)!=0) {
					table.setRowHeight(row, 0);
				}
			}
			else if(table.getRowHeight(row)==0) {
				// A row hidden under an earlier set gets the table's row height back once its
				// brand is shown again.
				table.setRowHeight(row, table.getRowHeight());
			}
			
			// Selected cells keep the background the delegate gave them.
			if(!isSelected) {
				if(columnBackgroundColors.containsKey(column)) {
					Color color=columnBackgroundColors.get(column);
					c.setBackground(color);
				}
				else {
					c.setBackground(Color.WHITE);
				}
			}
	
			if(columnsToCompare.containsKey(column)) {
				Integer columnToCompareTo=columnsToCompare.get(column);
		
				if(columnToCompareTo!=null) {
					Object valueToCompareTo=table.getModel().getValueAt(row,columnToCompareTo);
	
					if(value instanceof Integer && valueToCompareTo instanceof Integer) {
						// Only strictly larger values turn green; equal values, for example 5
						// against 5, render red.
						if((Integer)value>(Integer)valueToCompareTo) {
							c.setForeground(Constants.GREEN);
						}
						else {
							c.setForeground(Constants.RED);
						}
					}
					else if(value instanceof Double && valueToCompareTo instanceof Double) {
						if((Double)value>(Double)valueToCompareTo) {
							c.setForeground(Constants.GREEN);
						}
						else {
							c.setForeground(Constants.RED);
						}
					}
				}
			}
			else {
				// Columns without a comparison entry are reset to black.
				c.setForeground(Color.black);
			}
		}
				
		return c;
	}

}
