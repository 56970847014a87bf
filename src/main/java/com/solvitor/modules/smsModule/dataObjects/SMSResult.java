/*
 * Collects the outcome of sending one SMS to a phone number: the Twilio message SID, whether the
 * number was opted out or graylisted, a success flag and a readable result text. A new result is
 * unsuccessful with the text "Not sent yet.". setOptOut and setGraylist force failure and
 * overwrite the text, and setResult sets success and text together.
 */
package com.solvitor.modules.smsModule.dataObjects;

public class SMSResult
{
	private Long phoneNumber = null;
	private String messageSID = null;
	private boolean optOut = false;
	private boolean graylist = false;
	private boolean success = false;
	private String resultText = "Not sent yet.";
	
	
	public SMSResult(Long phoneNumber)
	{
		this.phoneNumber = phoneNumber;
	}
	
	
	public String getMessageSID()
	{
		return messageSID;
	}


	public boolean isOptOut()
	{
		return optOut;
	}


	public boolean isGraylist()
	{
		return graylist;
	}


	public boolean isSuccess()
	{
		return success;
	}


	public String getResultText()
	{
		return resultText;
	}

	public void setMessageSID(String messageSID)
	{
		this.messageSID = messageSID;
	}


	public void setOptOut() 
	{
		this.optOut = true;
		this.success = false;
		resultText = "Number is opted out.";
	}
	
	public void setGraylist()
	{
		this.graylist = true;
		this.success = false;
		resultText = "Number is graylisted.";
	}

	/**
	 * Changes only the flag; the result text keeps whatever was set last.
	 */
	public void setSuccess(boolean success)
	{
		this.success = success;
	}


	public void setResultText(String resultText)
	{
		this.resultText = resultText;
	}

	public void setResult(boolean success, String resultText)
	{
		this.success = success;
		this.resultText = resultText;
	}
}
