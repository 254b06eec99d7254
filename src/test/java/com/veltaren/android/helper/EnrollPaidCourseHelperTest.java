/*
 * Enrolls in a paid course through EnrollPaidCourseHelper and reads the outcome from the last
 * CourseEnrollCompleteEvent posted on the event bus. A purchase counts as paid only after the test
 * adds it to Billing. A paid enrollment must mark the stored course as mine, send price, currency
 * and country to the server, and consume the purchase.
 */
package com.veltaren.android.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veltaren.android.AppTest;
import com.veltaren.android.client.helper.UdemyAPIConstants;
import com.veltaren.android.dao.CourseModel;
import com.veltaren.android.dao.model.Course;
import com.veltaren.android.event.CourseEnrollCompleteEvent;

import org.junit.Before;
import org.junit.Test;

import stubs.Billing;

public class EnrollPaidCourseHelperTest extends AppTest {
  private CourseModel courseModel;

  @Before
  public void storeCourse() {
    UdemyAPIConstants.bearerToken = "ann-token";
    app().addToSharedPref("com.veltaren.android.sa.wordpress.country", "FR");
    courseModel = new CourseModel(app());
    // The last argument, 29990000, must reach the server as price=29.99, a factor of one million,
    // together with EUR and the country FR stored above.
    courseModel.saveMyCourse(new Course(4L, "Watercolour Basics", null, null, "EUR", 29990000L));
  }

  private CourseEnrollCompleteEvent enroll(String purchaseToken, long courseId) {
    new EnrollPaidCourseHelper().enrollToCourse("course", purchaseToken, courseId, 0, null, null,
        "test");
    // The helper must post its event before returning, so the last event in the list is this
    // call's outcome.
    return (CourseEnrollCompleteEvent) events.get(events.size() - 1);
  }

  @Test
  public void paidPurchaseEnrollsStoresAndConsumes() {
    Billing.addPurchase("purchase-1");
    CourseEnrollCompleteEvent event = enroll("purchase-1", 4);
    assertTrue(event.success);
    assertEquals("", event.errorMessage);
    assertTrue(courseModel.load(4).isMyCourse());
    assertTrue(server.requests.toString().contains("price=29.99&currency_code=EUR&country=FR"));
    // Consuming the same purchase again gives not-owned, which shows the helper already consumed
    // it.
    assertEquals(Billing.RESULT_ITEM_NOT_OWNED, Billing.consumePurchase("", "purchase-1"));
  }

  @Test
  public void unpaidOrUnknownCourseFails() {
    // purchase-2 was never added, so Billing reports it not owned, and the error message must
    // carry that code, 8.
    CourseEnrollCompleteEvent event = enroll("purchase-2", 4);
    assertFalse(event.success);
    assertTrue(event.errorMessage.contains("response " + Billing.RESULT_ITEM_NOT_OWNED));

    // An unknown course id must fail without any request for that course and store nothing, yet
    // the event still names the id.
    event = enroll("purchase-3", 99);
    assertFalse(event.success);
    assertEquals(99, event.courseId);
    assertFalse(server.requests.toString().contains("/courses/99"));
    assertNull(courseModel.load(99));
  }
}
