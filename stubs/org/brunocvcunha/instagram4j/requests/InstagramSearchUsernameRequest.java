// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. Looks a user up by username.
package org.brunocvcunha.instagram4j.requests;

import java.io.IOException;

import org.brunocvcunha.instagram4j.InstagramStandInService;
import org.brunocvcunha.instagram4j.requests.payload.InstagramSearchUsernameResult;

public class InstagramSearchUsernameRequest extends InstagramRequest<InstagramSearchUsernameResult> {

	private final String username;

	public InstagramSearchUsernameRequest(String username) {
		this.username = username;
	}

	@Override
	public InstagramSearchUsernameResult execute(InstagramStandInService service, long myPk) throws IOException {
		return service.searchUsername(username);
	}
}
