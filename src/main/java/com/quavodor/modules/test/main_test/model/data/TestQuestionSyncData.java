package com.quavodor.modules.test.main_test.model.data;

import com.quavodor.application.model.data.AppData;

/**
 * One practice answer waiting to be posted to the entrance-response endpoint. Every value is kept
 * as the text that goes into the request, e.g. isCorrect "1" or "0".
 */
public class TestQuestionSyncData extends AppData {

    private String userId;
    private String courseId;
    private String subjectId;
    private String textBookId;
    private String chapterId;
    private String questionId;
    private String isCorrect;
    /**
     * "1" when the question was answered from the similar-question (NPQ) sheet.
     */
    private String isNPQ;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getTextBookId() {
        return textBookId;
    }

    public void setTextBookId(String textBookId) {
        this.textBookId = textBookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getIsCorrect() {
        return isCorrect;
    }

    public void setIsCorrect(String isCorrect) {
        this.isCorrect = isCorrect;
    }

    public String getIsNPQ() {
        return isNPQ;
    }

    public void setIsNPQ(String isNPQ) {
        this.isNPQ = isNPQ;
    }
}
