/*
 * Callback contract with one method, taking an HBObject for a table-row update.
 */
package com.solvitor.issueReport.data;

import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObject;

public interface CallbackUpdateRow {
    public void updateRowInTable(HBObject hbObject);
}
