/*
 * Supplies one row of cell values for the given metadata index.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import java.util.Vector;

public interface HBObjectInterface {
	public Vector<Object> getV(int vectorToGet);
}
