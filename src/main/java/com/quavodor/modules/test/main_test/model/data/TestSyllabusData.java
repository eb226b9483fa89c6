/*
 * Holds one chapter entry of a test syllabus: chapter id and name, curriculum, subject and
 * textbook names, and an integer position. It carries no logic beyond getters and setters and is
 * Java-serializable, so it can be passed whole through Java serialization.
 */
package com.quavodor.modules.test.main_test.model.data;

import com.quavodor.application.model.data.AppData;

import java.io.Serializable;

public class TestSyllabusData extends AppData implements Serializable {
    /**
     * The fixed serialVersionUID keeps data serialized earlier readable after compatible changes
     * to this class.
     */
    private static final long serialVersionUID = 6787459812515019968L;
    /**
     * The chapter id is kept as a String, not a number.
     */
    private String chapterId;
    private String chapterName;
    private String curriculumname;
    private String subjectname;
    private String textbookname;
    /**
     * Defaults to 0 when no position is set.
     */
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTextbookname() {
        return textbookname;
    }

    public void setTextbookname(String textbookname) {
        this.textbookname = textbookname;
    }

    public String getSubjectname() {
        return subjectname;
    }

    public void setSubjectname(String subjectname) {
        this.subjectname = subjectname;
    }

    public String getCurriculumname() {
        return curriculumname;
    }

    public void setCurriculumname(String curriculumname) {
        this.curriculumname = curriculumname;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

}
