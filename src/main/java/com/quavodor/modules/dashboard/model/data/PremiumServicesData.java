package com.quavodor.modules.dashboard.model.data;

import com.quavodor.application.model.data.AppData;

/**
 * One row of the premium services card: a title and the action it opens ("explore" for other
 * batches, "1-1" for a one-to-one doubt class).
 */
public class PremiumServicesData extends AppData {

    private String title;
    private String action;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
