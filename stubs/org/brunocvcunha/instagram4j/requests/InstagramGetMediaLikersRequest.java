// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. Lists the users who liked a post.
package org.brunocvcunha.instagram4j.requests;

import java.io.IOException;

import org.brunocvcunha.instagram4j.InstagramStandInService;
import org.brunocvcunha.instagram4j.requests.payload.InstagramGetMediaLikersResult;

public class InstagramGetMediaLikersRequest extends InstagramRequest<InstagramGetMediaLikersResult> {

	private final long mediaPk;

	public InstagramGetMediaLikersRequest(long mediaPk) {
		this.mediaPk = mediaPk;
	}

	@Override
	public InstagramGetMediaLikersResult execute(InstagramStandInService service, long myPk) throws IOException {
		return service.mediaLikers(mediaPk);
	}
}
