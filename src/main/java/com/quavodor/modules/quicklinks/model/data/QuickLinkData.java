/*
 * Stores a quick link to course content as an ORMLite row. Each link is tagged by a LINK_TYPE
 * (recent or bookmark) and a CONTENT_TYPE code, and holds ids, display text and int availability
 * flags. getRecentTypeInstance creates a record stamped with the current time, the course id and,
 * when a profile exists, the board, grade and user ids from the application singleton. The static
 * get*Link builders then write content-specific values onto that same instance and return it, so a
 * caller creates the instance first and then passes it to one builder.
 */
package com.quavodor.modules.quicklinks.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;

import java.io.Serializable;
import java.util.Date;

/**
 * With no tableName given, ORMLite derives the table name from the class name.
 */
@DatabaseTable
public class QuickLinkData implements Serializable {

    /**
     * The database assigns the id when a row is created. Because allowGeneratedIdInsert is set, an
     * id already set on the object is inserted as-is instead of being replaced.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id;

    /**
     * Epoch milliseconds, taken from Date.getTime() in getInstance.
     */
    @DatabaseField
    private long timeStamp;

    /**
     * Holds one of the LINK_TYPE codes. On a fresh instance it is 0, which equals RECENT.
     */
    @DatabaseField
    private int linkType;

    @DatabaseField
    private int boardId;

    @DatabaseField
    private int gradeId;

    @DatabaseField
    private int courseId;

    @DatabaseField
    private int subjectId;

    @DatabaseField
    private int textbookId;

    @DatabaseField
    private int chapterId;

    @DatabaseField
    private int testId;

    /**
     * Holds one of the CONTENT_TYPE codes. Builders overwrite it unconditionally.
     */
    @DatabaseField
    private int contentType;

    @DatabaseField
    private String title;

    @DatabaseField
    private String subTitle;

    @DatabaseField
    private String imageUrl;

    /**
     * The profile's user id is kept as a long here, although the other ids are ints. It stays 0
     * when no profile was loaded.
     */
    @DatabaseField
    private long userId;

    @DatabaseField
    private String chapterName;

    /**
     * The has* fields are ints, not booleans. The builders copy hasChapterTest, hasRevisionNotes,
     * hasOnlineTuition and hasAccess every time. They copy the board-paper, video and ebook flags
     * only when the argument is above zero.
     */
    @DatabaseField
    private int hasChapterTest;

    @DatabaseField
    private int hasRevisionNotes;

    @DatabaseField
    private int hasOnlineTuition;

    @DatabaseField
    private int hasAccess;

    @DatabaseField
    private int hasBoardPaperQuestion;

    @DatabaseField
    private int hasChapterVideos;

    @DatabaseField
    private int hasEbook;

    /**
     * Only getChapterVideosLink writes this flag. Links built by the other builders keep whatever
     * value the instance already had.
     */
    @DatabaseField
    private int hasBiLang;

    public int getHasBiLang() {
        return hasBiLang;
    }

    public void setHasBiLang(int hasBiLang) {
        this.hasBiLang = hasBiLang;
    }

    /**
     * Returns a new instance whose linkType is RECENT, along with the timestamp, course and
     * profile ids set by getInstance.
     */
    public static QuickLinkData getRecentTypeInstance(){
        QuickLinkData quickLinkData = getInstance();
        quickLinkData.setLinkType(LINK_TYPE.RECENT);
        return quickLinkData;
    }

    /**
     * When getNewProfileData() returns null, boardId, gradeId and userId stay at their Java
     * default of 0. The timestamp and course id are set either way.
     */
    private static QuickLinkData getInstance(){
        QuickLinkData instance = new QuickLinkData();
        instance.setTimeStamp(new Date().getTime());
        instance.setCourseId(QuavodorApplication.getInstance().getCourseId());
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        if(profileData != null){
            instance.setBoardId(profileData.getBoardId());
            instance.setGradeId(profileData.getGradeId());
            instance.setUserId(profileData.getUserId());
        }
        return instance;
    }

    /**
     * These are plain int constants because linkType is stored as an int column. Renumbering them
     * would change the meaning of rows already saved.
     */
    public interface LINK_TYPE{
        int RECENT = 0, BOOKMARK = 1;
    }

