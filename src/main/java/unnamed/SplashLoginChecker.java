/*
 * Decides where the splash screen goes next, as a Runnable that returns at once if the activity is
 * not visible. With a saved bearer token, it loads that token and the saved email into memory and
 * starts a LoggedInUserTask. Without one, it clears both from memory and starts either the
 * logged-out flow or the deeplink flow.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltaren.android.SplashActivity;
import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.helper.UdemyAPIConstants;

/*****************************************************************
 * Checks the existence of user credentials in preferences
 ******************************************************************/
public class SplashLoginChecker implements Runnable {

    final SplashActivity activity;

    public SplashLoginChecker(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        
        // This check means no flow is started from a splash activity that is not visible.
        if (!activity.isVisible()) {
            return;
        }

        // Check if user's logged in credentials are set
        final SharedPreferences userData = UdemyApplication.getInstance().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        if (userData.contains("com.veltaren.android.sa.wordpress.user.bearer_token")) {

            // Existing user - reload credentials from preferences
            UdemyAPIConstants.bearerToken = userData.getString("com.veltaren.android.sa.wordpress.user.bearer_token", null);
            // The email may be null if the token was saved without it, since the default passed
            // here is null.
            activity.application.mLoggedUserEmail = userData.getString("com.veltaren.android.sa.wordpress.user.logged_in_user_email", null);
            
            new LoggedInUserTask(this, activity).execute();
            

        } else {
            // Not an existing user - clear credentials from memory
            UdemyAPIConstants.bearerToken = null;
            activity.application.mLoggedUserEmail = null;
            // The deeplink flow runs only when there is a deeplink, the
            // deeplink_needs_logged_in_user flag is false or absent, and isUfbApp() is false. If
            // any of these fails, the user goes to the logged-out flow.
            if (!activity.hasDeeplink || userData.getBoolean("deeplink_needs_logged_in_user", false) || activity.application.isUfbApp()) {
                SplashActivity.startLoggedOutFlow(activity);
            } else {
                SplashActivity.startDeeplinkFlow(activity);
            }
        }
    }
}
