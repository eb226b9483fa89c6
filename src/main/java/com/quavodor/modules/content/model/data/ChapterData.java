/*
 * Holds one chapter's metadata. ORMLite stores the members marked @DatabaseField in the Chapter
 * table, while the other fields live only in memory. The same object moves between Android
 * components as a Parcelable: writeToParcel writes a fixed sequence of values, and the protected
 * Parcel constructor reads them back in exactly that sequence. Getters and setters read and write
 * fields directly with no checks, and only setHasPuzzle returns the instance. A field added to the
 * parcel must take the same position in both methods, or every later value is read at the wrong
 * offset.
 */
package com.quavodor.modules.content.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "Chapter")
public class ChapterData extends AppData implements Serializable, Parcelable {

    /**
     * Fixed version id for Java serialization. While it stays unchanged, streams written before a
     * compatible field change can still be read. Changing it makes older streams fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1839045755539892126L;
    /**
     * Persisted as a column but not written to the parcel, so a copy rebuilt from a Parcel holds 0
     * here. The same holds for hasEbook.
     */
    @DatabaseField
    private int hasBilingual;
    @DatabaseField
    private int hasEbook;
    @DatabaseField
    private int hasBoardPaperQuestion;
    @DatabaseField
    private int hasSolvedPaperQuestion;
    @DatabaseField
    private int hasPuzzle;
    @DatabaseField
    private int numberOfLessons;
    @DatabaseField
    private int noOfWrittenTest;
    @DatabaseField
    private int noOfMCQTest;
    @DatabaseField
    private String imageUrl;
    private String textbookName;
    private int textbookId;
    private String offlineIconImgPath;
    private int  videoViewCount;

    public int getHasBilingual() {
        return hasBilingual;
    }

    public void setHasBilingual(int hasBilingual) {
        this.hasBilingual = hasBilingual;
    }

    public int getHasEbook() {
        return hasEbook;
    }

    public void setHasEbook(int hasEbook) {
        this.hasEbook = hasEbook;
    }

    public String getTextbookName() {
        return textbookName;
    }

    /**
     * Spelled setTextBookName with a capital B, while the getter is getTextbookName. Both work on
     * the textbookName field.
     */
    public void setTextBookName(String textBookName) {
        this.textbookName = textBookName;
    }

    public int getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(int textbookId) {
        this.textbookId = textbookId;
    }

    /**
     * Rebuilds an instance by reading each value in the order writeToParcel wrote it. A Parcel
     * carries no field names, so each read must match both the type and the position of its write.
     * Field initializers run before this body, so chapterSloDetails starts as an empty list here.
     */
    protected ChapterData(Parcel in) {
        id = in.readInt();
        chapterNo = in.readInt();
        chapterId = in.readInt();
        // chapterTextbookId is a long and takes eight bytes. Reading it with readInt would shift
        // every value that follows.
        chapterTextbookId = in.readLong();
        chapterName = in.readString();
        flow = in.readInt();
        hasChapterTest = in.readInt();
        hasPretest = in.readInt();
        hasPaper = in.readInt();
        hasTranslation = in.readInt();
        hasRevisionNotes = in.readInt();
        hasPracticeQues = in.readInt();
        hasSolvedExamples = in.readInt();
        hasAccess = in.readInt();
        hasLp = in.readInt();
        isExtra = in.readInt();
        hasCurr = in.readInt();
        isFree = in.readInt();
        isSolutionPaid = in.readInt();
        isActive = in.readInt();
        // listingTextbookId is the second long in the stream, read right after isActive.
        this.listingTextbookId = in.readLong();
        hasBoardPaperQuestion = in.readInt();
        hasSolvedPaperQuestion = in.readInt();
        hasPuzzle = in.readInt();
        numberOfLessons = in.readInt();
        noOfWrittenTest = in.readInt();
        noOfMCQTest = in.readInt();
        imageUrl = in.readString();
        videoCount = in.readInt();
        avgTimeSpentLp = in.readLong();
        timeSpentLp = in.readLong();
        avgTimeSpentRn = in.readLong();
        timeSpentRn = in.readLong();
        tgTestStcMapId = in.readInt();
        diagState = in.readInt();
        // chapterHotness is the only double in the stream, so it must stay paired with
        // writeDouble.
        chapterHotness = in.readDouble();
        totalQ = in.readInt();
        duration = in.readLong();
        avgPerQuestion = in.readInt();
        videoViewCount = in.readInt();
        hasOnlineTuition = in.readInt();
        // Booleans travel as one byte each, and any nonzero byte reads as true. This mirrors the 1
        // or 0 that writeToParcel writes for pressed and isTextBook.
        pressed = in.readByte() != 0;
        isTextBook = in.readByte() != 0;
        liveTestSeriesCount = in.readInt();
        samplePaperCount = in.readInt();
        chapterTestCount = in.readInt();
        revisionNotesCount = in.readInt();
        lpCount = in.readInt();
        solvedPaperVideoCount = in.readInt();
        ncertVideoCount = in.readInt();
        lPVideoCount = in.readInt();
    }

