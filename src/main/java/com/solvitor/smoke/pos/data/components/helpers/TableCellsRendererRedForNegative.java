/*
 * Wraps another cell renderer and turns the foreground red for cells whose value is a negative
 * number.
 */
package com.solvitor.smoke.pos.data.components.helpers;

import com.solvitor.smoke.pos.common.Constants;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Wraps a table's renderer and shows negative numbers in red; other cells keep the table's
 * colours.
 */
public class TableCellsRendererRedForNegative implements TableCellRenderer {

	private TableCellRenderer delegate;

	public TableCellsRendererRedForNegative(TableCellRenderer defaultRenderer) {
		delegate = defaultRenderer;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Component c = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// NaN and -0.0 are not below zero, so they keep the normal colour.
		if (value instanceof Number && ((Number) value).doubleValue() < 0) {
			c.setForeground(Constants.RED);
		} else {
			// Renderers reuse one component for many cells, so the colour must be reset on every
			// call or the red would carry over to later cells.
			c.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		}
		return c;
	}
}
