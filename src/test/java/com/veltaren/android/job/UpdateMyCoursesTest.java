/*
 * Checks the UpdateMyCourses job in four cases. It must sync a user's active and archived course
 * ids page by page into the local course table. It must handle a user with no courses and must
 * report only failures other than a 405 answer. It must also fetch courses marked for offline use.
 * Outcomes are read from the events on the bus, from the course table through CourseModel, and
 * from the requests the API server records.
 */
package com.veltaren.android.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.veltaren.android.AppTest;
import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.helper.UdemyAPIConstants;
import com.veltaren.android.dao.CourseModel;
import com.veltaren.android.event.MyCoursesUpdatedEvent;
import com.veltaren.android.event.MyCoursesZeroStateEvent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class UpdateMyCoursesTest extends AppTest {
  /**
   * Preference holding the ids of courses to fetch for offline use. The job must remove it once
   * they are stored.
   */
  private static final String OFFLINE_READY = "com.veltaren.android.sa.wordpress.offline_ready";

  /**
   * Tells whether an event of the type was posted. A negative count matches any event. Otherwise
   * the event is cast to MyCoursesUpdatedEvent, so pass a count only for that type. Iterating a
   * synchronized list needs its lock, because bus threads may add events meanwhile.
   */
  private boolean posted(Class<?> type, int count) {
    synchronized (events) {
      for (Object event : events) {
        if (type.isInstance(event)
            && (count < 0 || ((MyCoursesUpdatedEvent) event).count == count)) {
          return true;
        }
      }
    }
    return false;
  }

  @Test
  public void syncStoresEveryPageAsMyCourses() throws Exception {
    JsonArray active = new JsonArray();
    JsonArray archived = new JsonArray();
    // Ids 101 to 280 give 180 courses: 120 active (101 to 220) and 60 archived (221 to 280). They
    // are added to the server's data so it can answer their pages.
    for (int id = 101; id <= 280; id++) {
      JsonObject course = new JsonObject();
      course.addProperty("id", id);
      server.data.getAsJsonArray("courses").add(course);
      (id <= 220 ? active : archived).add(new JsonPrimitive(id));
    }
    JsonObject mia = new JsonObject();
    mia.addProperty("id", 9);
    mia.addProperty("token", "mia-token");
    mia.add("active", active);
    mia.add("archived", archived);
    // A user with id 9 and token mia-token owns these ids, so launching with that token syncs all
    // 180.
    server.data.getAsJsonArray("users").add(mia);

    // The database thread starts first, so the only new pool threads are the page loaders'.
    UpdateMyCourses dbThreadStarter = new UpdateMyCourses();
    UdemyApplication.getObjectGraph().inject(dbThreadStarter);
    dbThreadStarter.runSyncDbBlock(courseModel -> { });
    // Snapshot of the threads alive before the launch, so the threads the launch starts can be
    // told apart from them.
    Set<Thread> threads = Thread.getAllStackTraces().keySet();
    launch("mia-token", null);
    // 180 is the 120 active plus 60 archived ids, which is the count the event must report once
    // every page is in.
    await(() -> posted(MyCoursesUpdatedEvent.class, 180));
    // The page loaders' pool threads end once the pages are in.
    await(() -> Thread.getAllStackTraces().keySet().stream()
        .noneMatch(thread -> !threads.contains(thread) && thread.getName().startsWith("pool-")));
    CourseModel courseModel = new CourseModel(app());
    for (long id = 101; id <= 280; id++) {
      assertTrue(courseModel.load(id).isMyCourse());
    }
    // Sort order follows position. The active ids take 0 to 119, so 101 gets 0 and 220 gets 119.
    // The archived ids start at 300, so 221 gets 300.
    assertEquals(0, courseModel.load(101).getSortOrder().intValue());
    assertEquals(300, courseModel.load(221).getSortOrder().intValue());
    assertEquals(119, courseModel.load(220).getSortOrder().intValue());
  }

  @Test
  public void noCoursesPostsZeroStateAndStoresNothing() throws Exception {
    // bob-token must own no courses, so the job posts the zero state, posts no updated event and
    // leaves the course table empty.
    launch("bob-token", null);
    await(() -> posted(MyCoursesZeroStateEvent.class, -1));
    assertEquals(0, DatabaseUtils.queryNumEntries(new CourseModel(app()).getReadableDatabase(),
        "course"));
    assertFalse(posted(MyCoursesUpdatedEvent.class, -1));
  }

  @Test
  public void onlyAnErrorOtherThan405PostsAFailure() throws Exception {
    // Built and injected by hand rather than launched, so onSafeRun runs on the test thread with a
    // token the test chooses.
    UpdateMyCourses job = new UpdateMyCourses(true, false);
    UdemyApplication.getObjectGraph().inject(job);
    // An unknown token makes the server answer 405, and the job must pass over that answer without
    // posting any event.
    UdemyAPIConstants.bearerToken = "unknown-token";
    job.onSafeRun();
    assertTrue(events.isEmpty());

    UdemyAPIConstants.bearerToken = "ann-token";
    // With the server stopped the call gets no HTTP answer, and that failure must post an
    // unsuccessful event. The server is restarted in finally so later tests still have one.
    server.stop();
    try {
      job.onSafeRun();
    } finally {
      startServer();
    }
    assertFalse(((MyCoursesUpdatedEvent) events.get(0)).success);
  }

  @Test
  public void offlineCoursesAreFetchedAndStored() throws Exception {
    prefs().edit().putStringSet(OFFLINE_READY, new HashSet<String>(Arrays.asList("2", "4")))
        .commit();
    launch("ann-token", null);
    final CourseModel courseModel = new CourseModel(app());
    // Waits until course 4 is stored and the offline mark is removed. Both must hold before the
    // fetch counts as finished.
    await(() -> courseModel.load(4) != null && !prefs().contains(OFFLINE_READY));
    assertEquals("Watercolour Basics", courseModel.load(4).getTitle());
    assertTrue(server.requests.toString().contains("GET /courses/2 "));
  }
}
