/*
 * Single-method callback interface; implementers receive an SMSButtonVariables object through
 * updateSMSButton.
 */
package com.solvitor.modules.smsModule.data.threads.callbacks;

import com.solvitor.modules.smsModule.data.SMSButtonVariables;

public interface CallbackThreadSMSButtonUpdater {
	public void updateSMSButton(SMSButtonVariables vars);
}
