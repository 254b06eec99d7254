package com.veltaren.android.util;

import android.app.Activity;
import android.content.SharedPreferences;

import com.veltaren.android.UdemyApplication;

public class Utils {
  /**
   * True when the minutes have passed since the time stored under the key (none stored counts as
   * passed); then now is stored.
   */
  public static boolean isJobTimeoutReached(String keyPrefix, int minutes) {
    SharedPreferences sharedPref =
        UdemyApplication.getInstance().getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
    long now = System.currentTimeMillis();
    // Example: 30 minutes is 1,800,000 ms. The long keeps large minute counts from overflowing
    // int. Nothing stored reads as 0 and so counts as passed.
    if (now - sharedPref.getLong(keyPrefix, 0) < minutes * 60000L) {
      return false;
    }
    // The current time is stored only when true is returned.
    sharedPref.edit().putLong(keyPrefix, now).commit();
    return true;
  }
}
