/*
 * Builds an HTML purchase order email to a vendor for a store's order and, at the same time, an
 * invoice that holds the same items. The constructor writes the greeting, billing and shipping
 * blocks, then calls getHTMLTable, which fills both the item table and the invoice and skips two
 * item ids. send mails the message only when the vendor id is 1, texts support, saves the invoice,
 * and then saves the order with the new invoice id. For other vendors it only returns an error
 * string.
 */
package com.solvitor.hellasbae.systemmanager.data.invoice;

import com.solvitor.hellasbae.systemmanager.data.marketplace.Vendor;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.HTMLTable;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.store.Store;

import java.util.LinkedHashSet;
import java.util.LinkedList;

import org.joda.time.DateTime;

public class HBPurchaseOrderForEmailAbleLabel extends HTMLEmail {
	private Vendor vendor = null;
	private Store store = null;
	private HBPurchaseOrder order = null;
	/**
	 * One timestamp is shared by the invoice dates, the body and the subject, so all of them show
	 * the same date.
	 */
	private DateTime date = new DateTime();
	private HBInvoice invoice = null;
	
	public HBPurchaseOrderForEmailAbleLabel(Vendor vendor, Store store, HBPurchaseOrder order) {
		this.vendor = vendor;
		this.store = store;
		this.order = order;
		
		// The invoice must exist before the table is built, because getHTMLTable, called further
		// down, adds items to it.
		invoice = new HBInvoice(store.getId(), -3);
		invoice.setDates(date, date);
		
		addLineBold("Hello "+vendor.getName()+"!");
		addLineBreak();
		addLineBold("ALWAYS BLIND SHIP ORDERS FROM US.");
		addLineBreak();
		addLineBold("MY SHIPPING ADDRESS CHANGES ON EACH ORDER, BE SURE TO VERIFY.");
		addLineBreak();
		addLine("Date: "+Constants.TIME_FORMAT_FULL_DATE.format(date.getMillis()));
		addLine("Purchase Order #"+order.getId());
		addLineBreak();
		addLineBreak();
		addLineBold("Bill to: ");
		addLine("Example Trading LLC");
		// The account line is left out when the vendor has no account number.
		if (vendor.getAccountNumber() != null) {
			addLine("Account #: "+vendor.getAccountNumber());
		}
		addLineBreak();
		addLineBreak();
		addLineBold("Ship to: ");
		addLine(store.getName());
		addLine(store.getStreetAddress());
		addLine(store.getCity()+", "+store.getState()+" "+store.getZip());
		addLineBreak();
		addLineBreak();
		addTable(getHTMLTable());
		addLineBreak();
		addLine("If you notice a price difference, please let us know.");
		addLineBreak();
		addLine("Call me @ 555-010-0199 with any questions.");
		addLineBreak();
		addLine("As a reminder, please ALWAYS BLIND SHIP.");
		addLineBreak();
		addLine("Thank you, Alex");
		addLine("Owner @ "+SMoKEMetaData.getSystemName());
		addLine("555-010-0199");
	}
	
	/**
	 * Each kept line item produces one table row and one invoice item. The closing row sums the
	 * cost totals of kept items only, so it can differ from the order's own cost. Example: kept
	 * costs 10.00 and 5.50 plus a skipped item of 3.00 give a Total row for 15.50.
	 */
	private HTMLTable getHTMLTable() {
		DatabaseAccessGlobal db = SmokeUtils.getDatabaseGlobal();
		
		LinkedList<String> header = new LinkedList<String>();
		header.add("Manf. Sku");
		header.add("Cost/Item");
		header.add("Quantity");
		header.add("Unit of Measure");
		header.add("Total");
		
		// Widths match the five header entries by position.
		LinkedList<Integer> colWidths = new LinkedList<Integer>();
		colWidths.add(55);
		colWidths.add(15);
		colWidths.add(15);
		colWidths.add(55);
		colWidths.add(15);
		
		HTMLTable htmlTable = new HTMLTable(header, colWidths, 800);
		
		double total = 0;

		for (HBLineItem li : order.getLineItems()) {
			// items 13 and -1 are not sent to the vendor
			if (li.getItemId().equals(13) || li.getItemId().equals(-1)) continue;
			// The item record supplies the lookup string and the unit of measure shown in the row.
			InvoiceItem item = db.invoiceItemGetById(li.getItemId());

			invoice.itemAdd(HBLineItem.convertPurchaseOrderItemToInvoiceItem(li));
			
			LinkedList<Object> tableRow = new LinkedList<Object>();
			tableRow.add(item.getLookupString());
			tableRow.add(Constants.CURRENCY.format(li.getCostPerItem()));
			tableRow.add(li.getQuantity());
			tableRow.add(item.getUsageUnit());
			tableRow.add(Constants.CURRENCY.format(li.getCostTotal()));
			
			total += li.getCostTotal();
			
			htmlTable.addRow(tableRow);
		}
		
		LinkedList<Object> tableRow = new LinkedList<Object>();
		tableRow.add("Total");
		tableRow.add("");
		tableRow.add("");
		tableRow.add("");
		tableRow.add(Constants.CURRENCY.format(total));
		
		htmlTable.addRow(tableRow);
		
		return htmlTable;
	}
	
	/**
	 * Returns null when the email is sent and a message when it is refused, so callers can treat
	 * null as success. The invoice is saved before the order so that its generated id can be
	 * stored on the order, and saving the order also rewrites its line items.
	 */
	public String send() {
		String response = null;
		
		if (vendor.getId().equals(1)) {
			String subject = getSubject();
			String email = vendor.getEmail();
			
			LinkedHashSet<String> to = new LinkedHashSet<String>();
			to.add(email);
			
			MessageExternal sm = new MessageExternal(true, to, null, null, subject, getEmailContent(false));
			sm.setSessionToUse(-2);
			SmokeUtils.sendEmail(sm);
			SmokeUtils.sendTextMessageToSupport("LABEL ORDER PLACED!", "LABEL ORDER PLACED\n\nCheck PO #"+order.getId());
			
			DatabaseAccessGlobal db = SmokeUtils.getDatabaseGlobal();
			HBResults hbResults = invoice.updateOrInsert(db);
			order.setInvoiceId(hbResults.getId());
			order.updateOrInsert(db);
		} else {
			response = "Emails can not be sent to "+ vendor.getName() +" yet. ERR-43185";
		}
		
		return response;
	}
	
	/**
	 * Joins the system name, the shared date, the PO number and the vendor contact name with
	 * vertical bars.
	 */
	public String getSubject() {
		return SMoKEMetaData.getSystemName() + " Order | "+Constants.TIME_FORMAT_FULL_DATE.format(date.getMillis())+" | PO-"+order.getId()+" | ATTN: "+vendor.getContactName();
	}
	
	/**
	 * The invoice holds the items added during construction and is saved only by send.
	 */
	public HBInvoice getInvoice() {
		return invoice;
	}
}
