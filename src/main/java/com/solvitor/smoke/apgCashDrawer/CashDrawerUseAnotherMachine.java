/*
 * Handles a station with no drawer of its own: openDrawer logs the opening through the superclass
 * and tells the user in a dialog to put the payment in the drawer at another station, adding the
 * change due when known. init and openDrawer always return true.
 */
package com.solvitor.smoke.apgCashDrawer;

import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.SmokeUtils;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handles the opening of the cash drawer.
 * 
 * The user is instructed to use the other machine for drawer functions.
 * 
 *
 */
public class CashDrawerUseAnotherMachine extends SolvitorBAECashDrawerSuper {
	private static final Logger LOGGER = LogManager.getLogger();

	public CashDrawerUseAnotherMachine() {
		super(CASH_DRAWER_USE_DRAWER_AT_ANOTHER_MACHINE);
	}

	@Override
	public boolean init() {
		return true;
	}

	@Override
	public boolean openDrawer(OpenDrawerParams openDrawerParams) {
		super.openDrawer(openDrawerParams);
		// No dialog appears when the parameters or the payment amount are null. For example, a
		// payment of 20.0 with null change shows only the placement sentence, and with change 3.5
		// it adds the change line.
		if (openDrawerParams != null && openDrawerParams.getPaymentAmount() != null) {
			String message = "<html>Please place " + Constants.CURRENCY.format(openDrawerParams.getPaymentAmount()) + " cash in drawer at other station.";
			if (openDrawerParams.getChange() != null) {
				message += "<br><br>Get the customer " + Constants.CURRENCY.format(openDrawerParams.getChange()) + " for change.";
			}
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), message, "Change Due", JOptionPane.INFORMATION_MESSAGE);
		}

		return true;
	}

}
