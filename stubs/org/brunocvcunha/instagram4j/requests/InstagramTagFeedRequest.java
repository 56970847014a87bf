// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. Lists the posts whose caption carries a hashtag.
package org.brunocvcunha.instagram4j.requests;

import java.io.IOException;

import org.brunocvcunha.instagram4j.InstagramStandInService;
import org.brunocvcunha.instagram4j.requests.payload.InstagramFeedResult;

public class InstagramTagFeedRequest extends InstagramRequest<InstagramFeedResult> {

	private final String hashtag;

	/**
	 * The hashtag is given without its leading "#".
	 */
	public InstagramTagFeedRequest(String hashtag) {
		this.hashtag = hashtag;
	}

	@Override
	public InstagramFeedResult execute(InstagramStandInService service, long myPk) throws IOException {
		return service.tagFeed(hashtag);
	}
}
