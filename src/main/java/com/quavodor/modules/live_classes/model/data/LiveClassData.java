/*
 * Maps one ORMLite row of table "live_classes" describing a class: ids linking it to a course,
 * subject, chapter, batch and professor, plus its timing, titles, recording and notes links, free
 * flag and sync time. Each annotated field is stored as a column. isClassStared and smapId have no
 * annotation, so they exist only in memory. The rest is plain getters and setters, with toString
 * listing the stored fields.
 */
package com.quavodor.modules.live_classes.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

@DatabaseTable(tableName = "live_classes")
public class LiveClassData extends AppData {

    /**
     * id = true makes classId the primary key, supplied by the caller rather than generated, so
     * objects with the same classId refer to the same row.
     */
    @DatabaseField(id = true)
    private long classId;
    /**
     * professorId is a long while the course, subject, chapter and batch ids are ints.
     */
    @DatabaseField
    private long professorId;
    @DatabaseField
    private int courseId;
    @DatabaseField
    private int subjectId;
    @DatabaseField
    private int chapterId;
    @DatabaseField
    private String chapterName;
    @DatabaseField
    private String chapterImageUrl;
    /**
     * Kept as one String column; this class never splits it into separate ids.
     */
    @DatabaseField
    private String taggedClassTestIds;
    @DatabaseField
    private int batchId;
    /**
     * startTime and endTime are stored exactly as given. Nothing here converts units or checks
     * that the end comes after the start.
     */
    @DatabaseField
    private long startTime;
    @DatabaseField
    private long endTime;
    /**
     * Stored as its own column and not computed from startTime and endTime.
     */
    @DatabaseField
    private int duration;
    @DatabaseField
    private String classTitle;
    @DatabaseField
    private String classDescription;
    @DatabaseField
    private String resRecordingURL;
    /**
     * Stored separately from mnRecordingURL; nothing here keeps the flag and the link consistent.
     */
    @DatabaseField
    private boolean hasMnRecordingURL;
    @DatabaseField
    private String mnRecordingURL;
    @DatabaseField
    private String guestURL;
    @DatabaseField
    private String sMapAttendeeURL;
    @DatabaseField
    private String notesURL;
    @DatabaseField
    private String htmlNotesURL;
    /**
     * Stored as a column; its accessors are named isFreeClass and setFreeClass rather than after
     * the field.
     */
    @DatabaseField
    private boolean isFreeClass;
    @DatabaseField
    private long lastSyncTimeStamp;
    private boolean isClassStared;
    private int smapId;

    @Override
    public String toString() {
        // Leaves out isClassStared and smapId, so the output shows only the stored columns.
        return "LiveClassData{" +  "classId=" + classId +", professorId=" + professorId + ", courseId=" + courseId + ", subjectId=" + subjectId + ", chapterId=" + chapterId + ", chapterName='" + chapterName + '\'' + ", chapterImageUrl='" + chapterImageUrl + '\'' + ", taggedClassTestIds='" + taggedClassTestIds + '\'' + ", batchId=" + batchId + ", startTime=" + startTime + ", endTime=" + endTime + ", duration=" + duration + ", classTitle='" + classTitle + '\'' + ", classDescription='" + classDescription + '\'' + ", resRecordingURL='" + resRecordingURL + '\'' + ", hasMnRecordingURL=" + hasMnRecordingURL + ", mnRecordingURL='" + mnRecordingURL + '\'' + ", guestURL='" + guestURL + '\'' + ", sMapAttendeeURL='" + sMapAttendeeURL + '\'' + ", notesURL='" + notesURL + '\'' + ", htmlNotesURL='" + htmlNotesURL + '\'' + ", isFreeClass=" + isFreeClass + ", lastSyncTimeStamp=" + lastSyncTimeStamp + '}';
    }

    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public long getProfessorId() {
        return professorId;
    }

    public void setProfessorId(long professorId) {
        this.professorId = professorId;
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

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterImageUrl() {
        return chapterImageUrl;
    }

    public void setChapterImageUrl(String chapterImageUrl) {
        this.chapterImageUrl = chapterImageUrl;
    }

    public String getTaggedClassTestIds() {
        return taggedClassTestIds;
    }

    public void setTaggedClassTestIds(String taggedClassTestIds) {
        this.taggedClassTestIds = taggedClassTestIds;
    }

    public int getBatchId() {
        return batchId;
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getClassTitle() {
        return classTitle;
    }

    public void setClassTitle(String classTitle) {
        this.classTitle = classTitle;
    }

    public String getClassDescription() {
        return classDescription;
    }

    public void setClassDescription(String classDescription) {
        this.classDescription = classDescription;
    }

    public String getResRecordingURL() {
        return resRecordingURL;
    }

    public void setResRecordingURL(String resRecordingURL) {
        this.resRecordingURL = resRecordingURL;
    }

    public boolean isHasMnRecordingURL() {
        return hasMnRecordingURL;
    }

    public void setHasMnRecordingURL(boolean hasMnRecordingURL) {
        this.hasMnRecordingURL = hasMnRecordingURL;
    }

    public String getMnRecordingURL() {
        return mnRecordingURL;
    }

    public void setMnRecordingURL(String mnRecordingURL) {
        this.mnRecordingURL = mnRecordingURL;
    }

    public String getGuestURL() {
        return guestURL;
    }

    public void setGuestURL(String guestURL) {
        this.guestURL = guestURL;
    }

    /**
     * The accessors keep the field's lower-case leading "s", giving getsMapAttendeeURL and
     * setsMapAttendeeURL.
     */
    public String getsMapAttendeeURL() {
        return sMapAttendeeURL;
    }

    public void setsMapAttendeeURL(String sMapAttendeeURL) {
        this.sMapAttendeeURL = sMapAttendeeURL;
    }

    public String getNotesURL() {
        return notesURL;
    }

    public void setNotesURL(String notesURL) {
        this.notesURL = notesURL;
    }

    public String getHtmlNotesURL() {
        return htmlNotesURL;
    }

    public void setHtmlNotesURL(String htmlNotesURL) {
        this.htmlNotesURL = htmlNotesURL;
    }

    public boolean isFreeClass() {
        return isFreeClass;
    }

    public void setFreeClass(boolean freeClass) {
        isFreeClass = freeClass;
    }

    public long getLastSyncTimeStamp() {
        return lastSyncTimeStamp;
    }

    public void setLastSyncTimeStamp(long lastSyncTimeStamp) {
        this.lastSyncTimeStamp = lastSyncTimeStamp;
    }

    /**
     * Holds only what was set in memory; a save and reload returns false.
     */
    public boolean isClassStared() {
        return isClassStared;
    }

    public void setClassStared(boolean classStared) {
        isClassStared = classStared;
    }

    /**
     * Like isClassStared, this is not stored, so a reloaded record reads 0.
     */
    public int getSmapId() {
        return smapId;
    }

    public void setSmapId(int smapId) {
        this.smapId = smapId;
    }
}
