/*
 * Wraps a single Color as an HBObject whose background color is that color, or black when none was
 * given; it supplies no metadata values and an empty text.
 */
package com.solvitor.smoke.pos.data.components;

import java.awt.Color;
import java.util.Vector;

public class HBColor extends HBObject {

	private Color color = null;
	
	
	/**
	 * @param color 
	 */
	public HBColor( Color color ) {
		this.color = color;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public Vector<Object> getV( int metaDataIndex ) {
		return null;
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getBasicMetaDataIndex() {
		return 0;
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Color getBackgroundColor() {
		if ( null == color ) {
			return Color.BLACK;
		} else {
			return color;
		}
	}
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "";
	}


}
