/*
 * Receives string, double or integer input values, each tagged with an int id.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

public interface CallbackButtonInputDevice {
	public void setString(int id, String value);
	public void setDouble(int id, Double value);
	public void setInteger(int id, Integer value);
}
