/*
 * Pairs one question with one answer under an int key and sorts such pairs by that key.
 */
package com.quavodor.modules.ana.model.data;

import java.io.Serializable;

public class AskandAnswerExpertQuestionList extends AnaCardTypeData implements Serializable,Comparable<AskandAnswerExpertQuestionList> {
	private static final long serialVersionUID = 1L;
	private AskandAnswerExpertQuestionData question;
	private AskandAnswerExpertAnswerData answer;
	private int key;

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public AskandAnswerExpertQuestionData getQuestion() {
		return question;
	}

	public void setQuestion(AskandAnswerExpertQuestionData question) {
		this.question = question;
	}

	public AskandAnswerExpertAnswerData getAnswer() {
		return answer;
	}

	public void setAnswer(AskandAnswerExpertAnswerData answer) {
		this.answer = answer;
	}

	/**
	 * Ascending by key: this key 2 against another key 7 gives -1, so this sorts first, and equal
	 * keys give 0.
	 */
	@Override
	public int compareTo(AskandAnswerExpertQuestionList another) {
		return another.getKey() > getKey() ? -1 : ((another.getKey() == getKey()) ? 0
				: 1);
	}
}
