/*
 * Holds one analytics event as a row of the ORMLite table tracking, with columns for video
 * playback, tests and questions, lessons, cards, and the screen and referrer the event came from.
 * Each field marked DatabaseField maps to a column, so adding, renaming or retyping one changes
 * what is read and written for that table. A row is built by chaining setters, since every setter
 * returns this. The database fills in id on insert, and syncStatus starts at NOT_SYNCED, which is
 * 0, until something sets it to SYNCED.
 */
package com.quavodor.application.analytics.mn_analytics;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

/**
 * The table name is set here rather than taken from the class, so renaming the class keeps reading
 * and writing the tracking table.
 */
@DatabaseTable(tableName = "tracking")
public class TrackingData extends AppData {

    /**
     * This field and the others down to email have no access modifier, so classes in this package
     * can read and write them directly without the setters.
     */
    @DatabaseField
    String videoSessionId;
    @DatabaseField
    String status;
    @DatabaseField
    String videoSpeed;
    @DatabaseField
    String videoQuality;
    @DatabaseField
    int videoBitRate;
    /**
     * autoQuality is an int column, not a boolean, so any integer can be stored; an unset row
     * reads 0.
     */
    @DatabaseField
    int autoQuality;
    @DatabaseField
    String videoTitle;
    /**
     * Holds a name such as SubType.START; setting it does not touch subTypeId, so callers set both
     * to keep a row consistent.
     */
    @DatabaseField
    String subType; //event type
    /**
     * Numeric partner of subType, drawn from SubType.SubTypeId, where codes start at 1, so the
     * default 0 marks a row whose code was never set.
     */
    @DatabaseField
    int subTypeId; //event type
    /**
     * Both seek ends are ints defaulting to 0, so an event that is not a seek stores 0 for each
     * unless a caller sets them.
     */
    @DatabaseField
    int startSeekTime;
    @DatabaseField
    int endSeekTime;
    @DatabaseField
    String email;
    /**
     * creationTime and actionTime are longs, unlike the int counters below, so values above
     * 2147483647 fit without being cut.
     */
    @DatabaseField
    private long creationTime;
    @DatabaseField
    private long actionTime;
    @DatabaseField
    private String testFeature;
    /**
     * This field and the test fields down to testScore are Strings, so whatever text the caller
     * supplies is stored as given, with no numeric check or conversion.
     */
    @DatabaseField
    private String lessonTimeSpend;
    @DatabaseField
    private String orgTestId;
    @DatabaseField
    private String testTime;
    @DatabaseField
    private String testMarks;
    @DatabaseField
    private String testName;
    @DatabaseField
    private String testScore;
    @DatabaseField
    private int qiscorr;
    @DatabaseField
    private int qisskpd;
    @DatabaseField
    private int qtimetaken;
    /**
     * One String column, so several chapter ids, if a caller has them, must be combined into that
     * single text value before setting it.
     */
    @DatabaseField
    private String manyChapterIds;
    @DatabaseField
    private int practiceTestUserId;
    @DatabaseField
    private int correctTime;
    @DatabaseField
    private int inCorrectTime;
    @DatabaseField
    private int skippedTime;
    @DatabaseField
    private int noOfIncorrectQ;
    @DatabaseField
    private int noOfSkippedQ;
    @DatabaseField
    private int noOfAttemptQ;
    /**
     * marksObtained is a String while the question counts around it are ints, so it keeps whatever
     * text form the caller gives.
     */
    @DatabaseField
    private String marksObtained;
    @DatabaseField
    private int videoId;
    @DatabaseField
    private String btype;
    @DatabaseField
    private int buttonId;
    @DatabaseField
    private String membership;
    @DatabaseField
    private long timeStamp;
    @DatabaseField
    private int testQuestionId;
    /**
     * generatedId makes the database assign this key on insert; allowGeneratedIdInsert also lets a
     * row that already holds a nonzero id be inserted under that id.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private int id;
    @DatabaseField
    private int courseId;
    /**
     * userId is the only id column stored as a long; the other numeric ids are ints.
     */
    @DatabaseField
    private long userId;
    @DatabaseField
    private int curriculumId;
    @DatabaseField
    private int gradeId;
    @DatabaseField
    private int subjectId;
    @DatabaseField
    private int textBookId;
    @DatabaseField
    private int chapterId;
    /**
     * Starts as an empty string, as do referrer, textName, oType, authSource, cardType, cardFilter
     * and networkType, so a row whose setter was never called stores empty text there rather than
     * null.
     */
    @DatabaseField
    private String screenName = "";
    @DatabaseField
    private int sloId;
    @DatabaseField
    private int testId;
    /**
     * referrer and referrerTimeSpent are set separately, so a row can carry a referrer name with a
     * time of 0 when only the name was given.
     */
    @DatabaseField
    private String referrer = "";
    @DatabaseField
    private int referrerTimeSpent;
    @DatabaseField
    private int questionId;
    @DatabaseField
    private String questionNumber;
    @DatabaseField
    private String questionPageNumber;
    @DatabaseField
    private int testUserId;
    @DatabaseField
    private String textName = "";
    /**
     * Accepts any String; the OType constants such as PAGEVIEW are values of this kind, but
     * nothing here limits the column to them.
     */
    @DatabaseField
    private String oType = "";
    @DatabaseField
    private String authSource = "";
    @DatabaseField
    private String cardType = "";
    @DatabaseField
    private String cardFilter = "";
    /**
     * SYNC_STATUS.NOT_SYNCED
     * SYNC_STATUS.SYNCED
     */
    @DatabaseField
    private int syncStatus = SYNC_STATUS.NOT_SYNCED;
    @DatabaseField
    private int cardOwnerId;
    @DatabaseField
    private String networkType = "";
    /**
     * featureId has no initial value, so it reads null until set, unlike the String columns that
     * start empty.
     */
    @DatabaseField
    private String featureId;

