/*
 * Mutable holder for one test: its settings, its place by curriculum, grade, subject, textbook,
 * chapter and course, and its attempts on this device. Values are set one by one through setters,
 * and nothing is checked or worked out here. Counts such as attemptCount and attemptCountFinished
 * are plain fields that keep whatever was last set. They are not worked out from the attempt
 * lists. The two lists have no setters: they start empty, cannot become null, and are filled by
 * adding to the lists the getters return.
 */
package com.quavodor.modules.offline.vendor.mnoffline.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * A test of the offline database with the attempts recorded for it on this device. Attempts are
 * kept newest first, so index 0 is the latest attempt.
 */
public class Test {

    private int id;
    private String name;
    private int duration;
    private int type;
    private int marks;
    private String instructions;
    private int testStcMapId;
    private int timeLeft;
    private int attemptCount;
    private int attemptCountFinished;
    private int feature;
    private int curriculumId;
    private int gradeId;
    private int subjectId;
    private int textbookId;
    private int chapterId;
    private int sloId;
    private int courseId;
    private int classId;
    private int noOfQuestions;
    private boolean negativeMarking;
    private boolean isResume;
    /**
     * Unlike the other numeric settings, this is held as a String, so callers parse it themselves;
     * null or non-numeric text is passed through unchanged.
     */
    private String testmaxAttempts;
    /**
     * Final in practice, since no setter exists; the list object is created once with the test and
     * only its contents change.
     */
    private List<TestAttempt> testAttempts = new ArrayList<>();
    /**
     * Kept apart from testAttempts; the class never copies or filters between the two, so an
     * attempt is in this list only when a caller adds it here.
     */
    private List<TestAttempt> testAttemptsFinished = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMarks() {
        return marks;
    }

    public void setMarks(int marks) {
        this.marks = marks;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public int getTestStcMapId() {
        return testStcMapId;
    }

    public void setTestStcMapId(int testStcMapId) {
        this.testStcMapId = testStcMapId;
    }

    public int getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(int timeLeft) {
        this.timeLeft = timeLeft;
    }

    public int getAttemptCount() {
        return attemptCount;
    }

    public void setAttemptCount(int attemptCount) {
        this.attemptCount = attemptCount;
    }

    public int getAttemptCountFinished() {
        return attemptCountFinished;
    }

    public void setAttemptCountFinished(int attemptCountFinished) {
        this.attemptCountFinished = attemptCountFinished;
    }

    public int getFeature() {
        return feature;
    }

    public void setFeature(int feature) {
        this.feature = feature;
    }

    public int getCurriculumId() {
        return curriculumId;
    }

    public void setCurriculumId(int curriculumId) {
        this.curriculumId = curriculumId;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(int textbookId) {
        this.textbookId = textbookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getSloId() {
        return sloId;
    }

    public void setSloId(int sloId) {
        this.sloId = sloId;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public int getNoOfQuestions() {
        return noOfQuestions;
    }

    public void setNoOfQuestions(int noOfQuestions) {
        this.noOfQuestions = noOfQuestions;
    }

    public boolean isNegativeMarking() {
        return negativeMarking;
    }

    public void setNegativeMarking(boolean negativeMarking) {
        this.negativeMarking = negativeMarking;
    }

    /**
     * The getter and setter names differ (isResume and setIsResume), but both read and write the
     * same flag.
     */
    public boolean isResume() {
        return isResume;
    }

    public void setIsResume(boolean isResume) {
        this.isResume = isResume;
    }

    public String getTestmaxAttempts() {
        return testmaxAttempts;
    }

    public void setTestmaxAttempts(String testmaxAttempts) {
        this.testmaxAttempts = testmaxAttempts;
    }

    /**
     * Returns the list itself, not a copy, so anything a caller adds or removes shows up in every
     * later call and in this test.
     */
    public List<TestAttempt> getTestAttempts() {
        return testAttempts;
    }

    /**
     * Same as getTestAttempts: the live list is returned, so callers fill it in place.
     */
    public List<TestAttempt> getTestAttemptsFinished() {
        return testAttemptsFinished;
    }
}
