/*
 * Background timer that, every half second, reports to the callback the whole seconds since its
 * construction, until stop clears doThangs; it then marks itself complete and sends one final
 * reading.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui.tasks;

import com.solvitor.smoke.pos.data.threads.ThreadSolvitorBAEInterface;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThreadPayaProcessEMVTimer implements ThreadSolvitorBAEInterface {
	private static final Logger LOGGER = LogManager.getLogger();
	public static final String NAME = "thread_paya_process_emv_timer";
	private boolean complete = false;
	private boolean doThangs = true;
	/**
	 * start is taken at construction, not when run begins, so any time before the thread starts is
	 * counted.
	 */
	private long start = System.currentTimeMillis();
	private CallbackPayaProcessEMVv2 callback = null;

	public ThreadPayaProcessEMVTimer(CallbackPayaProcessEMVv2 callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		while (doThangs) {
			// An interrupt is only printed and the loop goes on; only stop ends it.
			try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
			updateTimer();
		}
		doThangs = false;
		complete = true;
		// This last reading comes after complete is set, so the callback's final value matches the
		// moment the timer stopped.
		updateTimer();
	}

	// Reports the whole seconds elapsed since this timer was created.
	private void updateTimer() {
		callback.updateTimer((System.currentTimeMillis() - start) / 1000);
	}

	@Override
	public boolean isComplete() {
		return complete;
	}

	@Override
	public String getThreadName() {
		return NAME;
	}

	// Stop Threads.
	@Override
	public void stop() {
		doThangs = false;
	}

	// Should we the thread do other thangs? or stop?
	@Override
	public boolean stillDoingThangs() {
		return doThangs;
	}

	@Override
	public boolean trigger() {
		return false;
	}
}
