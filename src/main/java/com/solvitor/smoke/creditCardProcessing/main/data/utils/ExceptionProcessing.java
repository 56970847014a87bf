/*
 * A checked exception that carries a processor result and error, with an HTML message built from
 * whichever of the two is non-null.
 */
package com.solvitor.smoke.creditCardProcessing.main.data.utils;

public class ExceptionProcessing extends Exception {

	private static final long serialVersionUID = -3970801867976413563L;
	
	private String message="";
	private String result="";
	private String error="";

	/**
	 * For example, result "X" with a null error gives "<html>Processing Failed!<br><br>Result =
	 * X". A null argument replaces the "" default.
	 */
	public ExceptionProcessing(String result,String error) {
		message="<html>Processing Failed!";
		if(result!=null) {
			message+="<br><br>Result = "+result;
		}
		if(error!=null) {
			message+="<br>Error = "+error;
		}
		this.result=result;
		this.error=error;
	}

	public String getResult() {
		return result;
	}
	public String getError() {
		return error;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
