// Stand-in for the client of Instagram's private API (org.brunocvcunha.instagram4j), which no
// registry serves. The stand-in service (InstagramStandInService) keeps in memory what the code
// sends and answers from it. The base of every request: it holds what the caller sends and, once the client has
// logged in, is carried out against the service on behalf of the logged-in user (myPk).
package org.brunocvcunha.instagram4j.requests;

import java.io.IOException;

import org.brunocvcunha.instagram4j.InstagramStandInService;

public abstract class InstagramRequest<T> {

	/**
	 * Takes the service and the logged-in user's pk, unlike instagram4j, whose execute() takes no
	 * arguments.
	 */
	public abstract T execute(InstagramStandInService service, long myPk) throws IOException;
}
