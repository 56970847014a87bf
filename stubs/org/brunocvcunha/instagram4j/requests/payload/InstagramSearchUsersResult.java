// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. The reply to a user search: the users whose username contains the query.
package org.brunocvcunha.instagram4j.requests.payload;

import java.util.List;

public class InstagramSearchUsersResult extends StatusResult {

	private final List<InstagramSearchUsersResultUser> users;

	public InstagramSearchUsersResult(String status, String message, List<InstagramSearchUsersResultUser> users) {
		super(status, message);
		this.users = users;
	}

	public List<InstagramSearchUsersResultUser> getUsers() {
		return users;
	}
}
