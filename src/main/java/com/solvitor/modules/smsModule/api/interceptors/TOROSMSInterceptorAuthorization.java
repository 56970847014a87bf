/*
 * Adds an X-API-KEY header to each outgoing OkHttp request. The key lives in one static field
 * shared by every instance and is loaded lazily: from ./data/api.key, else from a second fixed
 * file path, else from the store record. A key taken from the store is cached and written back to
 * ./data/api.key. setToroApiKey replaces both the cached value and that file.
 */
package com.solvitor.modules.smsModule.api.interceptors;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;

import java.io.File;
import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TOROSMSInterceptorAuthorization implements Interceptor {

    /**
     * Null until the first lookup; once set, no file or store lookup happens again unless
     * setToroApiKey replaces it.
     */
    private static String apiKey = null;
    public static final String BASE_URL = "https://api.sms-vendor.example/api/v1/";

    private static String getApiKey() {
        if (apiKey == null) {
            File f = new File("./data/api.key");

            if (!f.exists()) {
                f = new File("C:/hellasbae/data/api.key");
            }

            if (f.exists()) {
                apiKey = Utils.loadFileToString(f, false);
            } else {
                // Falls back to the store's key, which is also written to ./data, so the next
                // load finds the file.
                apiKey = getToroApiKey(f);
            }
        }
        return apiKey;
    }

    public static String getToroApiKey(File f)
    {
        apiKey = SmokeUtils.getStore().getToroApiKey();
        // Writing the store's key to ./data/api.key lets a later load, after a restart, find it in
        // the first place getApiKey looks.
        setToroApiKey(apiKey);

        return apiKey;
    }

    /**
     * Replaces the cached key and overwrites the key file in the program's ./data folder.
     */
    public static void setToroApiKey(String apiKey)
    {
        TOROSMSInterceptorAuthorization.apiKey = apiKey;
        File f = new File("./data/api.key");
        Utils.writeString(f, apiKey);
    }

    @Override
    public Response intercept(Chain chain) throws IOException, SSLHandshakeException {
        String apiKey = getApiKey();
        Request request = chain.request();
        Request authenticatedRequest = request.newBuilder().header("X-API-KEY", apiKey).build();
        return chain.proceed(authenticatedRequest);
    }

}
