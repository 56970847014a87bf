/*
 * Adds an HTTP Basic Authorization header to every outgoing OkHttp request, building it from the
 * credentials returned by SMSModule.getAuth().
 */
package com.solvitor.modules.smsModule.api.interceptors;

import com.solvitor.modules.smsModule.SMSModule;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.codec.binary.Base64;

public class SMSInterceptorAuthorization implements Interceptor {

    /**
     * Built on first use and then reused for the life of this interceptor, so later changes to the
     * module credentials are not picked up.
     */
    private String authHeader = null;

    private String getAuthHeader() {
        if (authHeader == null) {
            String auth = SMSModule.getAuth();
            // The raw credentials are turned into ISO-8859-1 bytes before Base64 encoding, as
            // Basic auth expects.
            byte[] encodedAuth = Base64.encodeBase64(auth.getBytes(StandardCharsets.ISO_8859_1));
            authHeader = "Basic " + new String(encodedAuth);
        }

        return authHeader;
    }

    @Override
    public Response intercept(Chain chain) throws IOException, SSLHandshakeException {
        Request request = chain.request();
        Request authenticatedRequest = request.newBuilder().header("Authorization", getAuthHeader()).build();
        return chain.proceed(authenticatedRequest);
    }
}
