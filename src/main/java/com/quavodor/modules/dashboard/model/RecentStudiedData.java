/*
 * Dashboard entry wrapping a QuickLinkData list. It reports type RECENTLY_STUDIED to the dashboard
 * and hard-coded constants to the subject-detail side, so one object can serve both lists.
 */
package com.quavodor.modules.dashboard.model;

import com.quavodor.modules.content.model.data.SubjectDetailItem;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;

import java.util.ArrayList;

public class RecentStudiedData implements DashboardItem, SubjectDetailItem {

    private ArrayList<QuickLinkData> quickLinkDataArrayList;

    /**
     * Starts with an empty list so callers can add items without a null check.
     */
    public RecentStudiedData() {
        quickLinkDataArrayList = new ArrayList<>();
    }

    public ArrayList<QuickLinkData> getQuickLinkDataArrayList() {
        return quickLinkDataArrayList;
    }

    /**
     * Replaces the list reference outright, so passing null leaves the getter returning null.
     */
    public void setQuickLinkDataArrayList(ArrayList<QuickLinkData> quickLinkDataArrayList) {
        this.quickLinkDataArrayList = quickLinkDataArrayList;
    }

    @Override
    public int getDashboardItemType() {
        return DASHBOARD_ITEM_TYPE.RECENTLY_STUDIED;
    }

    @Override
    public int getSubjectDetailItemType() {
        return 2;
    }

    @Override
    public int getSubjectDetailItemFlow() {
        return 0;
    }
}
