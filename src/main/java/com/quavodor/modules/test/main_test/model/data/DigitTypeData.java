/*
 * Pairs an integer index with a selected flag as plain mutable state with no logic; a new instance
 * starts at index 0, unselected.
 */
package com.quavodor.modules.test.main_test.model.data;

import com.quavodor.application.model.data.AppData;

/**
 * This Data class contain index and isSlected(boolean) ,getter,setter
 *
 */

public class DigitTypeData extends AppData {
    private int index;
    private boolean isSlected;

    public boolean isSlected() {
        return isSlected;
    }

    public void setSlected(boolean slected) {
        isSlected = slected;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
