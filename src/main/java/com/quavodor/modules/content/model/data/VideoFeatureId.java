package com.quavodor.modules.content.model.data;

/**
 * Represents the id of feature from which video is played
 * Ex F2 or F3 or F4 etc.
 */
public interface VideoFeatureId {

    /**
     * Codes are Strings; compare with equals(), since a code read from elsewhere may be a
     * different instance.
     */
    String STUDY_MATERIAL = "F1";

    String NCERT_SOLUTION = "F2";

    String VIDEO_LIST = "F3";

    String AUTO_NEXT = "F4";

    String NEXT_VIDEO = "F5";

    String PREVIOUS_VIDEO = "F6";

    String DASHBOARD_VIDEO = "F7";

    String UP_NEXT = "F8";

    String MORE = "F9";

    String VIDEO_SOLUTION = "F10";
}
