package com.solvitor.modules.tinyurlModule;

import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Shortens links through the link shortening service. The service's create address is the
 * url_tinyurl setting; the long link goes as the query parameter url and the wished short name as
 * alias, and the service answers with the short link as plain text.
 */
public class TinyURL {

	private static final Logger LOGGER = LogManager.getLogger();

	public static final String PROPERTY_URL_TINYURL = "url_tinyurl";

	private TinyURL() {
	}

	/**
	 * The short link, or null when the service is not set, cannot be reached or refuses the link.
	 */
	public static String makeTiny(String url, String alias) {
		String tiny = null;
		String base = SMoKEProperties.getStringValueNullIfMissingOrEmpty(PROPERTY_URL_TINYURL);
		// HttpUrl.parse gives null for text that is not an http or https URL, so a bad setting is
		// treated like none.
		HttpUrl baseUrl = base == null ? null : HttpUrl.parse(base);
		if (baseUrl == null) {
			LOGGER.info("No " + PROPERTY_URL_TINYURL + " set; the link is not shortened.");
		} else if (url != null && url.length() > 0) {
			// addQueryParameter encodes the value, so the long link's own ? and & stay inside the
			// url parameter.
			HttpUrl.Builder requestUrl = baseUrl.newBuilder().addQueryParameter("url", url);
			if (alias != null && alias.length() > 0) {
				requestUrl.addQueryParameter("alias", alias);
			}
			Request request = new Request.Builder().url(requestUrl.build()).get().build();
			Call call = new OkHttpClient().newCall(request);
			try (Response response = call.execute()) {
				String body = response.body().string().trim();
				// A success code alone is not enough: a body that is not a link, such as an error
				// text, is rejected.
				if (response.isSuccessful() && body.startsWith("http")) {
					tiny = body;
				} else {
					LOGGER.error("LINK NOT SHORTENED [" + response.code() + "] " + body);
				}
			} catch (IOException e) {
				LOGGER.error("LINK NOT SHORTENED -> " + e.getMessage());
			}
		}
		return tiny;
	}
}
