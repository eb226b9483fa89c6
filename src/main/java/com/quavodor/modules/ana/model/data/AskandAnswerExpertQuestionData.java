/*
 * Serializable question record: ids, counts and flags are all held as strings, plus a list of
 * answers and a separate single answer. Values are filled through setters and read back unchanged.
 * Nothing here parses or checks them, so any conversion to numbers or booleans happens in callers.
 * Answers can be added one at a time or swapped in as a whole list.
 */
package com.quavodor.modules.ana.model.data;

import com.quavodor.modules.ana.utils.InitListener;

import java.io.Serializable;
import java.util.ArrayList;

public class AskandAnswerExpertQuestionData extends InitListener implements
		Serializable {
	/**
	 * A fixed version id keeps serialized copies readable across compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Flag and id fields such as isQuestion, isPaidQ and chapterId are strings, so an unset value
	 * is null rather than 0 or false.
	 */
	private String isQuestion;
	private String userId;
	private String categoryId;
	private String subjectId;
	private String curriculumId;
	private String gradeId;
	private String chapterId;
	private String lastAsked;
	private String noOfComments;
	private String isExpert;
	private String hasExpertUp;
	private String expertSeal;
	private String noOfRepeatQ;
	private String threadId;
	private String isActive;
	private String textbookId;
	private String subjectName;
	private String chapterName;
	private String isPaidQ;
	private String answerTime;
	private String url;
	/**
	 * Starts empty, so addAnswersList works before any setAnswersList call.
	 */
	private ArrayList<AskandAnswerExpertAnswerData> answersList = new ArrayList<AskandAnswerExpertAnswerData>();
	/**
	 * A single answer kept apart from answersList; setting one does not touch the other.
	 */
	private AskandAnswerExpertAnswerData answerData;

	public String getIsPaidQ() {
		return isPaidQ;
	}

	public void setIsPaidQ(String isPaidQ) {
		this.isPaidQ = isPaidQ;
	}

	public String getAnswerTime() {
		return answerTime;
	}

	public void setAnswerTime(String answerTime) {
		this.answerTime = answerTime;
	}

	public String getTextbookId() {
		return textbookId;
	}

	public void setTextbookId(String textbookId) {
		this.textbookId = textbookId;
	}

	public AskandAnswerExpertAnswerData getAnswerData() {
		return answerData;
	}

	public void setAnswerData(AskandAnswerExpertAnswerData answerData) {
		this.answerData = answerData;
	}

	/**
	 * Returns the live list, so changes made by the caller alter this record.
	 */
	public ArrayList<AskandAnswerExpertAnswerData> getAnswersList() {
		return answersList;
	}

	/**
	 * Appends to whichever list is currently held. After setAnswersList that is the caller's own
	 * list, so the caller sees the addition too.
	 */
	public void addAnswersList(AskandAnswerExpertAnswerData answerData) {
		this.answersList.add(answerData);
	}

	/**
	 * Replaces the list reference rather than copying it. Passing null makes a later
	 * addAnswersList throw NullPointerException.
	 */
	public void setAnswersList(
			ArrayList<AskandAnswerExpertAnswerData> answersListData) {
		this.answersList = answersListData;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getIsQuestion() {
		return isQuestion;
	}

	public void setIsQuestion(String isQuestion) {
		this.isQuestion = isQuestion;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getCurriculumId() {
		return curriculumId;
	}

	public void setCurriculumId(String curriculumId) {
		this.curriculumId = curriculumId;
	}

	public String getGradeId() {
		return gradeId;
	}

	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getLastAsked() {
		return lastAsked;
	}

	public void setLastAsked(String lastAsked) {
		this.lastAsked = lastAsked;
	}

	public String getNoOfComments() {
		return noOfComments;
	}

	public void setNoOfComments(String noOfComments) {
		this.noOfComments = noOfComments;
	}

	public String getIsExpert() {
		return isExpert;
	}

	public void setIsExpert(String isExpert) {
		this.isExpert = isExpert;
	}

	public String getHasExpertUp() {
		return hasExpertUp;
	}

	public void setHasExpertUp(String hasExpertUp) {
		this.hasExpertUp = hasExpertUp;
	}

	public String getExpertSeal() {
		return expertSeal;
	}

	public void setExpertSeal(String expertSeal) {
		this.expertSeal = expertSeal;
	}

	public String getNoOfRepeatQ() {
		return noOfRepeatQ;
	}

	public void setNoOfRepeatQ(String noOfRepeatQ) {
		this.noOfRepeatQ = noOfRepeatQ;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public String getIsActive() {
		return isActive;
	}

	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

}
