/*
 * Base for the app's jobs. It turns a Priority and a network flag into queue parameters and can
 * tell when the API refused a request with status 405.
 */
package com.veltaren.android.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import retrofit.RetrofitError;

public abstract class UdemyBaseJob extends Job {
  protected UdemyBaseJob(boolean requiresNetwork, Priority priority) {
    // No delay: the job can run as soon as it is added.
    this(requiresNetwork, priority, 0);
  }

  protected UdemyBaseJob(boolean requiresNetwork, Priority priority, int delayInMs) {
    // Priority values feed the queue directly, e.g. SYNC gives 1 and USER_FACING gives 10.
    this(new Params(priority.getValue()).setRequiresNetwork(requiresNetwork).delayInMs(delayInMs));
  }

  protected UdemyBaseJob(Params params) {
    super(params);
  }

  /**
   * True when the API answered 405: the bearer token is missing or unknown.
   */
  protected static boolean isNotAuth405Exception(Throwable throwable) {
    // An error without a response, such as a network failure, is never treated as a 405.
    return throwable instanceof RetrofitError && ((RetrofitError) throwable).getResponse() != null
        && ((RetrofitError) throwable).getResponse().getStatus() == 405;
  }
}
