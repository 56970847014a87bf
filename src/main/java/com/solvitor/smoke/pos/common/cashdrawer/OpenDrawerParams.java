/*
 * Carries the inputs for one drawer opening: the user and reason written to the opening log, the
 * payment and change shown in dialogs, and a flag that switches that logging on or off. Payment
 * and change may be null, and the dialogs then show less or nothing.
 */
package com.solvitor.smoke.pos.common.cashdrawer;

import com.solvitor.smoke.pos.data.user.HBUser;

public class OpenDrawerParams {

	HBUser user = null;
	String reason = null;
	Double paymentAmount = null;
	Double change = null;
	
	boolean logDrawerBeingOpened = true;
	
	public OpenDrawerParams(HBUser user, String reason, Double paymentAmount, Double change, boolean logDrawerBeingOpened) {
		this.user = user;
		this.reason = reason;
		this.paymentAmount = paymentAmount;
		this.change = change;
		this.logDrawerBeingOpened = logDrawerBeingOpened; 
	}

	public HBUser getUser() {
		return user;
	}

	public String getReason() {
		return reason;
	}

	public Double getPaymentAmount() {
		return paymentAmount;
	}

	public Double getChange() {
		return change;
	}

	public boolean isLogDrawerBeingOpened() {
		return logDrawerBeingOpened;
	}
	
}
