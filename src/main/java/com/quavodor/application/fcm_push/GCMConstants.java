package com.quavodor.application.fcm_push;

/**
 * Values of the "he" key of an app push, as FCMNotificationHandling switches on them: 0 opens the
 * app, 1 is a consumable handled in place, 2 opens the Play Store page and 3 opens a web link.
 */
public interface GCMConstants {

    int APP_OPEN_EVENT = 0;
    int APP_CONSUMABLE_EVENT = 1;
    int PLAY_STORE_CONSUMABLE_EVENT = 2;
    int WEB_CONSUMABLE_EVENT = 3;
}
