/*
 * Holds a success flag and an error text. It starts as a failure with a generic error naming the
 * system, and setError always forces failure.
 */
package com.solvitor.smoke.creditCardProcessing.main.data.utils;

import com.solvitor.smoke.common.SMoKEMetaData;

public class SuccessOrError {

	private boolean result = false;
	private String error = "Unknown Error - REF-22XXX - Contact "+SMoKEMetaData.getSystemName()+".";
	
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
		this.result=false;
	}
	public boolean isSuccessful() {
		return result;
	}
	/**
	 * Setting true does not clear the error text; toString only hides it, for example printing
	 * "ResultAndError [result=true]".
	 */
	public void setResult(boolean result) {
		this.result = result;
	}

	@Override
	public String toString() {
		String s = "ResultAndError [result=" + result;
		if(!result) {
			s+=" | error="+error;
		}
		s+= "]";
		return s;
	}
}
