/*
 * Treats a generic CreditCardAccount as a USAePay REST account by naming its free-form input
 * slots: slot 1 holds the API key, slot 2 the API pin and slot 4 the payment form URL. Static
 * label and title methods describe those slots, using HTML line breaks, and getHelpInput4 fills
 * slot 4 through a settings dialog.
 */
package com.solvitor.smoke.creditCardProcessing.processor.usaepay;

import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.gui.manualPayment.DialogUSAePayPayFormSettings;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Component;
import java.util.Vector;

public class USAePayCreditCardAccount extends CreditCardAccount 
{
    public void print()
    {
        LOGGER.info("NAME = " + getName());
        LOGGER.info("LIVE = " + isLive());
        // Key and pin are masked as **** whenever set, so only their presence reaches the log.
        LOGGER.info("API KEY = " + (getAPIKey() == null ? "null" : "****"));
        LOGGER.info("API PIN = " + (getAPIPin() == null ? "null" : "****"));
        LOGGER.info("Payment Form URL = " + getPaymentFormURL());
    }
    
    public USAePayCreditCardAccount(CreditCardAccount cca)
    {
    	super(cca);
    }

    public String getAPIKey()
    {
        return getInput1();
    }

    public String getAPIPin()
    {
    	return getInput2();
    }
    
	public String getPaymentFormURL() {
		return getInput4();
	}
	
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
	public Vector<Object> getV(int metaDataIndex)
	{
		// Requires implementation if you are going to use anything other than basic!
		return null;
	}

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	
	/**
	 * Derived from the class object's identity hash, so it is distinct within one run but not
	 * fixed across runs.
	 */
	public static final int MDI_BASIC = USAePayCreditCardAccount.class.hashCode();

	public static String getTitle() {
		return "USA ePay REST API v2";
	}
	
	public static boolean allowBatchClosingSelection() {
		return true;
	}

	public void setPaymentFormURL(String paymentFormURL) {
		setInput4(paymentFormURL);
	}
	
	/**
	 * Opens the pay form settings dialog near c, then reads back the account the dialog returns;
	 * the URL is null when that account is null.
	 */
	public static String getHelpInput4(Component c, HBUser user, USAePayCreditCardAccount cca) {
		String url = null;
		DialogUSAePayPayFormSettings d = new DialogUSAePayPayFormSettings(user, cca);
		d.setLocationRelativeTo(c);
		d.setVisible(true);
		USAePayCreditCardAccount ucca = d.getUCCA();
		if (ucca != null) {
			url = ucca.getPaymentFormURL();
		}
		return url;
	}
}
