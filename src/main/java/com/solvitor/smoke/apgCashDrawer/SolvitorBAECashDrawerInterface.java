package com.solvitor.smoke.apgCashDrawer;

/**
 * Common contract for all cash drawer types; the type value indexes CASH_DRAWER_TYPES.
 */
public interface SolvitorBAECashDrawerInterface {

	// Opens the cash drawer if not already opened.
	public boolean openDrawer(OpenDrawerParams params);

	// Call this function when the cash drawer needs to be (re)initialized
	public boolean init();

	// Disconnects the cash-drawer if connected.
	public void disconnect();

	// Returns the decided cash drawer type.
	public int getType();

}
