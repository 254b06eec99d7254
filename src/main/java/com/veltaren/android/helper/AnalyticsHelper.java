/*
 * Builds a flat JSON map of device, app, locale and network attributes for analytics events, and
 * sends a user-identify event through the Apsalar SDK. getDeviceParameters reads from the
 * application singleton, the secure settings, the package manager and the "UserInfo" preferences,
 * and returns null instead of a partial object if anything throws. identifyUser fires only when a
 * user is given and the application reports itself as the main app, and it swallows its own
 * failures.
 */
package com.veltaren.android.helper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.apsalar.sdk.Apsalar;
import com.veltaren.android.UdemyApplication;
import com.veltaren.android.dao.model.User;

import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Helper class for all analytics reporting/tracking
 */
public class AnalyticsHelper {

  /**
   * Get basic device parameters for any analytics event logging
   * 
   * @return JSONObject with device params
   */
  public static JSONObject getDeviceParameters(final String userId) {
    JSONObject params = new JSONObject();
    try {
      // A null user id is sent as an empty string, so the key appears in every returned object.
      if (userId == null) {
        params.put("user_id", "");
      } else {
        params.put("user_id", userId);
      }

      String androidId =
          Settings.Secure.getString(UdemyApplication.getInstance()
              .getApplicationContext().getContentResolver(),
              Settings.Secure.ANDROID_ID);

      params.put("udid", androidId);

      SharedPreferences sharedPref =
          UdemyApplication.getInstance().getSharedPreferences("UserInfo",
              Activity.MODE_PRIVATE);
      // The token is read here but added only at the end, and only when it is not blank.
      String deviceToken =
          sharedPref.getString("com.veltaren.android.sa.wordpress.device_token", null);
      PackageManager pm = UdemyApplication.getInstance().getPackageManager();
      ApplicationInfo appInfo = null;

      String packageName = UdemyApplication.getInstance().getPackageName();
      // If the package lookup fails, the label stays "(unknown)" and the rest of the parameters
      // are still built.
      try {
        appInfo = pm.getApplicationInfo(packageName, 0);
      } catch (Exception ignore) {

      }
      String appTitle = "(unknown)";
      if (appInfo != null) {
        appTitle = (String) pm.getApplicationLabel(appInfo);
      }

      params.put("app_name", appTitle);
      params.put("appid", packageName);

      String macAddress = UdemyApplication.getInstance().getNetworkInfo().getMacAddress();
      String ipAddress = UdemyApplication.getInstance().getNetworkInfo().getIpAddress();

      params.put("mac", macAddress);
      params.put("ip_address", ipAddress);
      params.put("device", Build.MODEL);

      params.put("system_version", Build.VERSION.RELEASE);
      params.put("app_version",
          UdemyApplication
              .getInstance()
              .getPackageManager()
              .getPackageInfo(UdemyApplication.getInstance().getPackageName(), 0).versionName);
      params.put("system_name", "Android OS");
      params.put("country", Locale.getDefault().getCountry());
      params.put("lang", Locale.getDefault().getLanguage());
      params.put("timezone", TimeZone.getDefault().getDisplayName());
      // The raw offset is in milliseconds and ignores daylight saving; a zone one hour ahead of
      // GMT gives 3600000.
      params.put("gmtoffset", TimeZone.getDefault().getRawOffset());

      // These three keys are always sent with fixed values: two empty ids and "0".
      params.put("a_id", "");
      params.put("v_id", "");
      params.put("ate", "0");

      if (StringUtils.isNotBlank(deviceToken)) {
        params.put("deviceToken", deviceToken);
      }
    } catch (Throwable t) {
      L.e(t);
      return null;
    }
    return params;
  }

  public static void identifyUser(String userEmail, User user) {
    if (user != null && UdemyApplication.getInstance().isMainApp()) {
      try {
        JSONObject data = new JSONObject();
        data.put("email", userEmail);
        // The id is unboxed with longValue(), so a user without an id throws here and the catch
        // below absorbs it.
        data.put("userId", user.getId().longValue());
        Apsalar.event("user_identify", data);
      } catch (Throwable t) {
        L.e(t);
      }
    }
  }
}
