/*
 * Callback for a chat-end broadcast, given the question, user and expert ids and a message.
 */
package com.quavodor.modules.doc.controller;

public interface EndChatListener {
    String ACTION_CHAT_ENDED = "study.aakash.digital.ACTION_CHAT_ENDED";

    void onChatEnded(String questionId, String userID, String expertID, String message);
}
