/*
 * Serializable answer record whose counts and flags are kept as strings, plus an int key, a like
 * count and a header flag. It sorts by the inherited getNoOfUp count, converting both strings to
 * ints before comparing them.
 */
package com.quavodor.modules.ana.model.data;

import com.quavodor.modules.ana.utils.InitListener;
import com.quavodor.modules.ana.utils.Utils;

import java.io.Serializable;

public class AskandAnswerExpertAnswerData extends InitListener implements Serializable,Comparable<AskandAnswerExpertAnswerData> {
	private static final long serialVersionUID = 1L;
	private String isQuestion;
	private String lastAsked;
	private String noOfComments;
	private String isExpert;
	private String hasExpertUp;
	private String expertSeal;
	private String threadId;
	private String userId;
	/**
	 * Unlike most fields here, the like count and the key are ints, so they default to 0.
	 */
	private int likedBy;
	private String linkedQustionAnswer;
	private String lastAskedTimeInWords;
	private int key;
	/**
	 * Defaults to false until setShowHeader is called.
	 */
	private boolean isShowHeader;

	public String getLinkedQustionAnswer() {
		return linkedQustionAnswer;
	}

	public void setLinkedQustionAnswer(String linkedQustionAnswer) {
		this.linkedQustionAnswer = linkedQustionAnswer;
	}

	public String getLastAskedTimeInWords() {
		return lastAskedTimeInWords;
	}

	public void setLastAskedTimeInWords(String lastAskedTimeInWords) {
		this.lastAskedTimeInWords = lastAskedTimeInWords;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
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

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public int getLikedBy() {
		return likedBy;
	}

	public void setLikedBy(int likedBy) {
		this.likedBy = likedBy;
	}

	/**
	 * Orders ascending by up count. With this at 3 and another at 5 the result is -1, so this
	 * sorts first, and equal counts give 0. If converting either count throws, the stack trace is
	 * printed and -1 is returned.
	 */
	@Override
	public int compareTo(AskandAnswerExpertAnswerData another) {
			try {
				// Each count is converted up to twice, once for the greater-than test and once for
				// the equality test.
				return ((Utils
						.convertStringToInt(another.getNoOfUp()) > Utils
						.convertStringToInt(getNoOfUp())) ? -1 : ((Utils
						.convertStringToInt(another.getNoOfUp()) == Utils
						.convertStringToInt(getNoOfUp())) ? 0 : 1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		return -1;


	}

	public boolean isShowHeader() {
		return isShowHeader;
	}

	public void setShowHeader(boolean isShowHeader) {
		this.isShowHeader = isShowHeader;
	}

}
