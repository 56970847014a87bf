/*
 * Base Runnable that holds progress state for a task: a range from minimum to maximum, a current
 * position, a running flag and a message. The fields are protected, so subclasses can set them
 * while the getters report them; run does nothing here.
 */
package com.solvitor.smoke.pos.data.tasks;

public class SmokeTask implements Runnable
{
	protected int minimum  = 0;
	protected int maximum  = 0;
	protected int current  = 0;
	protected boolean isRunning = true;
	
	protected String message = "Hello World!";
	
	@Override
	public void run()
	{
		
	}

	public String getMessage()
	{
		return message;
	}

	public int getCurrent()
	{
		return current;
	}

	public int getMaximum()
	{
		return maximum;
	}

	public int getMinimum()
	{
		return minimum;
	}

	public boolean isRunning()
	{
		return isRunning;
	}
}
