/*
 * Carries the data for one drawer opening: the user and reason written to the log, optional
 * payment and change amounts for the dialogs, and whether to log at all.
 */
package com.solvitor.smoke.apgCashDrawer;

import com.solvitor.smoke.pos.data.user.HBUser;

public class OpenDrawerParams {
	HBUser user = null;
	String reason = null;
	Double paymentAmount = null;
	Double change = null;
	/**
	 * When false, the superclass openDrawer writes no log record.
	 */
	boolean logDrawerBeingOpened = true;
	
	public OpenDrawerParams(HBUser user, String reason, Double paymentAmount,
			Double change, boolean logDrawerBeingOpened) {
		super();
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
