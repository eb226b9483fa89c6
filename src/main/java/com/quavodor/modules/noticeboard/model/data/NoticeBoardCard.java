/*
 * A dashboard card that groups notice entries under a header title. It is built with a subject
 * type, its title is set through a chainable setter, and it reports a fixed dashboard item type.
 */
package com.quavodor.modules.noticeboard.model.data;

import com.quavodor.application.model.data.AppData;
import com.quavodor.modules.dashboard.model.DashboardItem;

import java.util.ArrayList;

public class NoticeBoardCard extends AppData implements DashboardItem {

    private String headerTitle = "";
    private ArrayList<NoticeBoardData> noticeBoardDataList = new ArrayList<>();
    private int subjectType = 0;

    public NoticeBoardCard(int subjectType) {
        this.subjectType = subjectType;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    /**
     * Returns this, so the title can be set in the same expression as the constructor.
     */
    public NoticeBoardCard setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
        return this;
    }

    /**
     * Returns the live list rather than a copy, so callers that add to it change this card.
     */
    public ArrayList<NoticeBoardData> getNoticeBoardDataList() {
        return noticeBoardDataList;
    }

    public void setNoticeBoardDataList(ArrayList<NoticeBoardData> noticeBoardDataList) {
        this.noticeBoardDataList = noticeBoardDataList;
    }

    @Override
    public int getDashboardItemType() {
        // Fixed type 24 tells the dashboard to treat this as a card, apart from the 23 that single
        // notice entries report.
        return 24;
    }
}
