/*
 * Builds device parameters for the current user's id, or for a null id when there is no user or
 * id, and adds the device token to them. It then saves the token in the UserInfo preferences and
 * sends the parameters to the application under the given event name. Any exception thrown along
 * the way is logged and swallowed, and the steps after it are skipped.
 */
package unnamed;

import com.veltaren.android.UdemyApplication;
import com.veltaren.android.helper.AnalyticsHelper;
import com.veltaren.android.helper.L;

import org.json.JSONObject;

/****************************************************************************
 * Creates the device parameters for a device token, stores the token and
 * hands the parameters to the application.
 *****************************************************************************/
public class DeviceTokenRegistrar implements Runnable {
    final UdemyApplication application;
    final String deviceToken;
    final String eventName;

    public DeviceTokenRegistrar(UdemyApplication application, String deviceToken, String eventName) {
        this.application = application;
        this.deviceToken = deviceToken;
        this.eventName = eventName;
    }

    @Override
    public void run() {
        try {
            // getCurrentUser is called up to three times. uid stays null when either the user or
            // its id is missing.
            final String uid = (UdemyApplication.getCurrentUser(application) != null
                    && UdemyApplication.getCurrentUser(application).getId() != null)
                    ? UdemyApplication.getCurrentUser(application).getId().toString() : null;
            JSONObject params = AnalyticsHelper.getDeviceParameters(uid);
            params.put("deviceToken", deviceToken);
            // commit writes synchronously, so the token is stored before the parameters are sent.
            application.getSharedPreferences("UserInfo", 0).edit()
                    .putString("com.veltaren.android.sa.wordpress.device_token", deviceToken).commit();
            UdemyApplication.sendDeviceParameters(application, eventName, params);
        } catch (Throwable e) {
            L.e(e);
        }
    }
}
