/*
 * Extends the table callbacks with notice that an HBTable was sorted.
 */
package com.solvitor.smoke.pos.data.callbacks;

import com.solvitor.smoke.pos.data.components.HBTable;

public interface CallbackHBTableSorted extends CallbackHBTable {

	void sorted(HBTable table);
	
}
