// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. A user as listed in followers, following and likers: pk and username.
package org.brunocvcunha.instagram4j.requests.payload;

public class InstagramUserSummary {

	private final long pk;
	private final String username;

	public InstagramUserSummary(long pk, String username) {
		this.pk = pk;
		this.username = username;
	}

	public long getPk() {
		return pk;
	}

	public String getUsername() {
		return username;
	}
}
