// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. A page of a feed, newest post first; next_max_id is set while older posts remain.
package org.brunocvcunha.instagram4j.requests.payload;

import java.util.List;

public class InstagramFeedResult extends StatusResult {

	private final List<InstagramFeedItem> items;
	private final String next_max_id;

	public InstagramFeedResult(String status, String message, List<InstagramFeedItem> items, String next_max_id) {
		super(status, message);
		this.items = items;
		this.next_max_id = next_max_id;
	}

	public List<InstagramFeedItem> getItems() {
		return items;
	}

	public String getNext_max_id() {
		return next_max_id;
	}
}
