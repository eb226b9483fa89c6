/*
 * Serializable record of a chosen chapter, with a flag, a name and an id for the textbook it
 * belongs to. It only stores the values it is given and returns them.
 */
package com.quavodor.modules.ana.model.data;

import java.io.Serializable;

public class AskAnswerChapterSelectData implements Serializable {

	/**
	 * A fixed version id keeps serialized copies readable after compatible edits to the class.
	 */
	private static final long serialVersionUID = 1L;

	private int chapterId;
	private String ChapterName;
	private boolean isTextBook;
	private String textBookName;
	private int textbookId;

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public int getTextbookId() {
		return textbookId;
	}

	public void setTextbookId(int textbookId) {
		this.textbookId = textbookId;
	}

	public String getChapterName() {
		return ChapterName;
	}

	public void setChapterName(String chapterName) {
		ChapterName = chapterName;
	}

	public boolean isTextBook() {
		return isTextBook;
	}

	public void setTextBook(boolean isTextBook) {
		this.isTextBook = isTextBook;
	}

	public String getTextBookName() {
		return textBookName;
	}

	public void setTextBookName(String textBookName) {
		this.textBookName = textBookName;
	}
}
