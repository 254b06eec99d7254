/*
 * Starts a new visit. When queued, the job stamps the visit refresh time and clears the stored
 * visit and the interceptor's visit token. When run, it sends the stored campaign (UTM) parameters
 * to the API to obtain a visit hash, and the asynchronous result goes to a VisitSetupCallback that
 * is given this job. The refresh timestamp is kept both in a static field on the interceptor and
 * in the "UserInfo" preferences, so getVisitRefreshTimer can read it back after a restart.
 */
package com.veltaren.android.job;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.client.helper.UdemyAPIRequestInterceptor;
import com.veltaren.android.helper.Constants;
import com.veltaren.android.helper.L;

import javax.inject.Inject;

import unnamed.VisitSetupCallback;

public class SetupVisitJob extends UdemyBaseJob {
  @Inject
  UdemyAPI.UdemyAPIClient apiClient;
  @Inject
  public UdemyApplication application;
  String utmId = null;
  String utmSource = null;
  String utmTerm = null;
  String utmMedium = null;
  String utmContent = null;
  String utmName = null;
  String utmMatchType = null;

  public SetupVisitJob() {
    super(true, Priority.USER_FACING);
  }

  @Override
  public void onAdded() {
    // Runs when the job is queued, before onRun, so the old visit and static token are gone from
    // that moment on.
    updateVisitRefreshTimer(application);
    application.removeFromSharedPref("com.veltaren.android.sa.wordpress.visit");
    UdemyAPIRequestInterceptor.visitToken = null;

  }

  @Override
  protected boolean shouldReRunOnThrowable(Throwable throwable) {
    // visit setup is never retried
    return false;

  }

  @Override
  public void onRun() {

    try {

      // Values are copied into fields and then deleted before the request, so a stored UTM set is
      // sent at most once, even if the request fails.
      loadUtmParams();
      removeUtmParams();
      // the result is delivered to the callback
      apiClient.getVisitHash(utmId, utmSource, utmTerm, utmMedium, utmMatchType, utmContent,
          utmName, new VisitSetupCallback(this));

    } catch (Throwable throwable) {
      L.e(throwable);
    }
  }

  @Override
  protected void onCancel() {

  }

  /**
   * Stores the same millisecond timestamp in memory and on disk; commit writes synchronously.
   */
  public static void updateVisitRefreshTimer(Context context) {
    long currentTime = System.currentTimeMillis();
    UdemyAPIRequestInterceptor.visitLastRefreshTime = currentTime;
    SharedPreferences sharedPref =
        context.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
    SharedPreferences.Editor edit = sharedPref.edit();
    edit.putLong("com.veltaren.android.sa.wordpress.visit_refresh_timer", currentTime);
    edit.commit();
  }

  public static long getVisitRefreshTimer(Context context) {
    SharedPreferences sharedPref =
        context.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
    // Returns 0 when no timer was ever saved.
    return sharedPref.getLong("com.veltaren.android.sa.wordpress.visit_refresh_timer", 0);
  }

  private void loadUtmParams() {
    utmId = application.getStringFromSharedPref("utm_id");
    utmSource = application.getStringFromSharedPref("utm_source");
    utmTerm = application.getStringFromSharedPref("utm_term");
    utmMedium = application.getStringFromSharedPref("utm_medium");
    utmContent = application.getStringFromSharedPref("utm_content");
    utmName = application.getStringFromSharedPref("utm_name");
    utmMatchType = application.getStringFromSharedPref("utm_matchtype");
  }

  private void removeUtmParams() {

    // Clears each key listed in Constants.UTM_CONSTANTS_ARRAY, one by one.
    for (int iLoop = 0; iLoop < Constants.UTM_CONSTANTS_ARRAY.length; iLoop++) {
      application.removeFromSharedPref(Constants.UTM_CONSTANTS_ARRAY[iLoop]);
    }
  }
}
