/*
 * Holds one test listing entry that ORMLite persists in the "TestData" table, keyed by testId,
 * alongside extra values that live only in memory. Only fields carrying @DatabaseField become
 * columns; the rest (notes, assignment data, attempts, clicked position, difficulty and more) come
 * back at their defaults when a row is reloaded. Several accessor pairs expose fields under
 * different names, and two pairs share the same max_marks field. clone returns a copy via the
 * superclass, or a blank instance if cloning is refused.
 */
package com.quavodor.modules.test.main_test.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

import java.util.List;

/**
 * ORMLite maps each annotated field to a column named after the field unless told otherwise, so
 * renaming a persisted field renames its column.
 */
@DatabaseTable(tableName = "TestData")
public class TestListingData extends AppData {
    /**
     * Defaults to a single space rather than null, so a record never given access info still
     * stores and returns a non-null value.
     */
    @DatabaseField
    private String hasAccess = " ";
    /**
     * Primary key column; rows are identified by this string, and it stays null until setTestId is
     * called.
     */
    @DatabaseField(id = true)
    private String testId;
    /**
     * The annotation applies to every variable in this declaration, so all eight strings are
     * columns; testFeature and testEndDate start as "" and testStartDate as a single space.
     */
    @DatabaseField
    private String testName, testType,testFeature="", testStartDate=" ", testEndDate="",
            testExpirationId, testCanStart, testDisplayName;
    /**
     * Not annotated, so it is never stored and reads back null after a load from the table.
     */
    private String testModified;
    /**
     * Persisted under these underscore names but read and written through getDuration,
     * getMax_marks/getTestmarks, getTestmaxAttempts and getNoOfQuestions.
     */
    @DatabaseField
    private String max_time, max_marks,
            maxAttempt, total_questions;
    /**
     * None of these are columns; IsAssigned and Location are capitalised, which is why their
     * setters assign without this.
     */
    private String IsAssigned, testActualName, testGradeId, Location, classId, courseId;
    @DatabaseField
    private String examName, isPaid;
    /**
     * In-memory only, so notes and video links must be set again after any reload from the table.
     */
    private String preNotes, postNotes, postNotesVideoUrl, postNotesVideoThumbnailUrl;
    /**
     * All persisted; testStateStatus starts at 1 while the other ints start at 0.
     */
    @DatabaseField
    private int testIndex, examNameId, examTypeId, testCategory,testStateStatus = 1, testUserId, isTestCompleted,isPause;
    @DatabaseField
    private long testStartTimeInMillis, testEndTimeInMillis;
    /**
     * Not persisted, so a reloaded record always has 0 for these three values.
     */
    private int clickedItemPosition, difficultyLevel,testStcMapId;
    @DatabaseField
    private float percentage;
    /**
     * In-memory only, unlike isPaid and hasAccess, which are columns.
     */
    private String isLogged;
    public int getTestStcMapId() {
		return testStcMapId;
	}

	public void setTestStcMapId(int testStcMapId) {
		this.testStcMapId = testStcMapId;
	}

	public int getTestUserId() {
		return testUserId;
	}

	public void setTestUserId(int testUserId) {
		this.testUserId = testUserId;
	}

	public float getPercentage() {
        return percentage;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }
    public int getTestStateStatus() {
        return testStateStatus;
    }

    public void setTestStateStatus(int testStateStatus) {
        this.testStateStatus = testStateStatus;
    }


    /**
     * Not a column and null until setAttemptsList is called; callers must handle null.
     */
    private List<AttemptHistoryData> attempts = null;



    public int getExamTypeId() {
        return examTypeId;
    }

