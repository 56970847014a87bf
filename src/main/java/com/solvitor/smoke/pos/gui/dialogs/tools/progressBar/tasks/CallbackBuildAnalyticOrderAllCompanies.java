package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;

/**
 * Receives each purchase order so the implementer can add it to its totals.
 */
public interface CallbackBuildAnalyticOrderAllCompanies {
	/**Adds an order to totals*/
	void addPurchaseOrder(PurchaseOrder po);

}
