/*
 * Builds a packing list for an order, titled as an online store order when wooCommerceId is set.
 * It first looks up the account's ID verification, and that record's expiration, compared with the
 * end of today, decides the ID warnings, the birthday line and the closing status.
 * shippingMethodId 1 is handled as in-store pickup, with an age and pickup attestation, signature
 * lines and an ID status line. Any other id prints the method name and address, and a null id ends
 * with END OF LIST. addItem appends to the same list that getPrinterArrayList walks, so items must
 * be added before printing.
 */
package com.solvitor.smoke.pos.common.printer.printableObjects;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IdVerification;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedList;

import org.joda.time.DateTime;

public class ReceiptPackingList implements SMoKEPrintableObject {
	/**
	 * The constructor overwrites both defaults, so items is the caller's own list, and addItem
	 * appends to that list.
	 */
	private DateTime				orderDate 						= new DateTime();
	private HBAccount				account							= null;
	private Long					wooCommerceId					= null;
	private Integer					shippingMethodId				= null;	
	private String					shippingMethod					= null;
	private Address					shippingAddress					= null;
	private String					customerNotes					= null;
	private LinkedList<ReceiptItem>	items							= new LinkedList<ReceiptItem> ();
	private HBUser user = null;
	
	public ReceiptPackingList(DateTime orderDate, HBAccount account, Long wooCommerceId, Integer shippingMethodId, String shippingMethod, Address shippingAddress, LinkedList<ReceiptItem> transactionItems, String customerNotes, HBUser user) {
		this.orderDate 					= orderDate;
		this.account 					= account;
		this.wooCommerceId 				= wooCommerceId;
		this.shippingMethodId			= shippingMethodId;
		this.shippingMethod				= shippingMethod;
		this.shippingAddress			= shippingAddress;
		this.items 						= transactionItems;
		this.customerNotes 				= customerNotes;
		this.user						= user;
	}

