package com.veltaren.android.lecture;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltaren.android.R;

/**
 * What the lecture screens share: the stored lecture orientation, the action bar background that
 * landscape hides and the landscape lecture title.
 */
public abstract class LectureFragment extends Fragment {
  public View mLectureActionBarBg;
  private View landscapeLectureTitle;

  /**
   * Inflates the layout, finds the shared views and stores the current orientation.
   */
  protected View inflate(LayoutInflater inflater, ViewGroup container, int layout) {
    // attachToRoot is false because the fragment manager adds the view to the container.
    View view = inflater.inflate(layout, container, false);
    mLectureActionBarBg = view.findViewById(R.id.lecture_action_bar_bg);
    landscapeLectureTitle = view.findViewById(R.id.landscape_lecture_title);
    // Stored here as well as on change, so the value is right from the first show. Each layout
    // needs lecture_action_bar_bg, since storeOrientation always sets its visibility.
    storeOrientation(getResources().getConfiguration());
    return view;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Delivered only when the activity handles orientation changes itself; otherwise the fragment
    // is created again and inflate stores the orientation.
    storeOrientation(newConfig);
  }

  private void storeOrientation(Configuration config) {
    getUserSharedPreferences().edit()
        .putInt("com.veltaren.android.sa.wordpress.user.lecture_orientation", config.orientation)
        .commit();
    mLectureActionBarBg.setVisibility(
        config.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
  }

  public SharedPreferences getUserSharedPreferences() {
    // The same "UserInfo" file as UdemyApplication. The fragment must be attached, because
    // getActivity is null otherwise.
    return getActivity().getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
  }

  public void showLandscapeLectureTitle() {
    // Needs a layout that contains landscape_lecture_title; otherwise the field is null.
    landscapeLectureTitle.setVisibility(View.VISIBLE);
  }
}
