package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.restAPI.interfacing;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An OkHttp interceptor that signs every outgoing call with the account's API key and PIN: basic
 * authorization of the API key and a hash of key, a fresh seed and the PIN.
 */
public class USAePayInterceptor implements Interceptor {

  private static final Logger LOGGER = LogManager.getLogger(USAePayInterceptor.class);
  /**
   * One generator serves every call. SecureRandom may be used from several threads at once, so
   * concurrent calls share it without a lock.
   */
  private static final SecureRandom RANDOM = new SecureRandom();
  private String apiKey = null;
  private String apiPin = null;

  public USAePayInterceptor(final String apiKey, final String apiPin) {
    this.apiKey = apiKey;
    this.apiPin = apiPin;
  }

  @Override
  public Response intercept(final Chain chain) throws IOException {

    final Request request = chain.request();
    // The header is rebuilt for every call because the seed, and so the hash, changes each time.
    // header() replaces any existing Authorization header, so only one is sent.
    final Request authenticatedRequest = request.newBuilder()
            .header("Authorization", "Basic " + buildAuthorization())
            .build();

    //log the request without the authorization header
    LOGGER.info(request.toString());

    return chain.proceed(authenticatedRequest);

  }

  /**
   * Base64 of "apikey:s2/seed/sha256(apikey + seed + pin)"; the seed changes with every call.
   */
  private String buildAuthorization() throws IOException {
    // The seed appears in plain text in the header as well as inside the hash, so no two calls
    // carry the same hash.
    String seed = String.valueOf(Math.abs(RANDOM.nextLong()));
    String hash = "";
    try {
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      // A null PIN is hashed as if it were empty. The text is hashed as UTF-8, so it gives the
      // same bytes on every platform.
      byte[] digest = md.digest((apiKey + seed + (apiPin == null ? "" : apiPin)).getBytes(StandardCharsets.UTF_8));
      StringBuilder sb = new StringBuilder();
      for (byte b : digest) {
        // Each byte becomes two lower-case hex digits, so the 32 bytes of SHA-256 give 64
        // characters.
        sb.append(String.format("%02x", b));
      }
      hash = sb.toString();
    } catch (NoSuchAlgorithmException e) {
      // Every Java platform must provide SHA-256, so this path is not expected. The error is
      // rethrown as IOException because that is what intercept may throw.
      throw new IOException(e.getMessage());
    }
    // Example: seed 12345 gives "s2/12345/" followed by the 64 hex characters.
    String apiHash = "s2/" + seed + "/" + hash;
    // The whole "key:hash" text is Base64-encoded, in the user:password form that Basic
    // authorization uses.
    return Base64.getEncoder().encodeToString((apiKey + ":" + apiHash).getBytes(StandardCharsets.UTF_8));
  }
} //end class
