// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. Lists a page of the followers of a user.
package org.brunocvcunha.instagram4j.requests;

import java.io.IOException;

import org.brunocvcunha.instagram4j.InstagramStandInService;
import org.brunocvcunha.instagram4j.requests.payload.InstagramGetUserFollowersResult;

public class InstagramGetUserFollowersRequest extends InstagramRequest<InstagramGetUserFollowersResult> {

	private final long userPk;
	private final String maxId;

	public InstagramGetUserFollowersRequest(long userPk) {
		this(userPk, null);
	}

	/**
	 * maxId is the next_max_id of the page before; null or empty asks for the first page.
	 */
	public InstagramGetUserFollowersRequest(long userPk, String maxId) {
		this.userPk = userPk;
		this.maxId = maxId;
	}

	@Override
	public InstagramGetUserFollowersResult execute(InstagramStandInService service, long myPk) throws IOException {
		return service.followers(userPk, maxId);
	}
}
