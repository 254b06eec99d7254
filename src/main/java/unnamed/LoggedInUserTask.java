/*
 * Background task that starts the app for a user already logged in. It loads the user from the
 * API, stores it as the current user and queues the course list and fraud check jobs. On the main
 * thread it then reports the user to analytics and moves the splash screen to the deeplink or the
 * logged-in flow.
 */
package unnamed;

import android.os.AsyncTask;

import com.veltaren.android.SplashActivity;
import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.dao.model.User;
import com.veltaren.android.helper.AnalyticsHelper;
import com.veltaren.android.helper.L;
import com.veltaren.android.job.GetFraudUserJob;
import com.veltaren.android.job.JobExecuter;
import com.veltaren.android.job.UpdateMyCourses;

import javax.inject.Inject;

/*****************************************************************
 * Loads the logged-in user, queues the user's jobs and routes the
 * splash screen to the deeplink or the logged-in flow
 ******************************************************************/
public class LoggedInUserTask extends AsyncTask<Void, Void, User> {

    final SplashLoginChecker checker;
    final SplashActivity activity;
    @Inject
    UdemyAPI.UdemyAPIClient apiClient;
    @Inject
    JobExecuter jobExecuter;

    public LoggedInUserTask(SplashLoginChecker checker, SplashActivity activity) {
        this.checker = checker;
        this.activity = activity;
        // Injection happens in the constructor, so apiClient and jobExecuter are set before the
        // task runs.
        UdemyApplication.getObjectGraph().inject(this);
    }

    @Override
    protected User doInBackground(Void... params) {
        // Any failure, including a failed getMe, is logged and gives null. The jobs are queued
        // only after the user loads.
        try {
            User user = apiClient.getMe();
            UdemyApplication.setCurrentUser(user);
            jobExecuter.addJob(new UpdateMyCourses(true));
            jobExecuter.addJob(new GetFraudUserJob(user.getId()));
            return user;
        } catch (Throwable t) {
            L.e(t);
            return null;
        }
    }

    @Override
    protected void onPostExecute(User user) {
        // user can be null here. The splash still leaves for the deeplink or the logged-in flow,
        // since the route depends only on whether the launch carried a data URI.
        AnalyticsHelper.identifyUser(activity.application.mLoggedUserEmail, user);
        if (activity.hasDeeplink) {
            SplashActivity.startDeeplinkFlow(activity);
        } else {
            SplashActivity.startLoggedInFlow(activity);
        }
    }
}
