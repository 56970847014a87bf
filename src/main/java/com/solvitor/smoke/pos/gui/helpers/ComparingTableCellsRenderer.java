/*
 * Wraps another table cell renderer: the delegate builds the component, and this class then
 * recolours it. Columns from index 2 onward get black, red or green text, and possibly bold, from
 * a Value or DayInformation cell. In the selected row, the first column and the selected cell get
 * a light grey background.
 */
package com.solvitor.smoke.pos.gui.helpers;

import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.pos.data.report.DayInformation;
import com.solvitor.smoke.pos.data.reporting.Value;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ComparingTableCellsRenderer implements TableCellRenderer{
	private static final Logger LOGGER = LogManager.getLogger();

    private TableCellRenderer delegate;

    public ComparingTableCellsRenderer(TableCellRenderer defaultRenderer) {
        this.delegate = defaultRenderer;
    }

	@Override
	public Component getTableCellRendererComponent(
			JTable table,
			Object value, 
			boolean isSelected, 
			boolean hasFocus,
			int row, 
			int column) {

        // The delegate may hand back the same component for every cell, so each branch below sets
        // the foreground and background explicitly rather than relying on earlier values.
        Component c = delegate.getTableCellRendererComponent(		//	Default rendering.
                table, 
                value, 
                isSelected, 
                hasFocus, 
                row, 
                column);
        // Columns 0 and 1 are always drawn in black, whatever their value type.
        if( column >= 2 ){
        	//	Make values RED or GREEN based on performance.
        	if (value instanceof com.solvitor.smoke.pos.data.reporting.Value) {
        		Value v = (Value) value;
        		// Equality is checked before growth, so an unchanged value shows black even if it
        		// also reports growth.
        		if (v.isEqual()) {
        			c.setForeground(Color.BLACK);
        		}else if (!v.isGrowth()) {
        			c.setForeground(Constants.RED);
        		} else {
        			c.setForeground(Constants.GREEN);
        		}
        		if (v.isMakeBold()) {
        			// Only the style changes to bold; the delegate's font name and size are kept.
        			c.setFont(new Font(c.getFont().getFontName(), Font.BOLD, c.getFont().getSize()));
        		}
        	}else if (value instanceof com.solvitor.smoke.pos.data.report.DayInformation) {
        		DayInformation di = (DayInformation) value;
        		// Logs at info level on every paint of such a cell, which happens on each repaint
        		// and scroll.
        		LOGGER.info(di.getDebug());
        		c.setForeground(di.getForegroundColor());
        		if (di.isMakeBold()) {
        			c.setFont(new Font(c.getFont().getFontName(), Font.BOLD, c.getFont().getSize()));
        		}
        	}else {
        		c.setForeground(Color.BLACK);
        	}
        }else {
        	c.setForeground(Color.BLACK);
        }
        
    	//	Highlight selected cell.
        if((row == table.getSelectedRow()) && column == 0 ){
        	c.setBackground(Color.LIGHT_GRAY);
        }else if((row == table.getSelectedRow()) && column == table.getSelectedColumn() ){
        	c.setBackground(Color.LIGHT_GRAY);
        }else{
        	// Every other cell is set to white, which also overrides any selection background the
        	// delegate applied.
        	c.setBackground(Color.WHITE);
        }
        return c;
	}
	
}
