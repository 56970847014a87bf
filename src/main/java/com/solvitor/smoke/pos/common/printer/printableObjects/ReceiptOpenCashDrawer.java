/*
 * Builds the printed slip for a cash drawer opening. The constructor copies the user, reason,
 * payment amount and change out of an OpenDrawerParams, and getPrinterArrayList turns them into
 * centered lines below a timestamp. Each section is skipped when its value is null, so a drawer
 * opened with only a user prints just the time and that user's lines. The slip prints with the
 * store logo and is flagged as neither an open tab nor a tip receipt.
 */
package com.solvitor.smoke.pos.common.printer.printableObjects;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.cashdrawer.OpenDrawerParams;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedList;

public class ReceiptOpenCashDrawer implements SMoKEPrintableObject {
	public static int ITEM_NAME_LENGTH 						= 18;
	private HBUser					user 					= null;
	private String					reason 					= null;
	private Double					paymentAmount 			= null;
	private Double					change 					= null;
	
	public ReceiptOpenCashDrawer(OpenDrawerParams openDrawerParams) {
		user					= openDrawerParams.getUser();
		reason					= openDrawerParams.getReason();
		paymentAmount			= openDrawerParams.getPaymentAmount();
		change					= openDrawerParams.getChange();
	}
	
	@Override
	public LinkedList<String> getPrinterArrayList() {
		LinkedList<String> lines = new LinkedList<String>();
		
		// TIME _______________________________________________________________
		lines.add(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(Long.valueOf(System.currentTimeMillis())));
		
		// USER _______________________________________________________________
		if(user != null) {
			// Employee id and name each get their own centered line, followed by one blank spacer
			// line.
			lines.add(SMoKEPrintableObject.textCenter(user.getEmpId()));
			lines.add(SMoKEPrintableObject.textCenter(user.getName()));
			lines.add("");
		}

		
		// REASON _______________________________________________________________
		if(reason != null) {
			lines.add(SMoKEPrintableObject.textCenter(reason));
			lines.add("");
		}
		
		// PAYMENT AMOUNT _______________________________________________________________
		if (null != paymentAmount) lines.add(SMoKEPrintableObject.textCenter("Payment Amount = " + Constants.CURRENCY.format(paymentAmount)));
		
		// CHANGE _______________________________________________________________
		if (null != change) lines.add(SMoKEPrintableObject.textCenter("Change = " + Constants.CURRENCY.format(change)));
		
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
