/*
 * Describes one chapter: its number, id and name, a set of int flags for the content and access it
 * offers, its lesson list and a pressed flag. Each accessor reads or replaces one field with no
 * checks. Java serialization writes the whole object, including the lesson list it holds.
 */
package com.quavodor.modules.ana.model.data;

import com.quavodor.modules.content.model.data.Lesson;

import java.io.Serializable;
import java.util.List;

public class Chapter implements Serializable {

	/**
	 * A fixed id lets Java serialization accept stored chapters after compatible field changes;
	 * changing it makes older serialized chapters fail to load.
	 */
	private static final long serialVersionUID = 1839045755539892126L;
	private int chapterNo;
	private int chapterId;
	private String chapterName;
	/**
	 * The flags are ints rather than booleans, and nothing here limits them to 0 and 1, so callers
	 * decide which values mean yes.
	 */
	private int HasChapterTest;
	private int hasPretest;
	private int hasPaper;
	private int hasTranslation;
	private int hasRevisionNotes;
	private int hasPuzzle;

	private int hasPracticeQues;
	private int hasSolvedExamples;	
	private int hasAccess;
	private int isFree;
	private int hasLp;
	private int hasCurr;
	private int hasFat;
	/**
	 * Serializing a chapter also serializes this list, so at run time the list and each Lesson in
	 * it must be serializable or writing throws NotSerializableException.
	 */
	private List<Lesson> lessioList;
	/**
	 * pressed is a boxed Boolean starting at false; setPressed(null) is stored, and getPressed
	 * then returns null, which throws if a caller unboxes it.
	 */
	private Boolean pressed=false;

	public Boolean getPressed() {
		return pressed;
	}

	public void setPressed(Boolean pressed) {
		this.pressed = pressed;
	}

	/**
	 * The field name is capitalised, but its accessors use the usual hasChapterTest property name.
	 */
	public int getHasChapterTest() {
		return HasChapterTest;
	}

	public void setHasChapterTest(int hasChapterTest) {
		this.HasChapterTest = hasChapterTest;
	}

	public int getChapterNo() {
		return chapterNo;
	}

	public void setChapterNo(int chapterNo) {
		this.chapterNo = chapterNo;
	}

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public int getHasPretest() {
		return hasPretest;
	}

	public void setHasPretest(int hasTest) {
		this.hasPretest = hasTest;
	}
	public int getHasPaper() {
		return hasPaper;
	}

	public void setHasPaper(int hasPaper) {
		this.hasPaper = hasPaper;
	}
	public int getHasTranslation() {
		return this.hasTranslation;

	}
	public void setHasTranslation(int hasTranslation) {
		this.hasTranslation = hasTranslation;
	}
	
	public int getHasRevisionNotes() { 
		return hasRevisionNotes;
	}

	public void setHasRevisionNotes( int hasRevisionNotes) {
		this.hasRevisionNotes = hasRevisionNotes;
	}
	public int getHasPracticeQues() { 
		return hasPracticeQues;
	}

	public void setHasPracticeQues( int hasPracticeQues) {
		this.hasPracticeQues = hasPracticeQues;
	}
	public int getHasSolvedExamples() { 
		return hasSolvedExamples;
	}

	public void setHasSolvedExamples( int hasSolvedExamples) {
		this.hasSolvedExamples = hasSolvedExamples;
	}
	public int getHasAccess() {
		return hasAccess;
	}

	public void setHasAccess(int hasAccess) {
		this.hasAccess = hasAccess;
	}

	public int getIsFree() {
		return isFree;
	}

	public void setIsFree( int isFree) {
		this.isFree = isFree;
	}

	public int getHasLp() {
		return hasLp;
	}

	public void setHasLp( int hasLp) {
		this.hasLp = hasLp;
	}

	public int getHasCurr() {
		return hasCurr;
	}

	public void setHasCurr( int hasCurr) {
		this.hasCurr = hasCurr;
	}

	/**
	 * Returns the held list itself, not a copy, so changes made through it alter this chapter; it
	 * stays null until setLessioList runs.
	 */
	public List<Lesson> getLessioList() {
		return lessioList;
	}

	public void setLessioList(List<Lesson> lessioList) {
		this.lessioList = lessioList;
	}

}
