/*
 * Builds the HTML e-mail for one wholesale invoice and sends it by e-mail and text message. The
 * constructor writes the header lines, the two-column sender and account table from
 * buildStoreTable, and the configured start text. Anything appended to the document after
 * construction lands between that start text and the closing block written by complete. send
 * finishes the document, collects recipients from the account's reps and the configured invoice
 * addresses, mails the subject and content, and texts the default billing contact only if that
 * contact has opted in.
 */
package com.solvitor.smoke.pos.data.wholesale;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.messaging.ExternalEmailsToSend;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.HTMLTable;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.util.LinkedHashSet;
import java.util.LinkedList;

import org.joda.time.DateTime;

/**
 * 
 * HTML e-mail document for a wholesale invoice.
 *
 */
public class SMOKEInvoiceEmail extends HTMLEmail
{
	//header info
	private int invoiceNumber = -1;
	private WholesaleAccount wholesaleAccount = null;
	/**
	 * Optional for the header, where the date line is skipped when null, but getSubject reads it
	 * directly.
	 */
	private DateTime date = null;
	private String status = null;
	
	//custom user messages
	private String startMessage = null;
	private String endMessage = null;

	/**
	 * Creates the HTML document
	 */
	public SMOKEInvoiceEmail(int invoiceNumber, DateTime date, WholesaleAccount wholesaleAccount, String status)
	{
		this.invoiceNumber = invoiceNumber;
		this.date = date;
		this.wholesaleAccount = wholesaleAccount;
		this.status = status;

		//grab text box user messages to put in/out of invoice message body.
		String startText = SMoKEProperties.getStringValueEmptyStringIfNullOrMissing(
				ExternalEmailsToSend.getPropertyNameForType("Invoices", "_start_text"));
		// The stored text marks line breaks as <br>, which become newlines here, so
		// "Hello<br>Thanks" turns into two lines. The pattern has no regex metacharacters, so
		// replaceAll matches it literally.
		startMessage = startText.replaceAll("<br>", "\n");

		String endText = SMoKEProperties.getStringValueEmptyStringIfNullOrMissing(
				ExternalEmailsToSend.getPropertyNameForType("Invoices", "_end_text"));
		endMessage = endText.replaceAll("<br>", "\n");

		//put stuff in the document.
		Store store = SmokeUtils.getStore();

		// Header lines are red unless the status is exactly "INVOICED" (case-sensitive); in that
		// case an empty color string is passed instead.
		String color = "red";
		if("INVOICED".equals(status))
			color = "";

		String fontSize = null;
		addLine(store.getName() + " Invoice #" + invoiceNumber, 0, true, fontSize, color);
		addLine("Status: " + status, 0, true, fontSize, color);

		if(date != null)
			addLine(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(date.getMillis()), 0, true, fontSize, color);


		// The table is added right after the header lines, so it sits above the start message and
		// any later content.
		HTMLTable table = buildStoreTable(store, wholesaleAccount);
		addTable(table);


		addLineBreak();

		//starting message
		if(startMessage != null)
		{
			addLineBreak();
			addLineBold(startMessage);
			addLineBreak();
		}
	}


