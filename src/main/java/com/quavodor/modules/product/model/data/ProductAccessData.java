package com.quavodor.modules.product.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

/**
 * One paid access entry of the user (paid_info order search): a course/subject the user paid for,
 * with its live-class, doubts-on-chat and batch dimension flags. ProductManager queries the table
 * by these column names, and by the raw table name ProductAccess.
 */
@DatabaseTable(tableName = "ProductAccess")
public class ProductAccessData extends AppData {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private long userId;

    @DatabaseField
    private int boardId;

    @DatabaseField
    private int courseId;

    @DatabaseField
    private int subjectId;

    @DatabaseField
    private int isLive;

    @DatabaseField
    private int isDoubtsOnChat;

    @DatabaseField
    private int batchDimension;

    /**
     * Comma-separated dimension ids of the batch, e.g. "3,9".
     */
    @DatabaseField
    private String dimensionIds;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getBoardId() {
        return boardId;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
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

    public int getIsLive() {
        return isLive;
    }

    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }

    public int getIsDoubtsOnChat() {
        return isDoubtsOnChat;
    }

    public void setIsDoubtsOnChat(int isDoubtsOnChat) {
        this.isDoubtsOnChat = isDoubtsOnChat;
    }

    public int getBatchDimension() {
        return batchDimension;
    }

    public void setBatchDimension(int batchDimension) {
        this.batchDimension = batchDimension;
    }

    public String getDimensionIds() {
        return dimensionIds;
    }

    public void setDimensionIds(String dimensionIds) {
        this.dimensionIds = dimensionIds;
    }
}
