/*
 * Contract for stoppable background loops: stop requests an end, stillDoingThangs reports it not
 * yet made, isComplete that the loop finished.
 */
package com.solvitor.smoke.pos.data.threads;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public interface ThreadSolvitorBAEInterface extends Runnable {
	static final Logger LOGGER = LogManager.getLogger();

	public void stop();

	public boolean isComplete();

	public boolean trigger();

	public String getThreadName();

	public boolean stillDoingThangs();
}
