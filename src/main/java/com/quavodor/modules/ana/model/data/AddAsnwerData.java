package com.quavodor.modules.ana.model.data;

import com.quavodor.application.model.data.AppData;

/**
 * Result of asking a question (AnA and doubts). It keeps the request's ids and text next to the
 * raw response. status is true for a "Message" reply (questionId then holds the new question's
 * id) and for a reply that is a list of similar questions (askandAnswerInitData then holds it);
 * an "error" reply or an unreadable body gives false with the text in message. responseArray is
 * curriculum, grade, textbook, subject, chapter ids and the question text, in that order.
 */
public class AddAsnwerData extends AppData {

	private static final long serialVersionUID = 1L;
	private String askQuestionJsonString;
	private int curriculumId;
	private int gradeId;
	private int subjectId;
	private int textbookId;
	private int chapterId;
	private int questionId;
	private String ques;
	private boolean isRepeat;
	private String referer;
	private String message;
	private boolean status;
	private String[] responseArray;
	private AskandAnswerInitData askandAnswerInitData;

	public String getAskQuestionJsonString() {
		return askQuestionJsonString;
	}

	public void setAskQuestionJsonString(String askQuestionJsonString) {
		this.askQuestionJsonString = askQuestionJsonString;
	}

	public void setCurriculumId(int curriculumId) {
		this.curriculumId = curriculumId;
	}

	public void setGradeId(int gradeId) {
		this.gradeId = gradeId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public void setTextbookId(int textbookId) {
		this.textbookId = textbookId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public void setQues(String ques) {
		this.ques = ques;
	}

	public void setIsRepeat(boolean isRepeat) {
		this.isRepeat = isRepeat;
	}

	public void setReferer(String referer) {
		this.referer = referer;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public void setResponseArray(String[] responseArray) {
		this.responseArray = responseArray;
	}

	public AskandAnswerInitData getAskandAnswerInitData() {
		return askandAnswerInitData;
	}

	public void setAskandAnswerInitData(AskandAnswerInitData askandAnswerInitData) {
		this.askandAnswerInitData = askandAnswerInitData;
	}
}
