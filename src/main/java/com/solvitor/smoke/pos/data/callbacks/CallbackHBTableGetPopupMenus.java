/*
 * Extends the table callbacks with a hook that supplies popup menus.
 */
package com.solvitor.smoke.pos.data.callbacks;

public interface CallbackHBTableGetPopupMenus extends CallbackHBTable {
	
	void getPopupMenuts();
	
}
