/*
 * Renders a DayInformation as an opaque table-cell label using its toString text and its own
 * foreground colour.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import com.solvitor.Utils;
import com.solvitor.smoke.pos.data.report.DayInformation;

import java.text.Format;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class HBTableCellDayInformation extends JLabel {
    private static final long serialVersionUID = -2797861661218055342L;
    private Format formatter = null;
    private DayInformation dayInformation = null;

    public HBTableCellDayInformation(DayInformation dayInformation, Integer formatIndex, Integer alignment) {
        if (alignment == null)
            alignment = SwingConstants.LEFT;

        setHorizontalAlignment(alignment);

        if (formatIndex != null)
            formatter = Utils.getFormatter(formatIndex);

        // The text comes only from toString; the formatter is not applied to it.
        setText(dayInformation.toString());
        setOpaque(true);
        setForeground(dayInformation.getForegroundColor());
        // The background is cleared rather than set to a fixed colour.
        setBackground(null);
    }
}
