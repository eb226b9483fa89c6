// Stand-in for the Applozic chat SDK (mobicommons), which no registry serves: a chat channel (group) as the
// replacement server describes it: its numeric key, the client group id the app chose (for doubts
// on chat this is the question id) and its member user ids.
package com.applozic.mobicommons.people.channel;

import java.util.ArrayList;
import java.util.List;

public class Channel {

    private Integer key;
    private String clientGroupId;
    private String name;
    private List<String> memberUserIds = new ArrayList<>();

    public Channel(Integer key, String clientGroupId, String name, List<String> memberUserIds) {
        this.key = key;
        this.clientGroupId = clientGroupId;
        this.name = name;
        if (memberUserIds != null) {
            this.memberUserIds = memberUserIds;
        }
    }

    public Integer getKey() {
        return key;
    }

    public String getClientGroupId() {
        return clientGroupId;
    }

    public List<String> getMemberUserIds() {
        return memberUserIds;
    }

    @Override
    public String toString() {
        return "Channel{key=" + key + ", clientGroupId='" + clientGroupId + "', name='" + name + "', members=" + memberUserIds + '}';
    }
}
