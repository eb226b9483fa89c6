/*
 * Parcelable holder of a filter selection: option lists for boards, grades, subjects, chapters and
 * batches, the chosen ids and names, and an applied flag. Callers fill it through setters. Android
 * rebuilds it from a Parcel through CREATOR, which calls the protected constructor. writeToParcel
 * and that constructor must handle the fields in exactly the same order, because a Parcel is read
 * back by position and not by name.
 */
package com.quavodor.modules.ana.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.modules.app_init_auth.model.data.BoardData;
import com.quavodor.modules.app_init_auth.model.data.GradeData;
import com.quavodor.modules.content.model.data.ChapterData;
import com.quavodor.modules.live_classes.model.data.UserBatch;

import java.util.ArrayList;
import java.util.List;

public class AnAFilterData implements Parcelable {

	/**
	 * Each list starts empty, so its getter returns a non-null list until a setter replaces it.
	 */
	private List<BoardData> boardDataList = new ArrayList<BoardData>();
	private List<GradeData> gradeDataList = new ArrayList<GradeData>();
	private List<SubjectData> subjectDataList = new ArrayList<SubjectData>();
	private ArrayList<ChapterData> chapterDataList = new ArrayList<ChapterData>();
	private List<UserBatch> batchDetailList = new ArrayList<UserBatch>();

	/**
	 * Ids default to 0 until set, and the Parcel code writes and reads each one as a plain int.
	 */
	private int selectedBoardId, selectedGradeId, selectedSubjectId, sectedBatchId;
	private String subjectName;
	private int selectedTextBookId;
	private String textbookName ;
	private int selectedChapterId;
	private String chapterName;
	private boolean isFilterApplied;

	public AnAFilterData() {
	}

	public int getSectedBatchId() {
		return sectedBatchId;
	}

	public void setSectedBatchId(int sectedBatchId) {
		this.sectedBatchId = sectedBatchId;
	}

	public List<UserBatch> getBatchDetailList() {
		return batchDetailList;
	}

	/**
	 * Setters store the given list reference itself, so later changes by the caller show up here,
	 * and getters hand out that same live list.
	 */
	public void setBatchDetailList(List<UserBatch> batchDetailList) {
		this.batchDetailList = batchDetailList;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public AnAFilterData setSubjectName(String subjectName) {
		this.subjectName = subjectName;
		return this;
	}

	public String getTextbookName() {
		return textbookName;
	}

	public AnAFilterData setTextbookName(String textbookName) {
		this.textbookName = textbookName;
		return this;
	}

	public String getChapterName() {
		return chapterName;
	}

	public AnAFilterData setChapterName(String chapterName) {
		this.chapterName = chapterName;
		return this;
	}

	public List<BoardData> getBoardDataList() {
		return boardDataList;
	}

	public void setBoardDataList(List<BoardData> boardDataList) {
		this.boardDataList = boardDataList;
	}

	public List<GradeData> getGradeDataList() {
		return gradeDataList;
	}

	public void setGradeDataList(List<GradeData> gradeDataList) {
		this.gradeDataList = gradeDataList;
	}

	public List<SubjectData> getSubjectDataList() {
		return subjectDataList;
	}

	public void setSubjectDataList(List<SubjectData> subjectDataList) {
		this.subjectDataList = subjectDataList;
	}

	public ArrayList<ChapterData> getChapterDataList() {
		return chapterDataList;
	}

	public void setChapterDataList(ArrayList<ChapterData> chapterDataList) {
		this.chapterDataList = chapterDataList;
	}

	public int getSelectedBoardId() {
		return selectedBoardId;
	}

	public void setSelectedBoardId(int selectedBoardId) {
		this.selectedBoardId = selectedBoardId;
	}

	public int getSelectedGradeId() {
		return selectedGradeId;
	}

	public void setSelectedGradeId(int selectedGradeId) {
		this.selectedGradeId = selectedGradeId;
	}

	public int getSelectedSubjectId() {
		return selectedSubjectId;
	}

	public void setSelectedSubjectId(int selectedSubjectId) {
		this.selectedSubjectId = selectedSubjectId;
	}

	public int getSelectedChapterId() {
		return selectedChapterId;
	}

	public void setSelectedChapterId(int selectedChapterId) {
		this.selectedChapterId = selectedChapterId;
	}

	public int getSelectedTextBookId() {
		return selectedTextBookId;
	}

	public void setSelectedTextBookId(int selectedTextBookId) {
		this.selectedTextBookId = selectedTextBookId;
	}

	public boolean isFilterApplied() {
		return isFilterApplied;
	}

	public void setFilterApplied(boolean filterApplied) {
		isFilterApplied = filterApplied;
	}

	@Override
	public int describeContents() {
		// 0 means the written contents hold no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Lists are written first and in this order, and each needs a matching CREATOR read in the
		// constructor. A null list is written as a marker and comes back as null, not as an empty
		// list.
		dest.writeTypedList(this.boardDataList);
		dest.writeTypedList(this.gradeDataList);
		dest.writeTypedList(this.subjectDataList);
		dest.writeTypedList(this.chapterDataList);
		dest.writeTypedList(this.batchDetailList);
		dest.writeInt(this.selectedBoardId);
		dest.writeInt(this.selectedGradeId);
		dest.writeInt(this.selectedSubjectId);
		dest.writeInt(this.sectedBatchId);
		// Strings may be null, and writeString and readString carry the null through.
		dest.writeString(this.subjectName);
		dest.writeInt(this.selectedTextBookId);
		dest.writeString(this.textbookName);
		dest.writeInt(this.selectedChapterId);
		dest.writeString(this.chapterName);
		// The boolean is stored as one byte: 1 for true, 0 for false.
		dest.writeByte(this.isFilterApplied ? (byte) 1 : (byte) 0);
	}

	/**
	 * Reads values in the same order writeToParcel wrote them. Swapping two reads of the same type
	 * would silently mix up fields, e.g. the board and grade ids.
	 */
	protected AnAFilterData(Parcel in) {
		this.boardDataList = in.createTypedArrayList(BoardData.CREATOR);
		this.gradeDataList = in.createTypedArrayList(GradeData.CREATOR);
		this.subjectDataList = in.createTypedArrayList(SubjectData.CREATOR);
		this.chapterDataList = in.createTypedArrayList(ChapterData.CREATOR);
		this.batchDetailList = in.createTypedArrayList(UserBatch.CREATOR);
		this.selectedBoardId = in.readInt();
		this.selectedGradeId = in.readInt();
		this.selectedSubjectId = in.readInt();
		this.sectedBatchId = in.readInt();
		this.subjectName = in.readString();
		this.selectedTextBookId = in.readInt();
		this.textbookName = in.readString();
		this.selectedChapterId = in.readInt();
		this.chapterName = in.readString();
		// Any nonzero byte reads as true, so the 1 written above comes back as true.
		this.isFilterApplied = in.readByte() != 0;
	}

	/**
	 * Android uses this to rebuild instances from a Parcel and to create arrays of them.
	 */
	public static final Creator<AnAFilterData> CREATOR = new Creator<AnAFilterData>() {
		@Override
		public AnAFilterData createFromParcel(Parcel source) {
			return new AnAFilterData(source);
		}

		@Override
		public AnAFilterData[] newArray(int size) {
			return new AnAFilterData[size];
		}
	};
}
