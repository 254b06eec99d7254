/*
 * Job that fetches one course from the API and stores it through CourseModel.saveMyCourse. Its two
 * transient fields are filled by the job queue's injector, not saved with the job.
 */
package com.veltaren.android.job;

import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.dao.CourseModel;

import javax.inject.Inject;

/**
 * Fetches a course from the API and stores it.
 */
public class GetCourse extends UdemyBaseJob {
  private final Long courseId;
  @Inject
  transient UdemyAPI.UdemyAPIClient apiClient;
  @Inject
  transient CourseModel courseModel;

  public GetCourse(Long courseId) {
    // True here means the job needs a network connection. SYNC gives it priority value 1.
    super(true, Priority.SYNC);
    this.courseId = courseId;
  }

  @Override
  public void onAdded() {
  }

  @Override
  public void onRun() {
    courseModel.saveMyCourse(apiClient.getCourse(courseId));
  }

  @Override
  protected boolean shouldReRunOnThrowable(Throwable throwable) {
    // The job is retried after any failure except a 405 answer from the API.
    return !isNotAuth405Exception(throwable);
  }

  @Override
  protected void onCancel() {
  }
}
