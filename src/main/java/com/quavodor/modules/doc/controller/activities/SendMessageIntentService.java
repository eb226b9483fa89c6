package com.quavodor.modules.doc.controller.activities;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.doc.model.data.ChatMessageInfo;
import com.quavodor.modules.doc.model.manager.DocManager;
import com.quavodor.modules.doc.model.parser.DocParser;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Job intent service that sends the chat messages saved locally
 * when {@link #AL_SYNC_ON_CONNECTIVITY} is set on the work intent.
 */
public class SendMessageIntentService extends JobIntentService implements OnAPIResponseListener {

    // Unique job ID for this service.
    static final int JOB_ID = 101;
    /**
     * Work intents without this extra set to true do nothing, because getBooleanExtra defaults to
     * false.
     */
    public static final String AL_SYNC_ON_CONNECTIVITY = "AL_SYNC_ON_CONNECTIVITY";

    // Saved chats being sent one after another, and the index of the one awaiting its reply. They
    // are shared by all instances, so a second run while a reply is awaited sends nothing twice.
    private static List<ChatMessageInfo> pendingChats;
    private static int pendingIndex;

    /**
     * All work for this service shares JOB_ID, which must not clash with other jobs in the app.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, SendMessageIntentService.class, JOB_ID, work);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleWork(Intent intent) {

        boolean sendSavedChatsOnConnectivity = intent.getBooleanExtra
                (AL_SYNC_ON_CONNECTIVITY,false);
        if (sendSavedChatsOnConnectivity) {

            DocManager docManager = new DocManager();
            List<ChatMessageInfo> chatMessageInfoList = docManager.getSavedChats();

            if (chatMessageInfoList != null && chatMessageInfoList.size() > 0) {

                synchronized (SendMessageIntentService.class) {
                    if (pendingChats != null) {
                        return;
                    }
                    pendingChats = chatMessageInfoList;
                    pendingIndex = 0;
                }
                // Each saved entry is removed only after the server replies to its message; the
                // next message is sent once the previous one is answered or has failed.
                putChatMessage(chatMessageInfoList.get(0));
            }

        }

    }

    @Override
    public void onAPIResponse(AppData response, String requestTag) {
        sendNext(requestTag, true);
    }

    /**
     * Deletes the saved entry of the message just answered when it was sent, and sends the next
     * one. A failed message keeps its entry for the next connectivity sync.
     */
    private void sendNext(String requestTag, boolean sent) {
        if (!"req_tag_put_chat".equals(requestTag)) {
            return;
        }
        ChatMessageInfo next;
        synchronized (SendMessageIntentService.class) {
            if (pendingChats == null || pendingIndex >= pendingChats.size()) {
                return;
            }
            if (sent) {
                new DocManager().deleteChatEntry(pendingChats.get(pendingIndex).getId());
            }
            pendingIndex++;
            if (pendingIndex >= pendingChats.size()) {
                pendingChats = null;
                return;
            }
            next = pendingChats.get(pendingIndex);
        }
        putChatMessage(next);
    }

    private void putChatMessage(ChatMessageInfo chatMessageInfo) {

        DocManager docManager = new DocManager(new DocParser(), this);
        // Image messages send the file under the key "image". Text-only messages pass a null file
        // map.
        if (chatMessageInfo.isHasImage()) {
            HashMap<String, File> imageMap = new HashMap<>();
            imageMap.put("image", new File(chatMessageInfo.getImgFilePath()));
            docManager.putChat("req_tag_put_chat",chatMessageInfo.getQuestionId(),
                    chatMessageInfo.getChatMsg(), imageMap);
        }else{
            docManager.putChat("req_tag_put_chat",chatMessageInfo.getQuestionId(),
                    chatMessageInfo.getChatMsg(), null);
        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        sendNext(requestTag, false);
    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestTag) {
        sendNext(requestTag, false);
    }
}