    /**
     * These are stored as contentType values. For example, a link built by getEBookLink is saved
     * with 7.
     */
    public interface CONTENT_TYPE{
        int STUDY_MATERIAL_CHAPTER = 0, CHAPTER_TEST = 1, NCERT_CHAPTER = 2,REVISION_NOTES_CHAPTER = 3,
                TEXTBOOK_SOLUTION_CHAPTER = 4, POPULAR_QUESTIONS = 5, CHAPTER_VIDEOS = 6,E_BOOK=7;
    }

    /**
     * Mutates and returns the same instance that was passed in, so a null instance throws.
     * Non-positive flag values leave the existing value in place. For example, hasChapterVideos 0
     * on an instance already holding 1 keeps 1, while 2 overwrites it with 2.
     */
    public static QuickLinkData getChapterTestLink(QuickLinkData instance, String title,
                                             String subTitle, String imageUrl, String chapterName,
                                             int hasChapterTest,
                                             int hasRevisionNotes, int hasOnlineTuition, int subjectId, int bookId, int chapterId,int hasBoardPaperQuestions,int hasChapterVideos,int hasAccess,int hasEbook){
        instance.setContentType(CONTENT_TYPE.CHAPTER_TEST);
        instance.setTitle(title);
        instance.setSubTitle(subTitle);
        instance.setImageUrl(imageUrl);
        instance.setSubjectId(subjectId);
        instance.setTextbookId(bookId);
        instance.setChapterId(chapterId);
        instance.setChapterName(chapterName);
        instance.setHasChapterTest(hasChapterTest);
        instance.setHasRevisionNotes(hasRevisionNotes);
        instance.setHasOnlineTuition(hasOnlineTuition);
        instance.setHasAccess(hasAccess);
        // Zero or negative values leave the field as it was, which is 0 on a fresh instance.
        if (hasBoardPaperQuestions>0)
            instance.setHasBoardPaperQuestion(hasBoardPaperQuestions);
        if (hasChapterVideos>0)
            instance.setHasChapterVideos(hasChapterVideos);
        if (hasEbook>0)
            instance.setHasEbook(hasEbook);
        return instance;
    }

    /**
     * Writes the same fields as getChapterTestLink, under the same rules. Only contentType
     * differs: it is set to REVISION_NOTES_CHAPTER (3).
     */
    public static QuickLinkData getRevisionNoteLink(QuickLinkData instance, String title,
                                                    String subTitle, String imageUrl, String chapterName,
                                                    int hasChapterTest,
                                                    int hasRevisionNotes, int hasOnlineTuition, int subjectId, int bookId, int chapterId, int hasBoardPaperQuestions,int hasChapterVideos,int hasAccess,int hasEbook){
        instance.setContentType(CONTENT_TYPE.REVISION_NOTES_CHAPTER);
        instance.setTitle(title);
        instance.setSubTitle(subTitle);
        instance.setImageUrl(imageUrl);
        instance.setSubjectId(subjectId);
        instance.setTextbookId(bookId);
        instance.setChapterId(chapterId);
        instance.setChapterName(chapterName);
        instance.setHasChapterTest(hasChapterTest);
        instance.setHasRevisionNotes(hasRevisionNotes);
        instance.setHasOnlineTuition(hasOnlineTuition);
        instance.setHasAccess(hasAccess);
        if (hasBoardPaperQuestions>0)
            instance.setHasBoardPaperQuestion(hasBoardPaperQuestions);
        if (hasChapterVideos>0)
            instance.setHasChapterVideos(hasChapterVideos);
        if (hasEbook>0)
            instance.setHasEbook(hasEbook);
        return instance;
    }

    /**
     * Same as the chapter-test builder, but with contentType CHAPTER_VIDEOS (6). It also copies
     * hasBiLang unconditionally, so passing 0 clears an earlier value.
     */
    public static QuickLinkData getChapterVideosLink(QuickLinkData instance, String title,
                                                    String subTitle, String imageUrl, String chapterName,
                                                    int hasChapterTest,
                                                    int hasRevisionNotes, int hasOnlineTuition, int subjectId, int bookId, int chapterId, int hasBoardPaperQuestions,int hasChapterVideos,int hasAccess,int hasEbook, int hasBiLang){
        instance.setContentType(CONTENT_TYPE.CHAPTER_VIDEOS);
        instance.setTitle(title);
        instance.setSubTitle(subTitle);
        instance.setImageUrl(imageUrl);
        instance.setSubjectId(subjectId);
        instance.setTextbookId(bookId);
        instance.setChapterId(chapterId);
        instance.setChapterName(chapterName);
        instance.setHasChapterTest(hasChapterTest);
        instance.setHasRevisionNotes(hasRevisionNotes);
        instance.setHasOnlineTuition(hasOnlineTuition);
        instance.setHasAccess(hasAccess);
        instance.setHasBiLang(hasBiLang);
        if (hasBoardPaperQuestions>0)
            instance.setHasBoardPaperQuestion(hasBoardPaperQuestions);
        if (hasChapterVideos>0)
            instance.setHasChapterVideos(hasChapterVideos);
        if (hasEbook>0)
            instance.setHasEbook(hasEbook);
        return instance;
    }

