/*
 * Completes an in-app-billing purchase of a paid course by enrolling through the API, saving the
 * result locally as one of the user's courses and then consuming the purchase. Dependencies are
 * injected from the application object graph in the constructor, so the helper must be created
 * after that graph exists. Whatever happens, a CourseEnrollCompleteEvent carrying the course id, a
 * success flag and any error message is posted on the event bus.
 */
package com.veltaren.android.helper;

import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.controller.PaymentController;
import com.veltaren.android.dao.CourseModel;
import com.veltaren.android.dao.model.Course;
import com.veltaren.android.event.CourseEnrollCompleteEvent;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public class EnrollPaidCourseHelper {
  @Inject
  UdemyAPI.UdemyAPIClient apiClient;
  @Inject
  PaymentController paymentController;
  @Inject
  EventBus eventBus;
  @Inject
  CourseModel courseModel;
  @Inject
  UdemyApplication application;

  public EnrollPaidCourseHelper() {
    UdemyApplication.getObjectGraph().inject(this);
  }

  /**
   * Helper method for handling an IAB enrollment to a paid course
   */
  public void enrollToCourse(String paymentType, String purchaseToken, long courseId, long offerId,
      String promoCode, String paymentTrackingCode, String source) {
    String errorMessage = "";
    boolean success = false;
    try {
      // store local currency code and value
      Course course = courseModel.load(courseId);
      String country = application.getStringFromSharedPref("com.veltaren.android.sa.wordpress.country");
      if (StringUtils.isBlank(country)) {
        // fall back to US
        country = "US";
      }
      String currencyCode = "USD";
      if (StringUtils.isNotBlank(course.getLocalPriceCurrencyCode())) {
        currencyCode = course.getLocalPriceCurrencyCode();
      }
      // convert micros to currency units
      Float price =
          course.getLocalPriceAmountMicros() != null ? course.getLocalPriceAmountMicros() / 1000000f
              : 0f;
      // The local price travels in micros: 4990000 micros becomes 4.99 in the currency chosen
      // above, and a missing amount is sent as 0.
      Course enrolledCourse =
          apiClient.enrollPaidCourse(courseId, purchaseToken, offerId, promoCode,
              paymentTrackingCode, price, currencyCode, country, source);
      enrolledCourse.setIsMyCourse(true);
      courseModel.saveMyCourse(enrolledCourse);

      // consume the purchase once enrolled
      if (enrolledCourse != null) {
        // Consumption happens only after the enrollment was saved; if the API call or the save
        // throws, the purchase is not consumed.
        paymentController.consume(paymentType, purchaseToken);
      }
      success = true;
    } catch (Throwable throwable) {
      L.e(throwable);
      success = false;
      errorMessage = throwable.getMessage();
    } finally {
      // Posting in finally means listeners hear about every attempt; errorMessage stays empty on
      // success and holds the throwable's message, possibly null, on failure.
      eventBus.post(new CourseEnrollCompleteEvent(courseId, success, errorMessage));
    }
  }
}
