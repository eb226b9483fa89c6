/*
 * Holds an HTML string, a URL and an untyped list that collects nested search results.
 */
package com.quavodor.modules.ana.model.data;

import com.quavodor.application.model.data.AppData;

import java.util.ArrayList;

public class AskAnswerInstantSearch extends AppData {

	private ArrayList htmlList = new ArrayList();
	private String html;
	private String url;

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public ArrayList getHtmlList() {
		return htmlList;
	}

	public void setHtmlList(ArrayList htmlList) {
		this.htmlList = htmlList;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Appends the given object to htmlList rather than replacing the list. The raw list accepts
	 * any object type.
	 */
	public void setQuestionList(
			AskAnswerInstantSearch askandAnswerExpertQuestionList) {
		htmlList.add(askandAnswerExpertQuestionList);
	}

}
