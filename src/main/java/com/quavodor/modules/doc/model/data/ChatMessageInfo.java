package com.quavodor.modules.doc.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One chat message written while the device was offline. DocManager.enterChatMessage stores it,
 * SendMessageIntentService sends it to the app's server once connectivity returns and then deletes
 * the row by its generated id.
 */
@DatabaseTable(tableName = "ChatMessageInfoTable")
public class ChatMessageInfo implements Serializable {

    /**
     * Generated locally; DocManager.deleteChatEntry looks rows up by this "id" column.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;

    @DatabaseField
    private String questionId;

    @DatabaseField
    private String chatMsg;

    /**
     * Absolute path of the attached file; null for a text-only message.
     */
    @DatabaseField
    private String imgFilePath;

    @DatabaseField
    private boolean hasImage;

    /**
     * Milliseconds since the epoch at which the message was queued.
     */
    @DatabaseField
    private long timeStamp;

    public int getId() {
        return id;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getChatMsg() {
        return chatMsg;
    }

    public void setChatMsg(String chatMsg) {
        this.chatMsg = chatMsg;
    }

    public String getImgFilePath() {
        return imgFilePath;
    }

    public void setImgFilePath(String imgFilePath) {
        this.imgFilePath = imgFilePath;
    }

    public boolean isHasImage() {
        return hasImage;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
