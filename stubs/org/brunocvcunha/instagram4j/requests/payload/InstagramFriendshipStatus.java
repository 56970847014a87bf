// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. Whether the logged-in user follows a user, and whether that user follows back.
package org.brunocvcunha.instagram4j.requests.payload;

public class InstagramFriendshipStatus {

	private final boolean following;
	private final boolean followed_by;

	public InstagramFriendshipStatus(boolean following, boolean followed_by) {
		this.following = following;
		this.followed_by = followed_by;
	}

	public boolean isFollowing() {
		return following;
	}

	public boolean isFollowed_by() {
		return followed_by;
	}
}
