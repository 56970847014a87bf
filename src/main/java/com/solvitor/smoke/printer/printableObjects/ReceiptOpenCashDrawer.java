/*
 * Prints a cash drawer opening slip: the current time, then the user, the reason, the payment
 * amount and the change, each only when present.
 */
package com.solvitor.smoke.printer.printableObjects;

import com.solvitor.smoke.apgCashDrawer.OpenDrawerParams;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedList;

public class ReceiptOpenCashDrawer implements SMoKEPrintableObject {
	
	public static int ITEM_NAME_LENGTH = 18;
	
	private HBUser user = null;
	private String reason = null;
	
	private Double paymentAmount = null;
	private Double change = null;
	
	/**
	 * Reads the four values from the parameters once, at construction.
	 */
	public ReceiptOpenCashDrawer(OpenDrawerParams openDrawerParams){
		this.user = openDrawerParams.getUser();
		this.reason = openDrawerParams.getReason();
		
		this.paymentAmount = openDrawerParams.getPaymentAmount();
		this.change = openDrawerParams.getChange();
	}

	@Override
	public LinkedList<String> getPrinterArrayList() {
		LinkedList<String> lines = new LinkedList<String>();
		
		// The time line uses the moment of printing, not the moment of construction.
		lines.add(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(System.currentTimeMillis()));
		
		// With no user, the employee id, the name and their trailing blank line are all left out
		// together.
		if(user != null) {
			lines.add(user.getEmpId());
			lines.add(user.getName());
			lines.add("");
		}
		
		if(reason != null) {
			lines.add(reason);
			lines.add("");
		}
		
		if(null != paymentAmount) {
			lines.add("Payment Amount = "+Constants.CURRENCY.format(paymentAmount));
		}
		
		if(null != change) {
			lines.add("Change = "+Constants.CURRENCY.format(change));
		}
			
		return lines;
	}

	@Override
	public boolean isOpenTab() {
		return false;
	}

	@Override
	public boolean isTipReceipt() {
		return false;
	}

	@Override
	public boolean printStoreLogo() {
		return true;
	}

}
