/*
 * Process-wide setup and shared state. onCreate builds the Dagger object graph and injects the job
 * executer. It then restores the visit and visitor tokens from the "UserInfo" preferences into the
 * request interceptor and queues a SetupVisitJob when the visit is missing or stale. Finally it
 * registers the push device token on a background thread. The graph, the application and the
 * current user are static, so jobs, tasks and the interceptor reach them without holding a
 * reference. AppModule backs the graph with one RestAdapter for both API clients.
 */
package com.veltaren.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.apsalar.sdk.Apsalar;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.client.UdemyAPI20;
import com.veltaren.android.client.helper.UdemyAPIRequestInterceptor;
import com.veltaren.android.controller.PaymentController;
import com.veltaren.android.dao.CourseModel;
import com.veltaren.android.dao.model.User;
import com.veltaren.android.helper.EnrollPaidCourseHelper;
import com.veltaren.android.job.GetCourse;
import com.veltaren.android.job.GetFraudUserJob;
import com.veltaren.android.job.JobExecuter;
import com.veltaren.android.job.SetupVisitJob;
import com.veltaren.android.job.UpdateMyCourses;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;
import de.greenrobot.event.EventBus;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONObject;

import retrofit.RestAdapter;
import stubs.Push;
import unnamed.DeviceTokenRegistrar;
import unnamed.LoggedInUserTask;

/**
 * The application: builds the object graph, restores the visit and registers the device token.
 */
public class UdemyApplication extends Application {
  /**
   * A visit older than this is set up again at start.
   */
  public static final long VISIT_LIFETIME_IN_MILLI_SEC = 30 * 60 * 1000L;
  /**
   * Both statics are null until onCreate runs, so getInstance and getObjectGraph must not be used
   * before the application is created.
   */
  private static UdemyApplication instance;
  private static ObjectGraph objectGraph;
  /**
   * Set by the logged-in start once the user loads; it stays null when that load fails.
   * getCurrentUser ignores its context argument.
   */
  private static User currentUser;
  public String mLoggedUserEmail;
  @Inject
  JobExecuter jobExecuter;

  public static UdemyApplication getInstance() {
    return instance;
  }

  public static ObjectGraph getObjectGraph() {
    return objectGraph;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    // The graph must be assigned before inject. Injecting creates the JobExecuter, and its job
    // injector reads getObjectGraph whenever a job is added, so by then that getter must return
    // this graph.
    objectGraph = ObjectGraph.create(new AppModule(this));
    objectGraph.inject(this);

    // Tokens missing from preferences come back null, and the interceptor then leaves their
    // headers out.
    UdemyAPIRequestInterceptor.visitToken =
        getStringFromSharedPref("com.veltaren.android.sa.wordpress.visit");
    UdemyAPIRequestInterceptor.visitorToken =
        getStringFromSharedPref("com.veltaren.android.sa.wordpress.visitor");
    UdemyAPIRequestInterceptor.visitLastRefreshTime = SetupVisitJob.getVisitRefreshTimer(this);
    // VISIT_LIFETIME_IN_MILLI_SEC is 30 × 60 × 1000 = 1,800,000 ms. If the visit was refreshed 40
    // minutes ago, the difference is 2,400,000 ms, which is more than the lifetime, so a new visit
    // job is queued. A null visit token also queues one, whatever the stored time is.
    if (UdemyAPIRequestInterceptor.visitToken == null
        || System.currentTimeMillis() - UdemyAPIRequestInterceptor.visitLastRefreshTime
        > VISIT_LIFETIME_IN_MILLI_SEC) {
      jobExecuter.addJob(new SetupVisitJob());
    }
    // Registration runs on its own thread so that onCreate does not wait on it. The registrar gets
    // the result of Push.register and the key "device_token".
    new Thread(new DeviceTokenRegistrar(this, Push.register(), "device_token")).start();
  }

  /**
   * The user that the logged-in start loaded, else null.
   */
  public static User getCurrentUser(Context context) {
    return currentUser;
  }

  public static void setCurrentUser(User user) {
    currentUser = user;
  }

  public static void sendDeviceParameters(UdemyApplication application, String eventName,
      JSONObject params) {
    Apsalar.event(eventName, params);
  }

  public boolean isUfbApp() {
    return false;
  }

  public boolean isMainApp() {
    return !isUfbApp();
  }

  private SharedPreferences getUserInfo() {
    return getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
  }

  public void addToSharedPref(String key, String value) {
    // commit writes synchronously, so a value stored here can be read straight back through
    // getStringFromSharedPref.
    getUserInfo().edit().putString(key, value).commit();
  }

  public void removeFromSharedPref(String key) {
    getUserInfo().edit().remove(key).commit();
  }

  public String getStringFromSharedPref(String key) {
    // Returns null for a missing key, never a default string.
    return getUserInfo().getString(key, null);
  }

  public NetworkInfo getNetworkInfo() {
    WifiInfo info = ((WifiManager) getSystemService(WIFI_SERVICE)).getConnectionInfo();
    // The IP address arrives as an int, and Formatter turns it into dotted IPv4 text.
    return new NetworkInfo(info.getMacAddress(), Formatter.formatIpAddress(info.getIpAddress()));
  }

  /**
   * The device's addresses on its Wi-Fi connection.
   */
  public static class NetworkInfo {
    private final String macAddress;
    private final String ipAddress;

    NetworkInfo(String macAddress, String ipAddress) {
      this.macAddress = macAddress;
      this.ipAddress = ipAddress;
    }

    public String getMacAddress() {
      return macAddress;
    }

    public String getIpAddress() {
      return ipAddress;
    }
  }

  @Module(injects = {UdemyApplication.class, LoggedInUserTask.class, EnrollPaidCourseHelper.class,
      UpdateMyCourses.class, GetCourse.class, GetFraudUserJob.class, SetupVisitJob.class})
  static class AppModule {
    private final UdemyApplication application;
    private final RestAdapter restAdapter;

    AppModule(UdemyApplication application) {
      this.application = application;
      // The endpoint comes from the api_endpoint string resource. Both API clients are made from
      // this one adapter, so they share the endpoint and the interceptor that adds the token
      // headers.
      restAdapter = new RestAdapter.Builder()
          .setEndpoint(application.getString(R.string.api_endpoint))
          .setRequestInterceptor(new UdemyAPIRequestInterceptor()).build();
    }

    @Provides
    @Singleton
    UdemyApplication provideApplication() {
      return application;
    }

    @Provides
    @Singleton
    EventBus provideEventBus() {
      return EventBus.getDefault();
    }

    @Provides
    @Singleton
    JobExecuter provideJobExecuter() {
      return new JobExecuter(application);
    }

    @Provides
    @Singleton
    UdemyAPI.UdemyAPIClient provideApiClient() {
      return restAdapter.create(UdemyAPI.UdemyAPIClient.class);
    }

    @Provides
    @Singleton
    UdemyAPI20.UdemyAPI20Client provideApi20Client() {
      return restAdapter.create(UdemyAPI20.UdemyAPI20Client.class);
    }

    @Provides
    @Singleton
    CourseModel provideCourseModel() {
      return new CourseModel(application);
    }

    @Provides
    @Singleton
    PaymentController providePaymentController() {
      return new PaymentController(application);
    }
  }
}
