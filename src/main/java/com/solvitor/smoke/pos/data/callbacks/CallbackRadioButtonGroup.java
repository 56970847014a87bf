/*
 * Reports the selected id and its type when a radio group selection changes.
 */
package com.solvitor.smoke.pos.data.callbacks;

public interface CallbackRadioButtonGroup {
	
	void selectionChanged(int id, Integer type);

}
