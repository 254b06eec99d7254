/*
 * Checks through the lines logged under the Apsalar tag. At start the app must register its device
 * token, and a logged-in start must identify the user.
 */
package com.veltaren.android.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veltaren.android.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AnalyticsHelperTest extends AppTest {
  @Test
  public void startRegistersDeviceToken() throws Exception {
    // There is no launch here, because registration is expected as the app itself starts. The test
    // only waits for it to appear in the log.
    await(() -> log("Apsalar").contains("device_token"));
    String token = prefs().getString("com.veltaren.android.sa.wordpress.device_token", null);
    assertTrue(log("Apsalar").contains("\"appid\":\"com.veltaren.android\""));
    assertTrue(log("Apsalar").contains("\"deviceToken\":\"" + token + "\""));
  }

  @Test
  public void loggedInStartIdentifiesUser() throws Exception {
    prefs().edit().putString("com.veltaren.android.sa.wordpress.user.logged_in_user_email",
        "ann@example.com").commit();
    launch("ann-token", null);
    assertTrue(log("Apsalar").contains("user_identify {\"email\":\"ann@example.com\",\"userId\":7}"));

    // The log is cleared so the assert can show that a second identify call, with the same email
    // and a null second argument, logs nothing.
    ShadowLog.clear();
    AnalyticsHelper.identifyUser("ann@example.com", null);
    assertFalse(log("Apsalar").contains("user_identify"));
  }
}
