/*
 * Holds only the Type enum naming four kinds of test paper.
 */
package com.quavodor.modules.offline.vendor.mnoffline.model;

public class TestModel {
    public enum Type {
        LTS, SAMPLE_PAPER, GRADE_SAMPLE_PAPER, COURSE_PREVIOUS_YEAR_PAPER
    }
}
