// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. Posts a video read from a file, with a caption.
package org.brunocvcunha.instagram4j.requests;

import java.io.IOException;

import org.brunocvcunha.instagram4j.InstagramStandInService;
import java.io.File;

import org.brunocvcunha.instagram4j.requests.payload.StatusResult;

public class InstagramUploadVideoRequest extends InstagramRequest<StatusResult> {

	private final File file;
	private final String caption;

	public InstagramUploadVideoRequest(File file, String caption) {
		this.file = file;
		this.caption = caption;
	}

	@Override
	public StatusResult execute(InstagramStandInService service, long myPk) throws IOException {
		return service.upload(myPk, file, caption, true);
	}
}
