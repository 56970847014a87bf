// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. Lists a page of the comments on a post.
package org.brunocvcunha.instagram4j.requests;

import java.io.IOException;

import org.brunocvcunha.instagram4j.InstagramStandInService;
import org.brunocvcunha.instagram4j.requests.payload.InstagramGetMediaCommentsResult;

public class InstagramGetMediaCommentsRequest extends InstagramRequest<InstagramGetMediaCommentsResult> {

	private final String mediaId;
	private final String maxId;

	/**
	 * maxId null asks for the newest comments; otherwise for those older than comment pk maxId.
	 */
	public InstagramGetMediaCommentsRequest(String mediaId, String maxId) {
		this.mediaId = mediaId;
		this.maxId = maxId;
	}

	@Override
	public InstagramGetMediaCommentsResult execute(InstagramStandInService service, long myPk) throws IOException {
		return service.mediaComments(mediaId, maxId);
	}
}
