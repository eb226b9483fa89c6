/*
 * Lets a caller start a storage permission check or query its state.
 */
package com.quavodor.modules.doc.model;

public interface MNStoragePermissionListener {
    void checkStoragePermission(MNStoragePermission MNStoragePermission);

    boolean isStoragePermissionGranted();
}
