/*
 * Lets a running task report its progress value and its major and minor descriptions to the dialog
 * hosting it, and reach that parent window.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;

public interface TaskCallback {
	
	public void setProgressBarValue(int value);
	
	public void setProgressBarValue(int value, int max);
	
	public void setProgressBarValueKeepUnder100(int value, int max);
	
	public void setProgressBarComplete();
	
	public void setMajorTaskDescription(String major);
	
	public void setMinorTaskDescription(String minor);
	
	public void setMajorAndMinorTaskDescription(String major, String minor);
	
	public SMoKEDialog getParentWindow();
}
