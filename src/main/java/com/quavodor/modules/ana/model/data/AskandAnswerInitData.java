/*
 * Collects one page of question-and-answer results: a list of question entries, a user map keyed
 * by user id, a status and a message. It also keeps bookkeeping for separators, search positions
 * and the fetch count. Several setters add to the held collections rather than replacing them.
 */
package com.quavodor.modules.ana.model.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class AskandAnswerInitData extends AnaCardTypeData implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean myQuestion;
	private List<AskandAnswerExpertQuestionList> questionList = new ArrayList<AskandAnswerExpertQuestionList>();
	private Map<String, AskandAnswerUserData> usersMap = new HashMap<String, AskandAnswerUserData>();
	private AskandAnswerExpertQuestionData questionData;
	private String message;
	private boolean status;
	private String TOTALQUESTIONS;


	/**
	 * Raw TreeSet, so stored elements must be mutually comparable or insertion throws
	 * ClassCastException.
	 */
	private TreeSet mSeparatorsSet = new TreeSet();

	public ArrayList<Integer> getSearchListPos() {
		return searchListPos;
	}

	public void addSearchListPos(Integer searchListPos) {
		this.searchListPos.add(searchListPos);
	}

	/**
	 * Positions are appended by addSearchListPos in call order, and duplicates are kept.
	 */
	private ArrayList<Integer> searchListPos = new ArrayList<Integer>();
	/**
	 * Starts at -1 rather than 0 until setQuestionsFetched is called.
	 */
	private int questionsFetched = -1;

	public String getMyQnaInnerTabItemName() {
		return myQnaInnerTabItemName;
	}

	public void setMyQnaInnerTabItemName(String myQnaInnerTabItemName) {
		this.myQnaInnerTabItemName = myQnaInnerTabItemName;
	}

	private String myQnaInnerTabItemName;

	public int getQuestionsFetched() {
		return questionsFetched;
	}

	public void setQuestionsFetched(int questionsFetched) {
		this.questionsFetched = questionsFetched;
	}

	public String getTOTALQUESTIONS() {
		return TOTALQUESTIONS;
	}

	public TreeSet getmSeparatorsSet() {
		return mSeparatorsSet;
	}

	public void setmSeparatorsSet(TreeSet mSeparatorsSet) {
		this.mSeparatorsSet = mSeparatorsSet;
	}

	public void setTOTALQUESTIONS(String tOTALQUESTIONS) {
		TOTALQUESTIONS = tOTALQUESTIONS;
	}

	public AskandAnswerExpertQuestionData getAskandAnswerExpertQuestionData() {
		return questionData;
	}

	public void setAskandAnswerExpertQuestionData(
			AskandAnswerExpertQuestionData question) {
		this.questionData = question;
	}

	public List<AskandAnswerExpertQuestionList> getQuestionList() {
		return questionList;
	}

	/**
	 * Appends one entry to the end. Both overloads add to the held list and never replace it.
	 */
	public void setQuestionList(
			AskandAnswerExpertQuestionList askandAnswerExpertQuestionList) {
		questionList.add(askandAnswerExpertQuestionList);
	}

	/**
	 * Inserts at position and shifts later entries back, e.g. on a list of 3, position 1 puts the
	 * entry second. A position below 0 or above the size throws IndexOutOfBoundsException.
	 */
	public void setQuestionList(
			AskandAnswerExpertQuestionList askandAnswerExpertQuestionList,
			int position) {
		questionList.add(position, askandAnswerExpertQuestionList);
	}

	public Map<String, AskandAnswerUserData> getUsersMap() {
		return usersMap;
	}

	/**
	 * Adds one user under userId; a repeated userId replaces the earlier value.
	 */
	public void setUsersMap(String userId, AskandAnswerUserData value) {
		usersMap.put(userId, value);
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

	public boolean isMyQuestion() {
		return myQuestion;
	}

	public void setMyQuestion(boolean isMyQuestion) {
		myQuestion = isMyQuestion;
	}

}
