// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The client is built with a username and password, set up, logged in, and then
// sends requests on behalf of the logged-in user to the in-memory stand-in service
// (InstagramStandInService), which keeps what the code sends and answers from it.
package org.brunocvcunha.instagram4j;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.brunocvcunha.instagram4j.requests.InstagramRequest;
import org.brunocvcunha.instagram4j.requests.payload.InstagramLoginResult;

public class Instagram4j {

	private final String username;
	private final String password;
	private boolean setUp = false;
	private Long userPk = null;

	private Instagram4j(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public static Instagram4jBuilder builder() {
		return new Instagram4jBuilder();
	}

	public static class Instagram4jBuilder {

		private String username;
		private String password;

		public Instagram4jBuilder username(String username) {
			this.username = username;
			return this;
		}

		public Instagram4jBuilder password(String password) {
			this.password = password;
			return this;
		}

		public Instagram4j build() {
			return new Instagram4j(username, password);
		}
	}

	/**
	 * Starts a new session: any earlier login of this client is dropped.
	 */
	public void setup() {
		setUp = true;
		userPk = null;
	}

	/**
	 * Logs in with the username and password the client was built with. The first login of a
	 * username keeps the account; a later login with another password answers "fail".
	 */
	public InstagramLoginResult login() throws ClientProtocolException, IOException {
		if (!setUp) {
			throw new IOException("The client is not set up: call setup() before login().");
		}
		if (username == null || username.trim().isEmpty() || password == null || password.isEmpty()) {
			return new InstagramLoginResult("fail", "Please enter a username and a password.", "missing_credentials", null, null);
		}
		Long pk = InstagramStandInService.get().logIn(username.trim(), password);
		if (pk == null) {
			return new InstagramLoginResult("fail", "The password you entered is incorrect.", "bad_password", null, null);
		}
		userPk = pk;
		return new InstagramLoginResult("ok", null, null, null, null);
	}

	/**
	 * Carries the request out for the logged-in user; without a login it fails with an
	 * IOException.
	 */
	public <T> T sendRequest(InstagramRequest<T> request) throws ClientProtocolException, IOException {
		// The real client throws IllegalStateException here, and only for requests that need a
		// login; this stub throws IOException for every request.
		if (userPk == null) {
			throw new IOException("Not logged in.");
		}
		return request.execute(InstagramStandInService.get(), userPk);
	}
}
