/*
 * Extends the table callbacks with notice that an HBItem was adjusted in a row.
 */
package com.solvitor.smoke.pos.data.callbacks;

import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.item.HBItem;

public interface CallbackHBTableItemAdjusted extends CallbackHBTable {

	void itemAdjusted(HBItem item, HBObject object);
	
}
