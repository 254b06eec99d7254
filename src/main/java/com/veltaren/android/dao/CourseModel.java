/*
 * SQLite store for courses, one row per course id. load reads one row back into a Course.
 * saveMyCourse upserts a row, so that fields the course leaves null keep their stored values. The
 * list methods mark courses as the user's own or clear that mark on every row.
 */
package com.veltaren.android.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veltaren.android.dao.model.Course;

import java.util.List;

/**
 * Stores courses in SQLite.
 */
public class CourseModel extends SQLiteOpenHelper {
  public CourseModel(Context context) {
    // Schema version 1. onUpgrade does nothing, so changing the table means raising this number
    // and writing that migration.
    super(context, "courses.db", null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE course (id INTEGER PRIMARY KEY, title TEXT, sort_order INTEGER,"
        + " is_my_course INTEGER NOT NULL DEFAULT 0, local_price_currency_code TEXT,"
        + " local_price_amount_micros INTEGER)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  /**
   * Returns the stored course, or null when there is none.
   */
  public Course load(long id) {
    // load reads columns by position, so it depends on the column order in the CREATE TABLE
    // statement in onCreate.
    Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM course WHERE id = ?",
        new String[] {String.valueOf(id)});
    try {
      if (!cursor.moveToFirst()) {
        return null;
      }
      // NULL sort_order and NULL price come back as null. is_my_course reads as true only when it
      // is stored as 1.
      return new Course(cursor.getLong(0), cursor.getString(1),
          cursor.isNull(2) ? null : cursor.getInt(2), cursor.getInt(3) == 1, cursor.getString(4),
          cursor.isNull(5) ? null : cursor.getLong(5));
    } finally {
      cursor.close();
    }
  }

  /**
   * Stores the course: the values that it holds replace the stored ones, the others stay.
   */
  public void saveMyCourse(Course course) {
    // The isMyCourse flag is bound twice. For a new row, a null flag becomes 0; for an existing
    // row, a null flag keeps the stored value. Example: the stored row has title "A", sort_order 3
    // and is_my_course 1, and the course saved has a null title, sort order 5 and a null flag. The
    // row ends with "A", 5 and 1.
    getWritableDatabase().execSQL("INSERT INTO course VALUES (?, ?, ?, coalesce(?, 0), ?, ?)"
        + " ON CONFLICT (id) DO UPDATE SET title = coalesce(excluded.title, title),"
        + " sort_order = coalesce(excluded.sort_order, sort_order),"
        + " is_my_course = coalesce(?, is_my_course),"
        + " local_price_currency_code = coalesce(excluded.local_price_currency_code,"
        + " local_price_currency_code),"
        + " local_price_amount_micros = coalesce(excluded.local_price_amount_micros,"
        + " local_price_amount_micros)",
        new Object[] {course.getId(), course.getTitle(), course.getSortOrder(), course.isMyCourse(),
            course.getLocalPriceCurrencyCode(), course.getLocalPriceAmountMicros(),
            course.isMyCourse()});
  }

  /**
   * Stores each course as my course.
   */
  public void saveMyCourses(List<Course> courses) {
    for (Course course : courses) {
      // The flag is set on each course before it is saved, so each course is saved as the user's
      // own even if it came in with a null or false flag.
      course.setIsMyCourse(true);
      saveMyCourse(course);
    }
  }

  /**
   * No stored course stays my course.
   */
  public void clearMyCourses() {
    // Only the flag is reset; the course rows and their other columns stay.
    getWritableDatabase().execSQL("UPDATE course SET is_my_course = 0");
  }
}
