/*
 * Holds the MEDIUM thumbnail of an uploaded file; MedTalkParser sets only domain and path from the
 * upload response and never reads realtime, so it stays null there.
 */
package com.quavodor.modules.medtalk.model.data;

public class MEDIUM {
    private String path;

    private String realtime;

    private String domain;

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

    @Override
    public String toString() {
        return "ClassPojo [path = " + path + ", realtime = " + realtime + ", domain = " + domain + "]";
    }
}
