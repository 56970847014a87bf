// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. A user found by a user search.
package org.brunocvcunha.instagram4j.requests.payload;

public class InstagramSearchUsersResultUser {

	private final String username;

	public InstagramSearchUsersResultUser(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}
}
