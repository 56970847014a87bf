/*
 * A USAePay account that maps the API key, API pin and payment form URL onto the generic input
 * slots 1, 2 and 4 of CreditCardAccount. It supplies the setting labels, the title and the
 * batch-closing flag. For the payment form URL it opens a settings dialog that can fill that slot.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay;

import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.gui.manualPayment.DialogUSAePayPayFormSettings;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Component;
import java.util.Vector;

public class USAePayCreditCardAccount extends CreditCardAccount {

	public USAePayCreditCardAccount(CreditCardAccount cca) {
		super(cca);
	}
	
	/**
	 * Identity hash of the Class object, so it is only stable within one JVM run.
	 */
	public static final int MDI_BASIC = USAePayCreditCardAccount.class.hashCode();

	public void print(){
		LOGGER.info("NAME = " + this.getName());
		LOGGER.info("LIVE = " + this.isLive());
		// credentials are only reported as set or not, never their values
		LOGGER.info("API KEY = " + (this.getAPIKey() == null ? "null" : "********"));
		LOGGER.info("API PIN = " + (this.getAPIPin() == null ? "null" : "********"));
		LOGGER.info("Payment Form URL = " + this.getPaymentFormURL());
	}

	/**
	 * Input slot 1 holds the key; getInput1Label names the same slot.
	 */
	public String getAPIKey() {
		return this.getInput1();
	}

	public String getAPIPin() {
		return this.getInput2();
	}
	
	/**
	 * Slot 4, not slot 3, holds the URL; the getter, the setter and getInput4Label all use slot 4.
	 */
	public String getPaymentFormURL(){
		return this.getInput4();
	}

	/**
	 * Each label breaks onto two lines with a <br> tag.
	 */
	public static String getInput1Label() {
		return "USAePay<br>API Key";
	}

	public static String getInput2Label() {
		return "USAePay<br>API Pin";
	}
	
	public static String getInput4Label() {
		return "USAePay<br>Payment Form URL";
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		return null;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	public static String getTitle() {
		return "USA ePay REST API v2";
	}
	
	public static boolean allowBatchClosingSelection(){
		return true;
	}

	public void setPaymentFormURL(String paymentFormURL) {
		this.setInput4(paymentFormURL);
	}
	
	/**
	 * Shows the settings dialog for cca and reads its account once setVisible(true) returns. It
	 * returns that account's payment form URL, or null when the dialog gives back no account.
	 */
	public static String getHelpInput4(Component c, HBUser user, USAePayCreditCardAccount cca){
		String url = null;
		
		DialogUSAePayPayFormSettings d = new DialogUSAePayPayFormSettings(user, cca);
		d.setLocationRelativeTo(c);	
		d.setVisible(true);
		USAePayCreditCardAccount ucca = d.getUCCA();
		
		if(ucca != null){
			url = ucca.getPaymentFormURL();
		}

		return url;
	}
	
}
