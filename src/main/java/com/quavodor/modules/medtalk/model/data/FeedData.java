/*
 * Holds one post as plain fields: ids, author name and image, story text, the creation time, three
 * counters kept as strings, an int like flag and two attachment arrays. Setters store values
 * unchanged and getters return the same references, so a caller that edits a returned array also
 * changes this post.
 */
package com.quavodor.modules.medtalk.model.data;

/**
 * One MedTalk post of the feed, as parsed from the social API. Counts stay strings as the API
 * sends them; liked is 1 when the user liked the post.
 */
public class FeedData {

    private String id;
    private String userId;
    private String created;
    private String story;
    /**
     * Counts are text, so changing one means parsing it, adjusting it and setting the new string
     * back; for example "12" plus one is set back as "13".
     */
    private String likeCount;
    private String commentCount;
    private String shareCount;
    private String name;
    private int liked;
    private String userImage;
    private Images[] images;
    private Pdfs[] pdfs;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getShareCount() {
        return shareCount;
    }

    public void setShareCount(String shareCount) {
        this.shareCount = shareCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the int itself, not a boolean, so callers compare it with a number such as 1 instead
     * of using it directly as a condition.
     */
    public int isLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public Images[] getImages() {
        return images;
    }

    public void setImages(Images[] images) {
        this.images = images;
    }

    public Pdfs[] getPdfs() {
        return pdfs;
    }

    public void setPdfs(Pdfs[] pdfs) {
        this.pdfs = pdfs;
    }
}
