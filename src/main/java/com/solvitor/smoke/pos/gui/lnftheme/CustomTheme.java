/*
 * Builds a Metal look-and-feel theme whose three primary colors are all one chosen color, falling
 * back to an orange when given null. The constructor sets that color, and the getPrimary overrides
 * hand it to Metal.
 */
package com.solvitor.smoke.pos.gui.lnftheme;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

public class CustomTheme extends DefaultMetalTheme {
	
	
	
	public CustomTheme(Color c)
	{
		// all the work is done here
		if (null == c)
			c = ORANGE;
		
		colorToUse = c;
		
		// All three primaries are wrapped from the same color, so Metal draws primary1 to primary3
		// identically.
		primary1 = new ColorUIResource( colorToUse );
		primary2 = new ColorUIResource( colorToUse );
		primary3 = new ColorUIResource( colorToUse );
	}
	
	
	
	
	
	private final int defaultValue = 255;
	
	/**
	 * Field initializers run before the constructor body, so this is already set when used as the
	 * null fallback.
	 */
	private Color ORANGE = new Color(245, 153, 49);

	private Color primary1Color     = new Color(defaultValue, defaultValue, 0);
	private Color primary2Color     = new Color(0, defaultValue, defaultValue);
	private Color primary3Color     = new Color(defaultValue, 0, defaultValue);
	
	private Color colorToUse	= null;
	
	private ColorUIResource primary1 = null;
	private ColorUIResource primary2 = null;
	private ColorUIResource primary3 = null;
	
	/**
	 * These return the constructor's resources instead of Metal's defaults.
	 */
	@Override
	protected ColorUIResource getPrimary1() {return primary1;}
	@Override
	protected ColorUIResource getPrimary2() {return primary2;}
	@Override
	protected ColorUIResource getPrimary3() {return primary3;}
	
}
