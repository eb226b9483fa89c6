// Stand-in for the Applozic chat SDK, which no registry serves: result of a conversation history load.
package com.applozic.mobicomkit.listners;

import com.applozic.mobicomkit.api.conversation.Message;
import com.applozic.mobicomkit.exception.ApplozicException;

import java.util.List;

public interface MessageListHandler {
    void onResult(List<Message> messageList, ApplozicException e);
}
