package com.solvitor.smoke.apgCashDrawer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handles the opening of the cash drawer.
 * 
 * The user of the system manually opens the cash drawer using the key.
 * 
 *
 */
public class CashDrawerManuallyOpen extends SolvitorBAECashDrawerSuper {
	private static final Logger LOGGER = LogManager.getLogger();

	public CashDrawerManuallyOpen() {
		super(CASH_DRAWER_MANUALLY_OPEN);
	}

	@Override
	public boolean init() {
		return true;
	}

	@Override
	public boolean openDrawer(OpenDrawerParams openDrawerParams) {
		// Logs the opening first when requested, so a record exists even though nothing is
		// triggered here; the user opens the drawer with the key.
		super.openDrawer(openDrawerParams);
		// Shows nothing when params or the payment amount is null.
		super.showChangeDialog(openDrawerParams);

		return true;
	}

}
