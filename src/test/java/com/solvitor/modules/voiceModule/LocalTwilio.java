package com.solvitor.modules.voiceModule;

import standin.LocalService;
import com.twilio.Twilio;
import com.twilio.http.HttpClient;
import com.twilio.http.HttpMethod;
import com.twilio.http.Request;
import com.twilio.http.Response;
import com.twilio.http.TwilioRestClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Test support: the carrier of the voice module (Twilio) answered by a local server. The Twilio
 * library builds its addresses itself (https://api.twilio.com/..., https://messaging.twilio.com/...);
 * the client installed here through the library's own hook (Twilio.setRestClient) sends each
 * request to the local server instead, under a path that starts with the first part of the host
 * (/api/2010-04-01/..., /messaging/v1/...). It is installed for the credentials the store's
 * voice settings hold, which the program's Twilio.init then keeps.
 */
public final class LocalTwilio {

	private LocalTwilio() {
	}

	public static LocalService install(String accountSid, String authToken) throws IOException {
		LocalService service = new LocalService();
		Twilio.init(accountSid, authToken);
		Twilio.setRestClient(new TwilioRestClient.Builder(accountSid, authToken).httpClient(new HttpClient() {
			@Override
			public Response makeRequest(Request request) {
				try {
					URL u = request.constructURL();
					String host = u.getHost();
					String file = u.getFile();
					HttpURLConnection c = (HttpURLConnection) new URL(service.url() + host.substring(0, host.indexOf('.')) + file).openConnection();
					c.setRequestMethod(request.getMethod().toString());
					if (request.getMethod() == HttpMethod.POST) {
						c.setDoOutput(true);
						c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						try (OutputStream os = c.getOutputStream()) {
							os.write(request.encodeFormBody().getBytes(StandardCharsets.UTF_8));
						}
					}
					int code = c.getResponseCode();
					try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
						return new Response(in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8), code);
					}
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		}).build());
		return service;
	}
}
