package com.quavodor.application.model.data;

public class BaseCardItem {

    /**
     * Stays -1 until setMnCardType is called.
     */
    private int mnCardType = -1;

    public int getMnCardType() {
        return mnCardType;
    }

    public void setMnCardType(int mnCardType) {
        this.mnCardType = mnCardType;
    }
}
