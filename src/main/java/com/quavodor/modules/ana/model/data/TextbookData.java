/*
 * Carries one textbook's record: fields such as textbookId, courseId, curriculunId, gradeId and
 * subjectId, name and title strings, many integer feature flags, content counts, display strings
 * and a list of ChapterData. Accessors store and return fields directly, with no checks.
 * writeToParcel and the Parcel constructor move fields across an Android Parcel in one fixed
 * order. SubjectData packs its TextbookData lists through these same two methods, so this format
 * sits nested inside SubjectData's. The class also implements Serializable for Java serialization.
 */
package com.quavodor.modules.ana.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;
import com.quavodor.modules.content.model.data.ChapterData;

import java.io.Serializable;
import java.util.List;

public class TextbookData extends AppData implements Serializable, Parcelable {


	/**
	 * Java serialization matches this number against stored TextbookData forms. Changing it makes
	 * earlier serialized copies unreadable, failing with an InvalidClassException.
	 */
	private static final long serialVersionUID = 9064571445359354202L;
	
	private int id;
	private String fileName;
	private int textbookId;
	private int courseId;
	private String name;
	private String title;
	private int flow;
	private int hasFat;
	private int hasLp;
	private int hasCurr;
	private int hasPuzzle;
	/**
	 * Held as an int here, while SubjectData keeps hasRevisionNotes as a boolean with a separate
	 * 1-or-0 getter.
	 */
	private int hasRevisionNotes;
	private int isSolutionPaid;
	private String textbookSolutionName;
	private int hasTranslation;
	private int hasChapterTest;
	private int hasModelTest;
	private int hasBoardTest;
	private int hasProficiencyTest;
	private int hasTestGenerator;
	private int hasLiveTestSeries;
	private int hasAccess;
	/**
	 * curriculunId and gradeId are separate from userCurriculunId and userGradeId; each of the
	 * four has its own accessors and its own int slot in the parcel.
	 */
	private int curriculunId;
	private int gradeId;
	private int subjectId;
	private int hasTextbookSolution;
	private int userCurriculunId;
	private int userGradeId;
	private int hideInAskAns;
	private int hasOnlineTuition;
	/**
	 * The only boolean field; in the parcel it travels as one byte, placed right after
	 * hasOnlineTuition.
	 */
	private boolean isAvailableOffline;
	
	/**
	 * @return the metaData
	 */
	public String getMetaData() {
		return metaData;
	}

	/**
	 * @param metaData the metaData to set
	 */
	public void setMetaData(String metaData) {
		this.metaData = metaData;
	}

	/**
	 * Starts as an empty string rather than null, so getMetaData returns null only after
	 * setMetaData(null).
	 */
	private String metaData = "";
	/**
	 * Stored by setBgColorCode under its parameter as given. It fills the last slot of the parcel,
	 * after chapterCount.
	 */
	private String bgColorCode;

	public String getBgColorCode() {
		return bgColorCode;
	}

	public void setBgColorCode(String bgColorColorCode) {
		this.bgColorCode = bgColorColorCode;
	}

	public String getOfflineIconImgPath() {
		return offlineIconImgPath;
	}

	public void setOfflineIconImgPath(String offlineIconImgPath) {
		this.offlineIconImgPath = offlineIconImgPath;
	}

	/**
	 * Written to the parcel as a string between hasPracticeQues and chapterDataList.
	 */
	private String offlineIconImgPath;

	public int getHasPracticeQues() {
		return hasPracticeQues;
	}

	public void setHasPracticeQues(int hasPracticeQues) {
		this.hasPracticeQues = hasPracticeQues;
	}

	public boolean isAvailableOffline() {
		return isAvailableOffline;
	}

	public void setAvailableOffline(boolean availableOffline) {
		isAvailableOffline = availableOffline;
	}

	private int hasPracticeQues;
	/**
	 * getChapterDataList returns this reference itself, so edits to the returned list change this
	 * object's list.
	 */
	private List<ChapterData> chapterDataList;


	public int getHasOnlineTuition() {
		return hasOnlineTuition;
	}

	public void setHasOnlineTuition(int hasOnlineTuition) {
		this.hasOnlineTuition = hasOnlineTuition;
	}

	public int getUserCurriculunId() {
		return userCurriculunId;
	}

	public void setUserCurriculunId(int userCurriculunId) {
		this.userCurriculunId = userCurriculunId;
	}

	public int getUserGradeId() {
		return userGradeId;
	}

	public void setUserGradeId(int userGradeId) {
		this.userGradeId = userGradeId;
	}

	public int getGradeId() {
		return gradeId;
	}

	public void setGradeId(int gradeId) {
		this.gradeId = gradeId;
	}

	public int getCurriculunId() {
		return curriculunId;
	}

	public void setCurriculunId(int curriculunId) {
		this.curriculunId = curriculunId;
	}

	public String getTextbookSolutionName() {
		return textbookSolutionName;
	}

	public void setTextbookSolutionName(String textbookSolutionName) {
		this.textbookSolutionName = textbookSolutionName;
	}

