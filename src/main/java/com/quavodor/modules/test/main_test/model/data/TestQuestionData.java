/*
 * Holds one question's content, its scope ids and the user's answer state, persisted as a table
 * row through the ormlite field annotations and passed between screens as a Parcelable. Fields
 * marked @DatabaseField become columns, while the fields after the answer-state block live only in
 * memory but still travel in the parcel. The Parcel constructor and writeToParcel read and write
 * the same sequence of values, so any new field must be added to both at the same position.
 * setAttemptStatus, setMarkQuestionStatus and setUserSelectedOptions raise hasObjectStateChanged,
 * and setHasObjectStateChanged is the setter that can lower it again.
 */
package com.quavodor.modules.test.main_test.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

/**
 * One test or practice question together with the user's answer state. The same object travels
 * through the parsers, the question screens (as a Parcelable fragment argument) and the practice
 * screens (as a Serializable bundle value), and it is also a row of the local question table.
 * Rows are looked up by userId, testId, sloId and questionId, and the practice lists are scoped by
 * courseId, subjectId, textbookId and chapterId, so those column names must stay as they are.
 */
@DatabaseTable(tableName = "TestQuestionData")
public class TestQuestionData extends AppData implements Parcelable {

    /**
     * Row id assigned by the database on insert; 0 on an object that was never stored.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /* Owner and scope of the stored row. */
    @DatabaseField
    private long userId;
    @DatabaseField
    private int courseId;
    @DatabaseField
    private int subjectId;
    @DatabaseField
    private long textbookId;
    @DatabaseField
    private int chapterId;
    @DatabaseField
    private int testId;
    @DatabaseField
    private int sloId;
    @DatabaseField
    private int questionId;

    /* Question content. */
    @DatabaseField
    private int questionFlow;
    /**
     * Each name in this declaration gets its own column under its field name, so splitting or
     * renaming these changes the table layout.
     */
    @DatabaseField
    private String question, solution, videoIds, option1, option2, option3, option4, option5, answer;
    /**
     * 1 single select, 2 multiple select, 3/7 digit grid, 4 matrix match, 5/8 written, 6 keyboard
     * input.
     */
    @DatabaseField
    private int type;
    @DatabaseField
    private String feature;
    /**
     * Three separate int columns declared together; unset values read back as 0 from both a new
     * object and a parcel.
     */
    @DatabaseField
    private int testPartId, testSectionId, maxQsAttemptable;
    @DatabaseField
    private String testPartName, column1, column2;
    /**
     * Floats, so fractional marks such as 0.25 survive storage and the parcel; hasNegativeMarking
     * is kept as its own flag beside them.
     */
    @DatabaseField
    private float marks, negativeMark;
    @DatabaseField
    private boolean hasNegativeMarking;

    /* Previous-year and practice meta data. */
    @DatabaseField
    private String examName, examType, examYear;
    /**
     * Free-text columns taken as given; similarQuestionIds is one string, not a list, both here
     * and in the parcel.
     */
    @DatabaseField
    private String underlyingConcept, ncertReference, possibleCases, dR1, dR2, dR3, dR4, similarQuestionIds;

    /* Answer state. */
    /**
     * 0 not visited, 1 answered, 2 visited but not answered, 3 answered and marked for review,
     * 4 marked for review without an answer.
     */
    @DatabaseField
    private int attemptStatus;
    /**
     * True when the chosen option was graded correct on the device.
     */
    @DatabaseField
    private boolean userAnswerStatus;
    /**
     * Its setter raises hasObjectStateChanged just as the attempt-status and selected-option
     * setters do.
     */
    @DatabaseField
    private boolean markQuestionStatus;
    /**
     * Stored as a single string; a null value is stored as null and written to the parcel as null.
     */
    @DatabaseField
    private String userSelectedOptions;
    /**
     * 1 once the answer is known to the server, -1 after the answer was cleared locally.
     */
    @DatabaseField
    private int syncStatus;

    /*
     * Screen state; not stored, so these read back as defaults from a loaded row.
     */
    private String matrixMatchChoosenOption;
    /**
     * Not a column, so a row loaded from the table reads 0 here until the screen sets it again.
     */
    private int questionIndex;
    /**
     * Seconds spent on the question, and seconds left on the test when it was last saved.
     */
    private int timeTaken, timeLeft;
    private boolean isCorrect;
    /**
     * Raised by the three answer-state setters and carried through the parcel, so a screen that
     * receives this object sees the flag as the sender left it.
     */
    private boolean hasObjectStateChanged;
    private String sectionName;
    /**
     * Not a column; it crosses screens through writeParcelable, so QuestionHistoryData must stay
     * Parcelable.
     */
    private QuestionHistoryData lastresumedQuestionHistory;

