/*
 * Callback through which a caller asks the implementer to refresh its totals.
 */
package com.solvitor.modules.onlineStoreModule.gui;

public interface CallbackUpdateTotals
{
	void updateTotals();
}
