/*
 * Supplies static layout values and fonts to the Swing helpers; the class cannot be instantiated.
 * Screen-based values come from the default screen device's bounds: the half-screen constants read
 * them once when the class loads, and APPLICATION_SIZE_ON_SCREEN reads them again on every call.
 */
package com.solvitor.smoke.pos.common.cashdrawer.apg.v2;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

class Data {

    /**
     * getMaxX is x plus width, so a screen whose bounds start at x 0 with width 1920 gives 960.
     */
    static final int HALF_SCREENX = (int) (SCREEN_RECTANGLE().getMaxX() / 2);
    static final int HALF_SCREENY = (int) (SCREEN_RECTANGLE().getMaxY() / 2);
    static final int PROGRESS_BAR_HEIGHT = 40;

    private static final double XSCALE = 0.60; // Make it X% as wide as the primary screen
    private static final double YSCALE = 0.85; // Make it X% as tall as the primary screen
    static final String DELIMITER = "|";
    static final String SB_SEPARATOR = "-----------------------------------";
    
    static Dimension BUTTON_SIZE = new Dimension(150, 45);

    /**
     * Builds a new list of 100 fonts on each call; index i holds size i + 1, so get(22) is the
     * 23-point font.
     */
    static final List<Font> FONTS_BOLD() {
        List<Font> f = new ArrayList<>();
        for (int i = 1; i <= 100; i++) {
            f.add(new Font("Tahoma", Font.BOLD, i));
        }
        return f;
    }

    static final List<Font> FONTS_REGU() {
        List<Font> f = new ArrayList<>();
        for (int i = 1; i <= 100; i++) {
            f.add(new Font("Tahoma", Font.PLAIN, i));
        }
        return f;
    }

    static final Dimension APPLICATION_SIZE_ON_SCREEN() {

        Rectangle r = SCREEN_RECTANGLE();
        // Truncates toward zero, e.g. a 1920x1080 screen gives 1152x918.
        return new Dimension((int) (XSCALE * r.getWidth()), (int) (YSCALE * r.getHeight()));
    }

    private static Rectangle SCREEN_RECTANGLE() {
        GraphicsEnvironment GE = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice DEFAULT_SCREEN = GE.getDefaultScreenDevice();
        return DEFAULT_SCREEN.getDefaultConfiguration()
                .getBounds();
    }

    Data() {
        // Throws even for same-package callers, so only the static members are ever used.
        throw new AssertionError();
    }
}
