/*
 * Models one test attempt as a row of an ORMLite table, with testUserId as the row's primary key.
 * Fields that carry @DatabaseField are stored as columns. The rest (the question history list,
 * formatted time left, modified date, time on the current question and the string percentile) live
 * only in memory and are absent when a row is read back. The class holds no logic: each getter or
 * setter reads or writes one field, and callers decide what the counts, times and status values
 * mean.
 */
package com.quavodor.modules.test.main_test.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

import java.util.List;

@DatabaseTable(tableName = "test_stats_attempt_history_table")
public class AttemptHistoryData extends AppData {

    /**
     * id = true makes this the primary key that ORMLite uses to find, update or delete the row, so
     * two attempts with the same testUserId cannot be stored as separate rows.
     */
    @DatabaseField(columnName = "testUserId", id = true)
    private int testUserId;
    @DatabaseField
    private long attempDate;
    @DatabaseField
    private String mnEncryptedId;
    /**
     * This is a boxed Float, unlike the other numeric columns, so it can hold null when no marks
     * were set; getMarksSecured then returns null, and unboxing that result into a float would
     * throw NullPointerException.
     */
    @DatabaseField
    private Float marksSecured;
    @DatabaseField
    private int attempt;
    @DatabaseField
    private int status;
    @DatabaseField
    private int incorrectQues;
    @DatabaseField
    private int correctTime;
    @DatabaseField
    private int inCorrectTime;
    @DatabaseField
    private int skippedTime;
    @DatabaseField
    private int testId;
    @DatabaseField
    private int totalQuesAttempt;
    @DatabaseField
    private int currentQuestion;
    private List<com.quavodor.modules.test.main_test.model.data.QuestionHistoryData> questionHistory;
    @DatabaseField
    private int skippedQues;
    @DatabaseField
    private int order;
    @DatabaseField
    private int time_left;
    @DatabaseField
    private int testExpirationId;
    private String formattedTimeLeft;
    private long modifiedDate;
    private int currentQuestionTimeTaken;
    private String testUserPercentile;
    /**
     * Stored as an int column, separately from the in-memory String testUserPercentile above; this
     * class does nothing to keep the two in step.
     */
    @DatabaseField
    private int testisUserPercentile;


    public int getCurrentQuestionTimeTaken() {
        return currentQuestionTimeTaken;
    }

    public void setCurrentQuestionTimeTaken(int currentQuestionTimeTaken) {
        this.currentQuestionTimeTaken = currentQuestionTimeTaken;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getFormattedTimeLeft() {
        return formattedTimeLeft;
    }

    public void setFormattedTimeLeft(String formattedTimeLeft) {
        this.formattedTimeLeft = formattedTimeLeft;
    }

    public String getTestUserPercentile() {
        return testUserPercentile;
    }

    public void setTestUserPercentile(String testUserPercentile) {
        this.testUserPercentile = testUserPercentile;
    }

    public int getTestisUserPercentile() {
        return testisUserPercentile;
    }

    public void setTestisUserPercentile(int testisUserPercentile) {
        this.testisUserPercentile = testisUserPercentile;
    }

    public int getTestExpirationId() {
        return testExpirationId;
    }

    public void setTestExpirationId(int testExpirationId) {
        this.testExpirationId = testExpirationId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public Float getMarksSecured() {
        return this.marksSecured;
    }

    public void setMarksSecured(Float marksSecured) {
        this.marksSecured = marksSecured;
    }

    public int getAttempt() {
        return this.attempt;
    }

    public void setAttempt(int attempt) {
        this.attempt = attempt;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIncorrectQues() {
        return this.incorrectQues;
    }

    public void setIncorrectQues(int incorrectQues) {
        this.incorrectQues = incorrectQues;
    }

    public int getCorrectTime() {
        return this.correctTime;
    }

    public void setCorrectTime(int correctTime) {
        this.correctTime = correctTime;
    }

    public int getInCorrectTime() {
        return this.inCorrectTime;
    }

    public void setInCorrectTime(int inCorrectTime) {
        this.inCorrectTime = inCorrectTime;
    }

    public int getSkippedTime() {
        return this.skippedTime;
    }

    public void setSkippedTime(int skippedTime) {
        this.skippedTime = skippedTime;
    }

    public int getTotalQuesAttempt() {
        return this.totalQuesAttempt;
    }

    public void setTotalQuesAttempt(int TotalQuesAttempt) {
        this.totalQuesAttempt = TotalQuesAttempt;
    }

    public int getCurrentQuestion() {
        return this.currentQuestion;
    }

    public void setCurrentQuestion(int currentQuestion) {
        this.currentQuestion = currentQuestion;
    }

    public int getTestUserId() {
        return this.testUserId;
    }

    public void setTestUserId(int testUserId) {
        this.testUserId = testUserId;
    }

    public List<QuestionHistoryData> getQuestionHistory() {
        return this.questionHistory;
    }

    public void setQuestionHistory(List<QuestionHistoryData> questionHistory) {
        this.questionHistory = questionHistory;
    }

    public int getSkippedQues() {
        return this.skippedQues;
    }

    public void setSkippedQues(int skippedQues) {
        this.skippedQues = skippedQues;
    }

    public long getAttempDate() {
        return this.attempDate;
    }

    public void setAttempDate(long attempDate) {
        this.attempDate = attempDate;
    }

    public String getMnEncryptedId() {
        return mnEncryptedId;
    }

    public void setMnEncryptedId(String mnEncryptedId) {
        this.mnEncryptedId = mnEncryptedId;
    }

    /**
     * Prints the persisted scoring and progress fields plus questionHistory, which is rendered
     * through the list's own toString, so each entry's QuestionHistoryData.toString is used and a
     * null list prints as null. The fields order, time_left, testExpirationId and
     * testisUserPercentile are left out, as are the in-memory-only fields.
     */
    @Override
    public String toString() {
        return "ClassPojo [marksSecured = " + marksSecured + ", attempt = " + attempt + ", status = " + status + ", incorrectQues = " + incorrectQues + ", correctTime = " + correctTime + ", inCorrectTime = " + inCorrectTime + ", skippedTime = " + skippedTime + ", testId = " + testId + ", totalQuesAttempt = " + totalQuesAttempt + ", currentQuestion = " + currentQuestion + ", testUserId = " + testUserId + ", questionHistory = " + questionHistory + ", skippedQues = " + skippedQues + ", attempDate = " + attempDate + ", mnEncryptedId = " + mnEncryptedId + "]";
    }

    public int getTime_left() {
        return time_left;
    }

    public void setTime_left(int time_left) {
        this.time_left = time_left;
    }
}
