package com.veltaren.android.client.helper;

/**
 * The interceptor reads this on every request, so a change applies to the next request.
 */
public class UdemyAPIConstants {
  /**
   * The logged-in user's bearer token, sent with each request; null when logged out.
   */
  public static String bearerToken;
}