	@Override
	public LinkedList<String> getPrinterArrayList() {
		LinkedList<String> lines = new LinkedList<String>();
		
		IdVerification idv = null;
		if(account != null) {
			// Looked up only when there is an account; without one idv stays null, and the pickup
			// path then prints the needs-verified warnings.
			idv = SmokeUtils.getDB().idVerificationGet(null, account.getId(), null, false, true);
		}
		
		// The header warning is shown for pickup orders with no verification, or one that expires
		// before the end of today; for example, an expiration earlier today makes isBefore true
		// and prints the warning.
		if(shippingMethodId != null && shippingMethodId == 1 && (idv == null || idv.getDateExpiration().isBefore(Utils.getEndOfDayForToday()))) {
			lines.add(Utils.centerText(LINE_WIDTH, "GOV ISSUED PHOTO"));
			lines.add(Utils.centerText(LINE_WIDTH, "IDENTIFICATION"));
			lines.add(Utils.centerText(LINE_WIDTH, "NEEDS VERIFIED!"));
			lines.add("");
		}
		
		if(wooCommerceId != null) {
			lines.add(Utils.centerText(LINE_WIDTH, "Online Store Order Packing List"));
			lines.add("");
			lines.add(Utils.centerText(LINE_WIDTH, "Order Id #" + wooCommerceId));
		} else {
			lines.add(Utils.centerText(LINE_WIDTH, "Packing List"));
			lines.add("");
		}

		if(account != null) {
			lines.add(Utils.centerText(LINE_WIDTH, account.toString()));
			lines.add(Utils.centerText(LINE_WIDTH, Utils.formatPhoneNumber(account.getPhoneNumber())));
			
			// The birthday line requires an expiration strictly after the end of today.
			if(idv != null && idv.getDateExpiration().isAfter(Utils.getEndOfDayForToday())) {
				lines.add(Utils.centerText(LINE_WIDTH, "BIRTHDAY ON FILE - " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(idv.getDateBirthday().getMillis())));
			}
			lines.add("");
		}
				
		lines.add("");
		// Item notes are indented two spaces; once the indented note reaches 44 characters, the
		// full line width, it is passed to stringShorten with 41. For example, a 50-character note
		// becomes 52 characters and is shortened.
		for (ReceiptItem ri: items) {
			lines.addAll(ri.getLines(false, true));
			if (null != ri.getNotes()) {
				String notes = "  " + ri.getNotes();
				if (notes.length() >= 44) notes = Utils.stringShorten(notes, 41);
				lines.add(notes);
			}
		}

		// The whole closing section depends on a shipping method id; without one, only END OF LIST
		// follows the items.
		if(shippingMethodId != null) {
			lines.add("");
			lines.add("");
			if(shippingMethodId == 1) {
				lines.add(Utils.centerText(LINE_WIDTH, "IN STORE"));
				lines.add(Utils.centerText(LINE_WIDTH, " PICKUP "));
			} else {
				lines.add(Utils.centerText(LINE_WIDTH, "SHIPPING METHOD"));
				lines.add(Utils.centerText(LINE_WIDTH, shippingMethod));
				if(shippingAddress != null) {
					lines.add("");
					lines.add(Utils.centerText(LINE_WIDTH, shippingAddress.getName()));
					lines.add(Utils.centerText(LINE_WIDTH, shippingAddress.getStreet1()));
					if(shippingAddress.getStreet2() != null && shippingAddress.getStreet2().length() > 0)
					lines.add(Utils.centerText(LINE_WIDTH, shippingAddress.getStreet2()));
					lines.add(Utils.centerText(LINE_WIDTH, shippingAddress.getCityStateZip()));
				}
			}
			
			if (customerNotes != null) {
				// The utility splits the notes into lines, and each line is then centered
				// separately.
				LinkedList<String> customerNotesLinkedList = Utils.splitTextByWordsForReceiptPaperHowToAlign(customerNotes, 0);
				lines.add("");
				lines.add(Utils.centerText(LINE_WIDTH, "Customer Notes"));
				for (String s : customerNotesLinkedList) lines.add(Utils.centerText(LINE_WIDTH, s));
			}
			
			if(shippingMethodId == 1) {
				lines.add("");
				lines.add("");

				// The attestation and signature block prints when no verification was found or the
				// one found is still valid past today.
				if(idv == null || idv.getDateExpiration().isAfter(Utils.getEndOfDayForToday())) {
					
					// The first name is added only when there is an account.
					lines.add(Utils.centerText(LINE_WIDTH, "Thank you" + (account != null ? " " + account.getFirstName() : "") + "!"));
					lines.add("");
					lines.add("");
					lines.add(Utils.centerText(LINE_WIDTH, "I verify that I am 21, and have picked these"));
					lines.add(Utils.centerText(LINE_WIDTH, "items up in person."));
					lines.add("");
					
					lines.add("");
					lines.add("");
					lines.add(Utils.centerText(LINE_WIDTH, "____________    ____________    ____________"));
					lines.add(Utils.centerText(LINE_WIDTH, "   MONTH            DAY             YEAR    "));
					lines.add(Utils.centerText(LINE_WIDTH, "BIRTHDAY"));
					lines.add("");
					
					lines.add("");
					lines.add("");
					lines.add(Utils.centerText(LINE_WIDTH, "__________________________________________"));
					if(account != null) {
						lines.add(Utils.centerText(LINE_WIDTH, account.toString()));
					}
					lines.add(Utils.centerText(LINE_WIDTH, "Customer Signature"));
					lines.add("");
					
					lines.add("");
					lines.add("");
					lines.add(Utils.centerText(LINE_WIDTH, "__________________________________________"));
					if(user != null) {
						lines.add(Utils.centerText(LINE_WIDTH, user.toString()));
					}
					lines.add(Utils.centerText(LINE_WIDTH, "Employee Signature"));
					// With no user, an extra blank signature line for the employee's printed name
					// replaces the printed user name.
					if(user == null) {
						lines.add("");
						lines.add("");
						lines.add("");
						lines.add(Utils.centerText(LINE_WIDTH, "__________________________________________"));
						lines.add(Utils.centerText(LINE_WIDTH, "Employee Printed Name"));
					}
					lines.add("");
				
					lines.add("");
				}
				
				// The closing status shows the confirmation number only for a verification that
				// does not expire before the end of today; otherwise the needs-verified lines
				// repeat.
				if(idv != null && !idv.getDateExpiration().isBefore(Utils.getEndOfDayForToday())) {
					lines.add(Utils.centerText(LINE_WIDTH, "ID VERIFIED! [IDV-" + idv.getConfirmationNumber() + "]"));
				} else {
					lines.add(Utils.centerText(LINE_WIDTH, "GOV ISSUED PHOTO"));
					lines.add(Utils.centerText(LINE_WIDTH, "IDENTIFICATION"));
					lines.add(Utils.centerText(LINE_WIDTH, "NEEDS VERIFIED!"));
				}
			} else {
				lines.add("");
				lines.add("");
				// The first name is added only when there is an account.
				lines.add(Utils.centerText(LINE_WIDTH, "Thank you" + (account != null ? " " + account.getFirstName() : "") + "!"));
			}
		} else {
			lines.add("");
			lines.add(Utils.centerText(LINE_WIDTH, "END OF LIST."));
		}
		
		return lines;
	}
	
	/**
	 * The item must be added before getPrinterArrayList is called to appear on the list, and it
	 * fails if the constructor was given a null list.
	 */
	public void addItem(ReceiptItem receiptItem) {
		items.add(receiptItem);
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
		return false;
	}
	
	@Override
	public String toString() {
		String s = 
				"  dateTime=" 						+ orderDate 					+ "\n" +
				"  Items\n";
		
		for (ReceiptItem ti : items) {
			s += ti.toString();
		}
		
		s = s + "\n" +
		"  account=" 						+ account;
		
		return s;
	}
}
