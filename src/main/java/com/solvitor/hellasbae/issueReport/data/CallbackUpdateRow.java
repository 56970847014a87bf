/*
 * Callback contract that receives one HBObject so the matching table row can be refreshed.
 */
package com.solvitor.hellasbae.issueReport.data;

import com.solvitor.smoke.pos.data.components.HBObject;

public interface CallbackUpdateRow
{

	public void updateRowInTable(HBObject object);
	
}