	/**
	 * Returns a borderless two-column table: the left column holds the sender and the right column
	 * holds the account. Each pair is added as one row, in this order: names, license and tax ID,
	 * rep names, rep e-mails, street, city/state/zip, phones, websites. The method is static and
	 * does not touch any e-mail document.
	 */
	public static HTMLTable buildStoreTable(Store store, WholesaleAccount account)
	{
		LinkedList<String> header = new LinkedList<String>();
		LinkedList<Integer> columnWidths = new LinkedList<Integer>();
		columnWidths.add(700);
		columnWidths.add(300);
		LinkedList<Integer> columnAlignments = new LinkedList<Integer>();
		columnAlignments.add(2);
		columnAlignments.add(4);
		HTMLTable table = new HTMLTable(header, columnWidths, columnAlignments);
		table.setId(500);
		table.setNoBorder();

		// Appearance of sender on invoice
		String name = "";
		String address = "";
		String cityStateZip = "";
		String phone = "";
		String webAddress = "";
        int source = 0;
		// If this property is missing, source stays 0 and the store's own details are used. Any
		// other value switches to the five separate appearance properties below, and each one that
		// is missing stays an empty string.
		try { source = SMoKEProperties.getIntegerValue("wholesale_invoice_address_appearance_source"); }
		catch(ExceptionPropertyMissing ignored) {}
		if(source == 0) {
			name = store.getName();
			address = store.getStreetAddress();
			cityStateZip = store.getCityState() + " " + store.getZip();
			phone = Utils.formatPhoneNumber(store.getStorePhoneNumber());
			webAddress = SMOKEInvoiceEmail.getLink(store.getWebsite(),store.getWebsite());
		} else {
			try { name = SMoKEProperties.getStringValue("wholesale_invoice_address_appearance_name"); }
			catch(ExceptionPropertyMissing ignored) {}
			try { address = SMoKEProperties.getStringValue("wholesale_invoice_address_appearance_address"); }
			catch(ExceptionPropertyMissing ignored) {}
			try { cityStateZip = SMoKEProperties.getStringValue("wholesale_invoice_address_appearance_city_state_zip"); }
			catch(ExceptionPropertyMissing ignored) {}
			try { phone = SMoKEProperties.getStringValue("wholesale_invoice_address_appearance_phone"); }
			catch(ExceptionPropertyMissing ignored) {}
			try { webAddress = SMoKEProperties.getStringValue("wholesale_invoice_address_appearance_web_address"); }
			catch(ExceptionPropertyMissing ignored) {}
		}

		// Store Row - Store Name & Account Name
		LinkedList<Object> row = new LinkedList<Object>();
		// The names go into the cells inside bold tags without escaping.
		row.add("<b>" + name + "</b>");
		row.add("<b>" + account.getName() + "</b>");
		table.addRow(row);

		// License Numbers
		LinkedList<Object> licenseNumber = new LinkedList<Object>();
		// When the license flag is false or missing, the left cell is a single space. The tax ID
		// always goes in the right cell, as "NOT ON FILE!" when the account has none.
		if(SMoKEProperties.getBooleanValueFalseIfMissing("PROPERTY_WHOLESALE_INVOICE_APPEARANCE_SHOW_LICENSE_NUMBER"))
			licenseNumber.add("Lic #: " + SMoKEProperties.getStringValueEmptyStringIfNullOrMissing("PROPERTY_WHOLESALE_INVOICE_APPEARANCE_WHOLESALE_LICENSE_NUMBER"));
		else licenseNumber.add(" "); // For appearance when not using license numbers on invoices

		String taxId = "NOT ON FILE!";
		if(account.getTaxId()!= null)
			taxId = account.getTaxId();

		licenseNumber.add("Tax ID: " + taxId);

		table.addRow(licenseNumber);

		// Rep and Contact Name for Invoice
		LinkedList<Object> contactOffice = new LinkedList<Object>();
		// The system owner is the default rep. It is replaced only when the account names a rep id
		// and that user is found.
		HBUser storeRep = SystemAccess.getOwner();
		if(account.getWholesaleRep() != null) {
			HBUser temp = SMoKEMetaData.getUserById(account.getWholesaleRep());
			if(temp != null)
				storeRep = temp;
		}
		Representative defaultBillingContact = account.getDefaultBillingContact();
		Address defaultAddressBilling = account.getAddressBilling();
		contactOffice.add("Rep: " + storeRep.getName());
		if(defaultBillingContact != null) contactOffice.add("Rep: " + defaultBillingContact.getContactFullName());
		else contactOffice.add("Rep: UNKNOWN");
		table.addRow(contactOffice);

		// Rep and Contact Email for Invoice
		LinkedList<Object> contactEmail = new LinkedList<Object>();
		contactEmail.add(getEmailLink(storeRep.getEmail()));
		if(defaultBillingContact != null) contactEmail.add(getEmailLink(defaultBillingContact.getEmail()));
		else contactEmail.add("");
		table.addRow(contactEmail);

		// First Line of Address
		row = new LinkedList<Object>();
		row.add(address);
		// If either the billing address or its first street line is null, the right cell reads
		// "BILLING ADDRESS UNKNOWN".
		if(defaultAddressBilling != null) {
			if(defaultAddressBilling != null && defaultAddressBilling.getStreet1() != null)
				row.add(defaultAddressBilling.getStreet1());
			else row.add("BILLING ADDRESS UNKNOWN");
		} else row.add("BILLING ADDRESS UNKNOWN");
		table.addRow(row);

		//City State Zip
		row = new LinkedList<Object>();
		row.add(cityStateZip);
		if(defaultAddressBilling != null && defaultAddressBilling.getCityStateZip() != null) row.add(defaultAddressBilling.getCityStateZip());
		else row.add("");
		table.addRow(row);

		//Store & Contact Phone
		row = new LinkedList<Object>();
		row.add(phone);
		if(defaultBillingContact != null) row.add(Utils.formatPhoneNumber(defaultBillingContact.getPhoneOffice()));
		else row.add("");
		table.addRow(row);

		//Web Address
		row = new LinkedList<Object>();
		row.add(webAddress);
		// The account's website serves as both the link target and the link text.
		row.add(getLink(account.getWebsite(), account.getWebsite()));
		table.addRow(row);

		return table;
	}

	
	/**
	 * Adds a one-column "Sold To" table straight to this document. The billing contact and billing
	 * address are used without null checks, so the account must have both.
	 */
	private void addWholesaleAccountTable(WholesaleAccount account)
	{
		LinkedList<String> header = new LinkedList<String>();
		LinkedList<Integer> columnWidths = new LinkedList<Integer>();
		columnWidths.add(700);
		LinkedList<Integer> columnAlignments = new LinkedList<Integer>();
		columnAlignments.add(2);
		HTMLTable table = new HTMLTable(header, columnWidths, columnAlignments);
		table.setId(501);
		table.setNoBorder();
		
		LinkedList<Object> row = new LinkedList<Object>();
		row.add("<b>Sold To:</b>");
		table.addRow(row);
		
		row = new LinkedList<Object>();
		row.add(account.getName());
		table.addRow(row);
		
		
		//representative / billing contact
		row = new LinkedList<Object>();
		Representative rep = account.getDefaultBillingContact();
		row.add("ATTN: " + rep.getContactFullName());
		table.addRow(row);
		
		//address
		Address address = account.getAddressBilling();
		row = new LinkedList<Object>();
		row.add(address.getStreet1());
		table.addRow(row);
		
		row = new LinkedList<Object>();
		row.add(address.getCityStateZip());
		table.addRow(row);
		
		row = new LinkedList<Object>();
		row.add(rep.getPhoneOffice());
		table.addRow(row);
		
		row = new LinkedList<Object>();
		row.add(getEmailLink(rep.getEmail()));
		table.addRow(row);
		
		row = new LinkedList<Object>();
		row.add(getLink(account.getWebsite(), account.getWebsite()));
		table.addRow(row);
		
		addTable(table);
	}
	
