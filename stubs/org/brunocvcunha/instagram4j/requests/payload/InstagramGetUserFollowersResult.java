// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. A page of a user's followers (or of the users they follow); next_max_id is set while
// more remain.
package org.brunocvcunha.instagram4j.requests.payload;

import java.util.List;

public class InstagramGetUserFollowersResult extends StatusResult {

	private final List<InstagramUserSummary> users;
	private final String next_max_id;

	public InstagramGetUserFollowersResult(String status, String message, List<InstagramUserSummary> users, String next_max_id) {
		super(status, message);
		this.users = users;
		this.next_max_id = next_max_id;
	}

	public List<InstagramUserSummary> getUsers() {
		return users;
	}

	public String getNext_max_id() {
		return next_max_id;
	}
}
