/*
 * Plain holder for one ebook: its id, title, file name and the chapter, textbook and subject ids
 * it belongs to. There is no constructor taking values and no check on any field, so each int
 * stays 0 and each String stays null until its setter is called.
 */
package com.quavodor.modules.offline.vendor.mnoffline.pojo;

public class Ebook {

    private int id;
    private String title;
    private String fileName;
    private int chapterId;
    private int textbookId;
    private int subjectId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(int textbookId) {
        this.textbookId = textbookId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }
}
