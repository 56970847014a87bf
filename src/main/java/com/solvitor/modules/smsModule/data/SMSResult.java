/*
 * Collects the outcome of sending an SMS to one phone number: a success flag, the provider message
 * id, opt-out and graylist markers, and a readable result text that starts as "Not sent yet.".
 */
package com.solvitor.modules.smsModule.data;

public class SMSResult {
	private Long phoneNumber=null;
	private String messageSID=null;
	private boolean optOut=false;
	private boolean graylist=false;
	private boolean success=false;
	private String resultText="Not sent yet.";
	
	public SMSResult(Long phoneNumber) {
		this.phoneNumber=phoneNumber;
	}

	public String getMessageSID() {
		return messageSID;
	}

	public boolean isOptOut() {
		return optOut;
	}
	
	public boolean isGraylist() {
		return graylist;
	}

	public boolean isSuccess() {
		return success;
	}
	
	public String getResultText() {
		return resultText;
	}
	
	public void setMessageSID(String messageSID) {
		this.messageSID=messageSID;
	}
	
	/**
	 * Marking opt-out or graylist also forces success to false and replaces the text, so a later
	 * setSuccess or setResult call overrides that outcome.
	 */
	public void setOptOut() {
		this.optOut=true;
		this.success=false;
		this.resultText="Number is opted out.";
	}
	
	public void setGraylist() {
		this.graylist=true;
		this.success=false;
		this.resultText="Number is graylisted.";
	}
	
	public void setSuccess(boolean success) {
		this.success=success;
	}
	
	public void setResultText(String resultText) {
		this.resultText=resultText;
	}
	
	public void setResult(boolean success, String resultText) {
		this.success=success;
		this.resultText=resultText;
	}
}
