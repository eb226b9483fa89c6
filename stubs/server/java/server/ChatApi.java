// Replacement for the app's backend web API, which can't be had: part of the small server in stubs/server.
//
// ChatApi is the chat service behind the Applozic stand-in (stubs/sdk/java/com/applozic; its client,
// AlServerClient, documents the same contract). Its own envelope: {"status":"success",...} or
// {"status":"error","message":..}. GET parameters in the query, POST parameters form-encoded.
//   POST /applozic/login          userId, displayName, email, password, imageLink, authenticationTypeId -> {status}
//                                 (the first login sets the chat user's password; later logins must give it)
//   POST /applozic/logout         userId -> {status}
//   POST /applozic/push/register  userId, registrationId -> {status}
//   GET  /applozic/channel        clientGroupId, userId (optional; must be a member)
//                                 -> {status, channel:{key, clientGroupId, name, members:[{userId, displayName}]}}
//                                 error while no such channel exists (ExpertApi makes one when an expert accepts)
//   POST /applozic/message/send   userId, key (a resend with a known key returns the stored message), to | groupId,
//                                 message, contentType, createdAtTime, metadata (JSON text), fileMeta (JSON text)
//                                 -> {status, message:MSG}
//   GET  /applozic/messages       userId, groupId | contactId, createdBefore (optional), pageSize
//                                 -> {status, messages:[MSG, oldest first]}; the reader's incoming ones become delivered
//   GET  /applozic/sync           userId, updatedAfter (optional) -> {status, serverTime, messages:[MSG changed after
//                                 updatedAfter in the user's conversations; none without updatedAfter], typing:[ids]}
//   POST /applozic/message/read   userId, groupId | contactId -> {status}
//   POST /applozic/typing         userId, groupId | contactId, typing (1|0) -> {status} (typing lasts 10 s)
//   POST /applozic/attachment/upload  multipart userId, file (at most 30 MB)
//                                 -> {status, fileMeta:{blobKey, name, size, contentType, thumbnailUrl}}
//   GET  /applozic/attachment     blobKey -> the file's bytes
// MSG = {key, from, to (1:1), groupId (channel), message, contentType, metadata{}, createdAtTime (server ms),
//        delivered, read, fileMeta}. serverTime / updatedAfter are the server's change stamps (ms, increasing).
// For ExpertApi: channel(...) creates a channel, post(...) stores a message from any member (the expert's side).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps an in-memory chat service for one ReplacementServer and answers the routes wired in
 * register. Each handler turns a request into a JSON reply, and any ChatError thrown by required,
 * json or conversation becomes an error envelope through wrap. Users, channels, messages, typing
 * marks and attachments live only in this object's maps, guarded by its monitor, unlike a hosted
 * chat service, which keeps them on its servers. Each message change goes through stamp, which
 * gives a strictly increasing change time that sync compares with updatedAfter. A user must exist,
 * through login or channel, before push/register or an upload succeeds, and a channel must be made
 * by channel before it can be read or posted to.
 */
final class ChatApi {

    static final long MAX_ATTACHMENT_BYTES = 30L * 1024 * 1024;
    static final long TYPING_MILLIS = 10000;

    private static final Map<ReplacementServer, ChatApi> INSTANCES = Collections.synchronizedMap(new LinkedHashMap<ReplacementServer, ChatApi>());

    static final class Channel {
        final int key;
        final String clientGroupId;
        final String name;
        final List<String> members = new ArrayList<>();

        Channel(int key, String clientGroupId, String name) {
            this.key = key;
            this.clientGroupId = clientGroupId;
            this.name = name;
        }
    }

    private static final class Attachment {
        final String name;
        final String contentType;
        final byte[] bytes;

