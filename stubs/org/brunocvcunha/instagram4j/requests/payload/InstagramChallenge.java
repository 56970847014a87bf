// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. A challenge the service may ask a login to pass (the stand-in asks none).
package org.brunocvcunha.instagram4j.requests.payload;

public class InstagramChallenge {

	private final String api_path;
	private final String url;

	public InstagramChallenge(String api_path, String url) {
		this.api_path = api_path;
		this.url = url;
	}

	public String getApi_path() {
		return api_path;
	}

	public String getUrl() {
		return url;
	}
}
