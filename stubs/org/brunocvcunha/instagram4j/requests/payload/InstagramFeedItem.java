// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. A post in a feed: its pk, when it was taken (seconds since 1970), and its comments
// (InstagramComment objects) with their count.
package org.brunocvcunha.instagram4j.requests.payload;

import java.util.List;

public class InstagramFeedItem {

	private final long pk;
	private final long taken_at;
	private final List<Object> comments;

	public InstagramFeedItem(long pk, long taken_at, List<Object> comments) {
		this.pk = pk;
		this.taken_at = taken_at;
		this.comments = comments;
	}

	public long getPk() {
		return pk;
	}

	public long getTaken_at() {
		return taken_at;
	}

	public int getComment_count() {
		return comments.size();
	}

	public List<Object> getComments() {
		return comments;
	}
}
