// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. Follows a user.
package org.brunocvcunha.instagram4j.requests;

import java.io.IOException;

import org.brunocvcunha.instagram4j.InstagramStandInService;
import org.brunocvcunha.instagram4j.requests.payload.StatusResult;

public class InstagramFollowRequest extends InstagramRequest<StatusResult> {

	private final long userPk;

	public InstagramFollowRequest(long userPk) {
		this.userPk = userPk;
	}

	@Override
	public StatusResult execute(InstagramStandInService service, long myPk) throws IOException {
		return service.follow(myPk, userPk);
	}
}
