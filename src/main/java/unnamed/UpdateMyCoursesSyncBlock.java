package unnamed;

import com.veltaren.android.dao.CourseModel;
import com.veltaren.android.dao.model.Course;
import com.veltaren.android.job.LifecycleBoundJob;
import com.veltaren.android.job.UpdateMyCourses;

import java.util.List;

/*****************************************************************
 * The first pages of a longer list of my courses: stored as my
 * courses, the other stored my courses kept until their pages come
 ******************************************************************/
public class UpdateMyCoursesSyncBlock implements LifecycleBoundJob.DbBlock {

    final List<Course> courses;

    public UpdateMyCoursesSyncBlock(UpdateMyCourses job, List<Course> courses) {
        this.courses = courses;
    }

    @Override
    public void run(CourseModel courseModel) {
        // Nothing is cleared here, so stored my courses that are not in these pages keep their
        // flag. Each course object is marked as my course.
        courseModel.saveMyCourses(courses);
    }
}
