// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. Likes a post.
package org.brunocvcunha.instagram4j.requests;

import java.io.IOException;

import org.brunocvcunha.instagram4j.InstagramStandInService;
import org.brunocvcunha.instagram4j.requests.payload.StatusResult;

public class InstagramLikeRequest extends InstagramRequest<StatusResult> {

	private final long mediaPk;

	public InstagramLikeRequest(long mediaPk) {
		this.mediaPk = mediaPk;
	}

	@Override
	public StatusResult execute(InstagramStandInService service, long myPk) throws IOException {
		return service.like(myPk, mediaPk);
	}
}
