// Stand-in for the Freshchat SDK's conversation options, which no registry serves: the tags that
// filter the conversations and the title of the filtered view.
package com.freshchat.consumer.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConversationOptions {

    private final List<String> tags = new ArrayList<>();
    private String filteredViewTitle;

    public ConversationOptions filterByTags(List<String> tags, String filteredViewTitle) {
        this.tags.clear();
        if (tags != null) {
            this.tags.addAll(tags);
        }
        this.filteredViewTitle = filteredViewTitle;
        return this;
    }

    public List<String> getTags() {
        return Collections.unmodifiableList(tags);
    }

    public String getFilteredViewTitle() {
        return filteredViewTitle;
    }
}
