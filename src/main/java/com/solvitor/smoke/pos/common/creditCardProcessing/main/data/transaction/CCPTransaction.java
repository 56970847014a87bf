/*
 * Records the result of one processed card transaction as mutable fields that callers fill one at
 * a time through setters after construction. Only the account id is set by the constructor, and
 * every other field stays null until its setter runs, so readers must treat null as not yet
 * reported. Most values, including amounts, reference numbers and flags such as isDuplicate, are
 * held as text rather than as parsed types.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction;

public class CCPTransaction {
	/**
	 * Set only by the constructor and exposed only through toString; no getter or setter reads or
	 * changes it.
	 */
	private Integer creditCardAccountId = null;
	private String type;
	private String key;
	/**
	 * Kept as text here, whereas CCPInput holds its reference number as a Long.
	 */
	private String refNum;
	/**
	 * Stored as a string rather than a boolean, so any test on it must compare the text.
	 */
	private String isDuplicate;
	private String resultCode;
	private String result;
	private String status;
	private String authCode;
	private String error;
	private String errorCode;
	private String iccdata;
	private String procRefnum;
	private String batchKey;
	/**
	 * The amount stays in string form; this class does no parsing or rounding of it.
	 */
	private String authAmount;
	private String lastFour;
	private String entryMode;
	/**
	 * Boxed Boolean, so null means the value was never set, which is distinct from false; unboxing
	 * it while null throws NullPointerException.
	 */
	private Boolean signatureRequired;
	private String trantype;
	/**
	 * As with signatureRequired, null here means unset rather than false.
	 */
	private Boolean complete;

	/**
	 * 
	 * Constructor.
	 * 
	 */
	public CCPTransaction(Integer creditCardAccountId) {
		super();
		this.creditCardAccountId = creditCardAccountId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setRefNum(String refNum) {
		this.refNum = refNum;
	}

	public void setIsDuplicate(String isDuplicate) {
		this.isDuplicate = isDuplicate;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setIccdata(String iccdata) {
		this.iccdata = iccdata;
	}

	public void setProcRefnum(String procRefnum) {
		this.procRefnum = procRefnum;
	}

	public void setBatchKey(String batchKey) {
		this.batchKey = batchKey;
	}

	public void setAuthAmount(String authAmount) {
		this.authAmount = authAmount;
	}

	public void setSignatureRequired(Boolean signatureRequired) {
		this.signatureRequired = signatureRequired;
	}

	public void setTrantype(String trantype) {
		this.trantype = trantype;
	}

	public void setComplete(Boolean complete) {
		this.complete = complete;
	}

	public String getType() {
		return type;
	}

	public String getKey() {
		return key;
	}

	public String getRefNum() {
		return refNum;
	}

	public String getIsDuplicate() {
		return isDuplicate;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getResult() {
		return result;
	}

	public String getError() {
		return error;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getIccdata() {
		return iccdata;
	}

	public String getProcRefnum() {
		return procRefnum;
	}

	public String getBatchKey() {
		return batchKey;
	}

	public String getAuthAmount() {
		return authAmount;
	}

	public Boolean getSignatureRequired() {
		return signatureRequired;
	}

	public String getTrantype() {
		return trantype;
	}

	public Boolean getComplete() {
		return complete;
	}

	public String getLastFour() {
		return lastFour;
	}

	public void setLastFour(String lastFour) {
		this.lastFour = lastFour;
	}

	public String getEntryMode() {
		return entryMode;
	}

	public void setEntryMode(String entryMode) {
		this.entryMode = entryMode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	@Override
	public String toString() {
		// Prints all twenty fields, showing unset ones as "null", including the account id, which
		// has no getter.
		return "CCPTransaction [creditCardAccountId=" + creditCardAccountId
				+ ", type=" + type + ", key=" + key
				+ ", refNum=" + refNum + ", isDuplicate=" + isDuplicate
				+ ", resultCode=" + resultCode
				+ ", result=" + result + ", status=" + status + ", authCode="
				+ authCode + ", error=" + error + ", errorCode=" + errorCode
				+ ", iccdata=" + iccdata + ", procRefnum=" + procRefnum
				+ ", batchKey=" + batchKey + ", authAmount=" + authAmount
				+ ", lastFour=" + lastFour + ", entryMode=" + entryMode
				+ ", signatureRequired=" + signatureRequired + ", trantype="
				+ trantype + ", complete=" + complete + "]";
	}
}