    public void setExamTypeId(int examTypeId) {
        this.examTypeId = examTypeId;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public int getExamNameId() {
        return examNameId;
    }

    public void setExamNameId(int examNameId) {
        this.examNameId = examNameId;
    }

    public long getTestStartTimeInMillis() {
        return testStartTimeInMillis;
    }

    public void setTestStartTimeInMillis(long testStartTimeInMillis) {
        this.testStartTimeInMillis = testStartTimeInMillis;
    }

    public long getTestEndTimeInMillis() {
        return testEndTimeInMillis;
    }

    public void setTestEndTimeInMillis(long testEndTimeInMillis) {
        this.testEndTimeInMillis = testEndTimeInMillis;
    }

    public int getIsTestCompleted() {
        return isTestCompleted;
    }

    public void setIsTestCompleted(int isTestCompleted) {
        this.isTestCompleted = isTestCompleted;
    }

    /**
     * Reads the same max_marks field as getTestmarks, so a value set through either setter is seen
     * by both getters.
     */
    public String getMax_marks() {
        return max_marks;
    }

    public void setMax_marks(String max_marks) {
        this.max_marks = max_marks;
    }

    public int getClickedItemPosition() {
        return clickedItemPosition;
    }

    public void setClickedItemPosition(int clickedItemPosition) {
        this.clickedItemPosition = clickedItemPosition;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getTestType() {
        return testType;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    public String getTestFeature() {
        return testFeature;
    }

    public void setTestFeature(String testFeature) {
        this.testFeature = testFeature;
    }

    public String getPostNotesVideoUrl() {
        return postNotesVideoUrl;
    }

    public void setPostNotesVideoUrl(String postNotesVideoUrl) {
        this.postNotesVideoUrl = postNotesVideoUrl;
    }

    public String getPostNotesVideoThumbnailUrl() {
        return postNotesVideoThumbnailUrl;
    }

    public void setPostNotesVideoThumbnailUrl(String postNotesVideoThumbnailUrl) {
        this.postNotesVideoThumbnailUrl = postNotesVideoThumbnailUrl;
    }

    public int getTestCategory() {
        return testCategory;
    }

    public void setTestCategory(int testCategory) {
        this.testCategory = testCategory;
    }

    public String getPostNotes() {
        return postNotes;
    }

    public void setPostNotes(String postNotes) {
        this.postNotes = postNotes;
    }

    public int getDifficultyLevel() {
        return difficultyLevel;
    }

    public void setDifficultyLevel(int difficultyLevel) {
        this.difficultyLevel = difficultyLevel;
    }

    public String getPreNotes() {
        return preNotes;
    }

    public void setPreNotes(String preNotes) {
        this.preNotes = preNotes;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /**
     * Backed by the total_questions column; the count is kept as a string, not a number.
     */
    public String getNoOfQuestions() {
        return total_questions;
    }

    public void setNoOfQuestions(String noOfQuestions) {
        this.total_questions = noOfQuestions;
    }

    public int getTestIndex() {
        return testIndex;
    }

    public void setTestIndex(int testIndex) {
        this.testIndex = testIndex;
    }

    public String getTestDisplayName() {
        return testDisplayName;
    }

    public void setTestDisplayName(String testDisplayName) {
        this.testDisplayName = testDisplayName;
    }

    public String getTestStartDate() {
        return testStartDate;
    }

    public void setTestStartDate(String testStartDate) {
        this.testStartDate = testStartDate;
    }

    public String getTestEndDate() {
        return testEndDate;
    }

    public void setTestEndDate(String testEndDate) {
        this.testEndDate = testEndDate;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    /**
     * Alias for max_marks; shares state with getMax_marks and setMax_marks.
     */
    public String getTestmarks() {
        return max_marks;
    }

    public void setTestmarks(String testmarks) {
        this.max_marks = testmarks;
    }
    /**
     * Returns max_time as the raw string, with no parsing or unit conversion here.
     */
    public String getDuration() {
        return max_time;
    }

    public void setDuration(String duration) {
        this.max_time = duration;
    }
    public String getIsLogged() {
        return isLogged;
    }

    public void setIsLogged(String isLogged) {
        this.isLogged = isLogged;
    }
    public String getIsPaid() {
        return isPaid;
    }

    public void setIsPaid(String isPaid) {
        this.isPaid = isPaid;
    }

    public String getHasAccess() {
        return hasAccess;
    }

    public void setHasAccess(String hasAccess) {
        this.hasAccess = hasAccess;
    }

    /**
     * Backed by the maxAttempt column, a string like the other limits.
     */
    public String getTestmaxAttempts() {
        return maxAttempt;
    }

    public void setTestmaxAttempts(String testmaxAttempts) {
        this.maxAttempt = testmaxAttempts;
    }

    public String getTestModified() {
        return testModified;
    }

    public void setTestModified(String testModified) {
        this.testModified = testModified;
    }

    public String getIsAssigned() {
        return IsAssigned;
    }

    public void setIsAssigned(String isAssigned) {
        IsAssigned = isAssigned;
    }

    public String getTestActualName() {
        return testActualName;
    }

    public void setTestActualName(String testActualName) {
        this.testActualName = testActualName;
    }

    public String getTestExpirationId() {
        return testExpirationId;
    }

    public void setTestExpirationId(String testExpirationId) {
        this.testExpirationId = testExpirationId;
    }

    public String getTestGradeId() {
        return testGradeId;
    }

    public void setTestGradeId(String testGradeId) {
        this.testGradeId = testGradeId;
    }

    public String getTestCanStart() {
        return testCanStart;
    }

    public void setTestCanStart(String testCanStart) {
        this.testCanStart = testCanStart;
    }

    /**
     * Returns the stored list reference itself, so changes made by a caller alter this object's
     * attempts.
     */
    public List<AttemptHistoryData> getAttemptsList() {
        return attempts;
    }

    public void setAttemptsList(List<AttemptHistoryData> attemptslist) {
        this.attempts = attemptslist;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    /**
     * Delegates to the superclass clone; whether fields such as attempts are shared with the copy
     * depends on that implementation.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return new TestListingData();
        }
    }

	public int getIsPause() {
		return isPause;
	}

	public void setIsPause(int isPause) {
		this.isPause = isPause;
	}

}
