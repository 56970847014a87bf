/*
 * Renders table cells by first asking a wrapped default renderer for the component, then
 * recolouring its text by the mapping state of the ExternalCigar in model column 2 of the same
 * row. A cigar mapped to a system cigar shows green. An unmapped cigar with candidate ids shows
 * black, and one with no candidates shows red. Any other value in column 2 shows black.
 */
package com.solvitor.smoke.pos.gui.dialogs.initialSetup;

import com.solvitor.smoke.pos.gui.dialogs.initialSetup.data.ExternalCigar;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TableCellsRendererMappedCigars implements TableCellRenderer {

    private TableCellRenderer delegate;
    private static final Color GREEN = new Color(25, 127, 25);
    private static final Color RED = new Color(181, 29, 34);

    /**
     * Creates a renderer that delegates to the given default renderer
     *
     * @param defaultRenderer
     */
    public TableCellsRendererMappedCigars(TableCellRenderer defaultRenderer) {
        this.delegate = defaultRenderer;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row, int column) {
        // delegate with a fixed column index; colour by the mapping state of the row's cigar
        Component c = this.delegate.getTableCellRendererComponent(table,
                value,
                isSelected,
                hasFocus,
                row,
                3);

        // The row index comes from the view and is used directly on the model, so it matches the
        // model row only while the table is neither sorted nor filtered.
        if (table.getRowCount() > 0) {
            Object o = table.getModel().getValueAt(row, 2);
            if (o instanceof ExternalCigar) {
                ExternalCigar exCigar = (ExternalCigar) o;
                if (null == exCigar.getSystemCigar()) {
                    if (exCigar.getPotentialCigarIds().size() > 0) {
                        // Each branch sets a colour explicitly, so a colour from an earlier cell
                        // does not carry over if the delegate reuses one component.
                        c.setForeground(Color.black);
                    } else {
                        c.setForeground(RED);
                    }
                } else {
                    c.setForeground(GREEN);
                }
            } else {
                c.setForeground(Color.black);
            }
        }

        return c;
    }
}
