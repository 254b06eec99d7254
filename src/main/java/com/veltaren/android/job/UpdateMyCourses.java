/*
 * Refreshes the signed-in user's course list from the v2.0 API and writes it to the local
 * database. onSafeRun fetches the first page of active and archived courses and assigns sort
 * orders. It either writes everything in one block, or writes the first pages and hands the rest
 * to loopMyCourses, whose MyCoursesPageLoader tasks add to the shared pendingCourses list under
 * its lock and post progress events. Bus events report zero state, success or failure. After a
 * non-empty refresh, a separate thread re-queues GetCourse jobs for ids saved under the
 * offline-ready preference.
 */
package com.veltaren.android.job;

import android.app.Activity;
import android.content.SharedPreferences;

import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.client.UdemyAPI20;
import com.veltaren.android.client.helper.UdemyAPIConstants;
import com.veltaren.android.dao.CourseModel;
import com.veltaren.android.dao.model.Course;
import com.veltaren.android.dao.model.MyCoursesRequest20;
import com.veltaren.android.event.MyCoursesUpdatedEvent;
import com.veltaren.android.event.MyCoursesZeroStateEvent;
import com.veltaren.android.helper.L;
import com.veltaren.android.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

import unnamed.MyCoursesPageWriteBlock;
import unnamed.UpdateMyCoursesSyncBlock;
import unnamed.UpdateMyCoursesWriteBlock;

/**
 * Job to update my courses list through /my-courses method
 */
public class UpdateMyCourses extends LifecycleBoundJob {
  @Inject
  public transient CourseModel courseModel;
  @Inject
  transient UdemyAPI.UdemyAPIClient apiClient;
  @Inject
  transient UdemyAPI20.UdemyAPI20Client apiClient20;
  @Inject
  transient EventBus eventBus;
  @Inject
  transient JobExecuter jobExecuter;
  @Inject
  transient UdemyApplication application;
  /**
   * Mirrors the priority passed to the superclass: SYNC when writing to disk, USER_FACING
   * otherwise.
   */
  private final Priority priority;
  public static final transient String KEY_PREFIX = "timeout_mycourses";

  // You should use flag wisely - default is false

  private boolean forceRefresh = false;

  /**
   * Collects every course loaded during this run; page loader threads append to it while
   * synchronized on the list itself.
   */
  private List<Course> pendingCourses = new ArrayList<Course>();

  /**
   * Active courses are capped at 300 and archived ones at 100, so totalSize is at most 400; 300 is
   * also the sort-order base for archived courses.
   */
  private static final int MYCOURSES_MAX_OBJECT_COUNT = 300;
  private static final int MYCOURSES_MAX_ARCHIVED_OBJECT_COUNT = 100;
  private static final int MYCOURSES_MAX_OBJECT_PER_PAGE = 50;
  private static final int MYCOURSES_INITIAL_PAGE_NUMBER = 1;

  public UpdateMyCourses() {
    this(false);

  }

  /**
   * Chains through the single-flag constructor, so shouldWriteToDisk chooses both persistence and
   * priority, and only then sets forceRefresh.
   */
  public UpdateMyCourses(boolean forceRefresh_, boolean shouldWriteToDisk) {
    this(shouldWriteToDisk);
    this.forceRefresh = forceRefresh_;
  }

  public UpdateMyCourses(int totalWaitForSyncInMilliSec) {
    this(false, totalWaitForSyncInMilliSec);
  }

  public UpdateMyCourses(boolean shouldWriteToDisk) {
    super(shouldWriteToDisk, "c", shouldWriteToDisk ? Priority.SYNC : Priority.USER_FACING);
    priority = shouldWriteToDisk ? Priority.SYNC : Priority.USER_FACING;
  }

  public UpdateMyCourses(boolean shouldWriteToDisk, int totalWaitForSyncInMilliSec) {
    super(shouldWriteToDisk, "c", shouldWriteToDisk ? Priority.SYNC : Priority.USER_FACING,
        totalWaitForSyncInMilliSec);
    priority = shouldWriteToDisk ? Priority.SYNC : Priority.USER_FACING;
  }

  @Override
  protected boolean shouldReRunOnThrowable(Throwable throwable) {
    return !isNotAuth405Exception(throwable);
  }

  @Override
  public void onAdded() {

  }

