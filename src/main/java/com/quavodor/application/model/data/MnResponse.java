/*
 * Links an MnRequest to an outcome. isFailed starts true, setOfflineDataFilePath stores a path and
 * clears the flag, and setFailed can set it either way, so the order of calls decides the final
 * value.
 */
package com.quavodor.application.model.data;

public class MnResponse {
    private MnRequest mnRequest;
    private boolean isFailed = true;
    private String offlineDataFilePath;

    public String getOfflineDataFilePath() {
        return offlineDataFilePath;
    }

    public MnResponse setOfflineDataFilePath(String offlineDataFilePath) {
        this.isFailed = false;
        this.offlineDataFilePath = offlineDataFilePath;
        return this;
    }

    public MnRequest getMnRequest() {
        return mnRequest;
    }

    public MnResponse setMnRequest(MnRequest mnRequest) {
        this.mnRequest = mnRequest;
        return this;
    }

    public boolean isFailed() {
        return isFailed;
    }

    public MnResponse setFailed(boolean failed) {
        isFailed = failed;
        return this;
    }
}
