package com.quavodor.modules.test.main_test.model.data;

import com.quavodor.application.model.data.AppData;

/**
 * Instructions and headline figures of a test, shown before it starts. Filled by TestParser from
 * either the test-instructions response or the create-test-generator response, and passed to the
 * instruction fragment as a Serializable (see AppData).
 */
public class TestInstructionsData extends AppData {

    private String testName;
    /**
     * The test's own id as the response gives it, kept as text.
     */
    private String orgTestId;
    /**
     * Minutes for a regular test; seconds for a generated (category 5) test.
     */
    private int duration;
    /**
     * HTML, or the literal text "null" when the test has none.
     */
    private String instructions;
    private int noOfQuestions;
    /**
     * Maximum marks as text, e.g. "100".
     */
    private String marks;
    private String feature;
    /**
     * Only generated tests get this from the response; 0 otherwise.
     */
    private int testUserId;

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getOrgTestId() {
        return orgTestId;
    }

    public void setOrgTestId(String orgTestId) {
        this.orgTestId = orgTestId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public int getNoOfQuestions() {
        return noOfQuestions;
    }

    public void setNoOfQuestions(int noOfQuestions) {
        this.noOfQuestions = noOfQuestions;
    }

    public String getMarks() {
        return marks;
    }

    public void setMarks(String marks) {
        this.marks = marks;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public int getTestUserId() {
        return testUserId;
    }

    public void setTestUserId(int testUserId) {
        this.testUserId = testUserId;
    }
}
