// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. Comments on a post.
package org.brunocvcunha.instagram4j.requests;

import java.io.IOException;

import org.brunocvcunha.instagram4j.InstagramStandInService;
import org.brunocvcunha.instagram4j.requests.payload.StatusResult;

public class InstagramPostCommentRequest extends InstagramRequest<StatusResult> {

	private final long mediaPk;
	private final String text;

	public InstagramPostCommentRequest(long mediaPk, String text) {
		this.mediaPk = mediaPk;
		this.text = text;
	}

	@Override
	public StatusResult execute(InstagramStandInService service, long myPk) throws IOException {
		return service.comment(myPk, mediaPk, text);
	}
}
