/*
 * Builds an HTML purchase-order email for a company's representatives, sends it, then texts the
 * representatives and reports what happened. The constructor writes the start text, greeting and
 * order details into the HTMLEmail body. getEmailContent appends the footer and end text before
 * returning the body. send sorts addresses into TO, CC and BCC sets, sends one external message
 * tied to the order number, then texts each representative. Because getEmailContent appends on
 * every call, send calls it once, after the subject has been taken.
 */
package com.solvitor.smoke.pos.common.messaging;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.util.Collection;
import java.util.LinkedHashSet;

import org.joda.time.DateTime;

public class SMOKEEmailOrder extends HTMLEmail{

	private int poNumber = -1;
	private Collection<Representative> reps = null;
	private DateTime date= null;
	private Company company = null;
	private String startMessage = null, endMessage = null;
	
	/**
	 * The order email of a purchase order: its number, date and company, sent to the company's
	 * representatives.
	 */
	public SMOKEEmailOrder(PurchaseOrder po) {
		// Representatives are the values of the map the database returns for the order's company,
		// kept in that map's order.
		this(ExternalEmailsToSend.TYPE_PURCHASE_ORDERS, po.getId(), SmokeUtils.getDB().getRepresentative(3, po.getC().getId()).values(),
				po.getOrderDate(), po.getC());
	}
	
	public SMOKEEmailOrder(String type , int poNumber , Collection<Representative> reps , DateTime date , Company company) {
		
		// The property name comes from the type plus a suffix. Each <br> in the text becomes a
		// newline, so "Thanks<br>Team" is stored as "Thanks\nTeam".
		String s = SMoKEProperties.getStringValueEmptyStringIfNullOrMissing(ExternalEmailsToSend.getPropertyNameForType(type, "_start_text"));
		this.startMessage = s.replaceAll("<br>", "\n");
		
		String s2 = SMoKEProperties.getStringValueEmptyStringIfNullOrMissing(ExternalEmailsToSend.getPropertyNameForType(type, "_end_text"));
		this.endMessage = s2.replaceAll("<br>", "\n");

		if(this.startMessage != null) {
			addLineBold(startMessage);
			addLineBreak();
			addLineBreak();
		}
		
		Store store = SmokeUtils.getStore();
		
		this.poNumber = poNumber;
		this.reps = reps;
		this.date = date;	
		this.company = company;
		
		// One representative gives "Hi Ann!". A null collection, an empty one or several
		// representatives give the company name, as in "Hi Acme!".
		String greeting =  "Hi";
		if(reps != null){
			if(reps.size() == 1){
				greeting += " " + reps.iterator().next().getFirstName();
			}else{
				greeting += " " + company.getName();
			}
		}else{
			greeting += " " + company.getName();
		}
		
		greeting += "!";
		
		addLineBold(greeting);
		addLineBreak();
		addLineBold(SMoKEMetaData.getSystemName() + " has prepared this for you...");
		addLineBreak();
		addLineBreak();
		addLineBold(store.getName() + " Automatic Order");
		addLineBreak();
		addLine("Date: " + Constants.TIME_FORMAT_FULL_DATE.format(date.getMillis()));
		addLine("Purchase Order #: PO-" + poNumber);
		addLine("Company: " + company.getName());
		addLineBreak();
		addLine("Ship to: ");
		addLine("Account Number: " + company.getAccountNumber());
		// The store's multi-line display string has its newlines turned into <br>, so the address
		// keeps its line breaks in HTML.
		addLine(store.getDisplayString().replace("\n", "<br>"));
		addLineBreak();
		addLine("If you notice a price difference, please let us know...");

	}
	
	@Override
	public String getEmailContent(){
		// Each call appends three breaks, the footer and the end text again, so a second call
		// repeats them.
		addLineBreak();
		addLineBreak();
		addLineBreak();
		addLine("Automatic order completed by " + SMoKEMetaData.getSystemName() + ".");
		if(this.endMessage != null) {
			addLineBold(endMessage);
			addLineBreak();
			addLineBreak();
		}
		return super.getEmailContent();
	}
	
