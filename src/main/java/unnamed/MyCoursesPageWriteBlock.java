package unnamed;

import com.veltaren.android.dao.model.Course;
import com.veltaren.android.job.UpdateMyCourses;

import java.util.List;

/*****************************************************************
 * One later page of my courses, stored as my courses
 ******************************************************************/
public class MyCoursesPageWriteBlock extends UpdateMyCoursesSyncBlock {

    public MyCoursesPageWriteBlock(UpdateMyCourses.MyCoursesPageLoader loader, List<Course> courses) {
        // Writes as the base block does, so the page is added without clearing the stored my
        // courses.
        super(null, courses);
    }
}
