/*
 * Describes one uploaded file from the data array of the upload response; MedTalkParser sets
 * domain, path and thumbnails only when those keys are present and never reads realtime or status,
 * so both stay null there.
 */
package com.quavodor.modules.medtalk.model.data;

public class UploadFileData {

    private String path;

    private String realtime;

    private String domain;

    /**
     * Null when the entry has no thumbnails key, and non-null but holding a null MEDIUM when that
     * object lacks a MEDIUM key.
     */
    private Thumbnails thumbnails;

    private String status;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRealtime() {
        return realtime;
    }

    public void setRealtime(String realtime) {
        this.realtime = realtime;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public Thumbnails getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(Thumbnails thumbnails) {
        this.thumbnails = thumbnails;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ClassPojo [path = " + path + ", realtime = " + realtime + ", domain = " + domain + ", thumbnails = " + thumbnails + ", status = " + status + "]";
    }
}