        Attachment(String name, String contentType, byte[] bytes) {
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final ReplacementServer server;
    private final Store store;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<Integer, Channel> channels = new LinkedHashMap<>();
    private final Map<String, JSONObject> messages = new LinkedHashMap<>();
    private final Map<String, Long> typingUntil = new LinkedHashMap<>();
    private final Map<String, Attachment> attachments = new LinkedHashMap<>();
    private int nextChannelKey = 7001;
    private long lastStamp;

    ChatApi(ReplacementServer server) {
        this.server = server;
        this.store = server.store();
        INSTANCES.put(server, this);
    }

    /** The chat service of a server (ExpertApi reaches it so). */
    static ChatApi of(ReplacementServer server) {
        return INSTANCES.get(server);
    }

    void register(Router router) {
        router.post("/applozic/login", wrap(this::login));
        // Logout only answers success: the user's loggedIn flag stays true and any registrationId
        // is kept.
        router.post("/applozic/logout", wrap(r -> success().reply()));
        router.post("/applozic/push/register", wrap(this::pushRegister));
        router.get("/applozic/channel", wrap(this::channelInfo));
        router.post("/applozic/message/send", wrap(this::send));
        router.get("/applozic/messages", wrap(this::messageList));
        router.get("/applozic/sync", wrap(this::sync));
        router.post("/applozic/message/read", wrap(this::read));
        router.post("/applozic/typing", wrap(this::typing));
        router.post("/applozic/attachment/upload", wrap(this::upload));
        router.get("/applozic/attachment", wrap(this::download));
    }

    /** Answers a ChatError in this API's envelope. */
    private static Router.Handler wrap(final Router.Handler handler) {
        return r -> {
            try {
                return handler.handle(r);
            } catch (ChatError e) {
                return error(e.getMessage());
            }
        };
    }

    // ------------------------------------------------------------------ for ExpertApi

    /** The channel with this client group id, made with these members (user id, display name) if new. */
    synchronized Channel channel(String clientGroupId, String name, String[][] members) {
        Channel channel = byClientGroupId(clientGroupId);
        if (channel == null) {
            channel = new Channel(nextChannelKey++, clientGroupId, name);
            channels.put(channel.key, channel);
        }
        for (String[] member : members) {
            if (!channel.members.contains(member[0])) {
                channel.members.add(member[0]);
            }
            JSONObject user = user(member[0]);
            if (member[1] != null) {
                put(user, "displayName", member[1]);
            }
        }
        return channel;
    }

    synchronized Channel byClientGroupId(String clientGroupId) {
        for (Channel channel : channels.values()) {
            if (channel.clientGroupId.equals(clientGroupId)) {
                return channel;
            }
        }
        return null;
    }

    /** Stores a message from a channel member into the channel, as the sender's app would. */
    synchronized JSONObject post(String from, Channel channel, String text, JSONObject metadata) {
        JSONObject message = new JSONObject();
        put(message, "key", "srv-" + store.randomToken(8));
        put(message, "from", from);
        put(message, "groupId", channel.key);
        put(message, "message", text);
        put(message, "contentType", 0);
        put(message, "metadata", metadata == null ? new JSONObject() : metadata);
        put(message, "createdAtTime", store.now());
        put(message, "delivered", false);
        put(message, "read", false);
        stamp(message);
        messages.put(message.optString("key"), message);
        return message;
    }

    // ------------------------------------------------------------------ handlers

    private Reply login(Request r) {
        String userId = required(r, "userId");
        synchronized (this) {
            JSONObject user = users.get(userId);
            String password = r.param("password", "");
            if (user != null && user.has("password") && !user.optString("password").equals(password)) {
                return error("Invalid password for chat user " + userId);
            }
            user = user(userId);
            put(user, "password", password);
            put(user, "displayName", r.param("displayName", user.optString("displayName", userId)));
            put(user, "email", r.param("email", ""));
            put(user, "imageLink", r.param("imageLink", ""));
            put(user, "loggedIn", true);
        }
        return success().reply();
    }

    private Reply pushRegister(Request r) {
        String userId = required(r, "userId");
        synchronized (this) {
            if (!users.containsKey(userId)) {
                return error("Unknown chat user " + userId);
            }
            // The registration id is only stored. Nothing here sends a push notification to it,
            // whereas a hosted chat service uses it to tell the device about new messages.
            put(users.get(userId), "registrationId", required(r, "registrationId"));
        }
        return success().reply();
    }

    private Reply channelInfo(Request r) throws JSONException {
        String clientGroupId = required(r, "clientGroupId");
        String userId = r.param("userId", null);
        synchronized (this) {
            Channel channel = byClientGroupId(clientGroupId);
            if (channel == null) {
                return error("No channel " + clientGroupId + " yet");
            }
            if (userId != null && !channel.members.contains(userId)) {
                return error(userId + " is not a member of channel " + clientGroupId);
            }
            JSONArray members = new JSONArray();
            for (String member : channel.members) {
                members.put(new JSONObject().put("userId", member)
                        .put("displayName", user(member).optString("displayName", member)));
            }
            JSONObject json = new JSONObject().put("key", channel.key).put("clientGroupId", channel.clientGroupId)
                    .put("name", channel.name).put("members", members);
            return success().put("channel", json).reply();
        }
    }

    private Reply send(Request r) throws JSONException {
        String userId = required(r, "userId");
        String key = required(r, "key");
        synchronized (this) {
            JSONObject known = messages.get(key);
            if (known != null) {
                return success().put("message", known).reply();
            }
            JSONObject message = new JSONObject();
            message.put("key", key);
            message.put("from", userId);
            if (r.has("groupId")) {
                Channel channel = channels.get((int) r.longParam("groupId", -1));
                if (channel == null || !channel.members.contains(userId)) {
                    return error("No channel " + r.param("groupId") + " for " + userId);
                }
                message.put("groupId", channel.key);
            } else {
                message.put("to", required(r, "to"));
            }
            message.put("message", r.param("message") == null ? "" : r.param("message"));
            message.put("contentType", (int) r.longParam("contentType", 0));
            message.put("metadata", json(r.param("metadata"), "metadata"));
            if (r.param("fileMeta", null) != null) {
                JSONObject fileMeta = json(r.param("fileMeta"), "fileMeta");
                if (!attachments.containsKey(fileMeta.optString("blobKey"))) {
                    return error("Unknown attachment " + fileMeta.optString("blobKey"));
                }
                message.put("fileMeta", fileMeta);
            }
            message.put("createdAtTime", store.now());
            message.put("delivered", false);
            message.put("read", false);
            stamp(message);
            messages.put(key, message);
            return success().put("message", message).reply();
        }
    }

    private Reply messageList(Request r) throws JSONException {
        String userId = required(r, "userId");
        long before = r.longParam("createdBefore", Long.MAX_VALUE);
        int pageSize = (int) Math.max(1, r.longParam("pageSize", 50));
        synchronized (this) {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject message : conversation(r, userId)) {
                if (message.optLong("createdAtTime") < before) {
                    list.add(message);
                }
            }
            sort(list);
            list = list.subList(Math.max(0, list.size() - pageSize), list.size());
            for (JSONObject message : list) {
                if (!userId.equals(message.optString("from")) && !message.optBoolean("delivered")) {
                    message.put("delivered", true);
                    stamp(message);
                }
            }
            return success().put("messages", new JSONArray(list)).reply();
        }
    }

