/*
 * Lets a rounding panel hand its clicked HBButton back to the dialog that owns it.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction.rounding.oldway;

import com.solvitor.smoke.pos.data.components.HBButton;

public interface CallbackButtonClicked {
	public void process(HBButton button);
}
