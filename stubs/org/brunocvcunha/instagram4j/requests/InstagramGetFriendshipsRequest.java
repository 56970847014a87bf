// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. Asks the friendship status for several users at once.
package org.brunocvcunha.instagram4j.requests;

import java.io.IOException;

import org.brunocvcunha.instagram4j.InstagramStandInService;
import java.util.ArrayList;
import java.util.List;

import org.brunocvcunha.instagram4j.requests.payload.InstagramGetFriendshipsResult;

public class InstagramGetFriendshipsRequest extends InstagramRequest<InstagramGetFriendshipsResult> {

	private final List<Long> userPks;

	public InstagramGetFriendshipsRequest(List<Long> userPks) {
		this.userPks = new ArrayList<Long>(userPks);
	}

	@Override
	public InstagramGetFriendshipsResult execute(InstagramStandInService service, long myPk) throws IOException {
		return service.friendships(myPk, userPks);
	}
}
