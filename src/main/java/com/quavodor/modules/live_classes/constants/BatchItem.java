/*
 * Declares one method through which a batch item reports its integer type code.
 */
package com.quavodor.modules.live_classes.constants;

public interface BatchItem {
    public int getBatchItemType();
}
