/*
 * Integer codes for test kinds, from MCQ at 1 to MOCK_TEST at 10; the private constructor prevents
 * instantiation, so the class only holds constants.
 */
package com.quavodor.modules.offline.vendor.mnoffline.model;

public class TestFeature {
    public final static int MCQ = 1;
    public final static int LTS = 2;
    public final static int QA_WITH_OPTIONS = 3;
    public final static int BOARD_PAPER = 4;
    public final static int QA = 5;
    public final static int TEACHER_TEST = 6;
    public final static int UNIT_CLASS_TEST = 7;
    public final static int PRACTICE_TEST = 8;
    public final static int CLASS_TEST = 9;
    public final static int MOCK_TEST = 10;


    private TestFeature() {

    }
}
