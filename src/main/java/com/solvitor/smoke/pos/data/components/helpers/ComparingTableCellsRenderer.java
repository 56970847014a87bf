/*
 * Decorates another renderer's component for comparison tables. From column 2 on, Value cells turn
 * black when equal, green on growth and red otherwise, and DayInformation cells take their own
 * colour; either can switch the font to bold. Backgrounds are then set to white, except the
 * selected row's first column and the selected cell.
 */
package com.solvitor.smoke.pos.data.components.helpers;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.data.misc.reporting.DayInformation;
import com.solvitor.smoke.pos.data.reporting.Value;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ComparingTableCellsRenderer implements TableCellRenderer {
	private static final Logger LOGGER=LogManager.getLogger();

	private TableCellRenderer delegate;

	public ComparingTableCellsRenderer(TableCellRenderer defaultRenderer) {
		delegate=defaultRenderer;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,	int row, int column) {
		Component c=delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// Columns 0 and 1 are never coloured. Every branch sets a foreground explicitly, so a
		// colour from an earlier cell cannot carry over if the delegate reuses its component.
		if(column>=2) {
			if(value instanceof Value) {
				Value v=(Value)value;
				if(v.isEqual()) {
					c.setForeground(Color.BLACK);
				}
				else {
					if(!v.isGrowth()) {
						c.setForeground(Constants.RED);
					}
					else {
						c.setForeground(Constants.GREEN);
					}
				}
				
				if(v.isMakeBold()) {
					c.setFont(new Font(c.getFont().getFontName(),Font.BOLD,c.getFont().getSize()));
				}
			}
			else if(value instanceof DayInformation) {	
				DayInformation di=(DayInformation)value;
				LOGGER.info(di.getDebug());
				c.setForeground(di.getForegroundColor());
				
				if(di.isMakeBold()) {
					c.setFont(new Font(c.getFont().getFontName(),Font.BOLD,c.getFont().getSize()));
				}
			}
			else {
				c.setForeground(Color.BLACK);
			}
		}
		else {
			c.setForeground(Color.BLACK);
		}

		// Only column 0 and the selected column of the selected row are highlighted. The
		// isSelected flag is not consulted here, so the other cells of a selected row stay white.
		if(row==table.getSelectedRow() && column==0)c.setBackground(Color.LIGHT_GRAY);
		else if(row==table.getSelectedRow() && column==table.getSelectedColumn())c.setBackground(Color.LIGHT_GRAY);
		else c.setBackground(Color.WHITE);
		
		return c;
	}
}
