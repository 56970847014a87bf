/*
 * Callbacks a task uses to refresh, complete and query its progress dialog.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar;

public interface ProgressBarInterface {
	void updateDisplay();

	void setComplete();

	double getPercentComplete();

}
