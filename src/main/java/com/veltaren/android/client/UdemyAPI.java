/*
 * Declares the Retrofit calls on the main API. Methods that return a model run synchronously on
 * the calling thread and report failures by throwing. getVisitHash returns void and passes its
 * result to a Callback instead.
 */
package com.veltaren.android.client;

import com.veltaren.android.dao.model.Course;
import com.veltaren.android.dao.model.User;
import com.veltaren.android.dao.model.Visit;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The API's calls.
 */
public interface UdemyAPI {
  interface UdemyAPIClient {
    @GET("/users/me")
    User getMe();

    @GET("/users/{id}/fraud")
    User checkFraudUser(@Path("id") Long userId);

    @GET("/courses/{id}")
    Course getCourse(@Path("id") Long courseId);

    /**
     * Sends a paid enrollment as a form body, one form field per parameter, with the course id in
     * the path.
     */
    @FormUrlEncoded
    @POST("/courses/{id}/enroll")
    Course enrollPaidCourse(@Path("id") long courseId, @Field("purchase_token") String purchaseToken,
        @Field("offer_id") long offerId, @Field("promo_code") String promoCode,
        @Field("payment_tracking_code") String paymentTrackingCode, @Field("price") Float price,
        @Field("currency_code") String currencyCode, @Field("country") String country,
        @Field("source") String source);

    /**
     * Every UTM value goes as a query parameter. Retrofit leaves out a parameter whose value is
     * null, and the resulting Visit reaches the callback.
     */
    @GET("/visits/me")
    void getVisitHash(@Query("utm_id") String utmId, @Query("utm_source") String utmSource,
        @Query("utm_term") String utmTerm, @Query("utm_medium") String utmMedium,
        @Query("utm_matchtype") String utmMatchType, @Query("utm_content") String utmContent,
        @Query("utm_name") String utmName, Callback<Visit> callback);
  }
}
