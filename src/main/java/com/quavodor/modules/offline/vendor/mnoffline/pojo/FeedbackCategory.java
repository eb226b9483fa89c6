package com.quavodor.modules.offline.vendor.mnoffline.pojo;

/**
 * One row of video_comment_category: a reason the user can pick for video feedback.
 */
public class FeedbackCategory {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