	/**
	 * put contact information for the invoice.
	 */
	private void addWholesaleAccountInformation(WholesaleAccount account)
	{
		// Writes the account details, including its ID, as bold lines instead of a table. Like the
		// table version, it requires a non-null billing address and default billing contact.
		addLineBold("Sold To:");
		addLineBold("Account ID: " + account.getId());
		addLineBold(account.getName());
		
		Address address = account.getAddressBilling();
		Representative rep = account.getDefaultBillingContact();
		
		addLineBold(address.getStreet1());
		addLineBold(address.getCityStateZip());
		addLineBold(rep.getPhoneOffice());
		addEmailLink(rep.getEmail());
		addLink(account.getWebsite());
		
		addLineBreak();
		addLineBreak();
	}

	/**
	 * Appends the closing lines and the end message to the document.
	 */
	public boolean completed = false;
	/**
	 * Adds three line breaks, a line naming the system, and the end message, then sets completed.
	 */
	public void complete()
	{
		addLineBreak();
		addLineBreak();
		addLineBreak();
		
		addLine("Automatic invoice completed by " + SMoKEMetaData.getSystemName() + ".");
		
		//message at the end of the e-mail
		if(endMessage != null)
		{
			addLineBold(endMessage);
			addLineBreak();
			addLineBreak();
		}
		
		completed = true;
	}

