package com.quavodor.modules.live_classes.model.data;

import com.quavodor.application.model.data.AppData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * One live-class batch a student can join. The parser makes one object per schedule row (one
 * weekday, start time and duration of a batch); the batch-choice screen then merges the rows of a
 * batch into one card object with the sets of start times, durations and weekdays (0 = Sunday ..
 * 6 = Saturday). isSelected is the card's selection state.
 */
public class BatchSchedule extends AppData {

    private int batchId;
    private String batchName;
    private int batchWeekday;
    private String classStartTime;
    private String classDuration;
    private int studentLimit;
    private int studentCount;
    private String language;
    /**
     * Display form of the batch start date (batch_start_date arrives as yyyyMMdd).
     */
    private String startDate;
    private Set<String> classStartTimeSet = new HashSet<>();
    private ArrayList<String> classDurationList = new ArrayList<>();
    private Set<Integer> weekdaySet = new HashSet<>();
    private boolean selected;

    public int getBatchId() {
        return batchId;
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public int getBatchWeekday() {
        return batchWeekday;
    }

    public void setBatchWeekday(int batchWeekday) {
        this.batchWeekday = batchWeekday;
    }

    public String getClassStartTime() {
        return classStartTime;
    }

    public void setClassStartTime(String classStartTime) {
        this.classStartTime = classStartTime;
    }

    public String getClassDuration() {
        return classDuration;
    }

    public void setClassDuration(String classDuration) {
        this.classDuration = classDuration;
    }

    public int getStudentLimit() {
        return studentLimit;
    }

    public void setStudentLimit(int studentLimit) {
        this.studentLimit = studentLimit;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public Set<String> getClassStartTimeSet() {
        return classStartTimeSet;
    }

    public void setClassStartTimeSet(Set<String> classStartTimeSet) {
        this.classStartTimeSet = classStartTimeSet != null ? classStartTimeSet : new HashSet<String>();
    }

    public ArrayList<String> getClassDurationList() {
        return classDurationList;
    }

    public void setClassDurationList(ArrayList<String> classDurationList) {
        this.classDurationList = classDurationList != null ? classDurationList : new ArrayList<String>();
    }

    public Set<Integer> getWeekdaySet() {
        return weekdaySet;
    }

    public void setWeekdaySet(Set<Integer> weekdaySet) {
        this.weekdaySet = weekdaySet != null ? weekdaySet : new HashSet<Integer>();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
