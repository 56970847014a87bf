/*
 * Receives a numbered field's new value and whether the update was forced.
 */
package com.solvitor.smoke.pos.data.callbacks;

public interface CallbackHBTextField {
	
	void valueUpdated(int valueNumber, Object value, boolean forced);

}
