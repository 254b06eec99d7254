/*
 * Implements a touch listener that acts only when a finger lifts. It then asks the given fragment
 * for its saved lecture orientation and its action bar background's visibility, and has the
 * fragment show its landscape title when the orientation is landscape and the background is gone.
 */
package unnamed;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;

import com.veltaren.android.lecture.ArticleLectureFragment;

/*******************************************************************
 * Shows the landscape lecture title when a touch ends while the
 * lecture action bar background is hidden
 *********************************************************************/
public class ArticleLectureTouchListener implements View.OnTouchListener {

    final ArticleLectureFragment fragment;

    public ArticleLectureTouchListener(ArticleLectureFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP counts, so one tap triggers the title once and down or move events do
        // not. A missing orientation preference reads as portrait, which skips the title.
        if (event.getAction() == MotionEvent.ACTION_UP &&
                fragment.getUserSharedPreferences().getInt("com.veltaren.android.sa.wordpress.user.lecture_orientation",
                Configuration.ORIENTATION_PORTRAIT) == Configuration.ORIENTATION_LANDSCAPE &&
                fragment.mLectureActionBarBg.getVisibility() == View.GONE) {
            fragment.showLandscapeLectureTitle();
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