	/**
	 * SUBJECT
	 */
	public String getSubject()
	{
		// Produces text such as "Main St Store Invoice - Acme - <full date> INV-42". The date must
		// not be null here.
		return SmokeUtils.getStore().getName() 
				+ " Invoice - " 
				+ wholesaleAccount.getName() 
				+ " - " 
				+ Constants.TIME_FORMAT_FULL_DATE.format(date.getMillis()) 
				+ " INV-" 
				+ invoiceNumber;
	}


	/**
	 * EMAIL CONTENT
	 */
	@Override
	public String getEmailContent()
	{
		// Closes the document with complete before returning the inherited HTML.
		complete();
		return super.getEmailContent();
	}
	
	/**
	 * Sends the email
	 */
	public String send(double total, int boxCount)
	{
		complete();
		
		String reply = "";

		// LinkedHashSet keeps addresses in insertion order and removes duplicates within each
		// list, but one address can still appear in more than one of to, cc and bcc.
		LinkedHashSet<String> to = new LinkedHashSet<String>();
		LinkedHashSet<String> cc = new LinkedHashSet<String>();
		LinkedHashSet<String> bcc = new LinkedHashSet<String>();
		reply = "Email sent to:<br>";
		
		//add reps
		for(Representative r : wholesaleAccount.getReps())
		{
			// The match is exact and case-sensitive. A rep whose setting is anything other than
			// "TO", "CC" or "BCC" gets no e-mail and is not listed in the reply.
			if(r.getHowToSendEmails().equals("TO"))
			{
				to.add(r.getEmail());
				reply += "TO = " + r.getEmail() + "<br>";
			}
			else if(r.getHowToSendEmails().equals("CC"))
			{
				cc.add(r.getEmail());
				reply += "CC = " + r.getEmail() + "<br>";
			}
			else if(r.getHowToSendEmails().equals("BCC"))
			{
				bcc.add(r.getEmail());
				reply += "BCC - " + r.getEmail() + "<br>";
			}
		}

		// The configured invoice addresses are added after the reps. They are not listed in the
		// returned reply.
		to.addAll(SmokeUtils.getDB().getExternalEmail("TO", "Invoices"));
		cc.addAll(SmokeUtils.getDB().getExternalEmail("CC", "Invoices"));
		bcc.addAll(SmokeUtils.getDB().getExternalEmail("BCC", "Invoices"));

		MessageExternal sm = new MessageExternal(true, 
				to, 
				cc, 
				bcc, 
				getSubject(), 
				getEmailContent());

		SmokeUtils.sendEmail(sm);
		
		// SMS text message
		Representative r = wholesaleAccount.getDefaultBillingContact();
		// Example: with boxCount 3 the text reads "...for 3 boxes for a total of ..." followed by
		// the total formatted with Constants.CURRENCY; with 0 boxes the box phrase is left out.
		// The default billing contact must be non-null.
		String txt = "Hi " + r.getContactFullName() + "! An invoice was just emailed to you for ";
		if(boxCount > 0)
			txt += boxCount + " boxes ";
		txt += "for a total of " + Constants.CURRENCY.format(total) + ". Thank you, " + SystemAccess.getOwner().getFirstName() + " @ " + SmokeUtils.getStore().getName(); 
		
		// The text is sent only when the contact has opted in; either way, the reply says whether
		// it was sent.
		if(r.isOptedIn())
		{
			r.sendSMS(txt);
			reply += "\n\nText message sent to " + r.getContactFullName() + " ";
		}
		else reply += "\n\n" + r.getContactFullName() + " is not OPTED IN. No SMS sent.";
		
		return reply;
	}
};
