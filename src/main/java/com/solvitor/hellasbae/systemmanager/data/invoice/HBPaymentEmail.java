/*
 * Builds the HTML body of a payment confirmation when the object is constructed. The store is
 * looked up by the payment's store id, and the body lists the payment, its date, the store, the
 * amount and the amount still due. getEmailContent adds a thank-you footer, and send mails the
 * result to each invoice user with a valid address. If the store or its invoice users are not
 * found, invoiceUsers stays null and send throws instead of mailing.
 */
package com.solvitor.hellasbae.systemmanager.data.invoice;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Email body confirming one payment to the store's invoice users, built like HBInvoiceEmail: the
 * constructor builds the body and the footer is added in getEmailContent.
 */
public class HBPaymentEmail extends HTMLEmail {

	private HBPayment payment = null;
	private HBStore hbStore = null;
	private LinkedHashMap<Integer, HBUserGlobal> invoiceUsers = null;

	/**
	 * If the store or its invoice users are not found, the body stays empty and send() throws.
	 */
	public HBPaymentEmail(HBPayment payment) {
		this.payment = payment;

		Store store = SmokeUtils.getDatabaseGlobal().storeGetById(payment.getStoreId());
		if (store != null) {
			hbStore = new HBStore(store);
			invoiceUsers = SmokeUtils.getInvoiceUsers(hbStore.getId());
			if (invoiceUsers != null) {
				addLineBold(SMoKEMetaData.getSystemName() + " Payment Received: " + payment.toString());
				if (payment.getPaymentDate() != null) {
					addLineBold("Payment Date: " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(payment.getPaymentDate().getMillis()));
				}
				addLineBreak();

				addLine("Store: " + store.getName());
				addLine(SMoKEMetaData.getSystemName() + " Account Number: " + hbStore.getAccountNumber());
				addLineBreak();

				// A payment with no total is shown as 0.00.
				addLine("Amount Received = " + Constants.CURRENCY.format(payment.getTotal() == null ? 0.0 : payment.getTotal()));
				addLineBreak();

				double totalDue = store.getTotalDue();
				// A zero or negative balance due is reported as paid in full.
				if (totalDue > 0) {
					addLine("Remaining Amount Due = " + Constants.CURRENCY.format(totalDue));
				} else {
					addLine("Your account is paid in full.");
				}
				addLineBreak();

				if (payment.getNotes() != null && payment.getNotes().length() > 0) {
					addLine("Notes: " + payment.getNotes());
				}
			}
		}
	}

	@Override
	public String getEmailContent() {
		// The footer is added to the body on each call, and send calls this once per message.
		this.addLineBreak();
		this.addLineBreak();
		this.addLine("Thank you for your payment.");
		return super.getEmailContent(false);
	}

	/**
	 * Sends the confirmation to the store's invoice users; from the system session when
	 * sendFromHB.
	 */
	public String send(boolean sendFromHB) throws ExceptionSmokeBasic {
		String reply = null;
		if (this.invoiceUsers != null) {
			reply = "<html>";
			// A set, so an address shared by several invoice users is mailed once; addresses that
			// fail validation are left out.
			LinkedHashSet<String> to = new LinkedHashSet<String>();
			for (HBUserGlobal hu : invoiceUsers.values()) {
				String email = hu.getEmail();
				if (Utils.validateEmail(email)) {
					to.add(email);
				}
			}
			MessageExternal sm = new MessageExternal(true, to, null, null, getSubject(), this.getEmailContent());
			// The session is changed only when sendFromHB is set; otherwise the message keeps its
			// default session.
			if (sendFromHB) {
				sm.setSessionToUse(-2);
			}
			SmokeUtils.sendEmail(sm);
		} else {
			throw new ExceptionSmokeBasic(payment.toString() + " was not emailed.");
		}
		return reply;
	}

	public String getSubject() {
		return SMoKEMetaData.getSystemName() + " Payment Received #" + payment.toString() + " - " + hbStore.getName();
	}

	public HBStore getStore() {
		return hbStore;
	}
}
