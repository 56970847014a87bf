/*
 * OkHttp interceptor that adds the developer-id, user-id and user-api-key headers, fixed at
 * construction, to a copy of every request and then sends that copy on. Because header() replaces
 * rather than appends, any value for these names already on the request is overwritten.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.interfacing;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PayaInterceptorQueryParams implements Interceptor {

  private static final Logger LOGGER = LogManager.getLogger();
  private String userId = null;
  private String userApiKey = null;
  private String developerId = null;

  public PayaInterceptorQueryParams(final String userId, final String userApiKey, final String developerKey) {
    this.userId = userId;
    this.userApiKey = userApiKey;
    this.developerId = developerKey;
  }

  @Override
  public Response intercept(final Chain chain) throws IOException {

    final Request request = chain.request();
    // newBuilder leaves the original request unchanged. A null userId, userApiKey or developerKey
    // makes header() throw when a request passes through.
    final Request authenticatedRequest = request.newBuilder()
            .header("developer-id", this.developerId)
            .header("user-id", this.userId)
            .header("user-api-key", this.userApiKey)
            .build();

    //log the request without the credential headers
    LOGGER.info(request.toString());

    // Proceeding with the copy, not the original, is what puts the credentials on the wire.
    return chain.proceed(authenticatedRequest);

  }
} //end class
