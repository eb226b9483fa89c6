/*
 * Holds per-entry state for a list of questions grouped by part and section: a header flag, part
 * and section ids and names, question id and flow, and whether the question was attempted,
 * reviewed or answered correctly. It contains no logic. Every field is set independently, and
 * nothing ties the header flag to the question fields, so callers choose which fields are
 * meaningful for a given entry.
 */
package com.quavodor.modules.test.main_test.model.data;

import com.quavodor.application.model.data.AppData;

public class TestDrawerData extends AppData{
    /**
     * All flags default to false and all ints to 0 until set, so an unset entry reads as a
     * non-header question that is unattempted, unreviewed and not correct.
     */
    private boolean isSectionHeader;
    private boolean isAttempted;
    private boolean isReviewed;
    private boolean isCorrect;
    private int maxQsAttemptable;

    public int getMaxQsAttemptable() {
        return maxQsAttemptable;
    }

    public void setMaxQsAttemptable(int maxQsAttemptable) {
        this.maxQsAttemptable = maxQsAttemptable;
    }

    public String getTestPartName() {
        return testPartName;
    }

    public void setTestPartName(String testPartName) {
        this.testPartName = testPartName;
    }

    /**
     * These fields are declared between the methods. Java scopes a field to the whole class, so
     * the accessors above can still use them.
     */
    private String testPartName;
    private String sectionName;

    public boolean isCorrect() {
        return isCorrect;
    }

    public void setIsCorrect(boolean isCorrect) {
        this.isCorrect = isCorrect;
    }


    public boolean isSectionHeader() {
        return isSectionHeader;
    }

    public void setIsSectionHeader(boolean isSectionHeader) {
        this.isSectionHeader = isSectionHeader;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public int getTestSectionId() {
        return testSectionId;
    }

    public void setTestSectionId(int testSectionId) {
        this.testSectionId = testSectionId;
    }

    private int testSectionId;

    public int getTestPartId() {
        return testPartId;
    }

    public void setTestPartId(int testPartId) {
        this.testPartId = testPartId;
    }

    private int testPartId;
    private int testQuestionId;
    private int testQuestionFlow;

    public int getTestQuestionId() {
        return testQuestionId;
    }

    public void setTestQuestionId(int testQuestionId) {
        this.testQuestionId = testQuestionId;
    }

    public int getTestQuestionFlow() {
        return testQuestionFlow;
    }

    public void setTestQuestionFlow(int testQuestionFlow) {
        this.testQuestionFlow = testQuestionFlow;
    }

    public boolean isAttempted() {
        return isAttempted;
    }

    public void setIsAttempted(boolean isAttempted) {
        this.isAttempted = isAttempted;
    }

    public boolean isReviewed() {
        return isReviewed;
    }

    public void setIsReviewed(boolean isReviewed) {
        this.isReviewed = isReviewed;
    }
}
