/*
 * Reports how the enrollment in one course ended: the course id, whether it succeeded, and a
 * message.
 */
package com.veltaren.android.event;

public class CourseEnrollCompleteEvent {
  public final long courseId;
  public final boolean success;
  public final String errorMessage;

  public CourseEnrollCompleteEvent(long courseId, boolean success, String errorMessage) {
    this.courseId = courseId;
    this.success = success;
    this.errorMessage = errorMessage;
  }
}
