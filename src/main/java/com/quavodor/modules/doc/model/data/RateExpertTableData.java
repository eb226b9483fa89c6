package com.quavodor.modules.doc.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A chat that still waits for the student's rating. The row is written when the chat ends, counted
 * up on each rating attempt ("trials") and deleted once a rating is sent. questionId is the key.
 */
@DatabaseTable(tableName = "RateExpertTable")
public class RateExpertTableData implements Serializable {

    @DatabaseField(id = true)
    private String questionId;

    @DatabaseField
    private String answerId;

    /**
     * The expert's user id, without the chat-service suffix.
     */
    @DatabaseField
    private String userId;

    @DatabaseField
    private String displayName;

    @DatabaseField
    private String profileImageUrl;

    /**
     * Number of times the rating screen was sent for this chat. DocManager queries this column by
     * the name "trials".
     */
    @DatabaseField(columnName = "trials")
    private int trials;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public int getTrials() {
        return trials;
    }

    public void setTrials(int trials) {
        this.trials = trials;
    }
}
