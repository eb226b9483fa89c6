/*
 * Holds school talk endpoint URLs, built on the common domain name, and the action strings used to
 * signal school talk events.
 */
package com.quavodor.modules.school_talk.contants;

import com.quavodor.application.constants.CommonConstants;

/**
 * School talk API URLs and action strings, each prefixed com.quavodor.school.
 */
public class SchoolTalkConstants {

    public interface ApiUrlConstants {
        /**
         * Points at the content API tests endpoint with query flags, not at the school API.
         */
        public static final String FINISH_UPLOAD = CommonConstants.MN_DOMAIN_NAME
                + "/contentapi/v1/tests?stats=true&entity=finish_upload";
        /**
         * Ends with a slash, so callers append the remaining path.
         */
        public static final String API_CREATE_POST = CommonConstants.MN_DOMAIN_NAME+"/schoolapi/schools/";
    }

    /**
     * Declares no tags.
     */
    public interface RequestTagConstants {

    }

    public static final String FRIEND_REQUEST_SENT = "com.quavodor.school.FRIEND_REQUEST_SENT";
    public static final String CARD_ACTIONS = "com.quavodor.school.CARD_ACTIONS";
    public static final String CARD_POSTED = "com.quavodor.school.CARD_POSTED";
    /**
     * The string values of the two loader constants leave out the "B_" of their names.
     */
    public static final String B_SHOW_POST_LOADER = "com.quavodor.school.SHOW_POST_LOADER";
    public static final String B_HIDE_POST_LOADER = "com.quavodor.school.HIDE_POST_LOADER";


}
