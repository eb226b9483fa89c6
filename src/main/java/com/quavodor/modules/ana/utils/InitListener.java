package com.quavodor.modules.ana.utils;

import com.quavodor.modules.ana.model.data.AnaCardTypeData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Base of a question or an answer in an AnA thread (AskandAnswerExpertQuestionData and
 * AskandAnswerExpertAnswerData), and what the like/unlike views are handed. Questions are filled
 * by Gson, so the field names that come from the JSON (id, html, noOfUp, noOfInappAttempt) are the
 * keys. The voter lists are not JSON fields of the same name: the parser builds them from the
 * likedBy, unLikedBy and followUpBy objects. html is the text with math tags removed for
 * TextViews, htmlOrg the text as sent, for web views.
 */
public class InitListener extends AnaCardTypeData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String html;
	private String htmlOrg;
	private String noOfUp;
	private String noOfInappAttempt;
	private ArrayList<String> likedList;
	private ArrayList<String> unLikedList;
	private ArrayList<String> followedByList;
	/**
	 * The subject an answer belongs to, copied from its question. Not named subjectName, because
	 * AskandAnswerExpertQuestionData declares its own subjectName (a Gson key) and overrides the
	 * accessors; two fields of one name would make Gson refuse the class.
	 */
	private String threadSubjectName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getHtmlOrg() {
		return htmlOrg;
	}

	public void setHtmlOrg(String htmlOrg) {
		this.htmlOrg = htmlOrg;
	}

	public String getNoOfUp() {
		return noOfUp;
	}

	public void setNoOfUp(String noOfUp) {
		this.noOfUp = noOfUp;
	}

	public String getNoOfInappAttempt() {
		return noOfInappAttempt;
	}

	public void setNoOfInappAttempt(String noOfInappAttempt) {
		this.noOfInappAttempt = noOfInappAttempt;
	}

	/**
	 * User ids that liked this item. Null when nobody has (the parser never stores an empty list).
	 */
	public ArrayList<String> getLikedList() {
		return likedList;
	}

	public void setLikedList(ArrayList<String> likedList) {
		this.likedList = likedList;
	}

	/**
	 * User ids that rated this item down. Null when nobody has.
	 */
	public ArrayList<String> getUnLikedList() {
		return unLikedList;
	}

	public void setUnLikedList(ArrayList<String> unLikedList) {
		this.unLikedList = unLikedList;
	}

	public void setFollowedByList(ArrayList<String> followedByList) {
		this.followedByList = followedByList;
	}

	public String getSubjectName() {
		return threadSubjectName;
	}

	public void setSubjectName(String subjectName) {
		this.threadSubjectName = subjectName;
	}
}
