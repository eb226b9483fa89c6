/*
 * Describes one entry in a question list grouped by part and section. An entry is either a section
 * header, marked by isSectionHeader, or a question identified by questionId and questionFlow, with
 * selection, mark and attempt state stored alongside. It is a plain holder: each field has one
 * accessor pair, and no values are checked.
 */
package com.quavodor.modules.test.main_test.model.data;

import com.quavodor.application.model.data.AppData;

public class QuestionPartData extends AppData{
    private String partName;
    private String sectionName;
    private boolean isSectionHeader;
    private int questionId;
    private int questionFlow;
    private int partId;
    /**
     * This is a boxed Boolean that starts at false, so a new instance reports false rather than
     * null; it becomes null only if a caller passes null to the setter.
     */
    private Boolean markQuestionStatus=false;
    /**
     * The primitive flags and ints here default to false and 0 when never set, so an untouched
     * entry reads as unselected, not a header, with every id at 0.
     */
    private boolean isSelected;
    private int attemptStatus;
    private int maxQsAttemptable;
    private int sectionId;

    public int getMaxQsAttemptable() {
        return maxQsAttemptable;
    }

    public void setMaxQsAttemptable(int maxQsAttemptable) {
        this.maxQsAttemptable = maxQsAttemptable;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public Boolean isMarkQuestionStatus() {
        return markQuestionStatus;
    }

    public void setMarkQuestionStatus(Boolean markQuestionStatus) {
        this.markQuestionStatus = markQuestionStatus;
    }

    public int getAttemptStatus() {
        return attemptStatus;
    }

    public void setAttemptStatus(int attemptStatus) {
        this.attemptStatus = attemptStatus;
    }

    public boolean isSectionHeader() {
        return isSectionHeader;
    }

    public void setIsSectionHeader(boolean sectionHeader) {
        isSectionHeader = sectionHeader;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getQuestionFlow() {
        return questionFlow;
    }

    public void setQuestionFlow(int questionFlow) {
        this.questionFlow = questionFlow;
    }

    public int getPartId() {
        return partId;
    }

    public void setPartId(int partId) {
        this.partId = partId;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }
}
