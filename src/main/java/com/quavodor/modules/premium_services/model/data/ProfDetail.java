package com.quavodor.modules.premium_services.model.data;

import java.io.Serializable;

/**
 * A professor as the professors API (type=basic_details) returns it; the class lists match it to
 * their classes by prof_id.
 */
public class ProfDetail implements Serializable {

    private String profId;
    private String profName;
    private String profImageMedium;

    public String getProfId() {
        return profId;
    }

    public void setProfId(String profId) {
        this.profId = profId;
    }

    public String getProfName() {
        return profName;
    }

    public void setProfName(String profName) {
        this.profName = profName;
    }

    public String getProfImageMedium() {
        return profImageMedium;
    }

    public void setProfImageMedium(String profImageMedium) {
        this.profImageMedium = profImageMedium;
    }
}
