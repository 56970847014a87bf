/*
 * Documents a return to a vendor, not an order, by email and text. The constructor writes the
 * heading and return details into the HTMLEmail body. send appends the footer and emails every
 * representative in one message. It then texts each representative that has a cell number and a
 * provider, and builds a plain-text reply.
 */
package com.solvitor.smoke.pos.common.messaging;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import org.joda.time.DateTime;

public class SMOKEEmailReturn extends HTMLEmail{

	private int returnNumber = -1;
	private LinkedHashMap<Integer, Representative> reps = null;
	private DateTime date = null;
	private Company company = null;
	
	public SMOKEEmailReturn(int returnNumber , LinkedHashMap<Integer, Representative> reps , DateTime date , Company company) {
		this.returnNumber = returnNumber;
		this.reps = reps;
		this.date = date;	
		this.company = company;
		
		// Unlike the order email, the greeting always names the company, whatever the number of
		// representatives.
		addLineBold("Hi " + company.getName() + "! The SMoKE POS has prepared this for you...");
		addLineBreak();
		addLineBreak();
		addLineBold(SmokeUtils.getStore().getName() + " - RETURN TO VENDOR");
		addLineBold("THIS IS NOT AN ORDER. THIS IS DOCUMENTING A RETURN.");
		addLineBreak();
		addLine("Date: " + Constants.TIME_FORMAT_FULL_DATE.format(date.getMillis()));
		addLine("Return #: RET-" + returnNumber);
		addLine("Company: " + company.getName());
		addLineBreak();
		addLine("Returned by: ");
		addLine("Account Number: " + company.getAccountNumber());
		addLine(SmokeUtils.getStore().getDisplayString().replace("\n", "<br>"));
		addLineBreak();
	}
	
	public String send(String total , String count){
		
		String reply = "";
		// The footer is appended here rather than in getEmailContent, so the body is complete only
		// once send runs, and a second call would append it again.
		addLineBreak();
		addLineBreak();
		addLineBreak();
		addLine("Automatic RETURN completed by " + SMoKEMetaData.getSystemName() + ".");
		
		LinkedHashSet<String> emails = new LinkedHashSet<String>();
		// Addresses keep the map's order with repeats dropped. All of them go on the TO line, with
		// no CC or BCC.
		for(Representative rep : reps.values()){
			emails.add(rep.getEmail());
		}
		
		// The subject reads like "Main RETURN - Acme - <formatted date> RET-7".
		MessageExternal sm = new MessageExternal(true , emails , null , null, SmokeUtils.getStore().getName() + " RETURN - " +
				company.getName() + " - " + Constants.TIME_FORMAT_FULL_DATE.format(date.getMillis()) + " RET-" + returnNumber, getEmailContent());
		SmokeUtils.sendMessageExternal(sm);

		for (Representative rep : reps.values()) {

			reply = "Email sent to " + rep.getEmail();
			String cellProvider = rep.getPhoneCellProvider();

			// Texting needs only a non-null cell number and a non-null provider. Unlike the order
			// email, there is no length check and no UNKNOWN check.
			if(null != rep.getPhoneCell()) {
				if (null != cellProvider) {
					String txt = "Hi " + rep.getFirstName() + "!"
							+ " An return was just emailed to you for " + count
							+ " boxes for a total of approximately " + total
							+ ". THIS IS NOT AN ORDER. THIS IS A RETURN. Thank you, "
							+ SystemAccess.getOwner().getFirstName() +
							" @ " + SmokeUtils.getStore().getName();

					rep.sendSMS(txt);
					reply += "\n\nText message sent to " + rep.getFirstName() + " " + rep.getLastName() + " @ " + rep.getPhoneCell();
				} else {
					reply += "\n\nNo cell provider on file for " + rep.getFirstName() + " " + rep.getLastName() + ". No txt message sent.";
				}
			} else {
				reply += "\n\nNo cell number on file for " + rep.getFirstName() + " " + rep.getLastName() + ". No txt message sent.";
			}
		}
		
		return reply;
	}
}
