// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. The reply to a lookup by username: the user, or null with status "fail" when no such
// user has logged in.
package org.brunocvcunha.instagram4j.requests.payload;

public class InstagramSearchUsernameResult extends StatusResult {

	private final InstagramUser user;

	public InstagramSearchUsernameResult(String status, String message, InstagramUser user) {
		super(status, message);
		this.user = user;
	}

	public InstagramUser getUser() {
		return user;
	}
}
