/*
 * Serializable value holder that keeps every identifier, page number and question number as a
 * String, with hasVideo as its only int. Getters and setters read and write the fields directly,
 * without checks.
 */
package com.quavodor.modules.content.model.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java works one out from the class structure. Changing its
 * fields or methods can make previously serialized instances unreadable.
 */
public class ChapterDetail implements Serializable {
    
    private String pageNo;
    private String questionNo;
    private String exerciseName;
    private String chapterId;
    private String textbookId;
    private String id;
    private String exerciseId;


    public int getHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(int hasVideo) {
        this.hasVideo = hasVideo;
    }

    /**
     * Declared below its accessors. As an int it reads 0 until a value is set.
     */
    private int hasVideo;

    public String getExerciseName() {
        return exerciseName;
    }

    public void setExerciseName(String exerciseName) {
        this.exerciseName = exerciseName;
    }

    public String getQuestionNo() {
        return questionNo;
    }

    public void setQuestionNo(String questionNo) {
        this.questionNo = questionNo;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(String exerciseId) {
        this.exerciseId = exerciseId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(String textbookId) {
        this.textbookId = textbookId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
