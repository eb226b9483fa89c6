/*
 * Holds one test's summary and score statistics, stored by ORMLite as a row of "test_stats_table"
 * keyed by testId and passed between Android components as a Parcelable. Fields with
 * @DatabaseField become columns; attemptHistory, rank, refRank, isStrictTime and
 * test_group_percentile are never stored in the table. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order, because a Parcel is read back purely by position.
 * rank, refRank, isStrictTime, test_group_percentile, examNameId and examName are not written to
 * the parcel, so after unparcelling they hold null or 0.
 */
package com.quavodor.modules.test.main_test.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

import java.util.ArrayList;
import java.util.List;

/**
 * The table name is fixed here, so renaming the class does not move the stored rows.
 */
@DatabaseTable(tableName = "test_stats_table")
public class TestStatsData extends AppData implements Parcelable {

    /**
     * id = true makes testId the primary key, so two objects with the same testId map to the same
     * row.
     */
    @DatabaseField(columnName = "testId", id = true)
    private int testId;
    @DatabaseField
    private int isAttempted;
    @DatabaseField
    private int testStcMapId;
    @DatabaseField
    private String testName;
    /**
     * This is not a column, so a row read from the database starts with this empty list; it
     * travels only through the parcel.
     */
    private List<AttemptHistoryData> attemptHistory = new ArrayList<>();
    @DatabaseField
    private int maxTime;
    @DatabaseField
    private int maxAttempt;
    @DatabaseField
    private int totalQuestions;
    /**
     * Boxed Float, so it can be null; writeValue and readValue carry that null through a parcel.
     */
    @DatabaseField
    private Float maxMarks;
    /**
     * These fields are neither database columns nor parcelled, so they exist only on the instance
     * that set them.
     */
    private String rank;
    private String refRank;
    private Boolean isStrictTime;
    @DatabaseField
    private String percentile;
    private String test_group_percentile;
    @DatabaseField
    private long startDate;
    @DatabaseField
    private long enddate;
    @DatabaseField
    private int order;
    
    public String getRank() {
        return rank;
    }
    
    public void setRank(String rank) {
        this.rank = rank;
    }
    
    public String getRefRank() {
        return refRank;
    }
    
    public void setRefRank(String refRank) {
        this.refRank = refRank;
    }
    
    public Boolean getIsStrictTime() {
        return isStrictTime;
    }
    
    public void setIsStrictTime(Boolean isStrictTime) {
        this.isStrictTime = isStrictTime;
    }

    public String getPercentile() {
        return percentile;
    }

    public void setPercentile(final String percentile) {
        this.percentile = percentile;
    }

    public String getTest_group_percentile() {
        return test_group_percentile;
    }