    /**
     * Sets only the content type, the display text and the subject, book and chapter ids.
     * chapterName and every has* flag keep their existing values.
     */
    public static QuickLinkData getTextbookSolutionQuickLink(QuickLinkData instance, String title,
                                             String subTitle, String imageUrl, int subjectId, int bookId, int chapterId){
        instance.setContentType(CONTENT_TYPE.TEXTBOOK_SOLUTION_CHAPTER);
        instance.setTitle(title);
        instance.setSubTitle(subTitle);
        instance.setImageUrl(imageUrl);
        instance.setSubjectId(subjectId);
        instance.setTextbookId(bookId);
        instance.setChapterId(chapterId);
        return instance;
    }

    /**
     * Same writes as getChapterTestLink, but with contentType E_BOOK (7).
     */
    public static QuickLinkData getEBookLink(QuickLinkData instance, String title,
                                             String subTitle, String imageUrl, String chapterName,
                                             int hasChapterTest,
                                             int hasRevisionNotes, int hasOnlineTuition, int subjectId, int bookId, int chapterId,int hasBoardPaperQuestions,int hasChapterVideos,int hasAccess,int hasEbook){
        instance.setContentType(CONTENT_TYPE.E_BOOK);
        instance.setTitle(title);
        instance.setSubTitle(subTitle);
        instance.setImageUrl(imageUrl);
        instance.setSubjectId(subjectId);
        instance.setTextbookId(bookId);
        instance.setChapterId(chapterId);
        instance.setChapterName(chapterName);
        instance.setHasChapterTest(hasChapterTest);
        instance.setHasRevisionNotes(hasRevisionNotes);
        instance.setHasOnlineTuition(hasOnlineTuition);
        instance.setHasAccess(hasAccess);
        if (hasBoardPaperQuestions>0)
            instance.setHasBoardPaperQuestion(hasBoardPaperQuestions);
        if (hasChapterVideos>0)
            instance.setHasChapterVideos(hasChapterVideos);
        if (hasEbook>0)
            instance.setHasEbook(hasEbook);
        return instance;
    }
    public int getHasOnlineTuition() {
        return hasOnlineTuition;
    }

    public void setHasOnlineTuition(int hasOnlineTuition) {
        this.hasOnlineTuition = hasOnlineTuition;
    }

    public int getHasRevisionNotes() {
        return hasRevisionNotes;
    }

    public void setHasRevisionNotes(int hasRevisionNotes) {
        this.hasRevisionNotes = hasRevisionNotes;
    }

    public int getHasAccess() {
        return hasAccess;
    }

    public void setHasAccess(int hasAccess) {
        this.hasAccess = hasAccess;
    }

    public int getHasChapterTest() {
        return hasChapterTest;
    }

    public void setHasChapterTest(int hasChapterTest) {
        this.hasChapterTest = hasChapterTest;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getBoardId() {
        return boardId;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(int textbookId) {
        this.textbookId = textbookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    /**
     * Holds the creation time in milliseconds as set by getInstance, unless setTimeStamp replaced
     * it later.
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * The id is 0 until ORMLite assigns one on create, or until setId sets it.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * This stays 0 unless a builder received a positive count or setHasBoardPaperQuestion was
     * called directly.
     */
    public int getHasBoardPaperQuestion() {
        return hasBoardPaperQuestion;
    }

    public void setHasBoardPaperQuestion(int hasBoardPaperQuestion) {
        this.hasBoardPaperQuestion = hasBoardPaperQuestion;
    }

    public int getHasChapterVideos() {
        return hasChapterVideos;
    }

    public void setHasChapterVideos(int hasChapterVideos) {
        this.hasChapterVideos = hasChapterVideos;
    }

    public int getHasEbook() {
        return hasEbook;
    }

    public void setHasEbook(int hasEbook) {
        this.hasEbook = hasEbook;
    }
}
