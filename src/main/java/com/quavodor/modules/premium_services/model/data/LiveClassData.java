/*
 * Mutable carrier with no logic of its own: setters fill it and the lists read it back through
 * getters, and every field is null (subjectId 0) until set. It keeps Object's identity equality,
 * so two objects describing the same class are never equal, unlike LiveClassChapter, and
 * Serializable lets it be written whole with Java serialization.
 */
package com.quavodor.modules.premium_services.model.data;

import java.io.Serializable;

/**
 * One class of the premium services lists (one-to-one doubt classes and classes of other batches),
 * as the classes API returns it. Ids are kept as the server's strings; start/end time and start
 * date are display strings formatted by the parser (e.g. "03:30 PM", "Mon, 05 Feb, 2024").
 * Professor name and image are filled in from the professors API afterwards.
 */
public class LiveClassData implements Serializable {

    private String classId;
    private String smapId;
    /**
     * The only numeric id in this class; 0 means not set, since an int field cannot be null.
     */
    private int subjectId;
    private String professorId;
    private String classTitle;
    private String resRecordingURL;
    private String smapAttendeeUrl;
    private String language;
    /**
     * Held as a formatted display string, so comparing or sorting classes by time means parsing it
     * back; no epoch value is kept here.
     */
    private String startTime;
    /**
     * Kept apart from startTime, so a class's full start moment needs both strings.
     */
    private String startDate;
    private String endTime;
    private String htmlNotesURL;
    private String profName;
    private String profImage;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getSmapId() {
        return smapId;
    }

    public void setSmapId(String smapId) {
        this.smapId = smapId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    /**
     * Matched against ProfDetail's profId, which is also a String, so the match compares the two
     * strings exactly as given.
     */
    public String getProfessorId() {
        return professorId;
    }

    public void setProfessorId(String professorId) {
        this.professorId = professorId;
    }

    public String getClassTitle() {
        return classTitle;
    }

    public void setClassTitle(String classTitle) {
        this.classTitle = classTitle;
    }

    public String getResRecordingURL() {
        return resRecordingURL;
    }

    public void setResRecordingURL(String resRecordingURL) {
        this.resRecordingURL = resRecordingURL;
    }

    public String getSmapAttendeeUrl() {
        return smapAttendeeUrl;
    }

    public void setSmapAttendeeUrl(String smapAttendeeUrl) {
        this.smapAttendeeUrl = smapAttendeeUrl;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getHtmlNotesURL() {
        return htmlNotesURL;
    }

    public void setHtmlNotesURL(String htmlNotesURL) {
        this.htmlNotesURL = htmlNotesURL;
    }

    /**
     * Null until a matching professor is copied in, so readers must allow null.
     */
    public String getProfName() {
        return profName;
    }

    public void setProfName(String profName) {
        this.profName = profName;
    }

    public String getProfImage() {
        return profImage;
    }

    public void setProfImage(String profImage) {
        this.profImage = profImage;
    }
}
