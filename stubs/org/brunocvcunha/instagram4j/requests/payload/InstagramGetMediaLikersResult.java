// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. The users who liked a post; null with status "fail" for an unknown post.
package org.brunocvcunha.instagram4j.requests.payload;

import java.util.List;

public class InstagramGetMediaLikersResult extends StatusResult {

	private final List<InstagramUserSummary> users;

	public InstagramGetMediaLikersResult(String status, String message, List<InstagramUserSummary> users) {
		super(status, message);
		this.users = users;
	}

	public List<InstagramUserSummary> getUsers() {
		return users;
	}
}
