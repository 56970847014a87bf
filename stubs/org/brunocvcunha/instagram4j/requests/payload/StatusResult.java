// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. This is the status every reply carries: "ok", or "fail" with a message.
package org.brunocvcunha.instagram4j.requests.payload;

public class StatusResult {

	private final String status;
	private final String message;

	public StatusResult(String status, String message) {
		this.status = status;
		this.message = message;
	}

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
