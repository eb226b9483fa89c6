/*
 * Compile-time settings shared by the offline module; SD_CARD_SIZE is the largest drive, in whole
 * gigabytes, that detectDataPathWindows accepts as a data card.
 */
package com.quavodor.modules.offline.vendor.mnoffline;

public interface Constants {
    String API_HOST = com.quavodor.application.constants.CommonConstants.MN_DOMAIN_NAME;
    boolean DEBUG = false;
    boolean ENCRYPT = true;
    String KEY = "";
    boolean TABLE_COL_NAME_ENCRYPTED = true;
    int SD_CARD_SIZE = 65;
    int source = 2;
}
