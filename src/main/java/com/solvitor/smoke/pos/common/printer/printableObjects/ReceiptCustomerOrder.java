package com.solvitor.smoke.pos.common.printer.printableObjects;

import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedList;

import org.joda.time.DateTime;

/**
 * The ReceiptCustomerOrder class.
 * 
 * A basic printable class initialized with the date, account and the line items of an order.
 */
public class ReceiptCustomerOrder implements SMoKEPrintableObject {

	/** The date of the order. */
	private DateTime orderDate = new DateTime();
	
	/** The account that placed the order. */
	private HBAccount account = null;
	
	/** The items, which has a modularized printable object. */
	private LinkedList<ReceiptItem> items = new LinkedList<ReceiptItem>();

	/** The user. */
	@SuppressWarnings("unused")
	private HBUser user = null;

	/**
	 * Instantiates a new receipt customer order.
	 * 
	 * @param orderDate
	 * @param account
	 * @param wooCommerceId
	 * @param shippingMethodId
	 * @param shippingMethod
	 * @param shippingAddress
	 * @param transactionItems
	 * @param user
	 * 
	 */
	public ReceiptCustomerOrder(DateTime orderDate, HBAccount account, Long wooCommerceId, Integer shippingMethodId, 
			String shippingMethod, Address shippingAddress, LinkedList<ReceiptItem> transactionItems, HBUser user) {
		// The shipping and order id arguments are accepted but not stored, so they never appear on
		// output.
		this.orderDate = orderDate;
		this.account = account;
		// The caller's list is kept by reference, so addItem also adds to that list, and a null
		// list makes addItem and toString fail.
		this.items = transactionItems;
		this.user = user;
	}

	@Override
	public LinkedList<String> getPrinterArrayList() {
		// This always returns an empty list, so printing this object produces no lines.
		return new LinkedList<String>();
	}
	
	/**
	 * Adds the item.
	 * 
	 * @param receiptItem
	 *            the item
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
		String text = "  dateTime=" + orderDate + "\n  Items\n";
		
		for (ReceiptItem receiptItem : items) {
			text += receiptItem.toString();
		}
		
		text += "\n  account=" + account;
		return text;
	}
}
