/*
 * Checks which screen the launcher activity routes to, by the class name of the activity it
 * starts. The cases cover a start with no stored bearer token, a start with one, and a deeplink
 * whose route depends on a preference. Each case goes through launch, which stores the token
 * before the screen starts.
 */
package com.veltaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.veltaren.android.client.helper.UdemyAPIConstants;

import org.junit.Test;

public class SplashRoutingTest extends AppTest {
  private static final String EMAIL = "com.veltaren.android.sa.wordpress.user.logged_in_user_email";
  private static final Uri DEEPLINK = Uri.parse("veltaren://course/1");

  /**
   * Gives the fully qualified class name of the started activity, for comparison with the expected
   * screen class.
   */
  private static String screen(String bearerToken, Uri deeplink) throws Exception {
    return launch(bearerToken, deeplink).getComponent().getClassName();
  }

  @Test
  public void noTokenClearsCredentialsAndShowsLoggedOut() throws Exception {
    // Stale credentials are set first, so the null checks below show that the logged-out route
    // clears them.
    UdemyAPIConstants.bearerToken = "stale";
    app().mLoggedUserEmail = "stale@example.com";
    assertEquals(SplashActivity.LoggedOutActivity.class.getName(), screen(null, null));
    assertNull(UdemyAPIConstants.bearerToken);
    assertNull(app().mLoggedUserEmail);
  }

  @Test
  public void storedTokenRestoresCredentialsLoadsUserAndShowsLoggedIn() throws Exception {
    // Only the email is stored here; launch stores the token. The logged-in route must restore
    // both into memory.
    prefs().edit().putString(EMAIL, "ann@example.com").commit();
    assertEquals(SplashActivity.LoggedInActivity.class.getName(), screen("ann-token", null));
    assertEquals("ann-token", UdemyAPIConstants.bearerToken);
    assertEquals("ann@example.com", app().mLoggedUserEmail);
    // The current user's id must match the one the API server answers for ann-token, which shows
    // the user was loaded during the start.
    assertEquals(7L, UdemyApplication.getCurrentUser(app()).getId().longValue());
  }

  @Test
  public void deeplinkRoutesByWhetherItNeedsALoggedInUser() throws Exception {
    assertEquals(SplashActivity.DeeplinkActivity.class.getName(), screen(null, DEEPLINK));
    // Committed between the two launches, so the first launch sees the preference unset and the
    // second routes the same deeplink to the logged-out screen.
    prefs().edit().putBoolean("deeplink_needs_logged_in_user", true).commit();
    assertEquals(SplashActivity.LoggedOutActivity.class.getName(), screen(null, DEEPLINK));
  }
}
