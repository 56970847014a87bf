/*
 * Receives a string, integer or double value for a numbered input.
 */
package com.solvitor.smoke.pos.data.callbacks;

public interface CallbackButtonInputDevice {

	void setString(int index, String value);

	void setInteger(int index, Integer value);

	void setDouble(int index, Double value);

}
