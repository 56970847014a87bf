/*
 * Records a gift card payment under the type ID looked up as "Gift Card". The value passed as the
 * amount is the card's remaining amount. The card ID is shortened for payment text, and the label
 * is always "GIFT CARD".
 */
package com.solvitor.smoke.pos.data.transaction.payment;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;

public class PaymentGiftCertificate extends Payment {
	
	private static final long serialVersionUID = 616242220638919524L;

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	private String giftCertificateId = null;
	
	/**
	 * 
	 * @param id
	 * @param transactionId
	 * @param userId
	 * @param giftCertificateId
	 * @param remainingAmount the remaining amount
	 */
	public PaymentGiftCertificate(Integer id, Integer transactionId, int userId, String giftCertificateId, double remainingAmount) {
		super(id, transactionId, userId, SMoKEMetaData.getPaymentTypeIDs().get("Gift Card"), remainingAmount);
		this.giftCertificateId = giftCertificateId;
	}
	
	public String getGiftCardId() {return giftCertificateId;}
	
	/**
	 * After GiftCard.cleanId, an ID exactly 24 characters long keeps only its last 9 characters,
	 * starting at index 15. Any other length is shown whole, for example " [" + id + "]".
	 */
	public String getPaymentString() {
		String shortened = GiftCard.cleanId(giftCertificateId);
		if (shortened.length() == 24) {
			shortened = shortened.substring(15);
		}
		return " [" + shortened + "]";
	}
	
	/**
	 * Puts the currency-formatted amount in front of the fixed label.
	 */
	public String getDisplayString() {return Constants.CURRENCY.format(super.getAmount()) + " " + this.toString();}

	public String toString() {return "GIFT CARD";}
}
