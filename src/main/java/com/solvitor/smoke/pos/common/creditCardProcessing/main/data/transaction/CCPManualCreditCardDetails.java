/*
 * Holds stored-card details that CCPInput.update copies into a card-on-file input; every value is
 * set once by the constructor and only read afterwards.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction;

import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;

public class CCPManualCreditCardDetails {
	/**
	 * As an int this can never be null; CCPInput stores it boxed as an Integer.
	 */
	private int creditCardAccountId = Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT;
	/**
	 * Becomes CCPInput's card number, so CCPInput.getLastFour returns its final four characters,
	 * or null when it is shorter than four.
	 */
	private String lastFour = null;
	private Long refNum = null;
	private String authCode = null;
	private String tranKey = null;
	private String batchKey = null;

	/**
	 * 
	 * Constructor.
	 *
	 */
	public CCPManualCreditCardDetails(int creditCardAccountId, String lastFour, Long refNum, String authCode, String tranKey, String batchKey) {
		super();
		this.creditCardAccountId = creditCardAccountId;
		this.lastFour = lastFour;
		this.refNum = refNum;
		this.authCode = authCode;
		this.tranKey = tranKey;
		this.batchKey = batchKey;
	}

	// Getters.
	public int getCreditCardAccountId() {
		return creditCardAccountId;
	}

	public Long getRefNum() {
		return refNum;
	}

	public String getLastFour() {
		return lastFour;
	}

	public String getTranKey() {
		return tranKey;
	}

	public String getAuthCode() {
		return authCode;
	}

	public String getBatchKey() {
		return batchKey;
	}
}
