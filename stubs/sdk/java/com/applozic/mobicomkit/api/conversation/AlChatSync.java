// Stand-in for the Applozic chat SDK, which no registry serves: the message traffic with the replacement
// server. Sending: the message is shown at once (onMessageSent), its attachment uploaded
// (POST /applozic/attachment/upload), then it is stored on the server (POST /applozic/message/send);
// unsent messages wait for ConnectivityReceiver. Receiving: while a chat screen is connected
// (Applozic.connectPublish) the server is polled (GET /applozic/sync) for messages added or changed
// since the last poll, which reach the registered ApplozicUIListener on the main thread.
package com.applozic.mobicomkit.api.conversation;

import android.content.Context;

import com.applozic.mobicomkit.api.AlServerClient;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.api.attachment.AttachmentManager;
import com.applozic.mobicomkit.api.attachment.FileClientService;
import com.applozic.mobicomkit.api.attachment.FileMeta;
import com.applozic.mobicomkit.channel.service.ChannelService;
import com.applozic.mobicomkit.contact.AppContactService;
import com.applozic.mobicomkit.exception.ApplozicException;
import com.applozic.mobicomkit.listners.ApplozicUIListener;
import com.applozic.mobicomkit.listners.MediaUploadProgressHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class AlChatSync {

    /**
     * New messages arrive only through this poll, which runs every 3000 ms while a chat screen is
     * connected, unlike the Applozic SDK, which gets them pushed over MQTT after
     * Applozic.connectPublish.
     */
    static final long POLL_INTERVAL_MS = 3000;

    /**
     * Registered screens, oldest first; events go to the newest. A screen that relaunches itself
     * registers the new instance before the old one unregisters, so unregistering drops the oldest.
     */
    private static final ArrayDeque<ApplozicUIListener> uiListeners = new ArrayDeque<>();
    private static Context appContext;
    private static final Set<String> seenKeys = Collections.synchronizedSet(new HashSet<String>());
    private static final Map<String, List<String>> localPaths = Collections.synchronizedMap(new HashMap<String, List<String>>());
    /**
     * Unsent messages live only in this in-memory list, so they are lost when the process ends,
     * unlike the Applozic SDK, which keeps its messages in a local database.
     */
    private static final List<Message> pending = Collections.synchronizedList(new ArrayList<Message>());
    private static volatile Long lastSyncTime;
    private static boolean polling;
    private static boolean syncRunning;
    private static boolean typingSubscribed;
    private static Set<String> typingUsers = new HashSet<>();

    private AlChatSync() {
    }

    /**
     * Binds this state to the running application. A different Application object is a fresh start of
     * the app (a new process), so what the previous one knew is dropped.
     */
    public static synchronized void attach(Context context) {
        Context app = context.getApplicationContext();
        if (appContext != app) {
            if (appContext != null) {
                synchronized (uiListeners) {
                    uiListeners.clear();
                }
                reset(app);
            }
            appContext = app;
        }
    }

    public static void addUIListener(ApplozicUIListener listener) {
        synchronized (uiListeners) {
            uiListeners.remove(listener);
            uiListeners.addLast(listener);
        }
    }

    public static void removeOldestUIListener() {
        synchronized (uiListeners) {
            uiListeners.pollFirst();
        }
    }

    private static ApplozicUIListener listener() {
        synchronized (uiListeners) {
            return uiListeners.peekLast();
        }
    }

    // ---- receiving ----

    private static final Runnable POLL = new Runnable() {
        @Override
        public void run() {
            if (!polling || listener() == null) {
                polling = false;
                return;
            }
            syncNow();
            AlServerClient.mainHandler().postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    public static void connect(Context context) {
        attach(context);
        if (!polling) {
            polling = true;
            AlServerClient.mainHandler().post(POLL);
        }
    }

    /**
     * Stops polling, unless an older screen stops after a newer one (the registered newest
     * listener) took over.
     */
    public static void disconnect(Context context) {
        if (!isCurrentScreen(context)) {
            return;
        }
        polling = false;
        AlServerClient.mainHandler().removeCallbacks(POLL);
    }

    /** False only for an older registered screen while a newer one is registered. */
    public static boolean isCurrentScreen(Context context) {
        ApplozicUIListener newest = listener();
        return newest == null || !(context instanceof ApplozicUIListener) || context == newest;
    }

    /**
     * Typing status here comes from the typing list in each poll, compared with the list from the
     * previous poll, not from the MQTT typing topic that the Applozic SDK subscribes to.
     */
    public static void setTypingSubscribed(boolean subscribed) {
        typingSubscribed = subscribed;
        if (!subscribed) {
            typingUsers = new HashSet<>();
        }
    }

    private static synchronized boolean claimSync() {
        if (syncRunning) {
            return false;
        }
        syncRunning = true;
        return true;
    }

    private static synchronized void releaseSync() {
        syncRunning = false;
    }

    /** One poll of GET /applozic/sync; results are dispatched on the main thread. */
    static void syncNow() {
        final Context context = appContext;
        if (context == null || !claimSync()) {
            return;
        }
        AlServerClient.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    final String me = MobiComUserPreference.getInstance(context).getUserId();
                    if (me == null) {
                        return;
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("userId", me);
                    if (lastSyncTime != null) {
                        params.put("updatedAfter", String.valueOf(lastSyncTime));
                    }
                    JSONObject json = AlServerClient.get("/sync", params);
                    final List<Message> messages = parseList(json.optJSONArray("messages"), me, context);
                    final Set<String> typing = new HashSet<>();
                    JSONArray typingArray = json.optJSONArray("typing");
                    for (int i = 0; typingArray != null && i < typingArray.length(); i++) {
                        typing.add(typingArray.optString(i));
                    }
                    if (json.has("serverTime")) {
                        lastSyncTime = json.getLong("serverTime");
                    }
                    AlServerClient.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            dispatchSync(messages, typing);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    releaseSync();
                }
            }
        });
    }

    private static void dispatchSync(List<Message> messages, Set<String> typing) {
        ApplozicUIListener listener = listener();
        for (Message message : messages) {
            boolean firstSeen = seenKeys.add(message.getKeyString());
            if (listener == null) {
                continue;
            }
            if (!message.isTypeOutbox() && firstSeen) {
                listener.onMessageReceived(message);
            } else {
                listener.onMessageSync(message, message.getKeyString());
            }
        }
        if (typingSubscribed && listener != null) {
            for (String userId : typing) {
                if (!typingUsers.contains(userId)) {
                    listener.onUpdateTypingStatus(userId, "1");
                }
            }
            for (String userId : typingUsers) {
                if (!typing.contains(userId)) {
                    listener.onUpdateTypingStatus(userId, "0");
                }
            }
            typingUsers = typing;
        }
    }

    /** Marks history messages as already known, so a later poll syncs them instead of re-adding. */
    static void markSeen(List<Message> messages) {
        for (Message message : messages) {
            seenKeys.add(message.getKeyString());
        }
    }

    // ---- sending ----

    static void send(Context context, final Message message, String filePath, final MediaUploadProgressHandler handler) {
        attach(context);
        message.setKeyString(UUID.randomUUID().toString());
        message.setCreatedAtTime(System.currentTimeMillis());
        message.setType(Message.TYPE_OUTBOX);
        if (filePath != null) {
            List<String> paths = new ArrayList<>();
            paths.add(filePath);
            message.setFilePaths(paths);
            localPaths.put(message.getKeyString(), paths);
            if (message.getContentType() == Message.ContentType.DEFAULT.getValue()) {
                message.setContentType(Message.ContentType.ATTACHMENT.getValue());
            }
        }
        seenKeys.add(message.getKeyString());
        ApplozicUIListener listener = listener();
        if (listener != null) {
            listener.onMessageSent(message);
        }
        deliver(appContext, message, handler);
    }

    private static void deliver(final Context context, final Message message, final MediaUploadProgressHandler handler) {
        final String key = message.getKeyString();
        final boolean needsUpload = message.getFilePaths() != null && !message.getFilePaths().isEmpty()
                && message.getFileMetas() == null;
        if (needsUpload) {
            message.setAttachmentUploadInProgress(true);
            AttachmentManager.setInProgress(key, true);
            if (handler != null) {
                handler.onUploadStarted(null, key);
            }
        }
        AlServerClient.runInBackground(new Runnable() {
            @Override
            public void run() {
                boolean uploaded = !needsUpload;
                try {
                    String me = MobiComUserPreference.getInstance(context).getUserId();
                    if (me == null) {
                        throw new ApplozicException("Chat user is not logged in");
                    }
                    if (needsUpload) {
                        File file = new File(message.getFilePaths().get(0));
                        Map<String, String> uploadParams = new HashMap<>();
                        uploadParams.put("userId", me);
                        JSONObject answer = AlServerClient.upload("/attachment/upload", uploadParams, file,
                                URLConnection.guessContentTypeFromName(file.getName()));
                        message.setFileMetas(FileMeta.fromJson(answer.optJSONObject("fileMeta")));
                        uploaded = true;
                        message.setAttachmentUploadInProgress(false);
                        AttachmentManager.setInProgress(key, false);
                        if (handler != null) {
                            AlServerClient.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    handler.onProgressUpdate(100, null, key);
                                    handler.onCompleted(null, key);
                                }
                            });
                        }
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("userId", me);
                    params.put("key", key);
                    if (message.getGroupId() != null) {
                        params.put("groupId", String.valueOf(message.getGroupId()));
                    } else {
                        params.put("to", message.getContactIds());
                    }
                    params.put("message", message.getMessage() != null ? message.getMessage() : "");
                    params.put("contentType", String.valueOf(message.getContentType()));
                    params.put("createdAtTime", String.valueOf(message.getCreatedAtTime()));
                    if (message.getMetadata() != null) {
                        params.put("metadata", new JSONObject(message.getMetadata()).toString());
                    }
                    if (message.getFileMetas() != null) {
                        params.put("fileMeta", message.getFileMetas().toJson().toString());
                    }
                    JSONObject answer = AlServerClient.post("/message/send", params);
                    final Message sent = fromJson(answer.getJSONObject("message"), me, context);
                    pending.remove(message);
                    AlServerClient.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (handler != null) {
                                handler.onSent(sent, key);
                            } else if (listener() != null) {
                                listener().onMessageSync(sent, key);
                            }
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    message.setAttachmentUploadInProgress(false);
                    AttachmentManager.setInProgress(key, false);
                    if (!pending.contains(message)) {
                        pending.add(message);
                    }
                    if (handler != null && !uploaded) {
                        AlServerClient.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                handler.onCompleted(new ApplozicException(String.valueOf(e.getMessage())), key);
                            }
                        });
                    }
                }
            }
        });
    }

    /** Resends what could not be sent and polls at once. */
    public static void onConnectivityRestored(Context context) {
        attach(context);
        List<Message> toSend;
        synchronized (pending) {
            toSend = new ArrayList<>(pending);
        }
        for (Message message : toSend) {
            deliver(appContext, message, null);
        }
        if (polling) {
            syncNow();
        }
    }

    /** Forgets everything of the previous chat user. */
    public static void reset(Context context) {
        polling = false;
        AlServerClient.mainHandler().removeCallbacks(POLL);
        seenKeys.clear();
        localPaths.clear();
        pending.clear();
        lastSyncTime = null;
        typingUsers = new HashSet<>();
        ChannelService.getInstance(context).clear();
        AppContactService.clear();
    }

    // ---- JSON ----

    static List<Message> parseList(JSONArray array, String me, Context context) throws JSONException {
        List<Message> messages = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            messages.add(fromJson(array.getJSONObject(i), me, context));
        }
        return messages;
    }

    /**
     * Reads the server's message JSON: key, from, to, groupId, message, contentType, metadata,
     * createdAtTime, delivered, read, fileMeta.
     */
    static Message fromJson(JSONObject json, String me, Context context) throws JSONException {
        Message message = new Message();
        message.setKeyString(json.getString("key"));
        String from = json.optString("from", null);
        String to = json.optString("to", null);
        Integer groupId = json.has("groupId") && !json.isNull("groupId") ? json.getInt("groupId") : null;
        boolean outbox = from != null && from.equals(me);
        message.setType(outbox ? Message.TYPE_OUTBOX : Message.TYPE_INBOX);
        message.setGroupId(groupId);
        if (outbox) {
            message.setContactIds(groupId != null ? me : to);
        } else {
            message.setContactIds(from);
        }
        message.setMessage(json.optString("message", ""));
        message.setContentType((short) json.optInt("contentType", 0));
        message.setCreatedAtTime(json.optLong("createdAtTime"));
        JSONObject metadata = json.optJSONObject("metadata");
        if (metadata != null) {
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = metadata.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, metadata.optString(key));
            }
            message.setMetadata(map);
        }
        message.setSentToServer(true);
        boolean delivered = json.optBoolean("delivered");
        boolean read = json.optBoolean("read");
        message.setDelivered(delivered || read);
        message.setStatus(read ? Message.Status.DELIVERED_AND_READ.getValue()
                : delivered ? Message.Status.DELIVERED.getValue() : Message.Status.SENT.getValue());
        FileMeta fileMeta = FileMeta.fromJson(json.optJSONObject("fileMeta"));
        message.setFileMetas(fileMeta);
        List<String> paths = localPaths.get(message.getKeyString());
        if (paths == null && fileMeta != null) {
            File local = localFileFor(context, message.getKeyString(), fileMeta);
            if (local.exists()) {
                paths = new ArrayList<>();
                paths.add(local.getAbsolutePath());
            }
        }
        message.setFilePaths(paths);
        return message;
    }

    static File localFileFor(Context context, String key, FileMeta fileMeta) {
        return FileClientService.getFilePath(key + "_" + fileMeta.getName(), context, fileMeta.getContentType());
    }

    static void rememberLocalPath(String key, List<String> paths) {
        localPaths.put(key, paths);
    }
}
