/*
 * Holds an ordered list of questions and a map of UserData keyed by Integer. Both start empty, so
 * the getters return non-null values until a setter stores null; getters return the live
 * collections and setters replace them.
 */
package com.quavodor.modules.school_talk.model.data;

import com.quavodor.application.model.data.AppData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SchoolTalkCommentListData extends AppData{

    private HashMap<Integer,UserData> userData = new HashMap<Integer,UserData>();
    private List<SchoolTalkQuestionData> questionList = new ArrayList<SchoolTalkQuestionData>();
    
	public List<SchoolTalkQuestionData> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(List<SchoolTalkQuestionData> questionList) {
		this.questionList = questionList;
	}

	public HashMap<Integer, UserData> getUserData() {
		return userData;
	}

	public void setUserData(HashMap<Integer, UserData> userData) {
		this.userData = userData;
	}

}
