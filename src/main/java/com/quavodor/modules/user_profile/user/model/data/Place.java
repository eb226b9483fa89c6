package com.quavodor.modules.user_profile.user.model.data;

/**
 * A country, state or city of the location lists: key is its id, value its name.
 */
public class Place {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The name, which is what the ArrayAdapter filter of the auto-complete fields matches typed
     * text against.
     */
    @Override
    public String toString() {
        return value;
    }
}
