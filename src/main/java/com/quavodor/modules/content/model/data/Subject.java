/*
 * ORMLite entity for the subject table whose key, subjectId, is assigned by the caller rather than
 * generated. Most columns are int availability flags, plus a name, a flow value and a
 * tagged-course-ids string; color is kept only in memory because it has no DatabaseField
 * annotation. Identity rests on subjectId alone: equals and hashCode both use it, so Subjects with
 * the same id collapse into one entry in a HashSet or HashMap even if other fields differ. Setters
 * for id, name, flow and tagged course ids return this for chaining, while the flag setters return
 * void.
 */
package com.quavodor.modules.content.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

@DatabaseTable(tableName = "subject")
public class Subject extends AppData {
    /**
     * With id = true ORMLite uses this value as the primary key without generating it, so callers
     * must set it before a row is created.
     */
    @DatabaseField( id = true)
    private int subjectId;

    @DatabaseField
    private int hasModelTest;

    @DatabaseField
    private int hasTestGenerator;

    @DatabaseField
    private String taggedCourseIds;

    @DatabaseField
    private int flow;

    @DatabaseField
    private String subjectName;

    @DatabaseField
    private int hasSyllabus;

    @DatabaseField
    private int hasRevisionNotes;

    @DatabaseField
    private int hasLp;

    @DatabaseField
    private int hasTextbookSolution;

    @DatabaseField
    private int hasBoardPaper;

    @DatabaseField
    private int hasLiveTestSeries;

    @DatabaseField
    private int hasLiveClass;

    @DatabaseField
    private int hasChapterTest;

    @DatabaseField
    private int hasCurr;

    /**
     * Not persisted, so a Subject read back from the database has color 0 until it is set again.
     */
    private int color;


    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getHasLiveClass() {
        return hasLiveClass;
    }

    public void setHasLiveClass(int hasLiveClass) {
        this.hasLiveClass = hasLiveClass;
    }

    public int getHasModelTest() {
        return hasModelTest;
    }

    public void setHasModelTest(int hasModelTest) {
        this.hasModelTest = hasModelTest;
    }

    public int getHasChapterTest() {
        return hasChapterTest;
    }

    public void setHasChapterTest(int hasChapterTest) {
        this.hasChapterTest = hasChapterTest;
    }

    public int getHasTestGenerator() {
        return hasTestGenerator;
    }

    public void setHasTestGenerator(int hasTestGenerator) {
        this.hasTestGenerator = hasTestGenerator;
    }

    public int getHasLiveTestSeries() {
        return hasLiveTestSeries;
    }

    public void setHasLiveTestSeries(int hasLiveTestSeries) {
        this.hasLiveTestSeries = hasLiveTestSeries;
    }

    /**
     * Accessor names say TextBook while the field says Textbook; ORMLite maps the field, so the
     * column name follows the field spelling.
     */
    public int getHasTextBookSolution() {
        return hasTextbookSolution;
    }

    public void setHasTextBookSolution(int hasTextbookSolution) {
        this.hasTextbookSolution = hasTextbookSolution;
    }

    public int getHasLp() {
        return hasLp;
    }

    public void setHasLp(int hasLp) {
        this.hasLp = hasLp;
    }

    public int getHasRevisionNotes() {
        return hasRevisionNotes;
    }

    public void setHasRevisionNotes(int hasRevisionNotes) {
        this.hasRevisionNotes = hasRevisionNotes;
    }

    public int getHasCurr() {
        return hasCurr;
    }

    public void setHasCurr(int hasCurr) {
        this.hasCurr = hasCurr;
    }

    public int getHasBoardPaper() {
        return hasBoardPaper;
    }

    public void setHasBoardPaper(int hasBoardPaper) {
        this.hasBoardPaper = hasBoardPaper;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public Subject setSubjectId(int subjectId) {
        this.subjectId = subjectId;
        return this;
    }

    public String getTaggedCourseIds() {
        return taggedCourseIds;
    }

    public Subject setTaggedCourseIds(String taggedCourseIds) {
        this.taggedCourseIds = taggedCourseIds;
        return this;
    }

    public int getFlow() {
        return flow;
    }

    public Subject setFlow(int flow) {
        this.flow = flow;
        return this;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public Subject setSubjectName(String subjectName) {
        this.subjectName = subjectName;
        return this;
    }

    /**
     * Equal when subjectIds match; other fields are ignored. Any object that is not a Subject
     * is not equal.
     */
    @Override
	public boolean equals(Object obj) {
		return obj instanceof Subject && this.subjectId == ((Subject)obj).getSubjectId();
	}

    @Override
    public int hashCode() {
        // Returns the id itself, matching equals: two Subjects with id 12 both hash to 12 and
        // compare equal.
        return subjectId;
    }


    @Override
    public int getMnCardType() {
        // Fixed card type returned for every Subject through the method AppData declares.
        return 7;
    }

    @Override
    public String toString() {
        // Prints only subjectId, taggedCourseIds, flow and subjectName; the flag fields and color
        // are left out.
        return "Subject{" +
                "subjectId=" + subjectId +
                ", taggedCourseIds='" + taggedCourseIds + '\'' +
                ", flow=" + flow +
                ", subjectName='" + subjectName + '\'' +
                '}';
    }

}
