/*
 * Callback that receives whether storage permission ended up granted.
 */
package com.quavodor.modules.doc.model;

public interface MNStoragePermission {
    void onAction(boolean isGranted);
}
