/*
 * Maps one ORMLite row of table "class_attendance" holding a course subject's class counts, and
 * derives a rounded attendance percentage from them. Equality is decided by subjectId alone.
 */
package com.quavodor.modules.live_classes.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Class attendance counts for a subject of a course.
 */
@DatabaseTable(tableName = "class_attendance")
public class LiveClassAttendance {
    /**
     * Negative constants, so none of them can equal a non-negative id.
     */
    public interface IMAGINARY_SUBJECTS {
        int OVERALL_TOTAL = -1;
        int CURRENT_MONTH_TILL_DATE = -2;
        int CURRENT_MONTH_TOTAL = -3;
    }
    /**
     * generatedId means ORMLite assigns this value on insert; this class has no accessor for it.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int subjectId;
    
    @DatabaseField
    private int courseId;

    @DatabaseField
    private int totalClasses;

    @DatabaseField
    private int attendedClasses;

    /**
     * Stored as its own column and not derived from totalClasses minus attendedClasses.
     */
    @DatabaseField
    private int notAttendedClasses;

    @DatabaseField
    private int totalClassesHeldThisMonth;

    public int getSubjectId() {
        return subjectId;
    }

    /**
     * Returns this so the call can be chained, unlike the other setters.
     */
    public LiveClassAttendance setSubjectId(int subjectId) {
        this.subjectId = subjectId;
        return this;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getTotalClasses() {
        return totalClasses;
    }

    public void setTotalClasses(int totalClasses) {
        this.totalClasses = totalClasses;
    }

    public int getAttendedClasses() {
        return attendedClasses;
    }

    public void setAttendedClasses(int attendedClasses) {
        this.attendedClasses = attendedClasses;
    }

    public int getNotAttendedClasses() {
        return notAttendedClasses;
    }

    public void setNotAttendedClasses(int notAttendedClasses) {
        this.notAttendedClasses = notAttendedClasses;
    }

    public int getTotalClassesHeldThisMonth() {
        return totalClassesHeldThisMonth;
    }

    public void setTotalClassesHeldThisMonth(int totalClassesHeldThisMonth) {
        this.totalClassesHeldThisMonth = totalClassesHeldThisMonth;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only subjectId, so records for the same subject in different courses, or with
        // different counts, are equal. List.contains, indexOf and remove go by this.
        return (obj instanceof LiveClassAttendance) && subjectId == ((LiveClassAttendance) obj).getSubjectId();
    }

    public int getAttendancePercent() {
        // The guard makes a total of zero give 0 instead of dividing by zero. Example: 7 of 9
        // gives 77.78, rounded to 78; 1 of 8 gives 12.5, rounded up to 13.
        float percent = getTotalClasses() > 0 ? ((getAttendedClasses() * 100.0f) / getTotalClasses()) : 0;
        return Math.round(percent);
    }
}
