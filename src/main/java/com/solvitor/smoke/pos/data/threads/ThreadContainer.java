/*
 * Holds background modules by name and shuts them down together. shutdown first asks every module
 * to stop and then loops, triggering, stopping and checking each module. It drops those that
 * report complete and shows the remaining count on the progress task, until none are left or one
 * minute has passed. Removals are queued in threadsToRemoveFromMap and applied only when
 * getThreads is next called, so nothing is taken out of the map while its values are being
 * iterated.
 */
package com.solvitor.smoke.pos.data.threads;

import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Seconds;

public class ThreadContainer
{
	private static final Logger LOGGER = LogManager.getLogger();
	
	private HashMap<String, ThreadSolvitorBAEInterface> threads = new HashMap<String, ThreadSolvitorBAEInterface>();
	
	private ArrayList<String>                 threadsToRemoveFromMap = new ArrayList<String>();
	
	/**
	 * A module with the same name replaces the one already held.
	 */
	public void addThread(ThreadSolvitorBAEInterface t)
	{
		if (t != null)
		{
			this.threads.put(t.getThreadName(), t);
		}
	}
	
	public void addThreads(Collection<ThreadSolvitorBAEInterface> threadsToAdd)
	{
		if (threadsToAdd != null)
		{
			for (ThreadSolvitorBAEInterface t:threadsToAdd)
			{
				this.threads.put(t.getThreadName(), t);
			}
		}
	}
	
	private Collection<ThreadSolvitorBAEInterface> getThreads()
	{
		for (String s:this.threadsToRemoveFromMap)
		{
			this.threads.remove(s);
		}
		
		this.threadsToRemoveFromMap = new ArrayList<String>();
		
		return this.threads.values();
	}
	
	private void removeThread(String key)
	{
		this.threadsToRemoveFromMap.add(key);
	}

	/**
	 * Subtracts the queued removals, so the count is correct before they are applied.
	 */
	private int getThreadsRemaining()
	{
		return this.threads.size() - this.threadsToRemoveFromMap.size();
	}
	
	public void shutdown(TaskForProgressBar task)
	{
		{
			for (ThreadSolvitorBAEInterface thread:this.getThreads())
			{
				if(thread != null)
				{
					LOGGER.info("STOPPING THREAD -> " + thread.getThreadName());

					thread.stop();
				}
			}

			boolean anyThreadIsAlive = true;
			DateTime stopTime = null;
			boolean keepChecking = true;

			while (anyThreadIsAlive)
			{
				for (ThreadSolvitorBAEInterface thread:this.getThreads())
				{
					if (thread != null)
					{
						LOGGER.info("THREAD IS STILL RUNNING. NAME: " + thread.getThreadName() + " [doThangs=" + thread.stillDoingThangs() + "]");
					}
				}

				String s = "Stopping " + this.getThreadsRemaining() + " Background Modules";

				// The countdown is shown from the second pass on, because the deadline is set at
				// the end of the first pass; once it reaches 0, keepChecking turns false.
				if (stopTime != null)
				{
					Seconds secondsObject = Seconds.secondsBetween(DateTime.now(), stopTime);
					int seconds = secondsObject.getSeconds();

					if (seconds <= 0)
					{
						// we're done
						keepChecking = false;
					}
					else
					{
						s += " [" + seconds + "]";
					}
				}

				task.setMinorTaskDescription(s);

				if (stopTime == null)
				{
					stopTime = new DateTime().plusMinutes(1);
				}

				// Stays false unless a module is found still running, so the loop exits once every
				// module is complete. It also exits after the deadline, because then the check
				// below is skipped.
				anyThreadIsAlive = false;

				// Not done yet, let's keep trying
				if (keepChecking)
				{
					for (ThreadSolvitorBAEInterface t : this.getThreads())
					{
						if(null != t)
						{
							LOGGER.info("STOPPING THREAD - TRIGGER - " + t.getThreadName());
							
							// This trigger call is to trigger any threads that are waiting on something that possibly never happened like a timer or whatever
							t.trigger();
							
							LOGGER.info("STOPPING THREAD - SENDING STOP MESSAGE - " + t.getThreadName());
							
							t.stop();
							
							LOGGER.info("STOPPING THREAD - CHECKING TO SEE IF IT IS DONE - " + t.getThreadName());
							
							// Each module adds half a second to a pass; with four modules a pass
							// takes at least 2 seconds.
							try {Thread.sleep(500);} catch (InterruptedException e) {e.printStackTrace();}
							
							if(t.isComplete())
							{
								LOGGER.info("STOPPING THREAD - THREAD IS DONE - " + t.getThreadName());
								
								// Only queued here; the map is changed at the next getThreads
								// call, at the start of the next pass.
								this.removeThread(t.getThreadName());
								
								t = null;
							}
							else
							{
								anyThreadIsAlive = true;
								
								LOGGER.info("STOPPING THREAD - THREAD IS NOT DONE QUITE YET - " + t.getThreadName());
							}
						}
					}
				}
			}
		}
	}
}
