/*
 * ORMLite entity for the textbook table, keyed by a caller-supplied long textbookId. Besides a
 * name, an image URL, a flow value and two tagged-id strings, it stores many int flags and
 * per-content counts, all as columns. Some setters return this so calls can be chained, while
 * others, such as setChapterCount and most flag and count setters, return void and so end a chain.
 * The class does not override equals or hashCode, so equality comes from AppData or Object.
 */
package com.quavodor.modules.content.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

@DatabaseTable(tableName = "textbook")
public class Textbook extends AppData {

    /**
     * Primary key with id = true, so ORMLite does not generate it; it is a long, unlike the int
     * subjectId in Subject, and matches the type of TextbookChapterMapping.textbookId.
     */
    @DatabaseField( id = true )
    private long textbookId;

    /**
     * Kept as a single text column; no code here splits it into separate ids.
     */
    @DatabaseField
    private String taggedSubjectIds;

    @DatabaseField
    private int hasLp;

    @DatabaseField
    private String taggedCourseIds;

    /**
     * Both chapters and chapterCount are stored as separate columns and set independently; neither
     * setter updates the other.
     */
    @DatabaseField
    private int chapters;

    @DatabaseField
    private int isActive;

    @DatabaseField
    private int flow;

    @DatabaseField
    private String textbookName;

    @DatabaseField
    private int hasRevisionNotes;

    @DatabaseField
    private int hasSyllabus;

    /**
     * Stored as given; no format check is done here.
     */
    @DatabaseField
    private String imageUrl;

    /**
     * Textbook has hasBoardTest where Subject has hasBoardPaper, so the two classes do not share a
     * column name for this flag.
     */
    @DatabaseField
    private int hasBoardTest;

    @DatabaseField
    private int hasModelTest;

    @DatabaseField
    private int hasChapterTest;

    @DatabaseField
    private int chapterCount;

    @DatabaseField
    private int hasTestGenerator;

    @DatabaseField
    private int hasCurr;

    @DatabaseField
    private int hasLiveTestSeries;

    @DatabaseField
    private int hasLiveClass;

    /**
     * The counts from lpVideoCount through chapterTestCount are plain int columns with no bounds
     * check, so a negative value is stored as given.
     */
    @DatabaseField
    private int lpVideoCount;

    @DatabaseField
    private int ncertVideoCount;

    @DatabaseField
    private int revisionNotesCount;

    @DatabaseField
    private int solvedPaperVideoCount;

    @DatabaseField
    private int chapterTestCount;
    
    public int getChapterTestCount() {
        return chapterTestCount;
    }

    public void setChapterTestCount(int chapterTestCount) {
        this.chapterTestCount = chapterTestCount;
    }    

    public int getSolvedPaperVideoCount() {
        return solvedPaperVideoCount;
    }

    public void setSolvedPaperVideoCount(int solvedPaperVideoCount) {
        this.solvedPaperVideoCount = solvedPaperVideoCount;
    }

    public int getRevisionNotesCount() {
        return revisionNotesCount;
    }

    public void setRevisionNotesCount(int revisionNotesCount) {
        this.revisionNotesCount = revisionNotesCount;
    }

    public int getLpVideoCount() {
        return lpVideoCount;
    }

    public void setLpVideoCount(int lpVideoCount) {
        this.lpVideoCount = lpVideoCount;
    }

    public int getNcertVideoCount() {
        return ncertVideoCount;
    }

