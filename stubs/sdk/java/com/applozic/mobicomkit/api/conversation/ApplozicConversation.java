// Stand-in for the Applozic chat SDK, which no registry serves: conversation history (GET /applozic/messages),
// read receipts (POST /applozic/message/read) and attachment download (GET /applozic/attachment).
package com.applozic.mobicomkit.api.conversation;

import android.content.Context;

import com.applozic.mobicomkit.api.AlServerClient;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.api.attachment.AttachmentManager;
import com.applozic.mobicomkit.api.attachment.FileMeta;
import com.applozic.mobicomkit.exception.ApplozicException;
import com.applozic.mobicomkit.listners.MediaDownloadProgressHandler;
import com.applozic.mobicomkit.listners.MessageListHandler;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplozicConversation {

    private static final int PAGE_SIZE = 50;

    /** Messages of a channel created before endTime (all newest when null), oldest first. */
    public static void getMessageListForChannel(Context context, Integer channelKey, Long endTime, MessageListHandler handler) {
        loadMessages(context, "groupId", channelKey != null ? String.valueOf(channelKey) : null, endTime, handler);
    }

    /** Messages exchanged with a user created before endTime (all newest when null), oldest first. */
    public static void getMessageListForContact(Context context, String userId, Long endTime, MessageListHandler handler) {
        loadMessages(context, "contactId", userId, endTime, handler);
    }

    /**
     * Every page is fetched from the server, because this stub keeps no local message database,
     * unlike the Applozic SDK, which stores messages on the device.
     */
    private static void loadMessages(Context context, final String filterName, final String filterValue, final Long endTime,
                                     final MessageListHandler handler) {
        final Context appContext = context.getApplicationContext();
        AlServerClient.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    String me = MobiComUserPreference.getInstance(appContext).getUserId();
                    if (me == null || filterValue == null) {
                        throw new ApplozicException("No conversation to load");
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("userId", me);
                    params.put(filterName, filterValue);
                    params.put("pageSize", String.valueOf(PAGE_SIZE));
                    if (endTime != null) {
                        params.put("createdBefore", String.valueOf(endTime));
                    }
                    JSONObject json = AlServerClient.get("/messages", params);
                    final List<Message> messages = AlChatSync.parseList(json.optJSONArray("messages"), me, appContext);
                    AlChatSync.markSeen(messages);
                    AlServerClient.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            handler.onResult(messages, null);
                        }
                    });
                } catch (final Exception e) {
                    AlServerClient.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            handler.onResult(null, e instanceof ApplozicException ? (ApplozicException) e
                                    : new ApplozicException(String.valueOf(e.getMessage())));
                        }
                    });
                }
            }
        });
    }

    /** Marks the other side's messages in the conversation as read. */
    public static void markAsRead(Context context, final String userId, final Integer channelKey) {
        final String me = MobiComUserPreference.getInstance(context).getUserId();
        if (me == null || (userId == null && channelKey == null)) {
            return;
        }
        AlServerClient.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("userId", me);
                    if (channelKey != null) {
                        params.put("groupId", String.valueOf(channelKey));
                    } else {
                        params.put("contactId", userId);
                    }
                    AlServerClient.post("/message/read", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Downloads the message's attachment into the chat folder and sets it as the message's file. */
    public static void downloadMessage(Context context, final Message message, final MediaDownloadProgressHandler handler) {
        final FileMeta fileMeta = message.getFileMetas();
        if (fileMeta == null || fileMeta.getBlobKey() == null) {
            handler.onCompleted(null, new ApplozicException("The message has no attachment to download"));
            return;
        }
        final String key = message.getKeyString();
        final File target = AlChatSync.localFileFor(context.getApplicationContext(), key, fileMeta);
        AttachmentManager.setInProgress(key, true);
        handler.onDownloadStarted();
        AlServerClient.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("blobKey", fileMeta.getBlobKey());
                    AlServerClient.download("/attachment", params, target, new AlServerClient.ProgressListener() {
                        @Override
                        public void onProgress(final int percentage) {
                            AlServerClient.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    handler.onProgressUpdate(percentage, null);
                                }
                            });
                        }
                    });
                    List<String> paths = new ArrayList<>();
                    paths.add(target.getAbsolutePath());
                    message.setFilePaths(paths);
                    AlChatSync.rememberLocalPath(key, paths);
                    AttachmentManager.setInProgress(key, false);
                    AlServerClient.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            handler.onCompleted(message, null);
                        }
                    });
                } catch (final Exception e) {
                    target.delete();
                    AttachmentManager.setInProgress(key, false);
                    AlServerClient.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            handler.onCompleted(null, new ApplozicException(String.valueOf(e.getMessage())));
                        }
                    });
                }
            }
        });
    }
}
