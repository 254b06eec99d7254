package com.veltaren.android.event;

/**
 * Posted when my courses were loaded (or failed to load); count is how many were loaded.
 */
public class MyCoursesUpdatedEvent {
  public final boolean success;
  /**
   * True while later pages are still loading, so count is not yet the size of the whole list.
   */
  public final boolean morePagesLoading;
  public final int count;

  public MyCoursesUpdatedEvent(boolean success, boolean morePagesLoading, int count) {
    this.success = success;
    this.morePagesLoading = morePagesLoading;
    this.count = count;
  }
}
