/*
 * Launcher screen that decides where the app goes first. onCreate records whether the launching
 * intent carried a data URI. Each onResume posts a SplashLoginChecker to the main thread. That
 * checker later calls one of the static start methods, and each of them opens the chosen screen
 * with the same data URI and finishes the splash.
 */
package com.veltaren.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import unnamed.SplashLoginChecker;

/**
 * The launcher screen: once shown it checks the stored credentials and routes to the next screen.
 */
public class SplashActivity extends Activity {
  public UdemyApplication application;
  public boolean hasDeeplink;
  private boolean visible;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    application = (UdemyApplication) getApplication();
    // Only whether a data URI exists is recorded here; the URI itself is read again from the
    // intent when a flow starts.
    hasDeeplink = getIntent().getData() != null;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Set before the checker is posted, so a checker that reads isVisible sees true unless onPause
    // has run in between.
    visible = true;
    // The Handler is created on the main thread, so the checker runs there after onResume has
    // returned. Because this runs on every resume, the check repeats each time the screen comes
    // back.
    new Handler().post(new SplashLoginChecker(this));
  }

  @Override
  protected void onPause() {
    visible = false;
    super.onPause();
  }

  public boolean isVisible() {
    return visible;
  }

  public static void startLoggedOutFlow(SplashActivity activity) {
    startFlow(activity, LoggedOutActivity.class);
  }

  public static void startLoggedInFlow(SplashActivity activity) {
    startFlow(activity, LoggedInActivity.class);
  }

  public static void startDeeplinkFlow(SplashActivity activity) {
    startFlow(activity, DeeplinkActivity.class);
  }

  private static void startFlow(SplashActivity activity, Class<? extends Activity> screen) {
    // The next screen gets the splash intent's data URI, or null when there was none. finish
    // removes the splash, so Back from the next screen does not return to it.
    activity.startActivity(new Intent(activity, screen).setData(activity.getIntent().getData()));
    activity.finish();
  }

  /**
   * The next screens belong to the rest of the app: here each shows its title.
   */
  public static class LoggedOutActivity extends Activity {
  }

  public static class LoggedInActivity extends Activity {
  }

  public static class DeeplinkActivity extends Activity {
  }
}
