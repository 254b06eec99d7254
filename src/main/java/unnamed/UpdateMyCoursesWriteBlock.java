package unnamed;

import com.veltaren.android.dao.CourseModel;
import com.veltaren.android.dao.model.Course;
import com.veltaren.android.job.UpdateMyCourses;

import java.util.List;

/*****************************************************************
 * The whole list of my courses arrived: the stored my courses
 * become exactly this list, in its sort order
 ******************************************************************/
public class UpdateMyCoursesWriteBlock extends UpdateMyCoursesSyncBlock {

    public UpdateMyCoursesWriteBlock(UpdateMyCourses job, List<Course> courses) {
        super(job, courses);
    }

    @Override
    public void run(CourseModel courseModel) {
        // Clearing must come first, because clearing after the save would unmark the new list.
        // Courses left out stay stored but are no longer my courses.
        courseModel.clearMyCourses();
        super.run(courseModel);
    }
}
