/*
 * Implements a click listener for a PDF lecture fragment that asks the fragment to show its
 * landscape title. It does so only when the user's saved lecture orientation is landscape and the
 * fragment's action bar background is gone; in any other case a click does nothing.
 */
package unnamed;

import android.content.res.Configuration;
import android.view.View;

import com.veltaren.android.lecture.PDFLectureFragment;

/***********************************************************
 * Shows the landscape lecture title when the lecture
 * action bar background is hidden
 ************************************************************/
public class PdfLectureClickListener implements View.OnClickListener {
    final PDFLectureFragment fragment;

    public PdfLectureClickListener(PDFLectureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A missing orientation preference falls back to portrait, so the title stays hidden.
        if (fragment.getUserSharedPreferences().getInt("com.veltaren.android.sa.wordpress.user.lecture_orientation",
                Configuration.ORIENTATION_PORTRAIT) == Configuration.ORIENTATION_LANDSCAPE &&
                fragment.mLectureActionBarBg.getVisibility() == View.GONE) {
            fragment.showLandscapeLectureTitle();
        }
    }
}