    /**
     * ormlite builds each loaded row through a no-argument constructor and then fills the fields,
     * so this constructor has to remain.
     */
    public TestQuestionData() {
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    /**
     * textbookId is a long while the other scope ids are ints; the parcel writes and reads it with
     * the long calls to match.
     */
    public long getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(long textbookId) {
        this.textbookId = textbookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public int getSloId() {
        return sloId;
    }

    public void setSloId(int sloId) {
        this.sloId = sloId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getQuestionFlow() {
        return questionFlow;
    }

    public void setQuestionFlow(int questionFlow) {
        this.questionFlow = questionFlow;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public String getVideoIds() {
        return videoIds;
    }

    public void setVideoIds(String videoIds) {
        this.videoIds = videoIds;
    }

    public String getOption1() {
        return option1;
    }

    public void setOption1(String option1) {
        this.option1 = option1;
    }

    public String getOption2() {
        return option2;
    }

    public void setOption2(String option2) {
        this.option2 = option2;
    }

    public String getOption3() {
        return option3;
    }

    public void setOption3(String option3) {
        this.option3 = option3;
    }

    public String getOption4() {
        return option4;
    }

    public void setOption4(String option4) {
        this.option4 = option4;
    }

    public String getOption5() {
        return option5;
    }

    public void setOption5(String option5) {
        this.option5 = option5;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public int getTestPartId() {
        return testPartId;
    }

    public void setTestPartId(int testPartId) {
        this.testPartId = testPartId;
    }

    public String getTestPartName() {
        return testPartName;
    }

    public void setTestPartName(String testPartName) {
        this.testPartName = testPartName;
    }

    public int getTestSectionId() {
        return testSectionId;
    }

    public void setTestSectionId(int testSectionId) {
        this.testSectionId = testSectionId;
    }

    public int getMaxQsAttemptable() {
        return maxQsAttemptable;
    }

    public void setMaxQsAttemptable(int maxQsAttemptable) {
        this.maxQsAttemptable = maxQsAttemptable;
    }

    public String getColumn1() {
        return column1;
    }

    public void setColumn1(String column1) {
        this.column1 = column1;
    }

    public String getColumn2() {
        return column2;
    }

    public void setColumn2(String column2) {
        this.column2 = column2;
    }

    public float getMarks() {
        return marks;
    }

    public void setMarks(float marks) {
        this.marks = marks;
    }

    public float getNegativeMark() {
        return negativeMark;
    }

    public void setNegativeMark(float negativeMark) {
        this.negativeMark = negativeMark;
    }

    /**
     * The getter has no get or is prefix; ormlite reads the annotated field itself by default, so
     * the name only matters to callers.
     */
    public boolean hasNegativeMarking() {
        return hasNegativeMarking;
    }

    public void setHasNegativeMarking(boolean hasNegativeMarking) {
        this.hasNegativeMarking = hasNegativeMarking;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public String getExamType() {
        return examType;
    }

    public void setExamType(String examType) {
        this.examType = examType;
    }

    public String getExamYear() {
        return examYear;
    }

    public void setExamYear(String examYear) {
        this.examYear = examYear;
    }

    public String getUnderlyingConcept() {
        return underlyingConcept;
    }

    public void setUnderlyingConcept(String underlyingConcept) {
        this.underlyingConcept = underlyingConcept;
    }

    public String getNcertReference() {
        return ncertReference;
    }

    public void setNcertReference(String ncertReference) {
        this.ncertReference = ncertReference;
    }

    public String getPossibleCases() {
        return possibleCases;
    }

    public void setPossibleCases(String possibleCases) {
        this.possibleCases = possibleCases;
    }

    public String getdR1() {
        return dR1;
    }

    public void setdR1(String dR1) {
        this.dR1 = dR1;
    }

    public String getdR2() {
        return dR2;
    }

    public void setdR2(String dR2) {
        this.dR2 = dR2;
    }

    public String getdR3() {
        return dR3;
    }

    public void setdR3(String dR3) {
        this.dR3 = dR3;
    }

    public String getdR4() {
        return dR4;
    }

    public void setdR4(String dR4) {
        this.dR4 = dR4;
    }

    public String getSimilarQuestionIds() {
        return similarQuestionIds;
    }

    public void setSimilarQuestionIds(String similarQuestionIds) {
        this.similarQuestionIds = similarQuestionIds;
    }

    public int getAttemptStatus() {
        return attemptStatus;
    }

    /**
     * Changing the answer state marks the object as changed until resetObjectState clears it.
     */
    public void setAttemptStatus(int attemptStatus) {
        // The flag is raised on every call, even when the new value equals the old one.
        this.attemptStatus = attemptStatus;
        this.hasObjectStateChanged = true;
    }

    public boolean getUserAnswerStatus() {
        return userAnswerStatus;
    }

    public void setUserAnswerStatus(boolean userAnswerStatus) {
        // Unlike the attempt-status and selected-option setters, this one leaves
        // hasObjectStateChanged untouched.
        this.userAnswerStatus = userAnswerStatus;
    }

    public boolean isMarkQuestionStatus() {
        return markQuestionStatus;
    }

    public void setMarkQuestionStatus(boolean markQuestionStatus) {
        this.markQuestionStatus = markQuestionStatus;
        this.hasObjectStateChanged = true;
    }

    /**
     * Options as the user chose them, e.g. "3" or "1,3"; null when nothing is selected.
     */
    public String getUserSelectedOptions() {
        return userSelectedOptions;
    }

    public void setUserSelectedOptions(String userSelectedOptions) {
        // Setting null to clear a selection still counts as a change.
        this.userSelectedOptions = userSelectedOptions;
        this.hasObjectStateChanged = true;
    }

    /**
     * A plain setter that, like setUserAnswerStatus, does not raise hasObjectStateChanged.
     */
    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    /**
     * The matrix-match answer in the posted form "r#c,c|r#c".
     */
    public String getMatrixMatchChoosenOption() {
        return matrixMatchChoosenOption;
    }

    public void setMatrixMatchChoosenOption(String matrixMatchChoosenOption) {
        this.matrixMatchChoosenOption = matrixMatchChoosenOption;
    }

    /**
     * 0-based position in the question screen's list.
     */
    public int getQuestionIndex() {
        return questionIndex;
    }

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public int getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(int timeTaken) {
        // Screen-only timing; changing it does not mark the object as changed.
        this.timeTaken = timeTaken;
    }

    public int getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(int timeLeft) {
        this.timeLeft = timeLeft;
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    /**
     * isCorrect is screen state and separate from the stored userAnswerStatus; a row loaded from
     * the table reads false here.
     */
    public void setIsCorrect(boolean isCorrect) {
        this.isCorrect = isCorrect;
    }

    /**
     * Passing false lowers the flag that the answer-state setters raise.
     */
    public void setHasObjectStateChanged(boolean hasObjectStateChanged) {
        this.hasObjectStateChanged = hasObjectStateChanged;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    /**
     * The server's record of this question in the attempt being resumed or reported; null when
     * the attempt has none.
     */
    public QuestionHistoryData getLastresumedQuestionHistory() {
        return lastresumedQuestionHistory;
    }

    public void setLastresumedQuestionHistory(QuestionHistoryData lastresumedQuestionHistory) {
        this.lastresumedQuestionHistory = lastresumedQuestionHistory;
    }

    /**
     * Mirrors writeToParcel field for field and in the same order.
     */
    protected TestQuestionData(Parcel in) {
        // id comes first, as in writeToParcel; reading any value with a different type or in a
        // different place shifts every value after it.
        id = in.readInt();
        // The inherited value is read second, matching getMnCardType in writeToParcel.
        setMnCardType(in.readInt());
        // Read with readLong because writeToParcel writes it with writeLong; readInt here would
        // misalign the rest.
        userId = in.readLong();
        courseId = in.readInt();
        subjectId = in.readInt();
        textbookId = in.readLong();
        chapterId = in.readInt();
        testId = in.readInt();
        sloId = in.readInt();
        questionId = in.readInt();
        questionFlow = in.readInt();
        question = in.readString();
        solution = in.readString();
        videoIds = in.readString();
        option1 = in.readString();
        option2 = in.readString();
        option3 = in.readString();
        option4 = in.readString();
        option5 = in.readString();
        answer = in.readString();
        type = in.readInt();
        feature = in.readString();
        testPartId = in.readInt();
        testSectionId = in.readInt();
        maxQsAttemptable = in.readInt();
        testPartName = in.readString();
        column1 = in.readString();
        column2 = in.readString();
        marks = in.readFloat();
        negativeMark = in.readFloat();
        // Booleans travel as one byte, where any non-zero value reads as true.
        hasNegativeMarking = in.readByte() != 0;
        examName = in.readString();
        examType = in.readString();
        examYear = in.readString();
        underlyingConcept = in.readString();
        ncertReference = in.readString();
        possibleCases = in.readString();
        dR1 = in.readString();
        dR2 = in.readString();
        dR3 = in.readString();
        dR4 = in.readString();
        similarQuestionIds = in.readString();
        attemptStatus = in.readInt();
        userAnswerStatus = in.readByte() != 0;
        markQuestionStatus = in.readByte() != 0;
        userSelectedOptions = in.readString();
        syncStatus = in.readInt();
        matrixMatchChoosenOption = in.readString();
        questionIndex = in.readInt();
        timeTaken = in.readInt();
        timeLeft = in.readInt();
        isCorrect = in.readByte() != 0;
        hasObjectStateChanged = in.readByte() != 0;
        sectionName = in.readString();
        // The class loader of QuestionHistoryData lets the parcel find that type when rebuilding
        // it; a null written in writeToParcel comes back as null.
        lastresumedQuestionHistory = in.readParcelable(QuestionHistoryData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence here must match the Parcel constructor value for value.
        dest.writeInt(id);
        // The inherited value goes second so the constructor's setMnCardType call receives it.
        dest.writeInt(getMnCardType());
        dest.writeLong(userId);
        dest.writeInt(courseId);
        dest.writeInt(subjectId);
        dest.writeLong(textbookId);
        dest.writeInt(chapterId);
        dest.writeInt(testId);
        dest.writeInt(sloId);
        dest.writeInt(questionId);
        dest.writeInt(questionFlow);
        dest.writeString(question);
        dest.writeString(solution);
        dest.writeString(videoIds);
        dest.writeString(option1);
        dest.writeString(option2);
        dest.writeString(option3);
        dest.writeString(option4);
        dest.writeString(option5);
        dest.writeString(answer);
        dest.writeInt(type);
        dest.writeString(feature);
        dest.writeInt(testPartId);
        dest.writeInt(testSectionId);
        dest.writeInt(maxQsAttemptable);
        dest.writeString(testPartName);
        dest.writeString(column1);
        dest.writeString(column2);
        dest.writeFloat(marks);
        dest.writeFloat(negativeMark);
        // Written as 1 or 0 so the constructor's non-zero check restores the same value.
        dest.writeByte((byte) (hasNegativeMarking ? 1 : 0));
        dest.writeString(examName);
        dest.writeString(examType);
        dest.writeString(examYear);
        dest.writeString(underlyingConcept);
        dest.writeString(ncertReference);
        dest.writeString(possibleCases);
        dest.writeString(dR1);
        dest.writeString(dR2);
        dest.writeString(dR3);
        dest.writeString(dR4);
        dest.writeString(similarQuestionIds);
        dest.writeInt(attemptStatus);
        dest.writeByte((byte) (userAnswerStatus ? 1 : 0));
        dest.writeByte((byte) (markQuestionStatus ? 1 : 0));
        dest.writeString(userSelectedOptions);
        dest.writeInt(syncStatus);
        dest.writeString(matrixMatchChoosenOption);
        dest.writeInt(questionIndex);
        dest.writeInt(timeTaken);
        dest.writeInt(timeLeft);
        dest.writeByte((byte) (isCorrect ? 1 : 0));
        dest.writeByte((byte) (hasObjectStateChanged ? 1 : 0));
        dest.writeString(sectionName);
        // The flags received by this method are passed on to the nested object unchanged.
        dest.writeParcelable(lastresumedQuestionHistory, flags);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android rebuilds the object through a public static final field named CREATOR, so the name
     * and modifiers must stay.
     */
    public static final Creator<TestQuestionData> CREATOR = new Creator<TestQuestionData>() {
        @Override
        public TestQuestionData createFromParcel(Parcel in) {
            // Delegates to the protected constructor, which reads values in the order
            // writeToParcel wrote them.
            return new TestQuestionData(in);
        }

        @Override
        public TestQuestionData[] newArray(int size) {
            // Returns an array of nulls of the requested size.
            return new TestQuestionData[size];
        }
    };
}
