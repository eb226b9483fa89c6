/*
 * Lets a list entry report an int item type and an int item flow.
 */
package com.quavodor.modules.live_classes_free.model.data;

public interface FreeLiveClassItem {
    int getLiveClassItemType();
    int getLiveClassItemFlow();
}