    public void setNcertVideoCount(int ncertVideoCount) {
        this.ncertVideoCount = ncertVideoCount;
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

    public int getHasBoardTest() {
        return hasBoardTest;
    }

    public void setHasBoardTest(int hasBoardTest) {
        this.hasBoardTest = hasBoardTest;
    }

    public int getHasTestGenerator() {
        return hasTestGenerator;
    }

    public void setHasTestGenerator(int hasTestGenerator) {
        this.hasTestGenerator = hasTestGenerator;
    }

    public int getHasCurr() {
        return hasCurr;
    }

    public void setHasCurr(int hasCurr) {
        this.hasCurr = hasCurr;
    }

    public int getHasLiveTestSeries() {
        return hasLiveTestSeries;
    }

    public void setHasLiveTestSeries(int hasLiveTestSeries) {
        this.hasLiveTestSeries = hasLiveTestSeries;
    }

    public int getHasChapterTest() {
        return hasChapterTest;
    }

    public void setHasChapterTest(int hasChapterTest) {
        this.hasChapterTest = hasChapterTest;
    }

    public String getTaggedSubjectIds() {
        return taggedSubjectIds;
    }

    /**
     * The parameter name is singular, but the call replaces the whole taggedSubjectIds string
     * rather than adding one id.
     */
    public Textbook setTaggedSubjectIds(String taggedSubjectId) {
        this.taggedSubjectIds = taggedSubjectId;
        return this;
    }

    public int getHasTextBookSolution() {
        return hasTextbookSolution;
    }

    public void setHasTextBookSolution(int hasTextbookSolution) {
        this.hasTextbookSolution = hasTextbookSolution;
    }
    /**
     * Declared after its accessors but still annotated, so it is persisted like the other flags;
     * its getter and setter are spelled TextBook.
     */
    @DatabaseField
    private int hasTextbookSolution;

    public String getTaggedCourseIds() {
        return taggedCourseIds;
    }

    public Textbook setTaggedCourseIds(String taggedCourseIds) {
        this.taggedCourseIds = taggedCourseIds;
        return this;
    }

    public long getTextbookId() {
        return textbookId;
    }

    /**
     * Returns this, so new Textbook().setTextbookId(5L).setTextbookName(n).setFlow(2) builds an
     * object in one expression; a void setter such as setChapterCount cannot join that chain.
     */
    public Textbook setTextbookId(long textbookId) {
        this.textbookId = textbookId;
        return this;
    }

    public int getHasLp() {
        return hasLp;
    }

    public Textbook setHasLp(int hasLp) {
        this.hasLp = hasLp;
        return this;
    }

    public int getChapters() {
        return chapters;
    }

    public Textbook setChapters(int chapters) {
        this.chapters = chapters;
        return this;
    }

    public int getIsActive() {
        return isActive;
    }

    /**
     * An int rather than a boolean; this class does not limit it to any set of values.
     */
    public Textbook setIsActive(int isActive) {
        this.isActive = isActive;
        return this;
    }

    public String getTextbookName() {
        return textbookName;
    }

    public Textbook setTextbookName(String textbookName) {
        this.textbookName = textbookName;
        return this;
    }

    public int getFlow() {
        return flow;
    }

    public Textbook setFlow(int flow) {
        this.flow = flow;
        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Textbook setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public int getHasRevisionNotes() {
        return hasRevisionNotes;
    }

    public Textbook setHasRevisionNotes(int hasRevisionNotes) {
        this.hasRevisionNotes = hasRevisionNotes;
        return this;
    }

    public int getHasSyllabus() {
        return hasSyllabus;
    }

    public Textbook setHasSyllabus(int hasSyllabus) {
        this.hasSyllabus = hasSyllabus;
        return this;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    /**
     * Only writes chapterCount; getChapters still returns whatever chapters holds.
     */
    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    @Override
    public String toString() {
        // Lists the key, the tagged ids, the name, the image URL and several flags, but omits all
        // count fields, the test and live flags, hasCurr and hasTextbookSolution.
        return "Textbook{" +
                "textbookId=" + textbookId +
                ", taggedSubjectIds='" + taggedSubjectIds + '\'' +
                ", hasLp=" + hasLp +
                ", taggedCourseIds='" + taggedCourseIds + '\'' +
                ", chapters=" + chapters +
                ", isActive=" + isActive +
                ", flow=" + flow +
                ", textbookName='" + textbookName + '\'' +
                ", hasRevisionNotes='" + hasRevisionNotes +
                ", hasSyllabus='" + hasSyllabus +
                ", imageUrl='" + imageUrl +
                '}';
    }
}
