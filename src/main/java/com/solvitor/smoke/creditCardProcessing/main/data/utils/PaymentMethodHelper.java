/*
 * Represents a customer's stored payment method within a credit card account, shown as a table
 * row. getV and getTableMetaData line up five columns, with the object itself in the first column.
 * By default toString prints the payment method key. After switchToStringToCardNumber it prints
 * the card number, the expiry text and a default marker. The expiry check is computed once and
 * then cached.
 */
package com.solvitor.smoke.creditCardProcessing.main.data.utils;

import com.solvitor.Utils;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBBoolean;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObject;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class PaymentMethodHelper extends HBObject {

	// Unique Meta Data IDs
	public static final int MDI_BASIC = PaymentMethodHelper.class.hashCode();
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private Integer creditCardAccountId = null;
	private String creditCardAccountCustomerKey = null;
	private String paymentMethodKey = null;
	private String cardNumber = null;
	private String expiration = null;
	private String cardType = null;
	private boolean isDefault = false;

	public PaymentMethodHelper(Integer creditCardAccountId,String creditCardAccountCustomerKey, String paymentMethodKey, String cardNumber, String expiration, String cardType,boolean isDefault) {
		super(null);
		this.creditCardAccountId = creditCardAccountId;
		this.creditCardAccountCustomerKey = creditCardAccountCustomerKey;
		this.paymentMethodKey = paymentMethodKey;
		this.cardNumber = cardNumber;
		this.expiration = expiration;
		this.cardType = cardType;
		this.isDefault = isDefault;
	}

	@Override
	public String toString() {
		// Example: cardNumber "1111", an unexpired expiration "1230" and the default flag give
		// "Last Four: 1111 [Exp. Date: 1230] *". The stored cardNumber is printed after the label
		// as it stands.
		if(showCardNumberInToString) {
			String s="Last Four: "+cardNumber+" ["+getExpirationString()+"]";
			if(isDefault) {
				s+=" *";
			}
			return s;
		}
		else {
			// A null key prints as "null" rather than throwing.
			return paymentMethodKey+"";
		}
	}
	
	public String getExpirationString() {
		if(isExpired()) {
			return "EXPIRED!";
		}
		else {
			return "Exp. Date: "+expiration;
		}
	}
	
	/**
	 * Null means not yet computed. Once set, the value is kept for the object's lifetime, even if
	 * the date passes afterwards.
	 */
	private Boolean expired=null;
	// Expiration is expected as MMYY; anything unparseable counts as expired
	private boolean isExpired() {
		// Starts from expired and clears it only when parsing succeeds. Example: "0525" becomes
		// May 1, 2025, is moved to that month's last day by Utils.getLastDayOfMonth, and counts as
		// unexpired only if that moment is after now. A string whose length is not 4, or one with
		// non-digits such as "ab25", stays expired.
		if(expired==null) {
			expired=true;
			if(expiration!=null && expiration.length()==4) {
				String month=expiration.substring(0,2);
				String year=expiration.substring(2,4);
				year="20"+year;

				try {
					DateTime expirationDate = new DateTime(Integer.parseInt(year),Integer.parseInt(month),1,0,0,0);
					expirationDate = Utils.getLastDayOfMonth(expirationDate, true);
					if(expirationDate.isAfter(new DateTime())) {
						expired=false;
					}
				} catch (NumberFormatException e) {
					
				}
			}
		}
		return expired;
	}

	public String getCustomerKey() {
		return creditCardAccountCustomerKey;
	}

	public Integer getCreditCardAccountId() {
		return creditCardAccountId;
	}

	public String getPaymentMethodKey() {
		return paymentMethodKey;
	}

	public void setCreditCardAccountId(Integer creditCardAccountId) {
		this.creditCardAccountId=creditCardAccountId;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getLastFour() {
		return Utils.getLastXChars(cardNumber, 4);
	}

	public String getExpiration() {
		return expiration;
	}

	public String getCardType() {
		return cardType;
	}

	public boolean isDefault() {
		return isDefault;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		v.addElement(cardType);
		v.addElement(cardNumber);
		v.addElement(expiration);
		v.addElement(new HBBoolean(isDefault));
		return v;
	}

	/**
	 * Returns null for any index other than MDI_BASIC, so callers must check the result.
	 */
	public static HBTableMetaData getTableMetaData(HBUser user,CallbackHBTable callback,int vectorIndex) {
		if(vectorIndex==MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user,callback,vectorIndex);
			HBTableColumn t0 = new HBTableColumn("<html><center>Payment<br>Method<br>Key</html>",PaymentMethodHelper.class,null,0,200);
			HBTableColumn t1 = new HBTableColumn("<html><center>Card<br>Type</html>",String.class,null,0,150);
			HBTableColumn t2 = new HBTableColumn("<html><center>Card<br>Number</html>",String.class,null,0,50);
			HBTableColumn t3 = new HBTableColumn("<html><center>Expiration<br>Date</html>",String.class,null,0,150);
			HBTableColumn t4 = new HBTableColumn("<html><center>Default<br>Payment</html>",HBBoolean.class,null,0,50);

			t0.setAsObjectColumn();

			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			
			t4.setBackgroundColorForColumnFromObject();

			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			data.setFontSize(20);

			return data;
		}
		return null;
	}
	
	/**
	 * False by default. The switch is one-way because nothing here sets it back.
	 */
	private boolean showCardNumberInToString=false;
	public void switchToStringToCardNumber() {
		showCardNumberInToString=true;
	}
}
