/*
 * Holds attendance counts for the current month and overall, plus a per-subject list of
 * LiveClassAttendance records, as plain getters and setters that compute nothing.
 */
package com.quavodor.modules.live_classes.model.data;

import com.quavodor.application.model.data.AppData;

import java.util.ArrayList;
import java.util.List;

public class AttendanceWrapper extends AppData {
    /**
     * Kept apart from currentMonthClassesHeld; nothing here relates the two counts.
     */
    private int currentMonthTotalClass;
    private int currentMonthClassesHeld, currentMonthAttended;
    /**
     * Overall counts, kept apart from the current-month ones and not summed from the subject list.
     */
    private int totalClassesHeld, totalClassesAttended;
    /**
     * Starts as an empty list, so the getter returns non-null unless the setter is given null. The
     * setter stores the given reference and does not copy it.
     */
    private List<LiveClassAttendance> subjectAttendanceList = new ArrayList<>();

    public int getCurrentMonthTotalClass() {
        return currentMonthTotalClass;
    }

    public void setCurrentMonthTotalClass(int currentMonthTotalClass) {
        this.currentMonthTotalClass = currentMonthTotalClass;
    }

    public int getCurrentMonthClassesHeld() {
        return currentMonthClassesHeld;
    }

    public void setCurrentMonthClassesHeld(int currentMonthClassesHeld) {
        this.currentMonthClassesHeld = currentMonthClassesHeld;
    }

    public int getCurrentMonthAttended() {
        return currentMonthAttended;
    }

    public void setCurrentMonthAttended(int currentMonthAttended) {
        this.currentMonthAttended = currentMonthAttended;
    }

    public int getTotalClassesHeld() {
        return totalClassesHeld;
    }

    public void setTotalClassesHeld(int totalClassesHeld) {
        this.totalClassesHeld = totalClassesHeld;
    }

    public int getTotalClassesAttended() {
        return totalClassesAttended;
    }

    public void setTotalClassesAttended(int totalClassesAttended) {
        this.totalClassesAttended = totalClassesAttended;
    }

    public List<LiveClassAttendance> getSubjectAttendanceList() {
        return subjectAttendanceList;
    }

    public void setSubjectAttendanceList(List<LiveClassAttendance> subjectAttendanceList) {
        this.subjectAttendanceList = subjectAttendanceList;
    }
}
