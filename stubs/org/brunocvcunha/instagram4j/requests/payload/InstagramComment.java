// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. A comment on a post: its pk, the commenting user's pk, the text and when it was made
// (seconds since 1970).
package org.brunocvcunha.instagram4j.requests.payload;

public class InstagramComment {

	private final long pk;
	private final long user_id;
	private final String text;
	private final long created_at;

	public InstagramComment(long pk, long user_id, String text, long created_at) {
		this.pk = pk;
		this.user_id = user_id;
		this.text = text;
		this.created_at = created_at;
	}

	public long getPk() {
		return pk;
	}

	@Override
	public String toString() {
		return "[" + pk + " by " + user_id + " at " + created_at + "] " + text;
	}
}
