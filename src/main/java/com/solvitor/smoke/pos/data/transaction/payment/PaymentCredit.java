/*
 * Holds a card payment together with its processor references: transaction key, batch key,
 * reference number and auth code, plus a tip and the card account used. The type ID comes from
 * looking up the type name that each subclass passes to the constructor, so one class serves
 * retail, card-not-present and online payments. The amount and the reference lookups combine the
 * stored fields on demand. getReferenceId caches its answer in hasCCPTransId and ccpReferenceId,
 * and getReferenceIdAsLong builds on it.
 */
package com.solvitor.smoke.pos.data.transaction.payment;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.data.user.HBUser;

public class PaymentCredit extends Payment {
	
	private static final long serialVersionUID = -2371094640492957035L;
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	/**
	 * Protected so that subclass labels can read the raw, unpadded value directly.
	 */
	protected String creditCardLastFour = null;
	private Long refNum = null;
	private String tranKey = null;
	private String batchKey = null;
	private String authCode = null;
	private double tipAmount = 0d;
	private Integer tipInputtedByUserId = null;
	private String entryMode = null;

	private boolean isSignatureRequired = true;

	private Integer creditCardAccountId = null;
	
	public PaymentCredit( 
			Integer id, 
			String creditCardType,
			Integer transactionId, 
			int userId, 
			double amountPaid, 
			double tipAmount, 
			Integer tipInputtedByUserId, 
			String creditCardLastFour,
			String tranKey,
			String batchKey,
			Long refNum,
			String authCode,
			String entryMode,
			boolean isSignatureRequired,
			Integer creditCardAccountId) {
		// The lookup key is the type name chosen by the subclass, for example "Credit Card [CNP]".
		super(id, transactionId, userId, SMoKEMetaData.getPaymentTypeIDs().get(creditCardType), amountPaid);
		this.tipAmount = tipAmount;
		this.tipInputtedByUserId = tipInputtedByUserId;
		this.creditCardLastFour = creditCardLastFour;
		this.tranKey = tranKey;
		this.batchKey = batchKey;
		this.refNum = refNum;
		this.authCode = authCode;
		this.entryMode = entryMode;
		this.isSignatureRequired = isSignatureRequired;
		
		this.creditCardAccountId = creditCardAccountId;
	}
	
	/**
	 * The total includes the tip. For example, an amount of 20.00 with a tip of 3.50 passes 23.5
	 * to Utils.round.
	 */
	@Override
	public double getAmount() {
		return Utils.round(tipAmount + amount);
	}
	
	public String toString() {
		final String PAYMENT_DEBIT = "Debit";
		// For any type other than the three credit types, only Debit gets a label and everything
		// else shows "ERROR". The subclasses replace this method with their own labels.
		if (getPaymentType() != SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [Retail]")
				&& getPaymentType() != SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [CNP]")
				&& getPaymentType() != SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [Online]")) {
			if (getPaymentType() == SMoKEMetaData.getPaymentTypeIDs().get(PAYMENT_DEBIT)) {
				return "Debit - [" + creditCardLastFour + "]";
			}
			return "ERROR";
		}
		String authCodeString = "";
		if (authCode != null && authCode.length() > 0) {
			authCodeString = "[AC-" + authCode + "]";
		} else {
			authCodeString = "[NO AUTH CODE]";
		}
		return "Credit [UNKNOWN] - [" + creditCardLastFour + "]" + authCodeString;
	}
	
	//SETTERS AND GETTERS
	public String getCreditCardLastFour() {
		return Utils.padLeft(4, creditCardLastFour, "0");
	}
	
	public void setCreditCardLastFour(String creditCardLastFour) {
		this.creditCardLastFour = creditCardLastFour;
	}
	
	public Long getRefNum() { return refNum; }
	
	public void setRefNum(Long refNum) { this.refNum = refNum; }
	
	public String getTranKey() {return tranKey;}
	
	public void setTranKey(String tranKey) {this.tranKey = tranKey;}
	
	public String getAuthCode() {return authCode;}
	
	public void setAuthCode(String authCode) {this.authCode = authCode;}
	
	public double getTipAmount() {return tipAmount;}
	
	public void setTipAmount(double tipAmount) {this.tipAmount = tipAmount;}
	
	public Integer getTipInputtedByUserId() {return tipInputtedByUserId;}
	
	public void setTipInputtedByUserId(Integer tipInputtedByUserId) {this.tipInputtedByUserId = tipInputtedByUserId;}
	
	public String getEntryMode() {return entryMode;}

	public void setEntryMode(String entryMode) {this.entryMode = entryMode;}
	
	public boolean isSignatureRequired() {return isSignatureRequired;}
	
	public void setSignatureRequired(boolean isSignatureRequired) { this.isSignatureRequired = isSignatureRequired;}
	
	public void setBatchKey(String batchKey) {this.batchKey = batchKey;}
	
	public String getBatchKey() {return this.batchKey;}
	
