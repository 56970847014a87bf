// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. The reply to a post lookup: "ok" when the post exists, "fail" otherwise.
package org.brunocvcunha.instagram4j.requests.payload;

public class InstagramGetMediaInfoResult extends StatusResult {

	public InstagramGetMediaInfoResult(String status, String message) {
		super(status, message);
	}
}
