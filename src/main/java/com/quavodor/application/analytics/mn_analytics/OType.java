/*
 * String constants naming the kinds of tracked events, such as page views, video watching, lessons
 * and tests; only PAGE_VIEW's value differs from its constant name.
 */
package com.quavodor.application.analytics.mn_analytics;

public interface OType {
    String PAGE_VIEW = "PAGEVIEW";
    String VIEW_VIDEO = "VIEW_VIDEO";
    String STUDY_LESSON = "STUDY_LESSON";
    String TEST_QUESTION = "TEST_QUESTION";
    String FINISH_TEST_GENERATOR = "FINISH_TEST_GENERATOR";
    String START_TEST = "START_TEST";
    String TAKE_TEST = "TAKE_TEST";
    String VIDEO_STATS = "VIDEO_STATS";
    String VIDEO_FEEDBACK = "VIDEO_FEEDBACK";
}