	public String send(HBUser userSending , String total , String count){
		
		// A numeric total such as "12.5" is reformatted with Constants.CURRENCY. Text that does
		// not parse is kept unchanged.
		try{
			total = Constants.CURRENCY.format(Double.parseDouble(total));
		}catch(NumberFormatException nfe){}
		
		String reply = "<html>";

		String subject = getSubject();
		
		
		// Each set keeps first-seen order and drops repeated addresses. A representative adds
		// nothing if it has no email or if its how-to-send value is not exactly TO, CC or BCC.
		// Here reps must be non-null, and getHowToSendEmails must not return null.
		LinkedHashSet<String> to = new LinkedHashSet<String>();
		for(Representative rep : reps){
			if(rep.getHowToSendEmails().equals("TO")){
				if(rep.getEmail() != null)
					to.add(rep.getEmail());
			}
		}
		

		LinkedHashSet<String> cc = new LinkedHashSet<String>();
		for(Representative rep : reps){
			if(rep.getHowToSendEmails().equals("CC")){
				if(rep.getEmail() != null)
					cc.add(rep.getEmail());
			}
		}
		
		LinkedHashSet<String> bcc = new LinkedHashSet<String>();
		for(Representative rep : reps){
			if(rep.getHowToSendEmails().equals("BCC")){
				if(rep.getEmail() != null)
					bcc.add(rep.getEmail());
			}
		}
		
		// Addresses configured for the Purchase Orders category join each set after the
		// representatives' own addresses, with duplicates dropped.
		to.addAll(SmokeUtils.getDB().getExternalEmail("TO", "Purchase Orders"));
		cc.addAll(SmokeUtils.getDB().getExternalEmail("CC", "Purchase Orders"));
		bcc.addAll(SmokeUtils.getDB().getExternalEmail("BCC", "Purchase Orders"));
		
		
		MessageExternal sm = new MessageExternal(true , to , cc , bcc, subject, getEmailContent());
		// Ties the sent message to the purchase-order table row with this order number.
		sm.setReferences(MessageExternal.TABLE_PURCHASE_ORDER, poNumber);
		
		SmokeUtils.sendMessageExternal(sm);

		for (Representative rep : reps) {

			reply += "Email sent to " + rep.getEmail();
			
			String cellProvider = rep.getPhoneCellProvider();

			// A text goes out only when the cell number has exactly 10 characters and a provider
			// other than UNKNOWN is on file. Every other case adds a reason line instead.
			if(null != rep.getPhoneCell() && rep.getPhoneCell().length()==10) {
				if (null != cellProvider) {
					if(cellProvider.equals("UNKNOWN")) {
						reply += "<br>No cell provider on file for " + rep.getFirstName() + " " + rep.getLastName()
								+ ". No text message sent.<br>Contact Representative to get their service provider.";
					}else {
						// The text carries the box count, the formatted total, the owner's first
						// name, and the store's name and phone.
						String txt = "Hi " + rep.getFirstName() + "!"
								+ "\nAn order was just emailed to you for " + count
								+ " boxes for a total of approximately " + total
								+ ". Please place this ASAP.\nThank you, "
								+ SystemAccess.getOwner().getFirstName()  + 
								" @ " + SmokeUtils.getStore().getName() + "[ " + SmokeUtils.getStore().getStorePhoneNumber() + " ]"
								+ "\n\nEmail sent to: " + rep.getEmail();
	
						// send text
						rep.sendSMS(txt);
						reply += "<br>Text message sent to " + rep.getFirstName() + " " + rep.getLastName() + " @ " + rep.getPhoneCell();
					}
				} else {
					reply += "<br>No cell provider on file for " + rep.getFirstName() + " " + rep.getLastName() + ". No text message sent.";
				}
				} else {
				reply += "<br>No cell number on file for " + rep.getFirstName() + " " + rep.getLastName() + ". No text message sent.";
			}
			reply += "<br><br>";
		}
		
		return reply;
	}

	public String getSubject(){
		// With store "Main", company "Acme" and order 42, this gives "Main Order - Acme -
		// <formatted date> PO-42".
		return SmokeUtils.getStore().getName() + " Order - " +company.getName() + " - " + Constants.TIME_FORMAT_FULL_DATE.format(date.getMillis()) + " PO-" + poNumber;		
	}
	
}
