// Stand-in for the SMS carrier's API client library (com.bandwidth.iris.sdk), which no registry
// serves. The error a call to the carrier fails with: the carrier's error code and the HTTP
// status code beside the message.
package com.bandwidth.iris.sdk;

public class IrisClientException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String errorCode;
	private final int statusCode;

	public IrisClientException(String message, String errorCode, int statusCode) {
		super(message);
		this.errorCode = errorCode;
		this.statusCode = statusCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
