// Stand-in for the Applozic chat SDK, which no registry serves: one chat message. Messages built on the
// device get a random key that the replacement server keeps, so a message is equal to its later
// copies (after sending, delivery or read) by that key. Type 5 is the user's own (outbox) message,
// type 4 one received from someone else. Gson turns it into "message_json" and back.
package com.applozic.mobicomkit.api.conversation;

import com.applozic.mobicomkit.api.attachment.FileMeta;

import java.io.File;
import java.util.List;
import java.util.Map;

public class Message {

    static final short TYPE_INBOX = 4;
    static final short TYPE_OUTBOX = 5;

    public enum ContentType {
        DEFAULT((short) 0), ATTACHMENT((short) 1), TEXT_URL((short) 2), CUSTOM((short) 3),
        CHANNEL_CUSTOM_MESSAGE((short) 4), VIDEO_CALL((short) 5);

        private final short value;

        ContentType(short value) {
            this.value = value;
        }

        public short getValue() {
            return value;
        }
    }

    public enum Status {
        SENT((short) 0), DELIVERED((short) 1), DELIVERED_AND_READ((short) 2);

        private final short value;

        Status(short value) {
            this.value = value;
        }

        public short getValue() {
            return value;
        }
    }

    private String keyString;
    private Long createdAtTime;
    private String message;
    private short contentType = ContentType.DEFAULT.getValue();
    private Short type = TYPE_OUTBOX;
    /** The other party of a one-to-one chat; for a received channel message, its sender. */
    private String contactIds;
    private Integer groupId;
    private Map<String, String> metadata;
    private boolean delivered;
    private short status = Status.SENT.getValue();
    private boolean sentToServer;
    private boolean canceled;
    private boolean tempDateType;
    private List<String> filePaths;
    private FileMeta fileMeta;
    private Integer timeToLive;
    private transient boolean attachmentUploadInProgress;

    public String getKeyString() {
        return keyString;
    }

    void setKeyString(String keyString) {
        this.keyString = keyString;
    }

    public Long getCreatedAtTime() {
        return createdAtTime;
    }

    public void setCreatedAtTime(Long createdAtTime) {
        this.createdAtTime = createdAtTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public short getContentType() {
        return contentType;
    }

    void setContentType(short contentType) {
        this.contentType = contentType;
    }

    public Short getType() {
        return type;
    }

    public void setType(Short type) {
        this.type = type;
    }

    public String getContactIds() {
        return contactIds;
    }

    void setContactIds(String contactIds) {
        this.contactIds = contactIds;
    }

    public Integer getGroupId() {
        return groupId;
    }

    void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public boolean getDelivered() {
        return delivered;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public boolean isDeliveredAndRead() {
        return status == Status.DELIVERED_AND_READ.getValue();
    }

    public boolean isSentToServer() {
        return sentToServer;
    }

    void setSentToServer(boolean sentToServer) {
        this.sentToServer = sentToServer;
    }

    /**
     * Only type 5 counts as outbox here, while the Applozic SDK's isTypeOutbox also accepts its
     * other outgoing message types.
     */
    public boolean isTypeOutbox() {
        return type != null && type == TYPE_OUTBOX;
    }

    public boolean isCanceled() {
        return canceled;
    }

    void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public boolean isTempDateType() {
        return tempDateType;
    }

    public boolean isCustom() {
        return contentType == ContentType.CUSTOM.getValue();
    }

    public boolean isChannelCustomMessage() {
        return contentType == ContentType.CHANNEL_CUSTOM_MESSAGE.getValue();
    }

    public boolean isVideoCallMessage() {
        return contentType == ContentType.VIDEO_CALL.getValue();
    }

    public boolean isAttachmentUploadInProgress() {
        return attachmentUploadInProgress;
    }

    void setAttachmentUploadInProgress(boolean attachmentUploadInProgress) {
        this.attachmentUploadInProgress = attachmentUploadInProgress;
    }

    /** True when a local copy of the attachment exists. */
    public boolean isAttachmentDownloaded() {
        if (filePaths == null || filePaths.isEmpty()) {
            return false;
        }
        for (String path : filePaths) {
            if (path == null || !new File(path).exists()) {
                return false;
            }
        }
        return true;
    }

    public boolean hasAttachment() {
        return fileMeta != null || (filePaths != null && !filePaths.isEmpty());
    }

    public FileMeta getFileMetas() {
        return fileMeta;
    }

    void setFileMetas(FileMeta fileMeta) {
        this.fileMeta = fileMeta;
    }

    public List<String> getFilePaths() {
        return filePaths;
    }

    void setFilePaths(List<String> filePaths) {
        this.filePaths = filePaths;
    }

    public Integer getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(Integer timeToLive) {
        this.timeToLive = timeToLive;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Message)) {
            return false;
        }
        Message other = (Message) o;
        return keyString != null && keyString.equals(other.keyString);
    }

    @Override
    public int hashCode() {
        return keyString != null ? keyString.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return "Message{key='" + keyString + "', type=" + type + ", contactIds='" + contactIds + "', groupId=" + groupId
                + ", message='" + message + "', createdAtTime=" + createdAtTime + ", sentToServer=" + sentToServer + '}';
    }
}
