/*
 * Prints the ticket for a newly opened tab: a centered print-time stamp, the tab's name, optional
 * card, filing letter and location, then its items, and finally the user. The card, filing letter
 * and location lines appear only when they are non-null. A null tab skips that whole block, but
 * the timestamp, blank lines and user line still print. isOpenTab returns true here, unlike the
 * other receipts in this package.
 */
package com.solvitor.smoke.pos.common.printer.printableObjects;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.data.transaction.Tab;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedList;

public class ReceiptOpenTabStarted implements SMoKEPrintableObject {
	private HBUser					user 					= null;
	private Tab						tab 					= null;
	
	public ReceiptOpenTabStarted(HBUser user, Tab tab) {
		this.user 				= user;
		this.tab 				= tab;
	}
	
	@Override
	public LinkedList<String> getPrinterArrayList() {
		LinkedList<String> lines = new LinkedList<String>();
		lines.add(SMoKEPrintableObject.textCenter(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(Long.valueOf(System.currentTimeMillis()))));
		lines.add("");
		if(tab != null) {
			lines.add(SMoKEPrintableObject.textCenter("Name: " + tab.getTabName()));
			if(tab.getCardForTab() != null) {
				lines.add(SMoKEPrintableObject.textCenter("Card: " + tab.getCardForTab()));
			}
			if(tab.getTabCardFiledUnderLetter() != null) {
				lines.add(SMoKEPrintableObject.textCenter("Filed Under: " + tab.getTabCardFiledUnderLetter()));
			}
			// The blank lines here and after the location are added even when the optional lines
			// above them are skipped, so the spacing stays fixed.
			lines.add("");
			if(tab.getTabLocationX() != null) {
				lines.add(SMoKEPrintableObject.textCenter("Location: " + tab.getTabLocationX()));
			}
			lines.add("");
			
			LinkedList<TransactionItem> items = tab.getItems();
			// Each item takes two lines, the brand and then the item name indented four spaces;
			// the item list must be non-null or this loop throws.
			for(TransactionItem ti : items) {
				lines.add(ti.getBrandName());
				lines.add("    " + ti.getItemName());
			}
		}
		
		lines.add("");
		
		if(user != null) {
			lines.add(SMoKEPrintableObject.textCenter("User: " + user.toString()));
		}
		return lines;
	}

	@Override
	public boolean isOpenTab() {
		return true;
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