  @Override
  protected void onSafeRun() {
    boolean success = false;
    int count = -1;
    try {
      long startTime = System.nanoTime();
      // Without a bearer token nothing is fetched and the job ends without posting any event.
      if (!StringUtils.isBlank(UdemyAPIConstants.bearerToken)) {
        // Get all my-course for the first page
        if (Utils.isJobTimeoutReached(KEY_PREFIX, 1)
            || forceRefresh) {
          // Reached only when Utils.isJobTimeoutReached(KEY_PREFIX, 1) is true or forceRefresh is
          // set; otherwise the job also posts nothing.
          MyCoursesRequest20 response = apiClient20.getMyCourses(MYCOURSES_INITIAL_PAGE_NUMBER,
              MYCOURSES_MAX_OBJECT_PER_PAGE);

          MyCoursesRequest20 archiveResponse = apiClient20.getMyArchivedCourses(
              MYCOURSES_INITIAL_PAGE_NUMBER, MYCOURSES_MAX_OBJECT_PER_PAGE);

          // calculate total count
          int resultCount =
              response.getCount() > MYCOURSES_MAX_OBJECT_COUNT ? MYCOURSES_MAX_OBJECT_COUNT
                  : response.getCount();
          // Counts are clamped to the caps: an archive count of 130 becomes 100, and an active
          // count of 420 becomes 300.
          int archiveCount =
              archiveResponse.getCount() > MYCOURSES_MAX_ARCHIVED_OBJECT_COUNT
                  ? MYCOURSES_MAX_ARCHIVED_OBJECT_COUNT : archiveResponse.getCount();

          // totalSize is what the account holds up to the caps, not what the first pages returned.
          int totalSize = resultCount + archiveCount;
          L.d("totalSize: " + totalSize);
          List<Course> courses = response.getResults();
          int activeCount = courses.size();
          // Archived courses are appended after active ones and sorted after every active page,
          // from MYCOURSES_MAX_OBJECT_COUNT on.
          courses.addAll(archiveResponse.getResults());

          // With 12 active and 3 archived courses, the active ones get 0..11 and the archived ones
          // 300..302.
          int i = 0;
          for (Course course : courses) {
            if (i == activeCount) {
              i = MYCOURSES_MAX_OBJECT_COUNT;
            }
            course.setSortOrder(i++);
          }
          // Counts only the first pages, active plus archived.
          count = courses.size();

          // Both counts are taken from the clamped totals, so an account with no courses at all
          // gets the zero-state event and no write.
          if (resultCount == 0 && archiveCount == 0) {
            // Zero state | FTU
            // Do not report this case as a failure
            eventBus.post(new MyCoursesZeroStateEvent());

          } else {
            long apiCallTimeTaken = System.nanoTime();
            L.d("PERF api call took %.4f ms", (apiCallTimeTaken - startTime) / 1000000.0);

            // More courses than the first pages hold: load the rest in the background

            if (totalSize > courses.size()) {

              // sync block for writing the first loaded courses
              runSyncDbBlock(new UpdateMyCoursesSyncBlock(this, courses));

              // Seeding pendingCourses before loopMyCourses starts means later pages add to a list
              // that already holds page one; success is set only on this branch, so the
              // single-write branch posts its event with false as the second flag.
              pendingCourses.addAll(courses);
              success = true;
              // Example: 180 active and 70 archived give totalSize 250 against 100 loaded, so
              // active pages 2 to 4 and archived page 2 are requested.
              loopMyCourses(resultCount, archiveCount, totalSize);

            } else {
              // Everything arrived with the first pages
              runSyncDbBlock(new UpdateMyCoursesWriteBlock(this, courses));
            }

            long writeToDiskTimeTaken = System.nanoTime();
            L.d("PERF writing to disk took %.4f ms", (writeToDiskTimeTaken - apiCallTimeTaken)
                / 1000000.0);
            // Posted as soon as loopMyCourses returns, before background pages arrive, with count
            // covering only the first pages.
            eventBus.post(new MyCoursesUpdatedEvent(true, success, count));
            // Invoke enqueuer
            new Thread(new OfflineCourseEnqueuer()).start();
          }
        }

      }
    } catch (Throwable throwable) {
      L.e(throwable);

      // A failure event is posted unless isNotAuth405Exception matches; success and count keep
      // whatever values were reached before the throw.
      if (!isNotAuth405Exception(throwable)) {
        // Post failure event only if the code does not contain 405 error
        eventBus.post(new MyCoursesUpdatedEvent(false, success, count));
      }
    }
  }

  /**
   * Active pages 2..6 and archived page 2 are submitted to a pool of 4 threads; the pool is never
   * awaited, so this returns before the pages arrive, and its threads end once they have.
   */
  public void loopMyCourses(long resultCount, long archiveCount, int totalCount) {
    // fetch the remaining pages in parallel

    int CORE_POOL_SIZE = 4;
    ExecutorService threadPoolExecutor = Executors.newFixedThreadPool(CORE_POOL_SIZE);
    int startPageNumber = MYCOURSES_INITIAL_PAGE_NUMBER + 1;
    int MYCOURSES_MAX_PAGE_NUMBER = 6;
    int MYCOURSES_MAX_ARCHIVED_PAGE_NUMBER = 2;

    // Offsets step by 50 from 50 while below resultCount, and page numbers stop at 6, so at most
    // 300 active courses are covered, matching the active cap.
    for (int initialoffSet = MYCOURSES_MAX_OBJECT_PER_PAGE; initialoffSet < resultCount
        && startPageNumber <= MYCOURSES_MAX_PAGE_NUMBER; initialoffSet +=
        MYCOURSES_MAX_OBJECT_PER_PAGE, startPageNumber++) {
      threadPoolExecutor.submit(new MyCoursesPageLoader(startPageNumber, false, totalCount));
    }
    startPageNumber = MYCOURSES_INITIAL_PAGE_NUMBER + 1;
    // Archived pages stop at 2, covering up to 100 archived courses, matching that cap.
    for (int archiveOffSet = MYCOURSES_MAX_OBJECT_PER_PAGE; archiveOffSet < archiveCount
        && startPageNumber <= MYCOURSES_MAX_ARCHIVED_PAGE_NUMBER; archiveOffSet += MYCOURSES_MAX_OBJECT_PER_PAGE, startPageNumber++) {
      threadPoolExecutor.submit(new MyCoursesPageLoader(startPageNumber, true, totalCount));
    }
    // shutdown accepts no new tasks but lets the submitted ones finish.
    threadPoolExecutor.shutdown();

  }

