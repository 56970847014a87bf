/*
 * Adds an HTTP Basic Authorization header, built from a key and a secret, to every request that
 * passes through this OkHttp interceptor.
 */
package com.solvitor.toroAPI;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.codec.binary.Base64;

public class ToroAPIInterceptorAuthorization implements Interceptor {

    /**
     * Built on first use and reused for every later request.
     */
    private String authHeader = null;
    private Integer key = null;
    private String secret = null;

    public ToroAPIInterceptorAuthorization(Integer key, String secret) {
        this.key = key;
        this.secret = secret;
    }

    /**
     * Joins key and secret with a colon, Base64-encodes the ISO-8859-1 bytes and prefixes "Basic
     * "; a null key appears as the text null.
     */
    private String getAuthHeader() {
        if (authHeader == null) {
            String auth = this.key + ":" + this.secret;
            byte[] encodedAuth = Base64.encodeBase64(
                    auth.getBytes(StandardCharsets.ISO_8859_1));
            authHeader = "Basic " + new String(encodedAuth);
        }
        return authHeader;
    }

    @Override
    public Response intercept(Chain chain) throws IOException, SSLHandshakeException {
        Request request = chain.request();
        // header() replaces any existing Authorization value rather than adding a second one.
        Request authenticatedRequest = request.newBuilder()
                .header("Authorization", getAuthHeader())
                .build();
        return chain.proceed(authenticatedRequest);
    }
}
