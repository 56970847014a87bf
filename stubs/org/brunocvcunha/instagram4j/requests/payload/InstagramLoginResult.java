// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. The reply to a login: its status and message, the error type of a failed login, and
// the checkpoint or challenge the service asks for (none in the stand-in).
package org.brunocvcunha.instagram4j.requests.payload;

public class InstagramLoginResult extends StatusResult {

	private final String error_type;
	private final String checkpoint_url;
	private final InstagramChallenge challenge;

	public InstagramLoginResult(String status, String message, String error_type, String checkpoint_url, InstagramChallenge challenge) {
		super(status, message);
		this.error_type = error_type;
		this.checkpoint_url = checkpoint_url;
		this.challenge = challenge;
	}

	public String getError_type() {
		return error_type;
	}

	public String getCheckpoint_url() {
		return checkpoint_url;
	}

	public InstagramChallenge getChallenge() {
		return challenge;
	}
}