    public void setTest_group_percentile(final String test_group_percentile) {
        this.test_group_percentile = test_group_percentile;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(final long startDate) {
        this.startDate = startDate;
    }

    public long getEnddate() {
        return enddate;
    }

    public void setEnddate(final long enddate) {
        this.enddate = enddate;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
    
    /**
     * Persisted as a column but left out of writeToParcel, so it is 0 on a copy rebuilt from a
     * Parcel.
     */
    @DatabaseField
    private int examNameId;
    
    @DatabaseField
    private String examName;

    public int getExamNameId() {
        return examNameId;
    }

    public void setExamNameId(int examNameId) {
        this.examNameId = examNameId;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }
    
    @DatabaseField
    private String examNameType;

    public String getExamNameType() {
        return examNameType;
    }

    public void setExamNameType(String examNameType) {
        this.examNameType = examNameType;
    }
    
    @DatabaseField
    private int examNameTypeId;

    public int getExamNameTypeId() {
        return examNameTypeId;
    }

    public void setExamNameTypeId(int examNameTypeId) {
        this.examNameTypeId = examNameTypeId;
    }
    
    @DatabaseField
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
    @DatabaseField
    private String subtitle;

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    
    @DatabaseField
    private boolean hasTestAccess;

    public boolean isHasTestAccess() {
        return hasTestAccess;
    }

    public void setHasTestAccess(boolean hasTestAccess) {
        this.hasTestAccess = hasTestAccess;
    }
    
    @DatabaseField
    private int testType;

    public int getTestType() {
        return testType;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    @DatabaseField
    private int subjectId;

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getIsAttempted() {
        return isAttempted;
    }

    public void setIsAttempted(int isAttempted) {
        this.isAttempted = isAttempted;
    }

    public int getTestStcMapId() {
        return testStcMapId;
    }

    public void setTestStcMapId(int testStcMapId) {
        this.testStcMapId = testStcMapId;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public List<AttemptHistoryData> getAttemptHistory() {
        return attemptHistory;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to that list show up here
     * and in the next parcel write.
     */
    public void setAttemptHistory(List<AttemptHistoryData> attemptHistory) {
        this.attemptHistory = attemptHistory;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public int getMaxAttempt() {
        return maxAttempt;
    }

    public void setMaxAttempt(int maxAttempt) {
        this.maxAttempt = maxAttempt;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public int getTotalQuestions() {
        return totalQuestions;
    }

    public void setTotalQuestions(int totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    public Float getMaxMarks() {
        return maxMarks;
    }

    public void setMaxMarks(Float maxMarks) {
        this.maxMarks = maxMarks;
    }

    @DatabaseField
    private int testExpirationId;

    public int getTestExpirationId() {
        return testExpirationId;
    }

    public void setTestExpirationId(int testExpirationId) {
        this.testExpirationId = testExpirationId;
    }
    
    
    
    /**
     * Only a subset of fields is printed, under the label "ClassPojo", so the output is not a full
     * dump of the object.
     */
    @Override
    public String toString() {
        return "ClassPojo [isAttempted = " + isAttempted + ", testStcMapId = "
                + testStcMapId + ", testName = " + testName
                + ", attemptHistory = " + attemptHistory + ", maxTime = "
                + maxTime + ", maxAttempt = " + maxAttempt + ", testId = "
                + testId + ", totalQuestions = " + totalQuestions
                + ", maxMarks = " + maxMarks + "]";
    }
    
    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order in TestStatsData(Parcel); adding a field means adding
     * it at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.isAttempted);
        dest.writeInt(this.testStcMapId);
        dest.writeInt(this.maxTime);
        dest.writeInt(this.order);
        dest.writeInt(this.maxAttempt);
        dest.writeInt(this.testId);
        dest.writeInt(this.totalQuestions);
        dest.writeInt(this.testType);
        dest.writeInt(this.subjectId);
        dest.writeString(this.testName);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        // Parcel has no boolean write here, so true becomes byte 1 and false byte 0, and the
        // reader treats any non-zero byte as true.
        dest.writeByte(this.hasTestAccess ? (byte) 1 : (byte) 0);
        // writeValue writes a type tag before the value, which lets a null maxMarks survive the
        // round trip.
        dest.writeValue(this.maxMarks);
        // Each element goes through Parcel's generic value writing, so AttemptHistoryData must be
        // a type that Parcel can write as a value.
        dest.writeList(this.attemptHistory);
        dest.writeString(this.examNameType);
        dest.writeInt(this.examNameTypeId);
        dest.writeLong(this.startDate);
        dest.writeLong(this.enddate);
        dest.writeString(this.percentile);
        dest.writeInt(this.testExpirationId);
    }

    /**
     * ORMLite builds rows through a no-argument constructor, and it is also the start point for
     * building an instance field by field.
     */
    public TestStatsData() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a mismatch shifts every later
     * value into the wrong field.
     */
    protected TestStatsData(Parcel in) {
        this.isAttempted = in.readInt();
        this.testStcMapId = in.readInt();
        this.maxTime = in.readInt();
        this.order = in.readInt();
        this.maxAttempt = in.readInt();
        this.testId = in.readInt();
        this.totalQuestions = in.readInt();
        this.testType = in.readInt();
        this.subjectId = in.readInt();
        this.testName = in.readString();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.hasTestAccess = in.readByte() != 0;
        // The class loader lets readValue rebuild the boxed Float; a value written as null comes
        // back as null.
        this.maxMarks = (Float) in.readValue(Float.class.getClassLoader());

        // readList adds into the list it is given, so a new empty list is created first.
        this.attemptHistory = new ArrayList<>();
        in.readList(this.attemptHistory, AttemptHistoryData.class.getClassLoader());

        this.examNameType = in.readString();
        this.examNameTypeId = in.readInt();
        this.startDate = in.readLong();
        this.enddate = in.readLong();
        this.percentile = in.readString();
        this.testExpirationId = in.readInt();
    }

    /**
     * Android finds this static CREATOR by name to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<TestStatsData> CREATOR = new Creator<TestStatsData>() {
        @Override
        public TestStatsData createFromParcel(Parcel source) {
            return new TestStatsData(source);
        }

        @Override
        public TestStatsData[] newArray(int size) {
            return new TestStatsData[size];
        }
    };
}
