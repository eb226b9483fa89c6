package com.quavodor.modules.ana.model.data;

import java.io.Serializable;

/**
 * One step of a question's status timeline (MN_MY_QUESTION_STATUS): the state named by the server
 * ("asked_question", "closed_question", ...) and when it happened, already formatted for display
 * as a date ("dd MMM") and a time ("hh:mm a"). Built by the parser, not stored; the doubts
 * module's QuestionStatusTable row is the separate doc.model.data.QuestionStatus.
 */
public class QuestionStatus implements Serializable {

	private static final long serialVersionUID = 1L;
	private String state;
	private String time;
	private String date;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
