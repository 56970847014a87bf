package com.solvitor.modules.smsModule.data.threads;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSStats;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.threads.ThreadSolvitorBAEInterface;

import java.awt.Color;

import org.joda.time.DateTime;

/**
 * Every 20 seconds, reads the unread count and pushes button colours and the next check time to
 * the callback.
 */
public class ThreadSMSNotifier implements ThreadSolvitorBAEInterface {

	public static final String THREAD_NAME = "ThreadSMSNotifier";

	private boolean doThangs = true;

	private boolean complete = false;

	private CallbackThreadSMSStats callback = null;
	
	
	private int unread = 0;
	private Color colorOn = null;
	private Color colorOff = null;

	private DateTime nextSMSMessageCheck = new DateTime();

	public ThreadSMSNotifier(CallbackThreadSMSStats callback) {

		this.callback = callback;

	}

	@Override
	public void run() {

		while (doThangs) {

			trigger();

			if (doThangs) {
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

		complete = true;

	}

	@Override
	public void stop() {
		doThangs = false;
	}

	@Override
	public boolean isComplete() {
		return complete;
	}

	@Override
	public boolean stillDoingThangs() {
		return doThangs;
	}

	@Override
	public boolean trigger() {
		boolean success = false;

		DateTime now = DateTime.now();

		// trigger runs every second but only does work after nextSMSMessageCheck, so the count is
		// read about every 20 s.
		if (now.isAfter(nextSMSMessageCheck)) {

			unread = SMSModule.getMessagesUnreadCount();

			if (unread > 0) {

				colorOn = Constants.RED;
				colorOff = HBButton.SYSTEM_COLOR_BUTTON_PRIMARY;

			} else {

				colorOn = HBButton.SYSTEM_COLOR_BUTTON_PRIMARY;
				colorOff = HBButton.SYSTEM_COLOR_BUTTON_PRIMARY;

			}

			// Set before the callback, so the listener receives the upcoming check time used for
			// its countdown.
			nextSMSMessageCheck = new DateTime().plusSeconds(20);

			if (callback != null) {

				if (!SMSReady.checkModuleMessageSending()) {
					// Orange on a white off-colour overrides the unread colours whenever sending
					// is unavailable.
					colorOn = Constants.ORANGE;
					colorOff = Color.WHITE;

				}
				
				callback.smsUpdate(colorOn, colorOff, unread, nextSMSMessageCheck);

			}

		}

		success = true;

		return success;
	}

	public DateTime getNextSMSMessageCheck() {

		return nextSMSMessageCheck;

	}

	@Override
	public String getThreadName() {
		return THREAD_NAME;
	}

}