    public String getVideoSessionId() {
        return videoSessionId;
    }

    /**
     * Each setter stores its argument and returns this, so one expression can fill a row, for
     * example new TrackingData().setOType(OType.PAGE_VIEW).setScreenName(name).
     */
    public TrackingData setVideoSessionId(String videoSessionId) {
        this.videoSessionId = videoSessionId;
        return this;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public TrackingData setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public TrackingData setStatus(String status) {
        this.status = status;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public TrackingData setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getSubType() {
        return subType;
    }

    public TrackingData setSubType(String subType) {
        this.subType = subType;
        return this;
    }

    public int getSubTypeId() {
        return subTypeId;
    }

    /**
     * Takes any int; codes outside 1 to 13 from SubType.SubTypeId are stored without complaint.
     */
    public TrackingData setSubTypeId(int subTypeId) {
        this.subTypeId = subTypeId;
        return this;
    }

    public int getStartSeekTime() {
        return startSeekTime;
    }

    public TrackingData setStartSeekTime(int startSeekTime) {
        this.startSeekTime = startSeekTime;
        return this;
    }

    public int getEndSeekTime() {
        return endSeekTime;
    }

    public TrackingData setEndSeekTime(int endSeekTime) {
        this.endSeekTime = endSeekTime;
        return this;
    }

    public String getVideoSpeed() {
        return videoSpeed;
    }

    public TrackingData setVideoSpeed(String videoSpeed) {
        this.videoSpeed = videoSpeed;
        return this;
    }

    public String getVideoQuality() {
        return videoQuality;
    }

    public TrackingData setVideoQuality(String videoQuality) {
        this.videoQuality = videoQuality;
        return this;
    }

    public int getVideoBitRate() {
        return videoBitRate;
    }

    public TrackingData setVideoBitRate(int videoBitRate) {
        this.videoBitRate = videoBitRate;
        return this;
    }

    public int getAutoQuality() {
        return autoQuality;
    }

    public TrackingData setAutoQuality(int autoQuality) {
        this.autoQuality = autoQuality;
        return this;
    }

    public String getTestFeature() {
        return testFeature;
    }

    public TrackingData setTestFeature(String testFeature) {
        this.testFeature = testFeature;
        return this;
    }

    public String getLessonTimeSpend() {
        return lessonTimeSpend;
    }

    public TrackingData setLessonTimeSpend(String lessonTimeSpend) {
        this.lessonTimeSpend = lessonTimeSpend;
        return this;
    }

    public String getOrgTestId() {
        return orgTestId;
    }

    public TrackingData setOrgTestId(String orgTestId) {
        this.orgTestId = orgTestId;
        return this;
    }

    public String getTestTime() {
        return testTime;
    }

    public TrackingData setTestTime(String testTime) {
        this.testTime = testTime;
        return this;
    }

    public String getTestMarks() {
        return testMarks;
    }

    public TrackingData setTestMarks(String testMarks) {
        this.testMarks = testMarks;
        return this;
    }

    public String getTestName() {
        return testName;
    }

    public TrackingData setTestName(String testName) {
        this.testName = testName;
        return this;
    }

    public String getTestScore() {
        return testScore;
    }

    public TrackingData setTestScore(String testScore) {
        this.testScore = testScore;
        return this;
    }

    public int getQiscorr() {
        return qiscorr;
    }

    public TrackingData setQiscorr(int qiscorr) {
        this.qiscorr = qiscorr;
        return this;
    }

    public int getQisskpd() {
        return qisskpd;
    }

    public TrackingData setQisskpd(int qisskpd) {
        this.qisskpd = qisskpd;
        return this;
    }

    public int getQtimetaken() {
        return qtimetaken;
    }

    public TrackingData setQtimetaken(int qtimetaken) {
        this.qtimetaken = qtimetaken;
        return this;
    }

    public String getManyChapterIds() {
        return manyChapterIds;
    }

    public TrackingData setManyChapterIds(String manyChapterIds) {
        this.manyChapterIds = manyChapterIds;
        return this;
    }

    public int getPracticeTestUserId() {
        return practiceTestUserId;
    }

    public TrackingData setPracticeTestUserId(int practiceTestUserId) {
        this.practiceTestUserId = practiceTestUserId;
        return this;
    }

    public int getCorrectTime() {
        return correctTime;
    }

    public TrackingData setCorrectTime(int correctTime) {
        this.correctTime = correctTime;
        return this;
    }

    public int getInCorrectTime() {
        return inCorrectTime;
    }

    public TrackingData setInCorrectTime(int inCorrectTime) {
        this.inCorrectTime = inCorrectTime;
        return this;
    }

    public int getSkippedTime() {
        return skippedTime;
    }

    public TrackingData setSkippedTime(int skippedTime) {
        this.skippedTime = skippedTime;
        return this;
    }

    public int getNoOfIncorrectQ() {
        return noOfIncorrectQ;
    }

    public TrackingData setNoOfIncorrectQ(int noOfIncorrectQ) {
        this.noOfIncorrectQ = noOfIncorrectQ;
        return this;
    }

    public int getNoOfSkippedQ() {
        return noOfSkippedQ;
    }

    public TrackingData setNoOfSkippedQ(int noOfSkippedQ) {
        this.noOfSkippedQ = noOfSkippedQ;
        return this;
    }

    public int getNoOfAttemptQ() {
        return noOfAttemptQ;
    }

    public TrackingData setNoOfAttemptQ(int noOfAttemptQ) {
        this.noOfAttemptQ = noOfAttemptQ;
        return this;
    }

    public String getMarksObtained() {
        return marksObtained;
    }

    public TrackingData setMarksObtained(String marksObtained) {
        this.marksObtained = marksObtained;
        return this;
    }

    public int getVideoId() {
        return videoId;
    }

    public TrackingData setVideoId(int videoId) {
        this.videoId = videoId;
        return this;
    }

    public String getBtype() {
        return btype;
    }

    public TrackingData setBtype(String btype) {
        this.btype = btype;
        return this;
    }

    public int getButtonId() {
        return buttonId;
    }

    public TrackingData setButtonId(int buttonId) {
        this.buttonId = buttonId;
        return this;
    }

    public String getMembership() {
        return membership;
    }

    public TrackingData setMembership(String membership) {
        this.membership = membership;
        return this;
    }

    /**
     * timeStamp is its own long column, separate from creationTime and actionTime, and each is set
     * independently.
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    public TrackingData setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
        return this;
    }

    public int getTestQuestionId() {
        return testQuestionId;
    }

    public TrackingData setTestQuestionId(int testQuestionId) {
        this.testQuestionId = testQuestionId;
        return this;
    }

    /**
     * Reads 0 on a new row until the database assigns a key during insert, unless setId was called
     * first.
     */
    public int getId() {
        return id;
    }

    /**
     * A nonzero id set here is kept on insert because allowGeneratedIdInsert is on; an id already
     * used by another row fails as a duplicate primary key.
     */
    public TrackingData setId(int id) {
        this.id = id;
        return this;
    }

    /**
     * A newly built row reads 0, NOT_SYNCED, until setSyncStatus changes it.
     */
    public int getSyncStatus() {
        return syncStatus;
    }

    /**
     * Accepts any int; SYNC_STATUS defines only 0 and 1, so other values match neither state.
     */
    public TrackingData setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
        return this;
    }

    public int getCourseId() {
        return courseId;
    }

    public TrackingData setCourseId(int courseId) {
        this.courseId = courseId;
        return this;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Takes a long to match the userId column; an int argument widens without loss.
     */
    public TrackingData setUserId(long userId) {
        this.userId = userId;
        return this;
    }

    public int getCurriculumId() {
        return curriculumId;
    }

    public TrackingData setCurriculumId(int curriculumId) {
        this.curriculumId = curriculumId;
        return this;
    }

    public int getGradeId() {
        return gradeId;
    }

    public TrackingData setGradeId(int gradeId) {
        this.gradeId = gradeId;
        return this;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public TrackingData setSubjectId(int subjectId) {
        this.subjectId = subjectId;
        return this;
    }

    public int getTextBookId() {
        return textBookId;
    }

    public TrackingData setTextBookId(int textBookId) {
        this.textBookId = textBookId;
        return this;
    }

    public int getChapterId() {
        return chapterId;
    }

    public TrackingData setChapterId(int chapterId) {
        this.chapterId = chapterId;
        return this;
    }

    public int getSloId() {
        return sloId;
    }

    public TrackingData setSloId(int sloId) {
        this.sloId = sloId;
        return this;
    }

    public int getTestId() {
        return testId;
    }

    public TrackingData setTestId(int testId) {
        this.testId = testId;
        return this;
    }

    public String getScreenName() {
        return screenName;
    }

    /**
     * Passing null replaces the empty-string default, so null can still be stored; the same holds
     * for each setter whose field starts empty.
     */
    public TrackingData setScreenName(String screenName) {
        this.screenName = screenName;
        return this;
    }

    public String getReferrer() {
        return referrer;
    }

    public TrackingData setReferrer(String referrer) {
        this.referrer = referrer;
        return this;
    }

    public int getReferrerTimeSpent() {
        return referrerTimeSpent;
    }

    public TrackingData setReferrerTimeSpent(int referrerTimeSpent) {
        this.referrerTimeSpent = referrerTimeSpent;
        return this;
    }

    public int getQuestionId() {
        return questionId;
    }

    public TrackingData setQuestionId(int questionId) {
        this.questionId = questionId;
        return this;
    }

    public String getQuestionNumber() {
        return questionNumber;
    }

    public String getNetworkType() {
        return networkType;
    }

    public TrackingData setNetworkType(String networkType) {
        this.networkType = networkType;
        return this;
    }

    public TrackingData setQuestionNumber(String questionNumber) {
        this.questionNumber = questionNumber;
        return this;
    }

    public String getQuestionPageNumber() {
        return questionPageNumber;
    }

    public TrackingData setQuestionPageNumber(String questionPageNumber) {
        this.questionPageNumber = questionPageNumber;
        return this;
    }

    public int getTestUserId() {
        return testUserId;
    }

    public TrackingData setTestUserId(int testUserId) {
        this.testUserId = testUserId;
        return this;
    }

    public String getTextName() {
        return textName;
    }

    public TrackingData setTextName(String textName) {
        this.textName = textName;
        return this;
    }

    public String getOType() {
        return oType;
    }

    /**
     * Stores the value unchecked, so a misspelled type is written to the table as given rather
     * than matching an OType constant.
     */
    public TrackingData setOType(String oType) {
        this.oType = oType;
        return this;
    }

    public String getAuthSource() {
        return authSource;
    }

    public TrackingData setAuthSource(String authSource) {
        this.authSource = authSource;
        return this;
    }

    public String getCardType() {
        return cardType;
    }

    public TrackingData setCardType(String cardType) {
        this.cardType = cardType;
        return this;
    }

    public int getCardOwnerId() {
        return cardOwnerId;
    }

    public TrackingData setCardOwnerId(int cardOwnerId) {
        this.cardOwnerId = cardOwnerId;
        return this;
    }

    public String getCardFilter() {
        return cardFilter;
    }

    public TrackingData setCardFilter(String cardFilter) {
        this.cardFilter = cardFilter;
        return this;
    }

    public long getCreationTime() {
        return creationTime;
    }

    /**
     * Overwrites creationTime only; actionTime and timeStamp stay as they were.
     */
    public TrackingData setCreationTime(long creationTime) {
        this.creationTime = creationTime;
        return this;
    }

    public long getActionTime() {
        return actionTime;
    }

    public TrackingData setActionTime(long actionTime) {
        this.actionTime = actionTime;
        return this;
    }

    public String getFeatureId() {
        return featureId;
    }

    /**
     * A null argument leaves featureId at null, its starting value, which differs from the String
     * columns that start empty.
     */
    public TrackingData setFeatureId(String featureId) {
        this.featureId = featureId;
        return this;
    }
}
