package com.solvitor.smoke.pos.data.components.helpers;

import java.awt.Color;

/**
 * Colour arithmetic on RGB components in the 0 to 1 range.
 */
public class ColorUtil {

	/**
	 * Euclidean distance between two RGB colours.
	 */
	public static double colorDistance(double r1, double g1, double b1, double r2, double g2, double b2) {
		double a = r2 - r1;
		double b = g2 - g1;
		double c = b2 - b1;
		return Math.sqrt((a * a) + (b * b) + (c * c));
	}

	/**
	 * A colour is dark when it is closer to black than to white.
	 */
	public static boolean isDark(Color color) {
		// Alpha is ignored.
		double r = color.getRed() / 255.0;
		double g = color.getGreen() / 255.0;
		double b = color.getBlue() / 255.0;
		// A colour equally far from both counts as light. Grey 127 (0.498) is dark, and grey 128
		// (0.502) is not.
		return colorDistance(r, g, b, 0.0, 0.0, 0.0) < colorDistance(r, g, b, 1.0, 1.0, 1.0);
	}
}
