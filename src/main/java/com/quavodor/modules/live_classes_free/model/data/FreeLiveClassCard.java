/*
 * Gives a list entry whose item type and item flow are both the int passed to the constructor; it
 * holds no other field and offers no setter.
 */
package com.quavodor.modules.live_classes_free.model.data;

import com.quavodor.application.model.data.AppData;

import java.io.Serializable;

public class FreeLiveClassCard extends AppData implements Serializable, FreeLiveClassItem {

    private int itemType;

    public FreeLiveClassCard(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getLiveClassItemType() {
        return itemType;
    }

    @Override
    public int getLiveClassItemFlow() {
        return itemType;
    }
}
