package com.quavodor.modules.offline.vendor.mnoffline.pojo;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.offline.services.OfflineService;

import java.io.File;

import org.json.JSONObject;

/**
 * A chapter of the offline database. sdcardNo is the card (A1, A2, ...) that carries the chapter's
 * content, 0 when not known.
 */
public class Chapter {

    private int id;
    private String name;
    private String image;
    private int subjectId;
    private int textbookId;
    private int sdcardNo;
    private int courseId;
    private String courseName;

    public Chapter() {
    }

    /**
     * Builds a chapter from a row of OfflineController.getChapters. The card number from sdcards
     * (sdCardNo) wins over the one of the course-subject-textbook map (sdCard), as in
     * getChapterDetail; only the last path segment of imgUrl is kept.
     */
    public Chapter(JSONObject chapter) {
        id = chapter.optInt("id");
        name = chapter.optString("name");
        String[] urls = chapter.optString("imgUrl").split("/");
        image = urls.length > 0 ? urls[urls.length - 1] : "";
        subjectId = chapter.optInt("subjectId");
        textbookId = chapter.optInt("textbookId");
        sdcardNo = chapter.optInt("sdCardNo", 0);
        if (sdcardNo == 0)
            sdcardNo = chapter.optInt("sdCard", 0);
        courseId = chapter.optInt("courseId");
        courseName = chapter.optString("courseName");
    }

    /**
     * True when the chapter's encrypted folder is on the inserted card.
     */
    public boolean isFolderExists() {
        OfflineService offlineService = new OfflineService(QuavodorApplication.getInstance());
        return new File(offlineService.getChapterPath(subjectId, textbookId, id)).exists();
    }

    /**
     * Number of entries in the chapter's videos folder on the card, 0 when there is none.
     */
    public int getVideoCountInFolder() {
        return new OfflineService(QuavodorApplication.getInstance()).getVideoCountInFolder(id);
    }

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public int getSdcardNo() {
        return sdcardNo;
    }

    public void setSdcardNo(int sdcardNo) {
        this.sdcardNo = sdcardNo;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }
}
