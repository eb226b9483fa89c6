/*
 * Wraps the one MEDIUM thumbnail that MedTalkParser reads from the thumbnails object of an upload
 * result.
 */
package com.quavodor.modules.medtalk.model.data;

public class Thumbnails {
    private MEDIUM MEDIUM;

    public MEDIUM getMEDIUM() {
        return MEDIUM;
    }

    public void setMEDIUM(MEDIUM MEDIUM) {
        this.MEDIUM = MEDIUM;
    }

    @Override
    public String toString() {
        return "ClassPojo [MEDIUM = " + MEDIUM + "]";
    }
}