  /**
   * Fetches one page on a pool thread; it is created only inside loopMyCourses through its private
   * constructor and reads the outer job's clients and lists.
   */
  public class MyCoursesPageLoader implements Runnable {

    int pageNumber;
    boolean archived = false;
    int totalSize = 0;

    private MyCoursesPageLoader(int pageNumber_, boolean archived_, int totalSize) {

      pageNumber = pageNumber_;
      archived = archived_;
      this.totalSize = totalSize;
    }

    @Override
    public void run() {

      try {

        MyCoursesRequest20 response =
            archived ? apiClient20.getMyArchivedCourses(pageNumber, MYCOURSES_MAX_OBJECT_PER_PAGE)
                : apiClient20.getMyCourses(pageNumber, MYCOURSES_MAX_OBJECT_PER_PAGE);
        List<Course> courses = response.getResults();

        // Archived pages are sorted after every active page, from MYCOURSES_MAX_OBJECT_COUNT on.
        int j = (archived ? MYCOURSES_MAX_OBJECT_COUNT : 0)
            + (pageNumber - 1) * MYCOURSES_MAX_OBJECT_PER_PAGE;
        // Sort orders continue from the page's offset: active page 3 starts at 100, archived page
        // 2 at 350.
        for (Course course : courses) {
          course.setSortOrder(j++);
        }

        if (courses != null) {

          // Locking on pendingCourses serializes the page writes and keeps each progress event's
          // count equal to the running total added so far; these events carry false as the success
          // flag.
          synchronized (pendingCourses) {
            pendingCourses.addAll(courses);
            // write this page to the database
            runSyncDbBlock(new MyCoursesPageWriteBlock(this, courses));

            // process event only if success
            eventBus.post(new MyCoursesUpdatedEvent(true, false, pendingCourses.size()));
          }
        }
      } catch (Throwable throwable) {
        // A failed page is dropped on its own; other pages and the overall result are unaffected.
        L.e(throwable);
        // Do not report as failure

      }
    }
  }

  @Override
  protected void onCancel() {

  }

  /**
   * Re-queues a GetCourse job for each id stored in the offline-ready set and then rewrites or
   * removes that preference key.
   */
  class OfflineCourseEnqueuer implements Runnable {
    private OfflineCourseEnqueuer() {
    }

    @Override
    public void run() {
      SharedPreferences sharedPref = application
          .getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);

      try {
        // Without the key there is nothing to enqueue and nothing is changed.
        if (sharedPref.contains("com.veltaren.android.sa.wordpress.offline_ready")) {
          Set<String> offlineCourses = new HashSet<String>(sharedPref.getStringSet(
              "com.veltaren.android.sa.wordpress.offline_ready", null));
          if (offlineCourses != null && offlineCourses.size() > 0) {
            Iterator<String> iterator = offlineCourses.iterator();
            // Each id is queued and then dropped from the copy; Long.valueOf throws on a
            // non-numeric id, and the catch below then removes the whole key.
            while (iterator.hasNext()) {
              String id = iterator.next();
              jobExecuter.addJob(new GetCourse(Long.valueOf(id)));
              // Removes from a copy, not from the set returned by getStringSet.
              iterator.remove();
            }
            // After a full pass every id has been removed, so this normally falls to removing the
            // key.
            if (offlineCourses.size() > 0) {
              sharedPref
                  .edit()
                  .putStringSet("com.veltaren.android.sa.wordpress.offline_ready",
                      offlineCourses).commit();
            } else {
              sharedPref.edit()
                  .remove("com.veltaren.android.sa.wordpress.offline_ready")
                  .commit();
            }
          } else {
            sharedPref.edit()
                .remove("com.veltaren.android.sa.wordpress.offline_ready")
                .commit();
          }
        }
      } catch (Throwable t) {
        // On any error the key is deleted, so ids still in the set are not queued later.
        L.e(t);
        sharedPref.edit().remove("com.veltaren.android.sa.wordpress.offline_ready")
            .commit();
      }
    }
  }
}
