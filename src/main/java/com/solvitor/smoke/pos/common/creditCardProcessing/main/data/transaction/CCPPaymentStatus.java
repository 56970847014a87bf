package com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction;

/**
 * Status of a payment sent to a card terminal, as the processor reports it: the request key, the
 * status text and the transaction the terminal produced so far.
 */
public class CCPPaymentStatus {
	private String key;
	private String status;
	private String type;
	private String expiration;
	/**
	 * May be null. String concatenation in toString prints null fields as "null" instead of
	 * failing.
	 */
	private CCPTransaction transaction;

	public CCPPaymentStatus() {
		super();
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExpiration() {
		return expiration;
	}

	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}

	public CCPTransaction getTransaction() {
		return transaction;
	}

	public void setTransaction(CCPTransaction transaction) {
		this.transaction = transaction;
	}

	/**
	 * The transaction appears through its own toString, so everything that prints is included in
	 * logs of this status.
	 */
	@Override
	public String toString() {
		return "CCPPaymentStatus [key=" + key + ", status=" + status + ", type=" + type
				+ ", expiration=" + expiration + ", transaction=" + transaction + "]";
	}
}
