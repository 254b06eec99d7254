/*
 * Checks what tapping the content of each lecture screen does. In landscape the tap must hide the
 * bar and show the landscape title; in portrait it must do the opposite. Each of the four fragment
 * types is added to a fresh LoggedInActivity. The orientation comes from the calling test's Config
 * qualifier.
 */
package com.veltaren.android.lecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.veltaren.android.AppTest;
import com.veltaren.android.R;
import com.veltaren.android.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class LectureFragmentsTest extends AppTest {
  /**
   * Hosts each lecture screen, taps its content, and checks the bar, the title and the controller.
   */
  private static void tapEachLecture(boolean landscape) {
    LectureFragment[] fragments = {new ArticleLectureFragment(), new PDFLectureFragment(),
        new VideoLectureFragment(), new VideoMashupLectureFragment()};
    for (LectureFragment fragment : fragments) {
      // A new host activity for each fragment keeps one screen's state out of the next.
      Activity activity = Robolectric.setupActivity(SplashActivity.LoggedInActivity.class);
      // commitNow adds the fragment at once, so its view exists for the lookups below.
      activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment)
          .commitNow();
      View content = fragment.getView().findViewById(R.id.lecture_content);
      // The article screen is tapped with a raw ACTION_UP touch, and the other screens through
      // performClick.
      if (fragment instanceof ArticleLectureFragment) {
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
      } else {
        content.performClick();
      }
      assertEquals(landscape ? View.GONE : View.VISIBLE,
          fragment.mLectureActionBarBg.getVisibility());
      assertEquals(landscape ? View.VISIBLE : View.GONE,
          fragment.getView().findViewById(R.id.landscape_lecture_title).getVisibility());
      // For VideoLectureFragment instances, the tap must also leave the media controller showing.
      if (fragment instanceof VideoLectureFragment) {
        assertTrue(((VideoLectureFragment) fragment).controller.isShowing());
      }
    }
  }

  @Test
  @Config(qualifiers = "land")
  public void landscapeTapShowsTitle() {
    tapEachLecture(true);
  }

  @Test
  public void portraitTapKeepsTitleHidden() {
    tapEachLecture(false);
  }
}
