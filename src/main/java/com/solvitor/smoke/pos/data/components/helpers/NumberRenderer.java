/*
 * Renders numeric table cells as text through a given Format, right aligned; getCurrencyRenderer
 * uses the shared currency format.
 */
package com.solvitor.smoke.pos.data.components.helpers;

import com.solvitor.smoke.pos.common.Constants;

import java.text.Format;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that shows numbers through a format, right aligned.
 */
public class NumberRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private final Format format;

	public NumberRenderer(Format format) {
		this.format = format;
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	public void setValue(Object value) {
		// Any value that is not a Number, null included, is shown unformatted.
		if (value instanceof Number) {
			value = format.format(value);
		}
		super.setValue(value);
	}

	public static NumberRenderer getCurrencyRenderer() {
		return new NumberRenderer(Constants.CURRENCY);
	}
}
