/*
 * Holds the integer view-type codes for dashboard list rows and the request URL prefix for popular
 * videos. Each code is a separate constant, so adding a row type means picking a value that no
 * other constant here uses.
 */
package com.quavodor.modules.dashboard.constants;

import com.quavodor.application.constants.CommonConstants;

public class DashboardConstants {

    /**
     * The values are plain ints, so every code must stay unique for an adapter to tell its row
     * layouts apart.
     */
    public interface DashboardItemType {
        int LIVE_CLASS_LOADER = 0;
        int PAID_ONGOING_LIVE_CLASS = 1;
        int PAID_UPCOMING_LIVE_CLASS = 2;
        int FREE_UPCOMING_LIVE_CLASS = 3;

        int RECENTLY_STUDIED = 5;
        int SUBJECT_HEADER = 6;
        int SUBJECT = 7;

        int PREMIUM_COURSES = 9;
        int ACTIVE_TESTS_SHIMMER_LOADER = 10;
        int ACTIVE_TESTS = 11;
        int ON_DEMAND_FEATURE_HEADER = 12;
        int ON_DEMAND_FEATURE = 13;

        int POPULAR_VIDEOS_HEADER = 14;
        int POPULAR_VIDEOS = 15;

        int MORE_FEATURE_HEADER = 16;
        int MORE_FEATURE_SHARE = 17;
        int MORE_FEATURE_RATE = 18;

        int POPULAR_VIDEOS_LOADER = 19;

        int ATTENDANCE_SHIMMER_LOADER = 20;
        int ATTENDANCE = 21;
        int NOTICE_BOARD_LOADER = 22;
        int NOTICE_BOARD = 23;
        int TOP_HEADER_FREE_TRIAl = 24;
        int SELECT_BATCH_CARD = 25;
        int PREMIUM_SERVICES = 26;

    }

    public interface ApiUrlConstants{
        /**
         * The string ends with an empty courseId filter, so the caller must append a course id
         * before sending the request. The other filters are fixed in the query.
         */
        String GET_DASHBOARD_POPULAR_VIDEOS = CommonConstants.MN_DOMAIN_NAME+"/contentapi/v3/study_material/_fat_video?filters[video_type]=2&filters[top_video]=1&filters[is_active]=1&filters[courseId]=";
    }
}
