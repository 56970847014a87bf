// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. A page of a post's comments, newest first; next_max_id is set while older comments
// remain.
package org.brunocvcunha.instagram4j.requests.payload;

import java.util.List;

public class InstagramGetMediaCommentsResult extends StatusResult {

	private final List<InstagramComment> comments;
	private final String next_max_id;

	public InstagramGetMediaCommentsResult(String status, String message, List<InstagramComment> comments, String next_max_id) {
		super(status, message);
		this.comments = comments;
		this.next_max_id = next_max_id;
	}

	public List<InstagramComment> getComments() {
		return comments;
	}

	public String getNext_max_id() {
		return next_max_id;
	}
}
