/*
 * Holds questions and answers in two maps keyed by Integer; both maps start empty, getters return
 * the live maps and setters replace them.
 */
package com.quavodor.modules.school_talk.model.data;

import com.quavodor.application.model.data.AppData;

import java.util.HashMap;

public class AnAData extends AppData {
    private HashMap<Integer,SchoolTalkQuestionData> questions = new HashMap<Integer,SchoolTalkQuestionData>();
    private HashMap<Integer,AnswerData> answers = new HashMap<Integer,AnswerData>();

	public HashMap<Integer, SchoolTalkQuestionData> getQuestions() {
		return questions;
	}
	public void setQuestions(HashMap<Integer, SchoolTalkQuestionData> questions) {
		this.questions = questions;
	}
	
	public HashMap<Integer, AnswerData> getAnswers() {
		return answers;
	}
	public void setAnswers(HashMap<Integer, AnswerData> answers) {
		this.answers = answers;
	}
}
