// Stand-in for the Applozic chat SDK, which no registry serves: builds a message to a user (setTo) or a
// channel (setGroupId) and hands it to AlChatSync, which shows it at once and sends it to the
// replacement server.
package com.applozic.mobicomkit.api.conversation;

import android.content.Context;

import com.applozic.mobicomkit.listners.MediaUploadProgressHandler;

import java.util.Map;

public class MessageBuilder {

    private final Context context;
    private final Message message = new Message();
    private String filePath;

    public MessageBuilder(Context context) {
        this.context = context;
    }

    public MessageBuilder setMessage(String text) {
        message.setMessage(text);
        return this;
    }

    public MessageBuilder setContentType(short contentType) {
        message.setContentType(contentType);
        return this;
    }

    public MessageBuilder setTo(String userId) {
        message.setContactIds(userId);
        return this;
    }

    public MessageBuilder setGroupId(Integer groupId) {
        message.setGroupId(groupId);
        return this;
    }

    public MessageBuilder setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public MessageBuilder setMetadata(Map<String, String> metadata) {
        message.setMetadata(metadata);
        return this;
    }

    public void send() {
        AlChatSync.send(context, message, filePath, null);
    }

    public void send(MediaUploadProgressHandler handler) {
        AlChatSync.send(context, message, filePath, handler);
    }
}
