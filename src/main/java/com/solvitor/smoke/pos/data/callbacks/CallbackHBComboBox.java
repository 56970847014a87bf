/*
 * Receives the new value of the combo box at a given index.
 */
package com.solvitor.smoke.pos.data.callbacks;

public interface CallbackHBComboBox {
	
	void valueUpdated(int comboBoxIndex, Object value);

}
