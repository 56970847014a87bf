/*
 * Opens DialogProgressBar on the Swing event thread with no user and a card task built from null
 * and zero arguments, for trying the dialog by hand.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar;

import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.TaskProcessingCreditCardMagStripeManual;

import javax.swing.SwingUtilities;

/**Test the Progress Bar*/
public class TestProgressBarGUI 
{
	/**
	 * Constructor
	 */
	public TestProgressBarGUI()
	{
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				DialogProgressBar.createAndShowGUI(null, new TaskProcessingCreditCardMagStripeManual(null, 0.00, null));
			}
		});
	}
}
