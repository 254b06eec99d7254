/*
 * Declares the paged 2.0 course lists. Each call takes a page number and a page size and returns
 * one page together with the count of the whole list.
 */
package com.veltaren.android.client;

import com.veltaren.android.dao.model.MyCoursesRequest20;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * The API 2.0 calls.
 */
public interface UdemyAPI20 {
  interface UdemyAPI20Client {
    @GET("/users/me/subscribed-courses")
    MyCoursesRequest20 getMyCourses(@Query("page") int page, @Query("page_size") int pageSize);

    @GET("/users/me/archived-courses")
    MyCoursesRequest20 getMyArchivedCourses(@Query("page") int page,
        @Query("page_size") int pageSize);
  }
}
