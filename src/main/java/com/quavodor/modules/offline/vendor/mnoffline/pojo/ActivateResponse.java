package com.quavodor.modules.offline.vendor.mnoffline.pojo;

/**
 * Answer of the activation server. key is the 16-character content key for the card's package;
 * it is only set when the server accepted the activation.
 */
public class ActivateResponse {

    private boolean activated;
    private String key;
    private int sdCardCount;
    private String errorMessage = "";

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getSdCardCount() {
        return sdCardCount;
    }

    public void setSdCardCount(int sdCardCount) {
        this.sdCardCount = sdCardCount;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
