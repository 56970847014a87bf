/*
 * An OkHttp interceptor that rebuilds each outgoing request with its Authorization header set,
 * then passes it down the chain. The header value is computed on first use and cached for the life
 * of the instance, so a key or secret changed on the site afterwards is not picked up.
 */
package com.solvitor.modules.onlineStoreModule.wooCommerce.tools;

import com.solvitor.modules.onlineStoreModule.common.ECommSite;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.codec.binary.Base64;

// Adds a Basic Authorization header built from the site's WooCommerce key and secret
public class InterceptorAuthorization implements Interceptor {

	private String authHeader = null;
	private ECommSite eCommSite = null;
	
	public InterceptorAuthorization(ECommSite eCommSite) {
		this.eCommSite = eCommSite;
	}
	
	private String getAuthHeader() {
		if(authHeader==null) {
    		String auth = eCommSite.getWooCommerceKey() + ":" + eCommSite.getWooCommerceSecret();
    		// Characters outside ISO-8859-1 in the key or secret are encoded as '?'.
    		byte[] encodedAuth = Base64.encodeBase64(auth.getBytes(StandardCharsets.ISO_8859_1)); 
    		authHeader = "Basic " + new String(encodedAuth);
		}
		return authHeader;
	}
	
    @SuppressWarnings("resource")
    @Override
    public Response intercept(Chain chain) throws IOException, SSLHandshakeException {
        Request request = chain.request();

        Request authenticatedRequest = request.newBuilder()
                .header("Authorization", getAuthHeader() )
                .build();

        return chain.proceed(authenticatedRequest);
    }
}