    private Reply sync(Request r) throws JSONException {
        String userId = required(r, "userId");
        String after = r.param("updatedAfter", null);
        synchronized (this) {
            JSONArray changed = new JSONArray();
            if (after != null) {
                long since = r.longParam("updatedAfter", 0);
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject message : messages.values()) {
                    if (!involves(message, userId)) {
                        continue;
                    }
                    if (!userId.equals(message.optString("from")) && !message.optBoolean("delivered")) {
                        message.put("delivered", true);
                        stamp(message);
                    }
                    if (message.optLong("updated") > since) {
                        list.add(message);
                    }
                }
                sort(list);
                changed = new JSONArray(list);
            }
            JSONArray typing = new JSONArray();
            long now = store.now();
            for (Map.Entry<String, Long> entry : typingUntil.entrySet()) {
                String[] parts = entry.getKey().split("\n");
                if (entry.getValue() > now && !parts[1].equals(userId) && conversationOf(parts[0], userId)) {
                    typing.put(parts[1]);
                }
            }
            return success().put("serverTime", lastStamp).put("messages", changed).put("typing", typing).reply();
        }
    }

    private Reply read(Request r) throws JSONException {
        String userId = required(r, "userId");
        synchronized (this) {
            for (JSONObject message : conversation(r, userId)) {
                if (!userId.equals(message.optString("from")) && !message.optBoolean("read")) {
                    message.put("read", true);
                    message.put("delivered", true);
                    stamp(message);
                }
            }
        }
        return success().reply();
    }

    private Reply typing(Request r) {
        String userId = required(r, "userId");
        String conversation = r.has("groupId") ? "g" + r.param("groupId") : "u" + required(r, "contactId");
        synchronized (this) {
            if ("1".equals(r.param("typing"))) {
                typingUntil.put(conversation + "\n" + userId, store.now() + TYPING_MILLIS);
            } else {
                typingUntil.remove(conversation + "\n" + userId);
            }
        }
        return success().reply();
    }

