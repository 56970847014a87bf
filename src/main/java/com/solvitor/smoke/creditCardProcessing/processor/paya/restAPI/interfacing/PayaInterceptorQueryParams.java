/*
 * Sits in the OkHttp interceptor chain: for each outgoing request it builds a copy carrying the
 * developer, user and API-key values given at construction, logs that copy's method and URL, and
 * passes it on down the chain.
 */
package com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.interfacing;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Adds the Paya authentication headers to each request.
 */
public class PayaInterceptorQueryParams implements Interceptor
{
	private static final Logger LOGGER = LogManager.getLogger();

	private String userId = null;
	private String userApiKey = null;
	private String developerId = null;
	
	public PayaInterceptorQueryParams( String userId_, String userApiKey_, String developerKey_ )
	{
		userId = userId_;
		userApiKey = userApiKey_;
		developerId = developerKey_;
	}
	
	@Override
	public Response intercept(Chain chain) throws IOException
	{
		Request request = chain.request();

		// header() replaces any existing header of the same name rather than adding a second one,
		// and the builder works on a copy, so the original request stays unchanged.
		Request authenticatedRequest = request.newBuilder()
				.header("developer-id", developerId).header("user-id", userId)
				.header("user-api-key", userApiKey).build();
		
		// headers carry credentials, so only method and URL are logged
		LOGGER.info( authenticatedRequest.method() + " " + authenticatedRequest.url());
		return chain.proceed(authenticatedRequest);
	}
}
