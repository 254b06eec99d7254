/*
 * Background job that asks the API whether a given user is flagged and records the answer as the
 * "can buy courses" boolean in the "UserInfo" preferences. A response naming the same user turns
 * buying off, a 404 response turns it on, and every other outcome leaves the stored value as it
 * was.
 */
package com.veltaren.android.job;

import android.app.Activity;
import android.content.SharedPreferences;

import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.dao.model.User;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import retrofit.RetrofitError;

public class GetFraudUserJob extends UdemyBaseJob {
  private Long userId;
  @Inject
  transient UdemyAPI.UdemyAPIClient apiClient;
  @Inject
  transient EventBus eventBus;
  @Inject
  transient UdemyApplication application;

  public GetFraudUserJob(Long userId) {
    super(true, Priority.USER_FACING);
    this.userId = userId;
  }

  public GetFraudUserJob(Long userId, int delayInMs) {
    super(true, Priority.USER_FACING, delayInMs);
    this.userId = userId;
  }

  @Override
  protected boolean shouldReRunOnThrowable(Throwable throwable) {
    // Retried on any failure except those isNotAuth405Exception reports.
    return !isNotAuth405Exception(throwable);
  }

  @Override
  public void onAdded() {

  }

  @Override
  public void onRun() {

    SharedPreferences sharedPref =
        application.getSharedPreferences("UserInfo",
            Activity.MODE_PRIVATE);

    try {
      User user = apiClient.checkFraudUser(userId);

      // The flag is cleared only when the returned user's id equals the requested id.
      if (user != null && user.getId().longValue() == userId.longValue()) {
        sharedPref.edit()
            .putBoolean("com.veltaren.android.sa.wordpress.can_buy_courses", false)
            .commit();
      }
    } catch (Throwable throwable) {
      if (throwable instanceof RetrofitError) {
        RetrofitError error = (RetrofitError) throwable;
        // Only a response with status 404 sets the flag back to true; errors without a response or
        // with other statuses change nothing.
        if (error.getResponse() != null && error.getResponse().getStatus() == 404) {
          sharedPref.edit()
              .putBoolean("com.veltaren.android.sa.wordpress.can_buy_courses", true)
              .commit();
        }
      }
    }
  }

  @Override
  protected void onCancel() {

  }
}
