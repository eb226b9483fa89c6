package com.quavodor.modules.content.model.data;

import java.io.Serializable;

/**
 * One student testimonial card: name, text, school and a profile picture URL. Only
 * TestimonialAdapter reads it, and nothing in the app fills it yet.
 */
public class TestimonialData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String desc;
    private String school;
    private String profilePic;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getSchool() {
        return school;
    }

    public String getProfilePic() {
        return profilePic;
    }
}
