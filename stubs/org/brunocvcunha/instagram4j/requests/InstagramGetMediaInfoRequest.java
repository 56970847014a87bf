// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. Looks a post up.
package org.brunocvcunha.instagram4j.requests;

import java.io.IOException;

import org.brunocvcunha.instagram4j.InstagramStandInService;
import org.brunocvcunha.instagram4j.requests.payload.InstagramGetMediaInfoResult;

public class InstagramGetMediaInfoRequest extends InstagramRequest<InstagramGetMediaInfoResult> {

	private final long mediaPk;

	public InstagramGetMediaInfoRequest(long mediaPk) {
		this.mediaPk = mediaPk;
	}

	@Override
	public InstagramGetMediaInfoResult execute(InstagramStandInService service, long myPk) throws IOException {
		return service.mediaInfo(mediaPk);
	}
}
