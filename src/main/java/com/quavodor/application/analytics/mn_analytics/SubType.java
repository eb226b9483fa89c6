/*
 * Event sub-type names, each paired in SubTypeId with a numeric code, so a tracking row can carry
 * both the text and the number.
 */
package com.quavodor.application.analytics.mn_analytics;

public interface SubType {
    String START = "START";
    String PAUSE = "PAUSE";
    String RESUME = "RESUME";
    String STOP = "STOP";
    String FORWARD = "FORWARD";
    String REWIND = "REWIND";
    /**
     * The constant names drop the underscore but the values keep it, so SPEEDCHANGE is
     * SPEED_CHANGE.
     */
    String SPEEDCHANGE = "SPEED_CHANGE";
    String QUALITYCHANGE = "QUALITY_CHANGE";
    String SEEK = "SEEK";
    String FINISH = "FINISH";
    String BUFFERING_START = "BUFFERING_START";
    String BUFFERING_END= "BUFFERING_END";
    String BANDWIDTH= "BANDWIDTH";


    /**
     * Codes run from 1 to 13 in the same order as the names above, and none is 0.
     */
    interface SubTypeId {
        int START = 1;
        int PAUSE = 2;
        int RESUME = 3;
        int STOP = 4;
        int FORWARD = 5;
        int REWIND = 6;
        int SPEEDCHANGE = 7;
        int QUALITYCHANGE = 8;
        int SEEK = 9;
        int FINISH = 10;
        int BUFFERING_START = 11;
        int BUFFERING_END = 12;
        int BANDWIDTH = 13;

    }



}
