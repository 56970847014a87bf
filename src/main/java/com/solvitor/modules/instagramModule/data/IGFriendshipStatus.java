/*
 * Carries, for one account pk, whether we follow it and whether it follows us. IGAccount reads
 * both flags for its stored columns and table row, and setFollowStatus uses amIFollowing to stamp
 * a first follow date.
 */
package com.solvitor.modules.instagramModule.data;

public class IGFriendshipStatus {

	private Long pk						= null;
	private Boolean amIFollowing 		= false;
	private Boolean isFollowingMe 		= false;

	public IGFriendshipStatus (Long pk, Boolean amIFollowing, Boolean isFollowingMe) {
		this.pk = pk;
		this.amIFollowing = amIFollowing;
		this.isFollowingMe = isFollowingMe;
	}

	public Long getPk () {
		return this.pk;
	}

	public Boolean amIFollowing () {
		return this.amIFollowing;
	}

	public Boolean isFollowingMe () {
		return this.isFollowingMe;
	}

	@Override
	public String toString() {
		return "Friendship Status [pk=" + pk + " | amIFollowing=" + amIFollowing + " | isFollowingMe=" + isFollowingMe + "]";
	}
}
