// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. Lists a page of the posts of a user.
package org.brunocvcunha.instagram4j.requests;

import java.io.IOException;

import org.brunocvcunha.instagram4j.InstagramStandInService;
import org.brunocvcunha.instagram4j.requests.payload.InstagramFeedResult;

public class InstagramUserFeedRequest extends InstagramRequest<InstagramFeedResult> {

	private final long userPk;
	private final String maxId;
	private final long minTimestamp;
	private final long maxTimestamp;

	/**
	 * maxId null asks for the newest posts, otherwise for those older than post pk maxId; only
	 * posts taken between minTimestamp and maxTimestamp (milliseconds since 1970) are listed.
	 */
	public InstagramUserFeedRequest(long userPk, String maxId, long minTimestamp, long maxTimestamp) {
		this.userPk = userPk;
		this.maxId = maxId;
		this.minTimestamp = minTimestamp;
		this.maxTimestamp = maxTimestamp;
	}

	@Override
	public InstagramFeedResult execute(InstagramStandInService service, long myPk) throws IOException {
		return service.userFeed(userPk, maxId, minTimestamp, maxTimestamp);
	}
}
