/*
 * Renders a boolean as an opaque table-cell label whose background is yellow for null, green for
 * true and red for false. The HBBoolean form also sets alignment and display text.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;

import java.text.Format;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class HBTableCellBoolean extends JLabel {
    private static final long serialVersionUID = -2797861661218055342L;
    private Format formatter = null;
    private Boolean value = null;

    public HBTableCellBoolean(HBBoolean hbb, Integer formatIndex, Integer alignment) {
        // Delegates to the Boolean constructor first, so the background colour is set before the
        // text.
        this(hbb.isTrue());

        // Alignment defaults to LEFT when none is given.
        if (alignment == null)
            alignment = SwingConstants.LEFT;

        setHorizontalAlignment(alignment);

        if (formatIndex != null)
            formatter = Utils.getFormatter(formatIndex);

        // A null display object shows as empty text. Otherwise the text is formatted when a format
        // index was given, and falls back to String.valueOf when it was not.
        if (hbb.objectForDisplay == null)
            setText("");
        else if (formatter != null)
            setText(formatter.format(hbb.objectForDisplay));
        else
            setText(String.valueOf(hbb.objectForDisplay));

        setOpaque(true);
    }

    public HBTableCellBoolean(Boolean value) {
        this.value = value;
        setOpaque(true);
        setColor();
    }

    /**
     * Uses the three-way Boolean, where null is a distinct yellow state.
     */
    private void setColor() {
        if (value == null)
            setBackground(Constants.YELLOW);
        else if (value)
            setBackground(Constants.GREEN);
        else
            setBackground(Constants.RED);
    }
}
