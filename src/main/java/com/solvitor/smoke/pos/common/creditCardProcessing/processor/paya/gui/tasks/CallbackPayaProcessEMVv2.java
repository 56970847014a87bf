/*
 * Callback that receives status text, completion and elapsed-seconds updates from the EMV payment
 * and timer threads.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui.tasks;

public interface CallbackPayaProcessEMVv2 {
	public void update(String major, String minor);
	public void done();
	public void updateTimer(long seconds);
}
