/*
 * OkHttp interceptor that puts the same Basic Authorization header on every request passing
 * through its client, built from one site's WordPress login on first use and then reused.
 */
package com.solvitor.modules.onlineStoreModule.wordpress.tools;

import com.solvitor.modules.onlineStoreModule.common.ECommSite;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.codec.binary.Base64;

// Adds a Basic Authorization header built from the site's WordPress username and password
public class InterceptorAuthorizationWordpress implements Interceptor {

	private String authHeader = null;
	private ECommSite eCommSite = null;

	public InterceptorAuthorizationWordpress(ECommSite eCommSite) {
		this.eCommSite = eCommSite;
	}

	/**
	 * Built once from the site's WordPress login and reused.
	 */
	private String getAuthHeader() {
		// Built only once per interceptor, so a changed username or password on the site takes
		// effect only with a new interceptor.
		if (authHeader == null) {
			String auth = eCommSite.getWordpressUsername() + ":" + eCommSite.getWordpressPassword();
			byte[] encodedAuth = Base64.encodeBase64(auth.getBytes(StandardCharsets.UTF_8));
			authHeader = "Basic " + new String(encodedAuth, StandardCharsets.US_ASCII);
		}
		return authHeader;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();

		// header replaces any Authorization value the request already carries, so exactly one is
		// sent.
		Request authenticatedRequest = request.newBuilder()
				.header("Authorization", getAuthHeader())
				.build();

		return chain.proceed(authenticatedRequest);
	}
}
