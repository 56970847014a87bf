// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. Asks how the logged-in user and another user follow each other.
package org.brunocvcunha.instagram4j.requests;

import java.io.IOException;

import org.brunocvcunha.instagram4j.InstagramStandInService;
import org.brunocvcunha.instagram4j.requests.payload.InstagramFriendshipStatus;

public class InstagramGetFriendshipRequest extends InstagramRequest<InstagramFriendshipStatus> {

	private final long userPk;

	public InstagramGetFriendshipRequest(long userPk) {
		this.userPk = userPk;
	}

	@Override
	public InstagramFriendshipStatus execute(InstagramStandInService service, long myPk) throws IOException {
		return service.friendship(myPk, userPk);
	}
}
