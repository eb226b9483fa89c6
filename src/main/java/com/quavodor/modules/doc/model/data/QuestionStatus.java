/*
 * ORMLite row in QuestionStatusTable, one per question, recording when it was posted and whether a
 * chat was accepted.
 */
package com.quavodor.modules.doc.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

@DatabaseTable(tableName = "QuestionStatusTable")
public class QuestionStatus extends AppData{

    /**
     * Primary key, so a table holds at most one row per question id, which DocManager's lookups
     * rely on when taking the first match.
     */
    @DatabaseField(id = true)
    private int questionId;

    /**
     * Epoch milliseconds, set by DocManager from System.currentTimeMillis.
     */
    @DatabaseField
    private long postedTime;

    @DatabaseField
    private boolean chatAcceptStatus;

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId){
        this.questionId=questionId;
    }

    public long getPostedTime() {
        return postedTime;
    }

    public void setPostedTime(long postedTime){
        this.postedTime=postedTime;
    }

    public boolean isChatAcceptStatus() {
        return chatAcceptStatus;
    }

    public void setChatAcceptStatus(boolean chatAcceptStatus){
        this.chatAcceptStatus=chatAcceptStatus;
    }
}
