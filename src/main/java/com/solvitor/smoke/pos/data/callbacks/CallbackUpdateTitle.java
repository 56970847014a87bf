/*
 * Title updates, load and transaction-state checks, and session ending for a main window.
 */
package com.solvitor.smoke.pos.data.callbacks;

public interface CallbackUpdateTitle {
	
	public void updateTitle(boolean forced);
	
	public void setTitle(String string);

    boolean isFullyLoaded();

    boolean isTransactionInProcess();

    void endSession(boolean showLogin);
	
}
