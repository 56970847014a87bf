// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. Searches users whose username contains the query.
package org.brunocvcunha.instagram4j.requests;

import java.io.IOException;

import org.brunocvcunha.instagram4j.InstagramStandInService;
import org.brunocvcunha.instagram4j.requests.payload.InstagramSearchUsersResult;

public class InstagramSearchUsersRequest extends InstagramRequest<InstagramSearchUsersResult> {

	private final String query;

	public InstagramSearchUsersRequest(String query) {
		this.query = query;
	}

	@Override
	public InstagramSearchUsersResult execute(InstagramStandInService service, long myPk) throws IOException {
		return service.searchUsers(query);
	}
}
