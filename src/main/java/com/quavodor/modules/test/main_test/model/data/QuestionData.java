/*
 * Carries one question's text, solution, up to five options and answer, its place in a paper
 * (test, part, section and order) and its exam details, as a bean with no logic. Each getter
 * returns the field as last set, and fields never set read as null, 0 or false. Values are not
 * checked against each other, so setting type does not constrain the options or the answer.
 */
package com.quavodor.modules.test.main_test.model.data;

import com.quavodor.application.model.data.AppData;

/**
 * One board-paper or previous-year question as returned by the questions API and filled field by
 * field in TestParser. It is passed between screens as a Serializable (see AppData), so every
 * field here travels with it.
 */
public class QuestionData extends AppData {

    private int id;
    private int testStcMapId;
    /**
     * question and solution are kept as given; no formatting or parsing happens here.
     */
    private String question;
    private String solution;
    private String option1, option2, option3, option4, option5;
    /**
     * Kept as text exactly as given; nothing here checks it against the options or the type.
     */
    private String answer;
    /**
     * 1 single select, 2 multiple select, 3 digit grid, 4 matrix match, 5 written.
     */
    private int type;
    /**
     * A text field separate from the int type; no code here keeps the two in step.
     */
    private String qtype;
    private int testType;
    private int feature;
    private int difficutyLevel;
    private String setNo;
    private String column1, column2;
    /**
     * Booleans default to false, so an object whose flags were never set reads as inactive and not
     * a template.
     */
    private boolean isActive, isTemplate;
    /**
     * A single slo id kept beside sloMap; nothing here checks that it appears in that list.
     */
    private int sloId;
    /**
     * The slo ids the question is mapped to, joined with commas, e.g. "12,15,20".
     */
    private String sloMap;
    private int questionSloMapId;
    private boolean questionSloMapIsActive;
    private int rcId;
    /**
     * testQuestionId is kept apart from id; the setters do not link them.
     */
    private int testQuestionId;
    private int testId;
    /**
     * The part and section ids and the part name place the question within its paper.
     */
    private int testPartId;
    private String testPartName;
    private int testSectionId;
    private boolean testQuestionIsActive;
    /**
     * Position of the question in its paper; -1 when the response has none.
     */
    private int testQuestionFlow;
    private int testPartSubjectId;
    /**
     * Marks kept as the text of a number, e.g. "4.0".
     */
    private String marks, negativeMark;
    /**
     * All three are kept as text, so the exam year needs parsing before any numeric use.
     */
    private String examName, examType, examYear;

    public void setId(int id) {
        this.id = id;
    }

    public void setTestStcMapId(int testStcMapId) {
        this.testStcMapId = testStcMapId;
    }

    /**
     * Returns null until setQuestion is called; the same holds for every String getter here.
     */
    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public String getOption1() {
        return option1;
    }

    public void setOption1(String option1) {
        this.option1 = option1;
    }

    public String getOption2() {
        return option2;
    }

    public void setOption2(String option2) {
        this.option2 = option2;
    }

    public String getOption3() {
        return option3;
    }

    public void setOption3(String option3) {
        this.option3 = option3;
    }

    public String getOption4() {
        return option4;
    }

    public void setOption4(String option4) {
        this.option4 = option4;
    }

    public void setOption5(String option5) {
        this.option5 = option5;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * Reads 0 when never set, which is outside the listed range of 1 to 5.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setQtype(String qtype) {
        this.qtype = qtype;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public void setFeature(int feature) {
        this.feature = feature;
    }

    public void setDifficutyLevel(int difficutyLevel) {
        this.difficutyLevel = difficutyLevel;
    }

    public void setSetNo(String setNo) {
        this.setNo = setNo;
    }

    public void setColumn1(String column1) {
        this.column1 = column1;
    }

    public void setColumn2(String column2) {
        this.column2 = column2;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public void setIsTemplate(boolean isTemplate) {
        this.isTemplate = isTemplate;
    }

    public void setSloId(int sloId) {
        this.sloId = sloId;
    }

    /**
     * Stored as the joined text; splitting "12,15,20" on commas gives the three ids 12, 15 and 20.
     */
    public void setSloMap(String sloMap) {
        this.sloMap = sloMap;
    }

    public void setQuestionSloMapId(int questionSloMapId) {
        this.questionSloMapId = questionSloMapId;
    }

    public void setQuestionSloMapIsActive(boolean questionSloMapIsActive) {
        this.questionSloMapIsActive = questionSloMapIsActive;
    }

    public void setRcId(int rcId) {
        this.rcId = rcId;
    }

    public void setTestQuestionId(int testQuestionId) {
        this.testQuestionId = testQuestionId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public void setTestPartId(int testPartId) {
        this.testPartId = testPartId;
    }

    public void setTestPartName(String testPartName) {
        this.testPartName = testPartName;
    }

    public void setTestSectionId(int testSectionId) {
        this.testSectionId = testSectionId;
    }

    public void setTestQuestionIsActive(boolean testQuestionIsActive) {
        this.testQuestionIsActive = testQuestionIsActive;
    }

    /**
     * Returns 0, not -1, when setTestQuestionFlow was never called, so an unset flow looks like
     * position 0 rather than the -1 used for no position.
     */
    public int getTestQuestionFlow() {
        return testQuestionFlow;
    }

    public void setTestQuestionFlow(int testQuestionFlow) {
        this.testQuestionFlow = testQuestionFlow;
    }

    public void setTestPartSubjectId(int testPartSubjectId) {
        this.testPartSubjectId = testPartSubjectId;
    }

    /**
     * Arithmetic on marks needs parsing: for example, Float.parseFloat("4.0") gives 4.0, and a
     * null or non-numeric value makes that parsing throw.
     */
    public void setMarks(String marks) {
        this.marks = marks;
    }

    public void setNegativeMark(String negativeMark) {
        this.negativeMark = negativeMark;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public String getExamType() {
        return examType;
    }

    public void setExamType(String examType) {
        this.examType = examType;
    }

    public String getExamYear() {
        return examYear;
    }

    public void setExamYear(String examYear) {
        this.examYear = examYear;
    }
}
