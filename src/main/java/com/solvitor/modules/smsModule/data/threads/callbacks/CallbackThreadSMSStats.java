/*
 * Single-method callback interface that passes two colors, a daily count and a Joda DateTime.
 */
package com.solvitor.modules.smsModule.data.threads.callbacks;

import java.awt.Color;

import org.joda.time.DateTime;

public interface CallbackThreadSMSStats {
	public void smsUpdate(Color one, Color two, int sentToday, DateTime lastMessageDate);
}
