/*
 * Declares what each cash drawer type provides: opening, init, disconnect and its type code.
 */
package com.solvitor.smoke.pos.common.cashdrawer;

public interface SolvitorBAECashDrawerInterface {
	public boolean openDrawer(OpenDrawerParams openDrawerParams);
	public boolean init();
	public void disconnect();
	public int getType();
}
