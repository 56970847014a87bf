/*
 * Drives a countdown display: run calls trigger every half second until stop clears the running
 * flag, and each trigger sends the callback the whole seconds left until the time given to
 * setNextSync, or null when none is set, then asks the callback to check for updates. Once the
 * loop ends, isComplete turns true.
 */
package com.solvitor.modules.onlineStoreOrderIntegrationModule;

import com.solvitor.smoke.pos.data.threads.ThreadSolvitorBAEInterface;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

/**
 * Thread that updates the countdown until the next sync and checks for updates
 */
public class ThreadCountdown implements ThreadSolvitorBAEInterface {
	public static final String NAME = "THREAD - Online Store Sync Tool - Countdown";
	
	private boolean doThangs = true;
	private boolean complete = false;
	private CallbackOnlineStoreSyncTool callback = null;
	private DateTime nextSync = null;

	public ThreadCountdown(CallbackOnlineStoreSyncTool _callback) {
		callback = _callback;
	}

	public void run() {
		while (doThangs) {
			trigger();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		complete = true;
	}

	public void setNextSync(DateTime _nextSync) {
		nextSync = _nextSync;
	}

	public boolean trigger() {
		// Online Store
		if(nextSync != null) {
			DateTime now = DateTime.now();
			// The value turns negative once the sync time has passed; for example, a next sync 90
			// seconds ahead shows 90, and one 5 seconds behind shows -5.
			Seconds seconds = Seconds.secondsBetween(now, nextSync);
			callback.updateNextSyncLabel(seconds.getSeconds());
		} else {
			callback.updateNextSyncLabel(null);
		}
		
		if(doThangs) {
			callback.checkForUpdate();
		}
		
		return true;
	}

	public void stop() {
		doThangs = false;
	}

	public boolean isComplete() {
		return complete;
	}

	public boolean stillDoingThangs() {
		return doThangs;
	}

	@Override
	public String getThreadName() {
		return NAME;
	}
}
