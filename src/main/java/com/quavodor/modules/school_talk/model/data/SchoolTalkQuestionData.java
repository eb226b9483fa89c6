/*
 * Holds one question card: its type, HTML body, ids for the question, user, school and grade,
 * counts of likes, answers and likers, and when it was last asked, both as raw text and in words.
 * Answers nest as more SchoolTalkQuestionData in answerList, so one type carries both levels. Most
 * String fields start null, but noOfInAppAttempt starts as an empty string and answerList starts
 * as an empty list.
 */
package com.quavodor.modules.school_talk.model.data;

import com.quavodor.application.model.data.AppData;

import java.util.ArrayList;
import java.util.List;

public class SchoolTalkQuestionData extends AppData {

    private int cardType;
    private String html;
    /**
     * Starts as "" rather than null, unlike the other String fields.
     */
    private String noOfInAppAttempt ="";
    /**
     * Both last-asked fields are set separately; nothing here derives the words form from
     * lastAsked.
     */
    private String lastAsked;
    private String lastAskedTimeInWords;
    private int id;
    private int userId;
    private int schoolId;
    /**
     * Its accessors are spelled getGradeid and setGradeid, with a lower-case i.
     */
    private int gradeid;
    private int noOfLikes;
    private int noOfAnswers;
    private int likedByCount;
	/**
	 * Nested answers reuse this type, so each answer can itself carry an answerList.
	 */
	private List<SchoolTalkQuestionData> answerList = new ArrayList<SchoolTalkQuestionData>();
    

	public List<SchoolTalkQuestionData> getAnswerList() {
		return answerList;
	}

	public void setAnswerList(List<SchoolTalkQuestionData> answerList) {
		this.answerList = answerList;
	}

	public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getNoOfInAppAttempt() {
        return noOfInAppAttempt;
    }

    public void setNoOfInAppAttempt(String noOfInAppAttempt) {
        this.noOfInAppAttempt = noOfInAppAttempt;
    }

    public String getLastAsked() {
        return lastAsked;
    }

    public void setLastAsked(String lastAsked) {
        this.lastAsked = lastAsked;
    }

    public String getLastAskedTimeInWords() {
        return lastAskedTimeInWords;
    }

    public void setLastAskedTimeInWords(String lastAskedTimeInWords) {
        this.lastAskedTimeInWords = lastAskedTimeInWords;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public int getGradeid() {
        return gradeid;
    }

    public void setGradeid(int gradeid) {
        this.gradeid = gradeid;
    }

    public int getNoOfLikes() {
        return noOfLikes;
    }

    public void setNoOfLikes(int noOfLikes) {
        this.noOfLikes = noOfLikes;
    }

    public int getNoOfAnswers() {
        return noOfAnswers;
    }

    public void setNoOfAnswers(int noOfAnswers) {
        this.noOfAnswers = noOfAnswers;
    }

    public int getLikedByCount() {
        return likedByCount;
    }

    public void setLikedByCount(int likedByCount) {
        this.likedByCount = likedByCount;
    }

}
