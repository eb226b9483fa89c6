/*
 * Holds one comment as five plain strings: the id, the comment text, the author's name and image,
 * and the creation time. Each is stored and returned unchanged, with no checks or parsing.
 */
package com.quavodor.modules.medtalk.model.data;

/**
 * One comment of a MedTalk post.
 */
public class CommentData {

    /**
     * The id is text, so comparisons need equals rather than ==.
     */
    private String id;
    private String comment;
    private String name;
    private String userImage;
    private String created;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}
