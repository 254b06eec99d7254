package com.veltaren.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.ApiServer;

/**
 * The app as Android starts it, from its manifest, against the stub API server on this machine
 * (port of the api_endpoint setting) with the sample data of stubs/data.json; posted events are
 * kept in events.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  /**
   * Launch writes the token under this key in prefs(), and the storedToken test shows the app
   * reads it from there at start.
   */
  public static final String BEARER_TOKEN = "com.veltaren.android.sa.wordpress.user.bearer_token";
  protected static ApiServer server;
  /**
   * Events arrive on whichever thread posts them, so the list is synchronized. Iterating over it
   * still needs synchronized (events), as UpdateMyCoursesTest.posted does.
   */
  protected final List<Object> events = Collections.synchronizedList(new ArrayList<Object>());

  @BeforeClass
  public static void startServer() throws IOException {
    server = new ApiServer("stubs/data.json", 8765);
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  @Before
  public void register() {
    // EventBus.getDefault() is one bus per process, so a test left registered would keep
    // collecting the next test's events.
    EventBus.getDefault().register(this);
  }

  @After
  public void unregister() {
    EventBus.getDefault().unregister(this);
  }

  /**
   * With an Object parameter this subscriber gets every posted event, since EventBus also delivers
   * an event to subscribers of its supertypes.
   */
  public void onEvent(Object event) {
    events.add(event);
  }

  public static UdemyApplication app() {
    return (UdemyApplication) RuntimeEnvironment.getApplication();
  }

  public static SharedPreferences prefs() {
    // This must be the preferences file the app reads; the routing tests depend on the app finding
    // keys written here.
    return app().getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
  }

  /**
   * Messages logged under the tag, as one text.
   */
  public static String log(String tag) {
    // Gives an empty text when nothing was logged under the tag.
    StringBuilder text = new StringBuilder();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      text.append(item.msg).append('\n');
    }
    return text.toString();
  }

  /**
   * Runs the main looper until the condition holds, for 20 seconds at most.
   */
  public static void await(Callable<Boolean> condition) throws Exception {
    // The condition is checked before the first idle, so a condition that already holds returns at
    // once. Idling lets the main looper run results posted from background threads, and the sleep
    // gives those threads time to work.
    for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(20)) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /**
   * Stores the bearer token (if any), starts the launcher screen that the manifest names and
   * returns the screen that it routed to.
   */
  public static Intent launch(String bearerToken, Uri deeplink) throws Exception {
    if (bearerToken != null) {
      // A null token stores nothing, so any token already in prefs stays.
      prefs().edit().putString(BEARER_TOKEN, bearerToken).commit();
    }
    Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())
        .setData(deeplink);
    final Activity splash = Robolectric.buildActivity(
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
        .setup().get();
    // The splash may route only after background work finishes, so this waits. The peek leaves the
    // intent queued, and the get below takes it off.
    await(() -> shadowOf(splash).peekNextStartedActivity() != null);
    return shadowOf(splash).getNextStartedActivity();
  }
}