    private Reply upload(Request r) throws JSONException {
        String userId = required(r, "userId");
        Request.FilePart file = r.file("file");
        if (file == null || file.bytes.length == 0) {
            return error("No file was uploaded");
        }
        if (file.bytes.length > MAX_ATTACHMENT_BYTES) {
            return error("The file is larger than 30 MB");
        }
        String blobKey = store.randomToken(12);
        synchronized (this) {
            if (!users.containsKey(userId)) {
                return error("Unknown chat user " + userId);
            }
            attachments.put(blobKey, new Attachment(file.fileName, file.contentType, file.bytes));
        }
        JSONObject fileMeta = new JSONObject().put("blobKey", blobKey).put("name", file.fileName)
                .put("size", file.bytes.length).put("contentType", file.contentType);
        if (file.contentType != null && file.contentType.startsWith("image/")) {
            fileMeta.put("thumbnailUrl", server.url("/applozic/attachment?blobKey=" + blobKey));
        }
        return success().put("fileMeta", fileMeta).reply();
    }

    private Reply download(Request r) {
        Attachment attachment;
        synchronized (this) {
            attachment = attachments.get(required(r, "blobKey"));
        }
        if (attachment == null) {
            return error("No such attachment").status(404);
        }
        return Reply.bytes(attachment.contentType == null ? "application/octet-stream" : attachment.contentType,
                attachment.bytes);
    }

    // ------------------------------------------------------------------ helpers

    /** The messages of the conversation named by groupId or contactId, to which userId must belong. */
    private List<JSONObject> conversation(Request r, String userId) {
        List<JSONObject> list = new ArrayList<>();
        if (r.has("groupId")) {
            Channel channel = channels.get((int) r.longParam("groupId", -1));
            if (channel == null || !channel.members.contains(userId)) {
                throw new ChatError("No channel " + r.param("groupId") + " for " + userId);
            }
            for (JSONObject message : messages.values()) {
                if (message.optInt("groupId", -1) == channel.key) {
                    list.add(message);
                }
            }
        } else {
            String contactId = required(r, "contactId");
            for (JSONObject message : messages.values()) {
                if (!message.has("groupId")
                        && ((userId.equals(message.optString("from")) && contactId.equals(message.optString("to")))
                        || (contactId.equals(message.optString("from")) && userId.equals(message.optString("to"))))) {
                    list.add(message);
                }
            }
        }
        return list;
    }

    private boolean involves(JSONObject message, String userId) {
        if (message.has("groupId")) {
            Channel channel = channels.get(message.optInt("groupId"));
            return channel != null && channel.members.contains(userId);
        }
        return userId.equals(message.optString("from")) || userId.equals(message.optString("to"));
    }

    /** Whether a typing key's conversation ("g<key>" or "u<userId>") reaches userId. */
    private boolean conversationOf(String conversation, String userId) {
        if (conversation.startsWith("g")) {
            try {
                Channel channel = channels.get(Integer.parseInt(conversation.substring(1)));
                return channel != null && channel.members.contains(userId);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return conversation.substring(1).equals(userId);
    }

    private JSONObject user(String userId) {
        JSONObject user = users.get(userId);
        if (user == null) {
            user = new JSONObject();
            put(user, "userId", userId);
            users.put(userId, user);
        }
        return user;
    }

    private void stamp(JSONObject message) {
        lastStamp = Math.max(store.now(), lastStamp + 1);
        put(message, "updated", lastStamp);
    }

    private static void sort(List<JSONObject> list) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int byTime = Long.compare(a.optLong("createdAtTime"), b.optLong("createdAtTime"));
                return byTime != 0 ? byTime : Long.compare(a.optLong("updated"), b.optLong("updated"));
            }
        });
    }

    private static JSONObject json(String text, String name) {
        if (text == null || text.trim().isEmpty()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new ChatError(name + " is not a JSON object");
        }
    }

    private static String required(Request r, String name) {
        String value = r.param(name, null);
        if (value == null) {
            throw new ChatError(name + " is required");
        }
        return value;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A success answer that handlers add fields to. */
    private static Answer success() {
        return new Answer();
    }

    private static Reply error(String message) {
        JSONObject root = new JSONObject();
        put(root, "status", "error");
        put(root, "message", message);
        return Reply.json(root);
    }

    private static final class Answer {
        final JSONObject root = new JSONObject();

        Answer() {
            ChatApi.put(root, "status", "success");
        }

        Answer put(String key, Object value) {
            ChatApi.put(root, key, value);
            return this;
        }

        Reply reply() {
            return Reply.json(root);
        }
    }

    /** A refused chat request, answered in this API's own envelope by the register wrappers. */
    private static final class ChatError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        ChatError(String message) {
            super(message);
        }
    }
}