	/**
	 * Joins whichever keys are present. For example, tranKey "T1", batchKey "B2" and refNum 0 give
	 * "Tran Key: T1 | Batch Key: B2 | Auth Code: " followed by the auth code. If there is no
	 * tranKey but there is a batch key, the result begins with " | ".
	 */
	public String getReferenceInformation() {
		String returnString = "";
		
		String authCodeString = " | Auth Code: " + getAuthCode();
		
		if (tranKey != null && tranKey.length() > 0) {
			returnString += "Tran Key: " + tranKey;
		} 
		
		if (getBatchKey() != null && getBatchKey().length() > 0) {
			returnString += " | Batch Key: " + getBatchKey();
		}
		 
		if (refNum != null && refNum > 0) {
			returnString += " | RefNum: " + refNum;
		}
		
		// When no key was written, the auth code is left out. The text is either the unavailable
		// message, if internal card processing is on, or empty.
		if (returnString.length() == 0) {
			if (SMoKEMetaData.useInternalCreditCardProcessing()) {
				returnString = "Credit Card Processor Trans ID Unavailable";
			} else {
				returnString = "";
			}
		} else {
			returnString += authCodeString;
		}
		
		return returnString;
	}
	
	/**
	 * The stored Integer is unboxed here, so a payment built with a null account ID throws
	 * NullPointerException. getNotes calls this method too.
	 */
	public int getCreditCardAccountId() {return creditCardAccountId;}
	
	/**
	 * Creates a payment holding only the card's last four digits, typed by the credit card account.
	 * @param user
	 * @param amount
	 * @param creditCardAccountId
	 * @param lastFour
	 * @return a retail or card-not-present payment, or null if the account is neither
	 */
	public static PaymentCredit createLastFourPayment(HBUser user, double amount, int creditCardAccountId, String lastFour) {
		Long refNum = null;
		String tranKey = null;
		String batchKey = null;
		String authCode = null;
		// Uses the first entry mode, with no keys, tip or tip user. As a result,
		// getReferenceInformation later yields only the unavailable message or an empty string.
		String entryMode = CCPInput.ENTRY_MODES[0];
		boolean isSignatureRequired = true;
		
		// The account's kind picks the subclass. An account that is neither retail nor
		// card-not-present makes this method return null, so callers must check the result.
		final CreditCardAccount cca = Processor.getCreditCardAccountById(creditCardAccountId);
		if (cca.isRetailAccount()) {
			return new PaymentCreditRetail(null, 
					null,
					user.getId(),
					amount,
					0,
					null,
					lastFour,
					tranKey,
					batchKey,
					refNum,
					authCode,
					entryMode,
					isSignatureRequired,
					creditCardAccountId);
		} else if (cca.isCardNotPresentAccount()) {
			return new PaymentCreditCNP(null,
				null,
				user.getId(),
				amount,
				0,
				null,
				lastFour,
				tranKey,
				batchKey,
				refNum,
				authCode,
				entryMode,
				isSignatureRequired,
				creditCardAccountId);
		} else {
			return null;
		}
	}
	
	/**
	 * A null hasCCPTransId means the reference has not been resolved yet.
	 */
	private Boolean hasCCPTransId = null;
	private String ccpReferenceId = null;
	
	/**
	 * For accounts where isPaya is true, the tranKey is used. For isUSAePay accounts, a nonzero
	 * refNum is preferred, with the tranKey as a fallback. Other accounts are marked false and
	 * return null. If the matching key is missing, the flag stays null, so a later call checks
	 * again. Once a key is found, later setter changes are not seen.
	 */
	public String getReferenceId() {
		if (hasCCPTransId == null) {
			if (Processor.getCreditCardAccountById(creditCardAccountId).isPaya()) {
				if (tranKey != null && tranKey.length() > 0) {
					ccpReferenceId = tranKey;
					hasCCPTransId = true;
				}
			} else if (Processor.getCreditCardAccountById(creditCardAccountId).isUSAePay()) {
				if (refNum != null && refNum != 0) {
					ccpReferenceId = String.valueOf(refNum);
					hasCCPTransId = true;
				} else if (tranKey != null && tranKey.length() > 0) {
					//Fall back to the tran key when there is no ref num
					ccpReferenceId = tranKey;
					hasCCPTransId = true;
				} 
			} else {
				hasCCPTransId = false;
			}
		}
		return ccpReferenceId;
	}
	
	/**
	 * Adds the processor's own ID to the label according to the account kind. A null refNum or
	 * tranKey prints as "null".
	 */
	public String getNotes() {
		String notes = toString();
		CreditCardAccount cca = Processor.getCreditCardAccountById(getCreditCardAccountId());
		if (cca.isUSAePay()) {
			notes += " [USAePay Transaction ID: " + refNum + "]";
		} else if (cca.isPaya()) {
			notes += " [PayaConect Transaction ID: " + tranKey + "]";
		} else {
			notes += " [UNKNOWN]";
		}
		return notes;
	}
	
	/**
	 * Subclasses hide this static method with their own table names.
	 */
	public static String getTableName() {return "paymentcreditcard";}

	/**
	 * Gives 0 when there is no reference or it is not numeric. For example, reference "12345"
	 * gives 12345 and a tranKey of "ABC" gives 0.
	 */
	public long getReferenceIdAsLong() {
		long refNumToReturn = 0;
		
		String refId = getReferenceId();
		
		if (refId != null) {
			try {
				refNumToReturn = Long.parseLong(refId);
			} catch (NumberFormatException nfe) {}
		}
		
		return refNumToReturn;
		
	}
}
