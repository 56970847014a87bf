// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. Sends a direct message, or shares a post, to recipients given by user pk; built with
// builder().
package org.brunocvcunha.instagram4j.requests;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.brunocvcunha.instagram4j.InstagramStandInService;
import org.brunocvcunha.instagram4j.requests.payload.StatusResult;

public class InstagramDirectShareRequest extends InstagramRequest<StatusResult> {

	public enum ShareType {
		MESSAGE, MEDIA
	}

	private final ShareType shareType;
	private final List<String> recipients;
	private final String mediaId;
	private final String message;

	private InstagramDirectShareRequest(ShareType shareType, List<String> recipients, String mediaId, String message) {
		this.shareType = shareType;
		this.recipients = recipients;
		this.mediaId = mediaId;
		this.message = message;
	}

	public static InstagramDirectShareRequestBuilder builder() {
		return new InstagramDirectShareRequestBuilder();
	}

	@Override
	public StatusResult execute(InstagramStandInService service, long myPk) throws IOException {
		return service.directShare(myPk, shareType, recipients, mediaId, message);
	}

	public static class InstagramDirectShareRequestBuilder {

		private ShareType shareType;
		private List<String> recipients = new ArrayList<String>();
		private String mediaId;
		private String message;

		public InstagramDirectShareRequestBuilder shareType(ShareType shareType) {
			this.shareType = shareType;
			return this;
		}

		public InstagramDirectShareRequestBuilder recipients(List<String> recipients) {
			this.recipients = new ArrayList<String>(recipients);
			return this;
		}

		public InstagramDirectShareRequestBuilder mediaId(String mediaId) {
			this.mediaId = mediaId;
			return this;
		}

		public InstagramDirectShareRequestBuilder message(String message) {
			this.message = message;
			return this;
		}

		public InstagramDirectShareRequest build() {
			return new InstagramDirectShareRequest(shareType, recipients, mediaId, message);
		}
	}
}
