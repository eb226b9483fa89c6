/*
 * Integer sync states for a stored row; TrackingData starts its syncStatus at NOT_SYNCED, which is
 * 0.
 */
package com.quavodor.application.analytics.mn_analytics;

public interface SYNC_STATUS {
    int NOT_SYNCED = 0;
    int SYNCED = 1;
}
