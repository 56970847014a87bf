package com.solvitor.smoke.pos.common.cashdrawer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Drawer that the employee opens by hand; the app only logs the opening and shows the change due.
 */
public class CashDrawerManuallyOpen extends SolvitorBAECashDrawerSuper {
	
	private final static Logger LOGGER = LogManager.getLogger();	
	
	public CashDrawerManuallyOpen () {
		super(CASH_DRAWER_MANUALLY_OPEN);
	}
		
	public boolean init() {
		return true;
	}
		
	/**
	 * Always returns true because there is no hardware that could fail.
	 */
	public boolean openDrawer(OpenDrawerParams openDrawerParams) {
		super.openDrawer(openDrawerParams);
						
		//Show pop-up reminding employee to put the customer's payment in the drawer and get the customer initial change payment.
		super.showChangeDialog(openDrawerParams);
		
		return true;
	}
	
	
}
