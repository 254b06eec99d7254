package com.veltaren.android.dao.model;

import java.util.List;

/**
 * One page of a course list, with the count of the whole list.
 */
public class MyCoursesRequest20 {
  /**
   * The size of the whole list; results holds only one page.
   */
  private int count;
  private List<Course> results;

  public int getCount() {
    return count;
  }

  public List<Course> getResults() {
    return results;
  }
}