    public String getOfflineIconImgPath() {
        return offlineIconImgPath;
    }

    public void setOfflineIconImgPath(String offlineIconImgPath) {
        this.offlineIconImgPath = offlineIconImgPath;
    }

    /**
     * Android finds this static CREATOR field by name to unparcel ChapterData. createFromParcel
     * hands the Parcel to the protected constructor, and newArray returns an array of nulls of the
     * requested size.
     */
    public static final Creator<ChapterData> CREATOR = new Creator<ChapterData>() {
        @Override
        public ChapterData createFromParcel(Parcel in) {
            return new ChapterData(in);
        }

        @Override
        public ChapterData[] newArray(int size) {
            return new ChapterData[size];
        }
    };

    /**
     * Returns the field itself, not a copy, so callers that change the list change this chapter's
     * state.
     */
    public ArrayList<ChapterSlosData> getChapterSloDetails() {
        return chapterSloDetails;
    }

    /**
     * Replaces the list reference. Passing null leaves the field null, and getChapterSloDetails
     * then returns null.
     */
    public void setChapterSloDetails(
            ArrayList<ChapterSlosData> chapterSloDetails) {
        this.chapterSloDetails = chapterSloDetails;
    }
    private double chapterHotness;
    private int totalQ;
    private long duration;
    private int avgPerQuestion;

    /**
     * Public no-argument constructor, which ORMLite needs to create objects when it loads rows.
     * Boolean.FALSE auto-unboxes to false for the primitive pressed field.
     */
    public ChapterData() {

        pressed = Boolean.FALSE;
    }


    /**
     * Package-private list that starts empty in every instance, including those built from a
     * Parcel. It is neither a column nor part of the parcel. Java serialization does include it,
     * because it is not transient.
     */
    ArrayList<ChapterSlosData> chapterSloDetails = new ArrayList<ChapterSlosData>();

    
    public double getChapterHotness() {
		return chapterHotness;
	}

	public void setChapterHotness(double chapterHotness) {
		this.chapterHotness = chapterHotness;
	}

	public int getTotalQ() {
		return totalQ;
	}

