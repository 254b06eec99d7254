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
    // Returns null instead of a partial object if any step throws, so callers must handle a null
    // result.
    JSONObject params_ = new JSONObject();
    try {
      // A null user id is sent as an empty string so the "user_id" key is always present.
      if (userId == null) {
        params_.put("user_id", "");
      } else {
        params_.put("user_id", userId);
      }

      String androidId_ =
          Settings.Secure.getString(UdemyApplication.getInstance()
              .getApplicationContext().getContentResolver(),
              Settings.Secure.ANDROID_ID);

      params_.put("udid", androidId_);

      SharedPreferences sharedPref_ =
          UdemyApplication.getInstance().getSharedPreferences("UserInfo",
              Activity.MODE_PRIVATE);
      String _deviceToken =
          sharedPref_.getString("com.veltaren.android.sa.wordpress.device_token", null);
      PackageManager pm = UdemyApplication.getInstance().getPackageManager();
      ApplicationInfo appInfo_ = null;

      String packageName_ = UdemyApplication.getInstance().getPackageName();
      // A lookup failure is swallowed so the label falls back to "(unknown)" rather than aborting
      // the whole payload.
      try {
        appInfo_ = pm.getApplicationInfo(packageName_, 0);
      } catch (Exception ignore_) {

      }
      String appTitle_ = "(unknown)";
      if (appInfo_ != null) {
        appTitle_ = (String) pm.getApplicationLabel(appInfo_);
      }

      params_.put("app_name", appTitle_);
      params_.put("appid", packageName_);

      String macAddress_ = UdemyApplication.getInstance().getNetworkInfo().getMacAddress();
      String ipAddress_ = UdemyApplication.getInstance().getNetworkInfo().getIpAddress();

      params_.put("mac", macAddress_);
      params_.put("ip_address", ipAddress_);
      params_.put("device", Build.MODEL);

      params_.put("system_version", Build.VERSION.RELEASE);
      // Unlike the label lookup, a failure here is not caught locally and makes the method return
      // null.
      params_.put("app_version",
          UdemyApplication
              .getInstance()
              .getPackageManager()
              .getPackageInfo(UdemyApplication.getInstance().getPackageName(), 0).versionName);
      params_.put("system_name", "Android OS");
      params_.put("country", Locale.getDefault().getCountry());
      params_.put("lang", Locale.getDefault().getLanguage());
      params_.put("timezone", TimeZone.getDefault().getDisplayName());
      // Raw offset in milliseconds, ignoring daylight saving; for example UTC+5:30 gives 19800000.
      params_.put("gmtoffset", TimeZone.getDefault().getRawOffset());

      params_.put("a_id", "");
      params_.put("v_id", "");
      params_.put("ate", "0");

      // The key is omitted entirely when the stored token is null, empty or whitespace.
      if (StringUtils.isNotBlank(_deviceToken)) {
        params_.put("deviceToken", _deviceToken);
      }
    } catch (Throwable t) {
      L.e(t);
      return null;
    }
    return params_;
  }

  public static void identifyUser(String userEmail, User user) {
    // Identification is only sent from the main app and only when a user is given.
    if (user != null && UdemyApplication.getInstance().isMainApp()) {
      try {
        JSONObject data_ = new JSONObject();
        data_.put("email", userEmail);
        // Throws if the user has no id; that is caught below and only logged.
        data_.put("userId", user.getId().longValue());
        Apsalar.event("user_identify", data_);
      } catch (Throwable t_) {
        L.e(t_);
      }
    }
  }
}
