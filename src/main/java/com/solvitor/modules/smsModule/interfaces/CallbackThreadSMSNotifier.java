package com.solvitor.modules.smsModule.interfaces;

import java.awt.Color;

/**
 * What the message downloader tells the screen that shows the SMS button.
 */
public interface CallbackThreadSMSNotifier
{
	/**
	 * The module may not be used: the SMS button goes away.
	 */
	public void removeSMSButtton();

	/**
	 * The unread count in the given colour, and how many more store numbers are needed (null when
	 * none).
	 */
	public void newMessages(Color color, Integer unread, Integer numbersNeeded);
}