	public void setTotalQ(int totalQ) {
		this.totalQ = totalQ;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getAvgPerQuestion() {
		return avgPerQuestion;
	}

	public void setAvgPerQuestion(int avgPerQuestion) {
		this.avgPerQuestion = avgPerQuestion;
	}

        public int getVideoViewCount() {
		return videoViewCount;
	}

	public void setVideoViewCount(int videoViewCount) {
		this.videoViewCount = videoViewCount;
	}

	/**
	 * Timing and diagnostic values held in memory only. All six cross the parcel right after
	 * videoCount, in the order avgTimeSpentLp, timeSpentLp, avgTimeSpentRn, timeSpentRn,
	 * tgTestStcMapId, diagState.
	 */
	private long avgTimeSpentLp;
    private long timeSpentLp;
    private long avgTimeSpentRn;
    private long timeSpentRn;
    private int tgTestStcMapId;
    private int diagState;
    
    public long getTimeSpentLp() {
		return timeSpentLp;
	}

	public void setTimeSpentLp(long timeSpentLp) {
		this.timeSpentLp = timeSpentLp;
	}

	public long getAvgTimeSpentRn() {
		return avgTimeSpentRn;
	}

	public void setAvgTimeSpentRn(long avgTimeSpentRn) {
		this.avgTimeSpentRn = avgTimeSpentRn;
	}

	public long getTimeSpentRn() {
		return timeSpentRn;
	}

	public void setTimeSpentRn(long timeSpentRn) {
		this.timeSpentRn = timeSpentRn;
	}

	public int getTgTestStcMapId() {
		return tgTestStcMapId;
	}

	public void setTgTestStcMapId(int tgTestStcMapId) {
		this.tgTestStcMapId = tgTestStcMapId;
	}

	public int getDiagState() {
		return diagState;
	}

	public void setDiagState(int diagState) {
		this.diagState = diagState;
	}

	public long getAvgTimeSpentLp() {
		return avgTimeSpentLp;
	}

	public void setAvgTimeSpentLp(long avgTimeSpentLp) {
		this.avgTimeSpentLp = avgTimeSpentLp;
	}

	/**
	 * videoCount is a persisted column and separate from lPVideoCount, which setLpVideoCount
	 * writes.
	 */
	public int getVideoCount() {
		return videoCount;
	}

	public void setVideoCount(int videoCount) {
		this.videoCount = videoCount;
	}
    @DatabaseField
    private int hasChapterTest;
    /**
     * ORMLite assigns this value when it creates the row and writes it back into the object. It is
     * package-private, while the other columns are private.
     */
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    private int chapterNo;
    @DatabaseField
    private int chapterId;
    @DatabaseField
    private long chapterTextbookId;
    @DatabaseField
    private String chapterName;
    @DatabaseField
    private int flow;
    @DatabaseField
    private int hasPretest;
    @DatabaseField
    private int hasPaper;
    @DatabaseField
    private int hasTranslation;
    @DatabaseField
    private int hasRevisionNotes;
    @DatabaseField
    private int hasPracticeQues;
    @DatabaseField
    private int hasSolvedExamples;
    @DatabaseField
    private int hasAccess;
    @DatabaseField
    private int hasLp;
    @DatabaseField
    private int isExtra;
    @DatabaseField
    private int hasCurr;
    @DatabaseField
    private int isFree;
    @DatabaseField
    private int isSolutionPaid;
    @DatabaseField
    private int isActive;
    @DatabaseField
    private long listingTextbookId;
    /**
     * Parceled between imageUrl and avgTimeSpentLp, although it is declared here.
     */
    @DatabaseField
    private int videoCount;
    
    /**
     * Flags held in memory only, with no column. pressed crosses the parcel as a byte, and
     * hasOnlineTuition as an int just before it.
     */
    private boolean pressed;
    private int hasOnlineTuition;

    public int getHasPuzzle() {
        return hasPuzzle;
    }

    /**
     * Unlike the other setters, returns this so calls can be chained.
     */
    public ChapterData setHasPuzzle(int hasPuzzle) {
        this.hasPuzzle = hasPuzzle;
        return this;
    }

    public int getHasBoardPaperQuestion() {
        return hasBoardPaperQuestion;
    }

    public void setHasBoardPaperQuestion(int hasBoardPaperQuestion) {
        this.hasBoardPaperQuestion = hasBoardPaperQuestion;
    }

    public int getHasSolvedPaperQuestion() {
        return hasSolvedPaperQuestion;
    }

    public void setHasSolvedPaperQuestion(int hasSolvedPaperQuestion) {
        this.hasSolvedPaperQuestion = hasSolvedPaperQuestion;
    }

    public int getHasOnlineTuition() {
        return hasOnlineTuition;
    }

    public void setHasOnlineTuition(int hasOnlineTuition) {
        this.hasOnlineTuition = hasOnlineTuition;
    }

    public int getNoOfWrittenTest() {
        return noOfWrittenTest;
    }


    public void setNoOfWrittenTest(int noOfWrittenTest) {
        this.noOfWrittenTest = noOfWrittenTest;
    }

    public long getListingTextbookId() {
        return listingTextbookId;
    }

    public void setListingTextbookId(long listingTextbookId) {
        this.listingTextbookId = listingTextbookId;
    }

    public int getNoOfMCQTest() {
        return noOfMCQTest;
    }

    public void setNoOfMCQTest(int noOfMCQTest) {
        this.noOfMCQTest = noOfMCQTest;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    /**
     * Not a database column. It is parceled as one byte, right after pressed.
     */
    private boolean isTextBook;

    public boolean getIsTextBook() {
        return isTextBook;
    }

    public void setIsTextBook(boolean isTextBook) {
        this.isTextBook = isTextBook;
    }

    /**
     * Reads numberOfLessons, the same field that setNumberOfLessons writes, even though the two
     * accessor names differ.
     */
    public int getNoOfLessons() {
        return numberOfLessons;
    }

    public void setNumberOfLessons(int lessonCounts) {
        this.numberOfLessons = lessonCounts;
    }

    public int getIsSolutionPaid() {
        return isSolutionPaid;
    }

    public void setIsSolutionPaid(int isSolutionPaid) {
        this.isSolutionPaid = isSolutionPaid;
    }

    public int getFlow() {
        return flow;
    }

    public void setFlow(int flow) {
        this.flow = flow;
    }

    public int getHasChapterTest() {
        return hasChapterTest;
    }

    public void setHasChapterTest(int hasChapterTest) {
        this.hasChapterTest = hasChapterTest;
    }

    public int getChapterNo() {
        return chapterNo;
    }

    public void setChapterNo(int chapterNo) {
        this.chapterNo = chapterNo;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getHasPretest() {
        return hasPretest;
    }

    public void setHasPretest(int hasPretest) {
        this.hasPretest = hasPretest;
    }

    public int getHasPaper() {
        return hasPaper;
    }

    public void setHasPaper(int hasPaper) {
        this.hasPaper = hasPaper;
    }

    public int getHasTranslation() {
        return hasTranslation;
    }

    public void setHasTranslation(int hasTranslation) {
        this.hasTranslation = hasTranslation;
    }

    public int getHasRevisionNotes() {
        return hasRevisionNotes;
    }

    public void setHasRevisionNotes(int hasRevisionNotes) {
        this.hasRevisionNotes = hasRevisionNotes;
    }

    public int getHasPracticeQues() {
        return hasPracticeQues;
    }

    public void setHasPracticeQues(int hasPracticeQues) {
        this.hasPracticeQues = hasPracticeQues;
    }

    public int getHasSolvedExamples() {
        return hasSolvedExamples;
    }

    public void setHasSolvedExamples(int hasSolvedExamples) {
        this.hasSolvedExamples = hasSolvedExamples;
    }

    public int getHasAccess() {
        return hasAccess;
    }

    public void setHasAccess(int hasAccess) {
        this.hasAccess = hasAccess;
    }

    public int getIsFree() {
        return isFree;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public int getHasLp() {
        return hasLp;
    }

    public void setHasLp(int hasLp) {
        this.hasLp = hasLp;
    }

    public int getHasCurr() {
        return hasCurr;
    }

    public void setHasCurr(int hasCurr) {
        this.hasCurr = hasCurr;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public int getIsExtra() {
        return isExtra;
    }

    public void setIsExtra(int isExtra) {
        this.isExtra = isExtra;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public boolean getPressed() {
        return pressed;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getChapterTextbookId() {
        return chapterTextbookId;
    }

    public void setChapterTextbookId(long chapterTextbookId) {
        this.chapterTextbookId = chapterTextbookId;
    }
    /**
     * Per-content counts stored as columns. They are parceled after isTextBook in the order
     * declared here, ending with lPVideoCount.
     */
    @DatabaseField
    private int liveTestSeriesCount;
    @DatabaseField
    private int samplePaperCount;
    @DatabaseField
    private int chapterTestCount;
    @DatabaseField
    private int revisionNotesCount;
    @DatabaseField
    private int lpCount;
    @DatabaseField
    private int solvedPaperVideoCount;
    @DatabaseField
    private int ncertVideoCount;
    @DatabaseField
    private int lPVideoCount;

    public int getLiveTestSeriesCount() {
        return liveTestSeriesCount;
    }

    public void setLiveTestSeriesCount(int liveTestSeriesCount) {
        this.liveTestSeriesCount = liveTestSeriesCount;
    }

    public int getSamplePaperCount() {
        return samplePaperCount;
    }

    public void setSamplePaperCount(int samplePaperCount) {
        this.samplePaperCount = samplePaperCount;
    }

    public int getChapterTestCount() {
        return chapterTestCount;
    }

    public void setChapterTestCount(int chapterTestCount) {
        this.chapterTestCount = chapterTestCount;
    }

    public int getRevisionNotesCount() {
        return revisionNotesCount;
    }

    public void setRevisionNotesCount(int revisionNotesCount) {
        this.revisionNotesCount = revisionNotesCount;
    }

    public int getLpCount() {
        return lpCount;
    }

    public void setLpCount(int lpCount) {
        this.lpCount = lpCount;
    }

    public int getSolvedPaperVideoCount() {
        return solvedPaperVideoCount;
    }

    public void setSolvedPaperVideoCount(int solvedPaperVideoCount) {
        this.solvedPaperVideoCount = solvedPaperVideoCount;
    }

    public int getNcertVideoCount() {
        return ncertVideoCount;
    }

    public void setNcertVideoCount(int ncertVideoCount) {
        this.ncertVideoCount = ncertVideoCount;
    }

    public int getLpVideoCount() {
        return lPVideoCount;
    }

    /**
     * The parameter is named videoCount, but the method sets lPVideoCount and leaves the
     * videoCount field untouched.
     */
    public void setLpVideoCount(int videoCount) {
        this.lPVideoCount = videoCount;
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every parceled field in the fixed order that the Parcel constructor reads back, and
     * the flags argument is not consulted. Strings may be null, which writeString accepts and
     * readString returns as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeInt(chapterNo);
        parcel.writeInt(chapterId);
        parcel.writeLong(chapterTextbookId);
        parcel.writeString(chapterName);
        parcel.writeInt(flow);
        parcel.writeInt(hasChapterTest);
        parcel.writeInt(hasPretest);
        parcel.writeInt(hasPaper);
        parcel.writeInt(hasTranslation);
        parcel.writeInt(hasRevisionNotes);
        parcel.writeInt(hasPracticeQues);
        parcel.writeInt(hasSolvedExamples);
        parcel.writeInt(hasAccess);
        parcel.writeInt(hasLp);
        parcel.writeInt(isExtra);
        parcel.writeInt(hasCurr);
        parcel.writeInt(isFree);
        parcel.writeInt(isSolutionPaid);
        parcel.writeInt(isActive);
        parcel.writeLong(listingTextbookId);
        parcel.writeInt(hasBoardPaperQuestion);
        parcel.writeInt(hasSolvedPaperQuestion);
        parcel.writeInt(hasPuzzle);
        parcel.writeInt(numberOfLessons);
        parcel.writeInt(noOfWrittenTest);
        parcel.writeInt(noOfMCQTest);
        parcel.writeString(imageUrl);
        parcel.writeInt(videoCount);
        parcel.writeLong(avgTimeSpentLp);
        parcel.writeLong(timeSpentLp);
        parcel.writeLong(avgTimeSpentRn);
        parcel.writeLong(timeSpentRn);
        parcel.writeInt(tgTestStcMapId);
        parcel.writeInt(diagState);
        parcel.writeDouble(chapterHotness);
        parcel.writeInt(totalQ);
        parcel.writeLong(duration);
        parcel.writeInt(avgPerQuestion);
        parcel.writeInt(videoViewCount);
        parcel.writeInt(hasOnlineTuition);
        // Each boolean becomes a single byte, 1 for true and 0 for false. For example, pressed set
        // to true writes 1, which the Parcel constructor reads back as true.
        parcel.writeByte((byte) (pressed ? 1 : 0));
        parcel.writeByte((byte) (isTextBook ? 1 : 0));
        parcel.writeInt(liveTestSeriesCount);
        parcel.writeInt(samplePaperCount);
        parcel.writeInt(chapterTestCount);
        parcel.writeInt(revisionNotesCount);
        parcel.writeInt(lpCount);
        parcel.writeInt(solvedPaperVideoCount);
        parcel.writeInt(ncertVideoCount);
        parcel.writeInt(lPVideoCount);
    }
}
