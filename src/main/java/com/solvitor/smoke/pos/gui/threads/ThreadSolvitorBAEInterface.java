/*
 * A Runnable background worker that can be stopped, checked for completion, triggered directly and
 * named.
 */
package com.solvitor.smoke.pos.gui.threads;

public interface ThreadSolvitorBAEInterface extends Runnable {

	public void stop();

	public boolean isComplete();

	public boolean trigger();

	public String getThreadName();

}
