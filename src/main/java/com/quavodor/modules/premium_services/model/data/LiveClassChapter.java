package com.quavodor.modules.premium_services.model.data;

import java.io.Serializable;

/**
 * A class of the student's own batch, seen as its chapter and time range: it feeds the chapter
 * filter and the clash check that drops slots and classes overlapping the student's own classes.
 * startTime/endTime are epoch milliseconds (0 when unknown). Two objects are equal when subject,
 * chapter and time range are, so the parser's set drops repeated rows but keeps every class time.
 */
public class LiveClassChapter implements Serializable {

    private String subjectId;
    private String chapterId;
    private String chapterName;
    private long startTime;
    private long endTime;

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LiveClassChapter)) {
            return false;
        }
        LiveClassChapter other = (LiveClassChapter) o;
        return startTime == other.startTime && endTime == other.endTime
                && (subjectId == null ? other.subjectId == null : subjectId.equals(other.subjectId))
                && (chapterId == null ? other.chapterId == null : chapterId.equals(other.chapterId));
    }

    @Override
    public int hashCode() {
        int result = subjectId != null ? subjectId.hashCode() : 0;
        result = 31 * result + (chapterId != null ? chapterId.hashCode() : 0);
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        return result;
    }
}
