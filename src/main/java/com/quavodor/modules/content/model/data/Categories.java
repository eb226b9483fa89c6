package com.quavodor.modules.content.model.data;

import java.io.Serializable;

/**
 * A video feedback reason from GET_FEEDBACK_CATEGORIES. The id must be numeric, because the
 * feedback sheet uses it as the chip's view id. isActive is the server's string flag.
 */
public class Categories implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String isActive;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }
}
