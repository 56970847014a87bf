/*
 * Holds the running background jobs keyed by their names and stops them all at shutdown while
 * reporting progress to a task. Removals are queued and applied only when the job list is fetched
 * again, so the map is never changed while its values are being iterated.
 */
package com.solvitor.smoke.pos.gui.threads;

import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThreadContainer {
	
	private static final Logger LOGGER = LogManager.getLogger();
	private HashMap<String, ThreadSolvitorBAEInterface> threads = new HashMap<String, ThreadSolvitorBAEInterface>();
	private ArrayList<String> threadsToRemoveFromMap = new ArrayList<String>();
	
	public void addThread(ThreadSolvitorBAEInterface t) {
		if(t!=null) {
			// A job whose name matches an existing entry replaces it.
			threads.put(t.getThreadName(), t);
		}
	}
	
	private Collection<ThreadSolvitorBAEInterface> getThreads(){
		for(String s : threadsToRemoveFromMap) {
			threads.remove(s);
		}
		threadsToRemoveFromMap = new ArrayList<String>();
		return threads.values();
	}
	
	private void removeThread(String key) {
		threadsToRemoveFromMap.add(key);
	}
	
	/**
	 * Subtracts queued removals so the progress text counts only jobs not yet seen complete.
	 */
	private int getThreadsRemaining() {
		return threads.size() - threadsToRemoveFromMap.size();
	}
	
	
	public void shutdown(TaskForProgressBar task) {
		for(ThreadSolvitorBAEInterface thread: getThreads()) {
			if(thread != null) {
				thread.stop();
			}
		}
		// Repeats full passes until one pass finds every remaining job complete; each job gets a
		// trigger, another stop and a half-second wait per pass, so a pass over three unfinished
		// jobs takes at least 1.5 seconds.
		boolean anyThreadIsAlive = true;
		while(anyThreadIsAlive) {
			task.setMinorTaskDescription("Stopping "+getThreadsRemaining()+" Background Modules");
			anyThreadIsAlive = false;
			for(ThreadSolvitorBAEInterface t:getThreads()) {
				if(null!=t) {
					LOGGER.info("STOPPING THREAD - TRIGGER - "+t.getThreadName());
					t.trigger();
					LOGGER.info("STOPPING THREAD - SENDING STOP MESSAGE - "+t.getThreadName());
					t.stop();
					LOGGER.info("STOPPING THREAD - CHECKING TO SEE IF IT IS DONE - "+t.getThreadName());
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					if(t.isComplete()==true){
						LOGGER.info("STOPPING THREAD - THREAD IS DONE - "+t.getThreadName());
						removeThread(t.getThreadName());
						// Clears only the loop variable; the job leaves the map when the queued
						// removal is applied at the next getThreads call.
						t=null;
					} else {
						anyThreadIsAlive = true;
						LOGGER.info("STOPPING THREAD - THREAD IS NOT DONE QUITE YET - "+t.getThreadName());
					}
				}
			}
		}
	}
}
