/*
 * Holds one testimonial: the writer's profile, a user id and the feedback text.
 * NewTestimonialAdapter shows the comment and profile of each entry and clears name, school and
 * picture when the profile is null; userId is not read there.
 */
package com.quavodor.modules.live_classes_free.model.data;

import com.quavodor.modules.app_init_auth.model.data.NewProfileData;

public class TestimonialsData {
    private NewProfileData userProfileData;
    private int userId;
    private String feedbackComment;

    public NewProfileData getUserProfileData() {
        return userProfileData;
    }

    public void setUserProfileData(NewProfileData userProfileData) {
        this.userProfileData = userProfileData;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getFeedbackComment() {
        return feedbackComment;
    }

    public void setFeedbackComment(String feedbackComment) {
        this.feedbackComment = feedbackComment;
    }

}
