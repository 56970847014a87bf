// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. The friendship statuses for several users, in the order the users were asked for.
package org.brunocvcunha.instagram4j.requests.payload;

import java.util.List;

public class InstagramGetFriendshipsResult extends StatusResult {

	private final List<InstagramFriendshipStatus> friendship_statuses;

	public InstagramGetFriendshipsResult(String status, String message, List<InstagramFriendshipStatus> friendship_statuses) {
		super(status, message);
		this.friendship_statuses = friendship_statuses;
	}

	public List<InstagramFriendshipStatus> getFriendship_statuses() {
		return friendship_statuses;
	}
}
