package com.quavodor.modules.offline;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * On a device the SD card is a volume of its own, so BaseController's climb while the total space
 * stays the same stops at the card's root; on the test host all folders share one disk, so the host
 * names the volume root: the folder above Android/data. Set for every test in robolectric.properties
 * (one sandbox, so the offline key store's native library is loaded by one class loader only).
 */
@Implements(className = "com.quavodor.modules.offline.vendor.mnoffline.controller.BaseController")
public class CardVolume {
    @Implementation
    protected static String getRootOfInnerSdCardFolder(File file) {
        return OfflineTest.volumeRoot(file);
    }
}
