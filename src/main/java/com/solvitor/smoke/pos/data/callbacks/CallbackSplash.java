/*
 * Receives task and optional subtask text to show during startup.
 */
package com.solvitor.smoke.pos.data.callbacks;

public interface CallbackSplash {
	
	public void setTask(String task, String subTask);
	
	public void setTask(String task);
	
	

}
