/*
 * Integer view-type codes returned by DashboardItem.getDashboardItemType, running without gaps
 * from 0 to 27. RecentlyStudiedHeader reports 0 and RecentStudiedData reports 1. Codes 0 to 3 and
 * 5 to 9 equal the same-named DASHBOARD_ITEM_FLOW values, but from 10 on the two sets diverge:
 * UPDATE_SUBSCRIPTION_ALERT is 10 here and 13 as a flow.
 */
package com.quavodor.modules.dashboard.model;

public interface DASHBOARD_ITEM_TYPE {

    int RECENTLY_STUDIED_HEADER = 0;
    int RECENTLY_STUDIED = 1;

    int SUBJECT_HEADER = 2;

    int SUBJECT = 3;

    int J_SUBJECT = 4;

    int ENTRANCE_EXAMS = 5;

    int POPULAR_VIDEOS_HEADER = 6;

    int POPULAR_VIDEOS = 7;

    int POPULAR_QUESTION_HEADER = 8;

    int POPULAR_QUESTION = 9;

    int UPDATE_SUBSCRIPTION_ALERT = 10;

    int NUU_OFFER_CARD = 11;

    int TOP_HEADER_CARDS = 12;

    int JUNIOR_TOP_HEADER = 13;

    int ON_DEMAND_FEATURE_HEADER = 14;

    int ON_DEMAND_DOC = 15;


    int ON_DEMAND_PLANNER = 16;

    int MORE_FEATURE_HEADER = 17;

    int SHARE = 18;
    int RATE = 19;
    int SOCIAL_HEADER = 20;
    int SOCIAL = 21;
    int ONGOING_CLASS_CARD = 22;

    int TOP_HEADER_CARDS_FREEMIUM_LIVE_CLASS = 23;

    int NOTICE_BOARD_HEADER = 24;
    int NOTICE_BOARD = 25;

    int NOTICE_BOARD_VIEW_ALL = 26;

    int UPCOMING_CLASS_PLACEHOLDER = 27;


}
