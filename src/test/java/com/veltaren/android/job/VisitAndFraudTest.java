/*
 * Checks how a visit from the /visits call is kept in preferences and sent with later requests. It
 * also checks how the fraud check of the logged-in user decides whether courses can be bought.
 * Visits come from SetupVisitJob, both at start and when the test runs the job by hand. The server
 * records each request's X-Visit-Token, which shows which visit a request carried.
 */
package com.veltaren.android.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.google.gson.Gson;
import com.veltaren.android.AppTest;
import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.helper.UdemyAPIConstants;
import com.veltaren.android.dao.model.Visit;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import unnamed.VisitSetupCallback;

public class VisitAndFraudTest extends AppTest {
  private static final String KEY = "com.veltaren.android.sa.wordpress.";
  private static final String CAN_BUY = KEY + "can_buy_courses";

  private static List<String> requestsWith(String text) {
    List<String> found = new ArrayList<String>();
    // toArray copies the synchronized list in one locked step, so requests that server threads add
    // meanwhile cannot break the loop.
    for (String request : server.requests.toArray(new String[0])) {
      if (request.contains(text)) {
        found.add(request);
      }
    }
    return found;
  }

  @Test
  public void visitIsStoredAndUtmValuesAreSentOnce() throws Exception {
    await(() -> prefs().contains(KEY + "visit"));
    String visitor = prefs().getString(KEY + "visitor", null);
    assertNotNull(visitor);
    assertEquals("DE", prefs().getString(KEY + "country", null));

    // These UTM values are stored before two manual runs of the job. Each run calls onAdded then
    // onRun, and the test waits for the visit after each.
    prefs().edit().putString("utm_source", "newsletter").putString("utm_term", "knitting").commit();
    for (int run = 0; run < 2; run++) {
      SetupVisitJob job = new SetupVisitJob();
      UdemyApplication.getObjectGraph().inject(job);
      job.onAdded();
      job.onRun();
      await(() -> prefs().contains(KEY + "visit"));
    }
    // Only one request may carry the UTM values, and they must be gone from preferences
    // afterwards. The visitor hash stays the same across both runs.
    assertEquals(1, requestsWith("utm_source=newsletter&utm_term=knitting").size());
    assertFalse(prefs().contains("utm_source"));
    assertEquals(visitor, prefs().getString(KEY + "visitor", null));

    String visit = prefs().getString(KEY + "visit", null);
    UdemyAPIConstants.bearerToken = "ann-token";
    GetCourse getCourse = new GetCourse(1L);
    UdemyApplication.getObjectGraph().inject(getCourse);
    getCourse.onRun();
    // The stored visit hash must reach the server as the visit token of a later course request.
    // The double space is the empty body of the GET.
    assertEquals(1, requestsWith("GET /courses/1  visit=" + visit).size());

    // A visit whose hash is blank must be ignored, so the visit, the visitor and the country all
    // keep their earlier values.
    new VisitSetupCallback(null).handleVisit(new Gson().fromJson(
        "{hash: ' ', visitor: {hash: 'other'}, country: {id: 'FR'}}", Visit.class), null);
    assertEquals(visit, prefs().getString(KEY + "visit", null));
    assertEquals(visitor, prefs().getString(KEY + "visitor", null));
    assertEquals("DE", prefs().getString(KEY + "country", null));
  }

  @Test
  public void flaggedUserCannotBuy() throws Exception {
    // bob must be flagged on the server, which then answers the user check with 200, so buying
    // must be turned off.
    launch("bob-token", null);
    await(() -> prefs().contains(CAN_BUY));
    assertFalse(prefs().getBoolean(CAN_BUY, true));
  }

  @Test
  public void unflaggedUserCanBuy() throws Exception {
    // The flag is preset to false, so the await passes only once the check for ann turns it to
    // true.
    prefs().edit().putBoolean(CAN_BUY, false).commit();
    launch("ann-token", null);
    await(() -> prefs().getBoolean(CAN_BUY, false));
  }
}
