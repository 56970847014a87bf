/*
 * Holds the detail lines, vendor company, send flag and accumulated notes for one purchase order
 * built from reorder alerts; it only keeps this state and neither saves nor sends anything.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;

import java.util.LinkedList;

public class ItemReorderAlertPurchaseOrder {
	
	LinkedList<OrderDetails> orderDetails = new LinkedList<OrderDetails>();
	Company company = null;
	boolean sendPO = false;
	String notes = ""; //combination of all notes

	public ItemReorderAlertPurchaseOrder(Company company) {
		this.company = company;
	}
	
	public LinkedList<OrderDetails> getOrderDetails() {
		return orderDetails;
	}

	public void addOrderDetail(OrderDetails orderDetail) {
		this.orderDetails.add(orderDetail);
	}

	public Company getCompany() {
		return company;
	}

	public boolean isSendPO() {
		return sendPO;
	}
	
	/**
	 * The flag can only be switched on; no method turns it back off.
	 */
	public void setSendPO() {
		this.sendPO = true;
	}

	public void appendNotes(String notesToAppend) {
		// Every call adds a separator first, so the notes begin with Utils.NEWLINE even after the
		// first append.
		notes =notes + Utils.NEWLINE + notesToAppend;
	}
	public String getNotes() {
		return notes;
	}

}
