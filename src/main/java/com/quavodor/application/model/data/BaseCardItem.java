/*
 * Keeps one integer card type, which stays -1 until setMnCardType runs; AppData inherits it.
 */
package com.quavodor.application.model.data;

import java.io.Serializable;

public class BaseCardItem implements Serializable {

    private int mnCardType = -1;

    public int getMnCardType() {
        return mnCardType;
    }

    public void setMnCardType(int mnCardType) {
        this.mnCardType = mnCardType;
    }
}
