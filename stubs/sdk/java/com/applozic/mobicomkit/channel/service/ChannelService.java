// Stand-in for the Applozic chat SDK, which no registry serves: looks chat channels up. Channels are
// created by the replacement server (for doubts on chat, when an expert is assigned, with the
// question id as client group id); getChannelInfo fetches one (GET /applozic/channel, blocking,
// off the main thread) and the other lookups answer from what was fetched.
package com.applozic.mobicomkit.channel.service;

import android.content.Context;

import com.applozic.mobicomkit.api.AlServerClient;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.contact.AppContactService;
import com.applozic.mobicommons.people.channel.Channel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelService {

    private static ChannelService instance;
    private final Context context;
    private final Map<String, Channel> byClientGroupId = new HashMap<>();
    private final Map<Integer, Channel> byKey = new HashMap<>();

    private ChannelService(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ChannelService getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ChannelService(context);
        }
        return instance;
    }

    public synchronized Channel getChannelByClientGroupId(String clientGroupId) {
        return clientGroupId == null ? null : byClientGroupId.get(clientGroupId);
    }

    public synchronized Channel getChannelByChannelKey(Integer channelKey) {
        return channelKey == null ? null : byKey.get(channelKey);
    }

    /** Fetches the channel from the replacement server; null when it does not exist (yet) or on failure. */
    public Channel getChannelInfo(String clientGroupId) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("clientGroupId", clientGroupId);
            params.put("userId", MobiComUserPreference.getInstance(context).getUserId());
            JSONObject json = AlServerClient.get("/channel", params).optJSONObject("channel");
            if (json == null) {
                return null;
            }
            List<String> members = new ArrayList<>();
            JSONArray memberArray = json.optJSONArray("members");
            for (int i = 0; memberArray != null && i < memberArray.length(); i++) {
                JSONObject member = memberArray.optJSONObject(i);
                if (member != null) {
                    String userId = member.optString("userId");
                    members.add(userId);
                    AppContactService.upsertContact(userId, member.optString("displayName", null));
                }
            }
            Channel channel = new Channel(json.getInt("key"), json.optString("clientGroupId", clientGroupId),
                    json.optString("name", null), members);
            synchronized (this) {
                byClientGroupId.put(channel.getClientGroupId(), channel);
                byKey.put(channel.getKey(), channel);
            }
            return channel;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** For a two-member channel, the member who is not the logged-in user. */
    public synchronized String getGroupOfTwoReceiverUserId(Integer channelKey) {
        Channel channel = getChannelByChannelKey(channelKey);
        if (channel == null) {
            return null;
        }
        String me = MobiComUserPreference.getInstance(context).getUserId();
        for (String member : channel.getMemberUserIds()) {
            if (member != null && !member.equals(me)) {
                return member;
            }
        }
        return null;
    }

    public synchronized void clear() {
        byClientGroupId.clear();
        byKey.clear();
    }
}
