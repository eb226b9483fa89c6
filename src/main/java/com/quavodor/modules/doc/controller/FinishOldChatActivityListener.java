/*
 * Callback asking a chat screen to close, given the broadcast's creation timestamp.
 */
package com.quavodor.modules.doc.controller;

public interface FinishOldChatActivityListener {
    String ACTION_FINISH_OLD_CHAT = "study.aakash.digital.ACTION_FINISH_OLD_CHAT_SCREENS";

    void onFinishThisActivity(long createdTimeStamp);
}
