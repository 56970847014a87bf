/*
 * Static factories that return buttons and text fields with absolute location and size already
 * set, so they can be placed in a container without a layout manager; the class cannot be
 * instantiated.
 */
package com.solvitor.smoke.pos.common.cashdrawer.apg.v2;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

class SwingComponent {

    static JButton createJButton(String caption, int X, int Y, boolean isVisible, boolean isEnabled) {
        // Index 22 of the bold list is the 23-point font.
        List<Font> fonts = Data.FONTS_BOLD();
        
        JButton button = new JButton(caption);
        button.setBorder(new EtchedBorder(EtchedBorder.RAISED));
        button.setBorderPainted(true);
        button.setEnabled(isEnabled);
        button.setFont(fonts.get(22));
        button.setForeground(Enums.APGColors.PRIM_BLUE.getValue());
        button.setHorizontalAlignment(SwingConstants.CENTER);
        button.setLocation(X, Y);
        // Every button takes its size from Data.BUTTON_SIZE, 150x45 unless that non-final field is
        // reassigned.
        button.setSize(Data.BUTTON_SIZE);
        button.setVisible(isVisible);

        return button;
    }

    static JTextField createJTextField(String text, Font font, int locX, int locY, int sizeX, int sizeY, boolean isFocusable) {
        JTextField textfield = new JTextField(text);
        textfield.setBackground(Enums.APGColors.PRIM_BLUE.getValue());
        textfield.setBorder(null);
        textfield.setEnabled(true);
        // Passing false keeps the field out of keyboard focus while it stays enabled, so it shows
        // text with the white-on-blue colors without taking input focus.
        textfield.setFocusable(isFocusable);
        textfield.setFont(font);
        textfield.setForeground(Color.WHITE);
        textfield.setHorizontalAlignment(JTextField.CENTER);
        textfield.setLocation(locX, locY);
        textfield.setSize(sizeX, sizeY);
        textfield.setVisible(true);

        return textfield;
    }

    private SwingComponent() {
        throw new AssertionError();
    }
}
