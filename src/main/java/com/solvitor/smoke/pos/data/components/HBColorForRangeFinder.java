/*
 * Maps numbers and booleans to background colors and offers helpers for comparing colors. The
 * gradient methods split a min-to-max range into six equal bands, while the threshold methods take
 * five explicit inclusive upper bounds; both pick from the six-color palette below. Integer and
 * Long overloads behave like their Double or twin forms. The two- and three-way methods use
 * Constants colors instead, and isDark tells whether a color lies nearer black than white.
 */
package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.common.Constants;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HBColorForRangeFinder {

	protected static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Six-step palette from green to red, returned by the band and threshold methods, except where
	 * a null value maps to Constants.RED.
	 */
	public static final Color C_GREEN			= new Color( 105, 179,  76 );
	public static final Color C_GREEN_YELLOW	= new Color( 172, 179,  52 );
	public static final Color C_YELLOW			= new Color( 250, 183,  51 );//#fab733
	public static final Color C_ORANGE			= new Color( 255, 142,  21 );
	public static final Color C_ORANGE_RED		= new Color( 255,  78,  17 );
	public static final Color C_RED				= new Color( 255,  13,  13 ); //#FF0D0D

	
	/**
	 * Logs the packed RGB value of most palette colors and some reference colors.
	 */
	public static void log() {
		LOGGER.info( "C_GREEN -> " + C_GREEN.getRGB() );
		LOGGER.info( "C_GREEN_YELLOW -> " + C_GREEN_YELLOW.getRGB() );
		LOGGER.info( "C_YELLOW -> " + C_YELLOW.getRGB() );
		LOGGER.info( "C_ORANGE -> " + C_ORANGE.getRGB() );
		LOGGER.info( "C_RED -> " + C_RED.getRGB() );
		LOGGER.info( "Constants.PURPLE -> " + Constants.PURPLE.getRGB() );
		LOGGER.info( "Color.WHITE -> " + Color.WHITE.getRGB() );
		LOGGER.info( "Color.BLACK -> " + Color.BLACK.getRGB() );
	}
	
	public static Color getBackgroundColorGradientDown( Integer i, Integer min, Integer max ) {
		// A null argument is passed on as null, so the Double overloads' null defaults apply
		// through these.
		return getBackgroundColorGradientDown( ( null == i ? null : Double.valueOf( i.intValue() ) ), ( null == min ? null : Double.valueOf( min.intValue() ) ), ( null == max ? null : Double.valueOf( max.intValue() ) ) );
	}
	/**
	 * Same null-preserving conversion as the Down variant above.
	 */
	public static Color getBackgroundColorGradientUp( Integer i, Integer min, Integer max ) {
		return getBackgroundColorGradientUp( ( null == i ? null : Double.valueOf( i.intValue() ) ), ( null == min ? null : Double.valueOf( min.intValue() ) ), ( null == max ? null : Double.valueOf( max.intValue() ) ) );
	}

	
	
	/**
	 * Null bounds count as 0. With min 0 and max 60 each band is 10 wide: 5 gives red, 25 orange,
	 * 45 green-yellow and 61 green. Bounds are inclusive, a null value gives red, and equal min
	 * and max leave only red (at or below min) or green.
	 */
	public static Color getBackgroundColorGradientDown( Double i, Double min, Double max ) {
		if ( null == min ) {
			min = 0.0D;
		}
		if ( null == max ) {
			max = 0.0D;
		}
		
		//Find increment
		Double diff = max - min;
		diff = ( diff / 6.0D );

		if ( null != i ) {
			if ( i <= ( min + ( diff * 1.0D ) ) ) {
				return C_RED;
			} else if ( i <= ( min + ( diff * 2.0D ) ) ) {
				return C_ORANGE_RED;
			} else if ( i <= ( min + ( diff * 3.0D ) ) ) {
				return C_ORANGE;
			} else if ( i <= ( min + ( diff * 4.0D ) ) ) {
				return C_YELLOW;
			} else if ( i <= ( min + ( diff * 5.0D ) ) ) {
				return C_GREEN_YELLOW;
			} else {
				return C_GREEN;
			} 
		} else {
			return C_RED;
		}

	}
	
	/**
	 * Mirror of the Down variant, with low values green and high ones red: with 0 to 60, 5 gives
	 * green and 61 red. A null value gives green.
	 */
	public static Color getBackgroundColorGradientUp( Double i, Double min, Double max ) {
		if ( null == min ) {
			min = 0.0D;
		}
		if ( null == max ) {
			max = 0.0D;
		}
		
		//Find increment
		Double diff = max - min;
		diff = ( diff / 6.0D );

		if ( null != i ) {
			if ( i <= ( min + ( diff * 1.0D ) ) ) {
				return C_GREEN;
			} else if ( i <= ( min + ( diff * 2.0D ) ) ) {
				return C_GREEN_YELLOW;
			} else if ( i <= ( min + ( diff * 3.0D ) ) ) {
				return C_YELLOW;
			} else if ( i <= ( min + ( diff * 4.0D ) ) ) {
				return C_ORANGE;
			} else if ( i <= ( min + ( diff * 5.0D ) ) ) {
				return C_ORANGE_RED;
			} else {
				return C_RED;
			} 
		} else {
			return C_GREEN;
		}

	}
	
	
	/**
	 * Each bound is inclusive and the bounds are expected to rise. With bounds 10, 20, 30, 40 and
	 * 50, a value of 15 gives orange-red and 51 gives green. Each comparison unboxes the bound it
	 * reaches, so none of those bounds may be null once l is non-null; a null l gives red.
	 */
	public static Color getBackgroundColorGreenYellowRed( Long l, Long lowest, Long almostTooLow, Long middle, Long almostTooHigh, Long highest ) {
		if ( null != l ) {
			if ( l <= lowest ) {
				return C_RED;
			} else if ( l <= almostTooLow ) {
				return C_ORANGE_RED;
			} else if ( l <= middle ) {
				return C_ORANGE;
			} else if ( l <= almostTooHigh ) {
				return C_YELLOW;
			} else if ( l <= highest ) {
				return C_GREEN_YELLOW;
			} else {
				return C_GREEN;
			} 
		} else {
			return C_RED;
		}
	}
	
	
	/**
	 * Integer twin of the Long version, with the same order and null handling.
	 */
	public static Color getBackgroundColorGreenYellowRed( Integer l, Integer lowest, Integer almostTooLow, Integer middle, Integer almostTooHigh, Integer highest ) {
		if ( null != l ) {
			if ( l <= lowest ) {
				return C_RED;
			} else if ( l <= almostTooLow ) {
				return C_ORANGE_RED;
			} else if ( l <= middle ) {
				return C_ORANGE;
			} else if ( l <= almostTooHigh ) {
				return C_YELLOW;
			} else if ( l <= highest ) {
				return C_GREEN_YELLOW;
			} else {
				return C_GREEN;
			} 
		} else {
			return C_RED;
		}
	}
	
	
	
	/**
	 * Reversed scale: values at or below green are green and anything above orangeRed is red; a
	 * null value returns Constants.RED rather than C_RED.
	 */
	public static Color getBackgroundColorRedYellowGreen( Long l, Long green, Long greenYellow, Long yellow, Long orange, Long orangeRed ) {
		if ( null != l ) {
			if ( l <= green ) {
				return C_GREEN;
			} else if ( l <= greenYellow ) {
				return C_GREEN_YELLOW;
			} else if ( l <= yellow ) {
				return C_YELLOW;
			} else if ( l <= orange ) {
				return C_ORANGE;
			} else if ( l <= orangeRed ) {
				return C_ORANGE_RED;
			} else {
				return C_RED;
			} 
		} else {
			return Constants.RED;
		}
	}

	/**
	 * Integer twin of the Long version above.
	 */
	public static Color getBackgroundColorRedYellowGreen( Integer value, Integer green, Integer greenYellow, Integer yellow, Integer orange, Integer orangeRed ) {
		if ( null != value ) {
			if ( value <= green ) {
				return C_GREEN;
			} else if ( value <= greenYellow ) {
				return C_GREEN_YELLOW;
			} else if ( value <= yellow ) {
				return C_YELLOW;
			} else if ( value <= orange ) {
				return C_ORANGE;
			} else if ( value <= orangeRed ) {
				return C_ORANGE_RED;
			} else {
				return C_RED;
			} 
		} else {
			return Constants.RED;
		}
	}
	
	
	

	/**
	 * @param d
	 * @param medium
	 * @param high
	 * @return
	 */
	public static Color getBackgroundColorGreenYellowRed( Double d, double medium, double high ) {
		// Three bands from Constants colors: at most medium is green, at most high is yellow,
		// above high is red; null is red.
		if ( null != d ) {
			if ( d <= medium ) {
				return Constants.GREEN;
			} else if ( d <= high ) {
				return Constants.YELLOW;
			} else {
				return Constants.RED;
			} 
		} else {
			return Constants.RED;
		}
	}

	
	/**
	 * @param d
	 * @param medium
	 * @param high
	 * @return
	 */
	public static Color getBackgroundColorRedYellowGreen( Double d, double medium, double high ) {
		// Inverse of the method above: at most medium is red, at most high is yellow, above that
		// is green, and null is green.
		if ( null != d ) {
			if ( d <= medium ) {
				return Constants.RED;
			} else if ( d <= high ) {
				return Constants.YELLOW;
			} else {
				return Constants.GREEN;
			} 
		} else {
			return Constants.GREEN;
		}
	}
	

	/**
	 * @param d
	 * @return
	 */
	public static Color getBackgroundColorRedYellowGreen( Double d ) {
		// Fixed thresholds 0.5 and 1.0, so 0.75 gives yellow and 1.2 gives green.
		return getBackgroundColorRedYellowGreen( d, 0.5D, 1.0D );
	}


	/**
	 * @param d
	 * @return
	 */
	public static Color getBackgroundColorGreenYellowRed( Double d ) {
		// With the same thresholds, 0.75 gives yellow and 1.2 gives red.
		return getBackgroundColorGreenYellowRed( d, 0.5D, 1.0D );
	}
	
	
	/**
	 * @param b
	 * @return
	 */
	public static Color getBackgroundColorGreenIsTrue( Boolean b ) {
		// A null value falls back to Constants.YELLOW.
		return getBackgroundColor( b, Constants.GREEN, Constants.RED, Constants.YELLOW );
	}

	/**
	 * @param b
	 * @return
	 */
	public static Color getBackgroundColorRedIsTrue( Boolean b ) {
		return getBackgroundColor( b, Constants.RED, Constants.GREEN, Constants.YELLOW );
	}

	
	/**
	 * @param b
	 * @param colorNull
	 * @return
	 */
	public static Color getBackgroundColorGreenIsTrue( Boolean b, Color colorNull ) {
		return getBackgroundColor( b, Constants.GREEN, Constants.RED, colorNull );
	}


	/**
	 * @param b
	 * @param colorNull
	 * @return
	 */
	public static Color getBackgroundColorRedIsTrue( Boolean b, Color colorNull ) {
		return getBackgroundColor( b, Constants.RED, Constants.GREEN, colorNull );
	}
	
	
	/**
	 * @param b
	 * @param colorTrue
	 * @param colorFalse
	 * @param colorNull
	 * @return
	 */
	public static Color getBackgroundColor( Boolean b, Color colorTrue, Color colorFalse, Color colorNull ) {
		// A null b picks colorNull, or a fixed Constants fallback when colorNull is null too; a
		// null colorTrue or colorFalse is returned as is.
		if ( null != b ) {
			if ( b ) {
				return colorTrue;
			} else {
				return colorFalse;
			} 
		} else {
			if ( null == colorNull ) {
				return Constants.PURDUE_GOLD;
			} else {
				return colorNull;
			}
		}
	}


	
	/**
	 * @param r
	 * @param g
	 * @param b
	 * @return
	 */
	public static boolean isDark( double r, double g, double b ) {
		// Components are expected on a 0 to 1 scale to match the white and black references; equal
		// distances count as not dark.
		double dWhite = HBColorUtil.colorDistance( r, g, b, 1.0D, 1.0D, 1.0D );
		double dBlack = HBColorUtil.colorDistance( r, g, b, 0.0D, 0.0D, 0.0D );
		return ( dBlack < dWhite );
	}
	
	
	
	public static boolean isDark( Color color ) {
		// Scales 0-255 channels down to 0-1 before comparing; alpha is ignored.
		float r = color.getRed() / 255.0f;
		float g = color.getGreen() / 255.0f;
		float b = color.getBlue() / 255.0f;
		return isDark( r, g, b );
	}
	
	
	
	/**
	 * @param r1
	 * @param g1
	 * @param b1
	 * @param r2
	 * @param g2
	 * @param b2
	 * @return
	 */
	public static double colorDistance( double r1, double g1, double b1, double r2, double g2, double b2 ) {
		// Plain Euclidean distance in RGB space; black to white on a 0-1 scale is the square root
		// of 3, about 1.732.
		double a = r2 - r1;
		double b = g2 - g1;
		double c = b2 - b1;
		return  Math.sqrt( ( a * a ) + ( b * b ) + ( c * c ) );
	}


	/**
	 * @param color1
	 * @param color2
	 * @return
	 */
	public static double colorDistance( double[] color1, double[] color2 ) {
		// Delegates to HBColorUtil's version rather than the one above; each array needs at least
		// three elements.
		return HBColorUtil.colorDistance( color1[0], color1[1], color1[2], color2[0], color2[1], color2[2] );
	}
	
	
	/**
	 * @param color1
	 * @param color2
	 * @return
	 */
	public static double colorDistance( Color color1, Color color2 ) {
		float[] rgb1 = new float[3];
		float[] rgb2 = new float[3];
		// getColorComponents fills each color's components as 0 to 1 floats, without alpha, in
		// that color's own color space.
		color1.getColorComponents( rgb1 );
		color2.getColorComponents( rgb2 );
		return HBColorUtil.colorDistance( rgb1[0], rgb1[1], rgb1[2], rgb2[0], rgb2[1], rgb2[2] );
	}	
	
	
	
}
