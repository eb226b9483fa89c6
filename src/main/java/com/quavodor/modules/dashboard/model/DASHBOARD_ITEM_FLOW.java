/*
 * Integer flow codes for dashboard entries, numbered 0 to 19 with 4 unused. Several names match
 * DASHBOARD_ITEM_TYPE entries but carry different numbers (TOP_HEADER_CARDS is 15 here and 12
 * there), so the two sets must not be mixed.
 */
package com.quavodor.modules.dashboard.model;

public interface DASHBOARD_ITEM_FLOW {

    int RECENTLY_STUDIED_HEADER_FLOW = 0;

    int RECENTLY_STUDIED_FLOW = 1;

    int SUBJECT_HEADER_FLOW = 2;

    int SUBJECT_FLOW = 3;

    int ENTRANCE_EXAMS_FLOW = 5;

    int POPULAR_VIDEOS_HEADER_FLOW = 6;

    int POPULAR_VIDEOS_FLOW = 7;

    int POPULAR_QUESTION_HEADER_FLOW = 8;

    int POPULAR_QUESTION_FLOW = 9;

    int ON_DEMAND_FEATURE_HEADER_FLOW = 10;

    int ON_DEMAND_DOC_FLOW = 11;

    int ON_DEMAND_PLANNER_FLOW = 12;

    int UPDATE_SUBSCRIPTION_ALERT_FLOW = 13;

    int NUU_OFFER_CARD_FLOW = 14;

    int TOP_HEADER_CARDS = 15;

    int JUNIOR_TOP_HEADER_FLOW = 16;

    int NOTICE_BOARD_HEADER_FLOW = 17;

    int NOTICE_BOARD_FLOW = 18;

    int UPCOMING_CLASS_PLACEHOLDER_FLOW = 19;



}
