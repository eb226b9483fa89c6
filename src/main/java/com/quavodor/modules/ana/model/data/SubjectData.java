/*
 * Carries one subject's record as plain fields: ids, a name, integer and boolean feature flags,
 * course ids with their labels, and lists of TextbookData and ChapterData. Getters and setters
 * read or store each field directly, with no checks. writeToParcel writes fields to an Android
 * Parcel in one fixed order, and the Parcel constructor reads them back in that same order. Each
 * TextbookData and ChapterData element is packed through its own writeToParcel and rebuilt through
 * its own CREATOR. The class also implements Serializable, so Java serialization can store it too.
 */
package com.quavodor.modules.ana.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;
import com.quavodor.modules.content.model.data.ChapterData;

import java.io.Serializable;
import java.util.List;

public class SubjectData extends AppData implements Serializable, Parcelable{


	/**
	 * Java serialization compares this number when it reads a stored SubjectData. Changing it
	 * makes earlier serialized forms fail to load with an InvalidClassException.
	 */
	private static final long serialVersionUID = -6582658229327385745L;

	private int id;

	private int subjectId;
	private String name;
	private int hasAccess;
	private int isFree;
	private List<TextbookData> textBookList;
	private int hasTextBookSolutions;
	private int hasBoardPaper;
	private boolean hasRevisionNotes;
	private boolean hasNcertSolution;
	private boolean hasStudyMaterial;
	private int hasChapterTest;
	private int hasModelTest;
	private int hasLiveTestSeries;
	private int hasTestGenerator;
    /**
     * The field name starts with a capital letter, so setSubjectFlow can assign it without this.,
     * because its parameter differs only in case.
     */
    private int SubjectFlow;
    private int hideInAskAns;
    private int courseId;
	private int hasOnlineTuition;
	/**
	 * Written to the parcel and read back like the data fields, so a selection set before the
	 * object is passed travels with it.
	 */
	private boolean isSelected;

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean selected) {
		isSelected = selected;
	}

	public int getHasOnlineTuition() {
		return hasOnlineTuition;
	}

	public int getCourseIdFoundation() {
		return courseIdFoundation;
	}

	public void setCourseIdFoundation(int courseIdFoundation) {
		this.courseIdFoundation = courseIdFoundation;
	}

	public int getCourseIdJee() {
		return courseIdJee;
	}

	public void setCourseIdJee(int courseIdJee) {
		this.courseIdJee = courseIdJee;
	}

	public int getCourseIdAipmt() {
		return courseIdAipmt;
	}

	public void setCourseIdAipmt(int courseIdAipmt) {
		this.courseIdAipmt = courseIdAipmt;
	}

	public void setHasOnlineTuition(int hasOnlineTuition) {
		this.hasOnlineTuition = hasOnlineTuition;
	}

	/**
	 * Returns the stored list reference itself, so changes made through the returned list change
	 * this object's list.
	 */
	public List<ChapterData> getChapterDataList() {
		return chapterDataList;
	}

	public void setChapterDataList(List<ChapterData> chapterDataList) {
		this.chapterDataList = chapterDataList;
	}

	/**
	 * The three course ids and their labels are written to the parcel right after isSelected: the
	 * ints first, then courseIdlabel and the three label strings.
	 */
	private int courseIdFoundation;
	private int courseIdJee;
	private int courseIdAipmt;
	private String courseIdlabel;

	public String getCourseIdlabel() {
		return courseIdlabel;
	}

	public void setCourseIdlabel(String courseIdlabel) {
		this.courseIdlabel = courseIdlabel;
	}

	public String getCourseIdFoundationLabel() {
		return courseIdFoundationLabel;
	}

	public void setCourseIdFoundationLabel(String courseIdFoundationLabel) {
		this.courseIdFoundationLabel = courseIdFoundationLabel;
	}

	public String getCourseIdJeeLabel() {
		return courseIdJeeLabel;
	}

	public void setCourseIdJeeLabel(String courseIdJeeLabel) {
		this.courseIdJeeLabel = courseIdJeeLabel;
	}

	public String getCourseIdAipmtLabel() {
		return courseIdAipmtLabel;
	}

	public void setCourseIdAipmtLabel(String courseIdAipmtLabel) {
		this.courseIdAipmtLabel = courseIdAipmtLabel;
	}

	private String courseIdFoundationLabel;
	private String courseIdJeeLabel;
	private String courseIdAipmtLabel;

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public int getSubjectFlow() {
        return SubjectFlow;
    }

    public void setSubjectFlow(int subjectFlow) {
        SubjectFlow = subjectFlow;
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

	public int getHasLiveTestSeries() {
		return hasLiveTestSeries;
	}

	public void setHasLiveTestSeries(int hasLiveTestSeries) {
		this.hasLiveTestSeries = hasLiveTestSeries;
	}

	public int getHasTestGenerator() {
		return hasTestGenerator;
	}

	public void setHasTestGenerator(int hasTestGenerator) {
		this.hasTestGenerator = hasTestGenerator;
	}

	private List<ChapterData> chapterDataList;

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getHasAccess() {
		return hasAccess;
	}

	public void setHasAccess(int hasAccess) {
		this.hasAccess = hasAccess;
	}

	/**
	 * Reads and writes the isFree field; no separate isOpen field exists, and the parcel slot
	 * after hasAccess carries this same value.
	 */
	public int getIsOpen() {
		return isFree;
	}

	public void setIsOpen(int isOpen) {
		this.isFree = isOpen;
	}

	public boolean isHasRevisionNotes() {
		return hasRevisionNotes;
	}

	public void setHasRevisionNotes(boolean hasRevisionNotes) {
		this.hasRevisionNotes = hasRevisionNotes;
	}

	public List<TextbookData> getTextBookList() {
		return textBookList;
	}

	public void setTextBookList(List<TextbookData> textBookList) {
		this.textBookList = textBookList;
	}

	public boolean isHasNcertSolution() {
		return hasNcertSolution;
	}

	public void setHasNcertSolution(boolean hasNcertSolution) {
		this.hasNcertSolution = hasNcertSolution;
	}

	public boolean isHasStudyMaterial() {
		return hasStudyMaterial;
	}

	public void setHasStudyMaterial(boolean hasStudyMaterial) {
		this.hasStudyMaterial = hasStudyMaterial;
	}
	
	
	/**
	 * Int forms of the three boolean flags, the boolean forms being the isHas... methods above: 1
	 * when the flag is true, 0 otherwise. For example, hasStudyMaterial set to true makes
	 * getHasStudyMaterial return 1.
	 */
	public int getHasStudyMaterial() {
		if(hasStudyMaterial){
			return 1;
		}
		return 0;
	}

	public int getHasNcertSolution() {
		if(hasNcertSolution){
			return 1;
		}
		return 0;
	}

	public int getHasRevisionNotes() {
		if(hasRevisionNotes){
			return 1;
		}
		return 0;
	}

	public int getHasTextBookSolutions() {
		return hasTextBookSolutions;
	}

	public void setHasTextBookSolutions(int hasTextBookSolutions) {
		this.hasTextBookSolutions = hasTextBookSolutions;
	}

	public int getHasBoardPaper() {
		return hasBoardPaper;
	}

	public void setHasBoardPaper(int hasBoardPaper) {
		this.hasBoardPaper = hasBoardPaper;
	}

	public List<TextbookData> getTextBookSolutions() {
		return TextBookSolutions;
	}

	public void setTextBookSolutions(List<TextbookData> textBookSolutions) {
		TextBookSolutions = textBookSolutions;
	}

	/**
	 * A second TextbookData list, kept apart from textBookList; it fills the last slot of the
	 * parcel.
	 */
	private List<TextbookData> TextBookSolutions;

	public int getHideInAskAns() {
		return hideInAskAns;
	}

	public void setHideInAskAns(int hideInAskAns) {
		this.hideInAskAns = hideInAskAns;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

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

	private int chapterCount;

	/**
	 * Leaves every int at 0, every boolean false, and every String and list null until setters
	 * run.
	 */
	public SubjectData(){

	}

	/**
	 * Android's Parcel finds this public static field by the name CREATOR to rebuild SubjectData
	 * objects, including elements of a typed list. newArray just allocates an empty array of the
	 * requested size.
	 */
	public static final Parcelable.Creator<SubjectData> CREATOR = new Creator<SubjectData>() {

		public SubjectData[] newArray(int size) {
			return new SubjectData[size];
		}

		public SubjectData createFromParcel(Parcel source) {
			return new SubjectData(source);
		}
	};

	@Override
	public int describeContents() {
		// 0 tells Android the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes is the parcel format. A Parcel carries no field names, so the
		// constructor below must read the same fields, with the same types, in the same order. One
		// added, dropped or swapped write shifts every later read.
		dest.writeInt(this.id);
		dest.writeInt(this.subjectId);
		dest.writeString(this.name);
		dest.writeInt(this.hasAccess);
		dest.writeInt(this.isFree);
		// writeTypedList writes the list size, then calls each TextbookData's writeToParcel. A
		// null list is written as size -1 and read back as null.
		dest.writeTypedList(this.textBookList);
		dest.writeInt(this.hasTextBookSolutions);
		dest.writeInt(this.hasBoardPaper);
		// Each boolean goes out as one byte, 1 for true and 0 for false.
		dest.writeByte(this.hasRevisionNotes ? (byte) 1 : (byte) 0);
		dest.writeByte(this.hasNcertSolution ? (byte) 1 : (byte) 0);
		dest.writeByte(this.hasStudyMaterial ? (byte) 1 : (byte) 0);
		dest.writeInt(this.hasChapterTest);
		dest.writeInt(this.hasModelTest);
		dest.writeInt(this.hasLiveTestSeries);
		dest.writeInt(this.hasTestGenerator);
		dest.writeInt(this.SubjectFlow);
		dest.writeInt(this.hideInAskAns);
		dest.writeInt(this.courseId);
		dest.writeInt(this.hasOnlineTuition);
		dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
		dest.writeInt(this.courseIdFoundation);
		dest.writeInt(this.courseIdJee);
		dest.writeInt(this.courseIdAipmt);
		dest.writeString(this.courseIdlabel);
		dest.writeString(this.courseIdFoundationLabel);
		dest.writeString(this.courseIdJeeLabel);
		dest.writeString(this.courseIdAipmtLabel);
		dest.writeTypedList(this.chapterDataList);
		dest.writeTypedList(this.TextBookSolutions);
	}

	protected SubjectData(Parcel in) {
		// Mirror of writeToParcel, called from CREATOR; each read takes the next value in the
		// order it was written.
		this.id = in.readInt();
		this.subjectId = in.readInt();
		this.name = in.readString();
		this.hasAccess = in.readInt();
		this.isFree = in.readInt();
		// TextbookData.CREATOR rebuilds each element through TextbookData's Parcel constructor, so
		// TextbookData's format sits nested inside this one. A mismatch there would misalign every
		// read here after this list.
		this.textBookList = in.createTypedArrayList(TextbookData.CREATOR);
		this.hasTextBookSolutions = in.readInt();
		this.hasBoardPaper = in.readInt();
		// Any non-zero byte reads back as true.
		this.hasRevisionNotes = in.readByte() != 0;
		this.hasNcertSolution = in.readByte() != 0;
		this.hasStudyMaterial = in.readByte() != 0;
		this.hasChapterTest = in.readInt();
		this.hasModelTest = in.readInt();
		this.hasLiveTestSeries = in.readInt();
		this.hasTestGenerator = in.readInt();
		this.SubjectFlow = in.readInt();
		this.hideInAskAns = in.readInt();
		this.courseId = in.readInt();
		this.hasOnlineTuition = in.readInt();
		this.isSelected = in.readByte() != 0;
		this.courseIdFoundation = in.readInt();
		this.courseIdJee = in.readInt();
		this.courseIdAipmt = in.readInt();
		this.courseIdlabel = in.readString();
		this.courseIdFoundationLabel = in.readString();
		this.courseIdJeeLabel = in.readString();
		this.courseIdAipmtLabel = in.readString();
		// Read in the slot written just after the four label strings and before TextBookSolutions.
		this.chapterDataList = in.createTypedArrayList(ChapterData.CREATOR);
		this.TextBookSolutions = in.createTypedArrayList(TextbookData.CREATOR);
	}
}
