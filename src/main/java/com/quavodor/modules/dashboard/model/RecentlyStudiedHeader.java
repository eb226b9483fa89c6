/*
 * Stateless dashboard header that reports both its type and its flow as 0 (the recently-studied
 * header codes) and returns a fixed upper-case title.
 */
package com.quavodor.modules.dashboard.model;

public class RecentlyStudiedHeader implements DashboardItem {

    public RecentlyStudiedHeader() {
    }

    @Override
    public int getDashboardItemType() {
        return DASHBOARD_ITEM_TYPE.RECENTLY_STUDIED_HEADER;
    }

    public int getDashBoardItemFlow() {
        return DASHBOARD_ITEM_FLOW.RECENTLY_STUDIED_HEADER_FLOW;
    }

    public String getTitle() {
        return "RECENTLY STUDIED";
    }
}
