/*
 * Base for network jobs whose database work runs through runSyncDbBlock. Every block from every
 * job runs on one shared thread, inside its own transaction, and the calling job waits for the
 * block to finish. Subclasses implement onSafeRun instead of onRun.
 */
package com.veltaren.android.job;

import android.database.sqlite.SQLiteDatabase;

import com.path.android.jobqueue.Params;
import com.veltaren.android.dao.CourseModel;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * A network job whose database writes run as blocks, one at a time, each in one transaction.
 */
public abstract class LifecycleBoundJob extends UdemyBaseJob {
  /**
   * A single thread shared by all these jobs, so no two blocks ever write at the same time.
   */
  private static final ExecutorService DB_EXECUTOR = Executors.newSingleThreadExecutor();
  /**
   * The default wait is 30000 ms, that is 30 seconds.
   */
  private static final int DEFAULT_WAIT_FOR_SYNC_IN_MILLI_SEC = 30000;
  @Inject
  transient CourseModel dbModel;
  private final int totalWaitForSyncInMilliSec;

  public LifecycleBoundJob(boolean shouldWriteToDisk, String groupId, Priority priority) {
    this(shouldWriteToDisk, groupId, priority, DEFAULT_WAIT_FOR_SYNC_IN_MILLI_SEC);
  }

  public LifecycleBoundJob(boolean shouldWriteToDisk, String groupId, Priority priority,
      int totalWaitForSyncInMilliSec) {
    // The job always needs network. Jobs with the same groupId run one after another, and
    // shouldWriteToDisk decides whether the job is saved so it survives a restart.
    super(new Params(priority.getValue()).requireNetwork().groupBy(groupId)
        .setPersistent(shouldWriteToDisk));
    this.totalWaitForSyncInMilliSec = totalWaitForSyncInMilliSec;
  }

  @Override
  public void onRun() {
    onSafeRun();
  }

  protected abstract void onSafeRun();

  /**
   * Runs the block in one transaction and waits at most totalWaitForSyncInMilliSec for it.
   */
  protected void runSyncDbBlock(final DbBlock block) throws Exception {
    // If the wait runs out, get throws TimeoutException while the block may still finish on the
    // executor. An exception from the block reaches the caller wrapped in ExecutionException.
    DB_EXECUTOR.submit(new Callable<Void>() {
      @Override
      public Void call() {
        SQLiteDatabase db = dbModel.getWritableDatabase();
        db.beginTransaction();
        try {
          block.run(dbModel);
          // Marked successful only when run returns normally; if run throws, endTransaction rolls
          // back every write in the block.
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }
        return null;
      }
    }).get(totalWaitForSyncInMilliSec, TimeUnit.MILLISECONDS);
  }

  /**
   * Database writes that run together.
   */
  public interface DbBlock {
    void run(CourseModel courseModel);
  }
}
