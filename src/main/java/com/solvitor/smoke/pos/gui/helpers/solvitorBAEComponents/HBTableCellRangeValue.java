/*
 * Renders an HBRangeValue as an opaque table-cell label whose text is the number and whose
 * background is the range value's green, yellow or red.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import com.solvitor.Utils;

import java.text.Format;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class HBTableCellRangeValue extends JLabel {
	private static final long serialVersionUID = -3193940922054471925L;
	private HBRangeValue rv = null;
	private Format formatter = null;

	public HBTableCellRangeValue(HBRangeValue rv, Integer formatIndex, Integer alignment) {
		this.rv = rv;
		if (alignment == null)
			alignment = SwingConstants.LEFT;

		setHorizontalAlignment(alignment);

		if (formatIndex != null)
			formatter = Utils.getFormatter(formatIndex);

		// With a format index the number is run through the formatter; otherwise String.valueOf is
		// used.
		if (formatter != null)
			setText(formatter.format(rv.getValue()));
		else
			setText(String.valueOf(rv.getValue()));

		setOpaque(true);
		setColor();
	}

	private void setColor() {
		// The colour comes from the thresholds stored in the range value, not from the cell.
		setBackground(rv.getBackgroundColor());
	}
}
