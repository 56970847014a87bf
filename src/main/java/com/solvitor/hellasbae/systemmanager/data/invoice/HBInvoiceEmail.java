/*
 * Builds the HTML email for one invoice and sends it to the users linked to the invoice's store.
 * The constructor finds the store by the invoice's store id and loads its invoice users. The body
 * (header, due amounts, a table of line items with a total row, and notes) is written only when
 * those users are found. getEmailContent adds a footer and renders the HTML. send gathers the
 * valid addresses from the same users and hands one message to SmokeUtils.sendEmail. If no users
 * were found, send throws.
 */
package com.solvitor.hellasbae.systemmanager.data.invoice;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.HTMLTable;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

public class HBInvoiceEmail extends HTMLEmail {

	private HBInvoice invoice=null;
	private HBStore hbStore=null;
	/**
	 * Keyed by integer id as SmokeUtils.getInvoiceUsers returns them. It stays null when the store
	 * is not found or that call gives null, and send then throws instead of emailing.
	 */
	private LinkedHashMap<Integer,HBUserGlobal> invoiceUsers=null; 

	public HBInvoiceEmail(HBInvoice invoice) {
		this.invoice=invoice;

		Store store = SmokeUtils.getDatabaseGlobal().storeGetById(invoice.getStoreId());
		if(store!=null){
			hbStore = new HBStore(store);
			if(hbStore!=null) {
				// get users to email
				invoiceUsers = SmokeUtils.getInvoiceUsers(hbStore.getId());		
				// The whole body is written only inside this branch, so without users the email
				// has no content at all.
				if(invoiceUsers!=null) {
					// invoice header
					addLineBold(SMoKEMetaData.getSystemName()+ " Invoice: "+invoice.toString());
					addLineBold("Invoice Date: "+invoice.getCreationDate());
					addLineBreak();

					addLine("Store: "+store.getName());
					addLine(SMoKEMetaData.getSystemName()+ " Account Number: "+hbStore.getAccountNumber());
					addLineBreak();

					addLine("To make a payment, please visit https://www.billing-portal.example/pay");
					addLineBreak();
					addLineBreak();

					// show past due and total due amount
					double totalDue=store.getTotalDue();
					double pastDue =store.getPastDue();
					

					// Each amount line appears only when it is above zero, so a store that owes
					// nothing gets neither line.
					if(pastDue>0) {
						addLine("Past Due Total = "+Constants.CURRENCY.format(pastDue)+" [SUBJECT TO LATE FEES]");
					}
					if(totalDue>0) {
						addLine("Total Amount Due = "+Constants.CURRENCY.format(totalDue));
					}
					addLineBreak();

					// add in the table of line items
					HTMLTable h= getHTMLTable();
					addTable(h);
					addLineBreak();
					addLineBreak();

					if(invoice.getNotes()!=null && invoice.getNotes().length()>0){
						addLine("Notes: "+invoice.getNotes());
					}
				}
			}
		}
	}
	
	/**
	 * HTML table of line items
	 * @return HTMLTable
	 */
	private HTMLTable getHTMLTable() {
		// Uses the same basic metadata as the line items' own vectors, so exported cells line up
		// with the column headers.
		HBTableMetaData d = HBLineItem.getMetaData(null,null,HBLineItem.MDI_BASIC);
		HTMLTable h =  new HTMLTable(d,false,false);
		double total = 0.0;
		for(HBLineItem lineItem : invoice.getLineItems()) {
			LinkedList<Object> rowData = new LinkedList<Object>();
			
			rowData.addAll(Utils.exportHTML(lineItem.getV(HBLineItem.MDI_BASIC), d));
			// getTotal returns a Double that is unboxed here, so every line item must carry a
			// non-null total.
			total+= lineItem.getTotal();
			h.addRow(rowData);
			
		}
		LinkedList<Object> totalRow = new LinkedList<Object>();
		totalRow.add("Total");
		// Pads between the label and the amount. With the twelve basic columns this adds nine
		// blanks, giving eleven cells: the amount falls under the Total column and the Notes cell
		// is left off.
		for(int i=1;i<h.getColumnCount()-2;i++) {
			totalRow.add("");
		}
		// make it right justified
		String toAdd = "<P ALIGN=\"right\">"+Constants.CURRENCY.format(total)+"</P>";
		totalRow.add(toAdd);
		h.addRow(totalRow);
		return h;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvitor.smoke.pos.common.messaging.HTMLEmail#getEmailContent()
	 */
	@Override
	public String getEmailContent() {
		// The footer is appended to the body on every call, so a second call would repeat it; send
		// calls this once per message.
		this.addLineBreak();
		this.addLineBreak();
		this.addLineBreak();
		this.addLine("Automatic Invoice provided by "+
				SMoKEMetaData.getSystemName()+".");
		return super.getEmailContent(false);
	}



	/**
	 * Send the invoice email.
	 * 
	 * @throws ExceptionSmokeBasic 
	 */
	public String send(boolean sendFromHB) throws ExceptionSmokeBasic {
		String reply=null;
		if(this.invoiceUsers!=null) {
			reply="<html>";
			String subject = getSubject();

			LinkedHashSet<String> to = new LinkedHashSet<String>();

			// A LinkedHashSet keeps the users' order and drops repeated addresses. Addresses that
			// fail Utils.validateEmail are skipped, so the set can be empty and the message is
			// still handed on.
			for(HBUserGlobal hu : invoiceUsers.values()){
				String email=hu.getEmail();
				if(Utils.validateEmail(email)){
					to.add(email);
				}
			}
			MessageExternal sm = new MessageExternal(true,to, null, null, subject,this.getEmailContent());

			// Only changes which session the message is sent through; otherwise the
			// MessageExternal keeps its own default.
			if(sendFromHB){
				sm.setSessionToUse(-2);
			}
			
			SmokeUtils.sendEmail(sm);
		}
		else {
			throw new ExceptionSmokeBasic(invoice.toString()+ " was not emailed.");
		}

		// Holds "<html>" after a send; the throw above means null is never returned.
		return reply;
	}


	/**
	 * Reads hbStore, which the constructor sets only when the store lookup succeeds.
	 */
	public String getSubject() {
		return SMoKEMetaData.getSystemName()+" Invoice #"+invoice.toString()+" - "+hbStore.getName();
	}
	
	public HBStore getStore() {
		return hbStore;
	}
}
