/*
 * Declares the broadcast actions for live class start and card updates, and the callbacks that
 * receive each update's bundle.
 */
package com.quavodor.modules.live_classes_free;

import android.os.Bundle;

public interface LiveClassNotificationListener {

    String ACTION_LIVE_CLASS_STARTED = "study.aakash.digital.LIVE_CLASS_STARTED";

    String ACTION_UPDATE_LIVE_CLASS_CARD = "study.aakash.digital.ACTION_UPDATE_LIVE_CLASS_CARD";

    void onLiveClassStart(Bundle bundle);

    void onUpdateLiveClassCard(Bundle bundle);

}