	public int getTextbookId() {
		return textbookId;
	}

	public void setTextbookId(int textbookId) {
		this.textbookId = textbookId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getHasFat() {
		return hasFat;
	}

	public void setHasFat(int hasFat) {
		this.hasFat = hasFat;
	}

	public int getHasCurr() {
		return hasCurr;
	}

	public void setHasCurr(int hasCurr) {
		this.hasCurr = hasCurr;
	}

	public int getHasLp() {
		return hasLp;
	}

	public void setHasLp(int hasLp) {
		this.hasLp = hasLp;
	}

	public int getHasPuzzle() {
		return hasPuzzle;
	}

	public void setHasPuzzle(int hasPuzzle) {
		this.hasPuzzle = hasPuzzle;
	}

	public int getHasRevisionNotes() {
		return hasRevisionNotes;
	}

	public void setHasRevisionNotes(int hasRevisionNotes) {
		this.hasRevisionNotes = hasRevisionNotes;
	}

	public int getIsSolutionPaid() {
		return isSolutionPaid;
	}

	public void setIsSolutionPaid(int isSolutionPaid) {
		this.isSolutionPaid = isSolutionPaid;
	}

	public int getHasTranslation() {
		return hasTranslation;
	}

	public void setHasTranslation(int hasTranslation) {
		this.hasTranslation = hasTranslation;
	}

	public int getHasChapterTest() {
		return hasChapterTest;
	}

	public void setHasChapterTest(int hasChapterTest) {
		this.hasChapterTest = hasChapterTest;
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

	public int getHasProficiencyTest() {
		return hasProficiencyTest;
	}

	public void setHasProficiencyTest(int hasProficiencyTest) {
		this.hasProficiencyTest = hasProficiencyTest;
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

	public int getFlow() {
		return flow;
	}

	public void setFlow(int flow) {
		this.flow = flow;
	}

	public int getHasAccess() {
		return hasAccess;
	}

	public void setHasAccess(int hasAccess) {
		this.hasAccess = hasAccess;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getHasTextbookSolution() {
		return hasTextbookSolution;
	}

	public void setHasTextbookSolution(int hasTextbookSolution) {
		this.hasTextbookSolution = hasTextbookSolution;
	}

	public List<ChapterData> getChapterDataList() {
		return chapterDataList;
	}

	public void setChapterDataList(List<ChapterData> chapterDataList) {
		this.chapterDataList = chapterDataList;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public int getHideInAskAns() {
		return hideInAskAns;
	}

	public void setHideInAskAns(int hideInAskAns) {
		this.hideInAskAns = hideInAskAns;
	}

	/**
	 * Leaves every int at 0 and isAvailableOffline false. Strings and lists stay null, except
	 * metaData, which starts as an empty string.
	 */
	public TextbookData(){
		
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

	public int getSolvedPaperVideoCount() {
		return solvedPaperVideoCount;
	}

	public void setSolvedPaperVideoCount(int solvedPaperVideoCount) {
		this.solvedPaperVideoCount = solvedPaperVideoCount;
	}

	public int getLpCount() {
		return lpCount;
	}

	public void setLpCount(int lpCount) {
		this.lpCount = lpCount;
	}

	public int getRevisionNotesCount() {
		return revisionNotesCount;
	}

	public void setRevisionNotesCount(int revisionNotesCount) {
		this.revisionNotesCount = revisionNotesCount;
	}

	public int getChapterTestCount() {
		return chapterTestCount;
	}

	public void setChapterTestCount(int chapterTestCount) {
		this.chapterTestCount = chapterTestCount;
	}

	public int getSamplePaperCount() {
		return samplePaperCount;
	}

	public void setSamplePaperCount(int samplePaperCount) {
		this.samplePaperCount = samplePaperCount;
	}

	public int getLiveTestSeriesCount() {
		return liveTestSeriesCount;
	}

	public void setLiveTestSeriesCount(int liveTestSeriesCount) {
		this.liveTestSeriesCount = liveTestSeriesCount;
	}

	/**
	 * These counts are parcelled in this declaration order, right after chapterDataList, with
	 * chapterCount after liveTestSeriesCount.
	 */
	private int lpVideoCount;
	private int ncertVideoCount;
	private int solvedPaperVideoCount;
	private int lpCount;
	private int revisionNotesCount ;
	private int chapterTestCount ;;
	private int samplePaperCount;
	private int liveTestSeriesCount;
	private int chapterCount;

	/**
	 * @return the chapterCount
	 */
	public int getChapterCount() {
		return chapterCount;
	}

	/**
	 * @param chapterCount the chapterCount to set
	 */
	public void setChapterCount(int chapterCount) {
		this.chapterCount = chapterCount;
	}


	/**
	 * SubjectData reads both its textBookList and its TextBookSolutions list with this CREATOR, so
	 * createFromParcel runs once per element. newArray just allocates an empty array of the given
	 * size.
	 */
	public static final Parcelable.Creator<TextbookData> CREATOR = new Creator<TextbookData>() {
		

		public TextbookData[] newArray(int size) {
			return new TextbookData[size];
		}

		public TextbookData createFromParcel(Parcel source) {
			return new TextbookData(source);
		}
	};

	@Override
	public int describeContents() {
		// 0 tells Android the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
    	// This write sequence, from fileName first to bgColorCode last, is the parcel format. The
    	// constructor below must read the same sequence with matching types. A new field belongs
    	// at the same position in both methods. Because TextbookData is nested in SubjectData
    	// parcels, a mismatch here also misaligns every SubjectData field read after the list.
    	dest.writeString(this.fileName);
    	dest.writeInt(this.textbookId);
    	dest.writeInt(this.courseId);
    	dest.writeString(this.name);
    	dest.writeString(this.title);
    	dest.writeInt(this.flow);
    	dest.writeInt(this.hasFat);
    	dest.writeInt(this.hasLp);
    	dest.writeInt(this.hasCurr);
    	dest.writeInt(this.hasPuzzle);
    	dest.writeInt(this.hasRevisionNotes);
		dest.writeInt(this.isSolutionPaid);
		dest.writeString(this.textbookSolutionName);
		dest.writeInt(this.hasTranslation);
		dest.writeInt(this.hasChapterTest);
		dest.writeInt(this.hasModelTest);
		dest.writeInt(this.hasBoardTest);
		dest.writeInt(this.hasProficiencyTest);
		dest.writeInt(this.hasTestGenerator);
		dest.writeInt(this.hasLiveTestSeries);
		dest.writeInt(this.hasAccess);
		dest.writeInt(this.curriculunId);
		dest.writeInt(this.gradeId);
		dest.writeInt(this.subjectId);
		dest.writeInt(this.hasTextbookSolution);
		dest.writeInt(this.userCurriculunId);
		dest.writeInt(this.userGradeId);
		dest.writeInt(this.hideInAskAns);
		dest.writeInt(this.hasOnlineTuition);
		// The boolean goes out as a single byte, 1 for true and 0 for false.
		dest.writeByte(this.isAvailableOffline ? (byte) 1 : (byte) 0);
		dest.writeInt(this.hasPracticeQues);
		dest.writeString(this.offlineIconImgPath);
		// writeTypedList writes the size and then each ChapterData. A null list is written as size
		// -1, and createTypedArrayList returns null for it.
		dest.writeTypedList(this.chapterDataList);
		dest.writeInt(this.lpVideoCount);
		dest.writeInt(this.ncertVideoCount);
		dest.writeInt(this.solvedPaperVideoCount);
		dest.writeInt(this.lpCount);
		dest.writeInt(this.revisionNotesCount);
		dest.writeInt(this.chapterTestCount);
		dest.writeInt(this.samplePaperCount);
		dest.writeInt(this.liveTestSeriesCount);
		dest.writeInt(this.chapterCount);
		dest.writeString(this.bgColorCode);
	}

	protected TextbookData(Parcel in) {
		// Called from CREATOR; each read takes the next value in writeToParcel's order.
		this.fileName = in.readString();
		this.textbookId = in.readInt();
		this.courseId = in.readInt();
		this.name = in.readString();
		this.title = in.readString();
		this.flow = in.readInt();
		this.hasFat = in.readInt();
		this.hasLp = in.readInt();
		this.hasCurr = in.readInt();
		this.hasPuzzle = in.readInt();
		this.hasRevisionNotes = in.readInt();
		this.isSolutionPaid = in.readInt();
		this.textbookSolutionName = in.readString();
		this.hasTranslation = in.readInt();
		this.hasChapterTest = in.readInt();
		this.hasModelTest = in.readInt();
		this.hasBoardTest = in.readInt();
		this.hasProficiencyTest = in.readInt();
		this.hasTestGenerator = in.readInt();
		this.hasLiveTestSeries = in.readInt();
		this.hasAccess = in.readInt();
		this.curriculunId = in.readInt();
		this.gradeId = in.readInt();
		this.subjectId = in.readInt();
		this.hasTextbookSolution = in.readInt();
		this.userCurriculunId = in.readInt();
		this.userGradeId = in.readInt();
		this.hideInAskAns = in.readInt();
		this.hasOnlineTuition = in.readInt();
		// Any non-zero byte reads back as true.
		this.isAvailableOffline = in.readByte() != 0;
		this.hasPracticeQues = in.readInt();
		this.offlineIconImgPath = in.readString();
		// ChapterData.CREATOR rebuilds each element in the slot written after offlineIconImgPath.
		this.chapterDataList = in.createTypedArrayList(ChapterData.CREATOR);
		this.lpVideoCount = in.readInt();
		this.ncertVideoCount = in.readInt();
		this.solvedPaperVideoCount = in.readInt();
		this.lpCount = in.readInt();
		this.revisionNotesCount = in.readInt();
		this.chapterTestCount = in.readInt();
		this.samplePaperCount = in.readInt();
		this.liveTestSeriesCount = in.readInt();
		this.chapterCount = in.readInt();
		// The last read; any value appended to writeToParcel must be read after this line.
		this.bgColorCode = in.readString();
	}
}
