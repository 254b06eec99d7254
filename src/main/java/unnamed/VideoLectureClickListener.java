/*
 * Implements a click listener for a video lecture fragment. A click shows the landscape title when
 * the saved orientation is landscape and the action bar background is gone, then shows the
 * fragment's media controller whenever one exists. The two steps do not depend on each other, so
 * the controller also appears in portrait.
 */
package unnamed;

import android.content.res.Configuration;
import android.view.View;

import com.veltaren.android.lecture.VideoLectureFragment;

/**************************************************************************************
 * Shows the landscape lecture title when the lecture action bar background is
 * hidden, and shows the media controller
 **************************************************************************************/
public class VideoLectureClickListener implements View.OnClickListener {

    final VideoLectureFragment fragment;

    public VideoLectureClickListener(VideoLectureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A missing orientation preference reads as portrait, so only the controller step can act.
        if (fragment.getUserSharedPreferences().getInt("com.veltaren.android.sa.wordpress.user.lecture_orientation",
                Configuration.ORIENTATION_PORTRAIT) == Configuration.ORIENTATION_LANDSCAPE &&
                fragment.mLectureActionBarBg.getVisibility() == View.GONE) {
            fragment.showLandscapeLectureTitle();
        }
        // A null controller is simply skipped, and the title step above has already run.
        if (fragment.controller != null){
            fragment.controller.show();
        }
    }
}
