/*
 * Maps one row of the ORMLite table SloData_table to a plain object, with a getter and setter for
 * each stored column except the generated row id. The sloId and chapterId columns are both marked
 * uniqueCombo, so ORMLite allows the same sloId in several rows as long as each row pairs it with
 * a different chapterId. Flag-like columns such as hasWorksheet and hasPracticeQuestion are plain
 * ints, not booleans.
 */
package com.quavodor.modules.content.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "SloData_table")
public class SloData {

	
	// For DB usage
	@DatabaseField(generatedId = true)
	private int id;
	
	/**
	 * Unique only together with chapterId: inserting sloId 7 with chapterId 3 twice fails, but
	 * sloId 7 with chapterId 3 and sloId 7 with chapterId 4 can both be stored.
	 */
	@DatabaseField( uniqueCombo =true)
	private int sloId;
	
	@DatabaseField
	private String name ;
	
	@DatabaseField
	private String description;
	
	@DatabaseField( uniqueCombo =true)
	private int chapterId;
	
	@DatabaseField
	private int flow;
	
	@DatabaseField
	private String sloTitle;
	
	@DatabaseField
	private String sloDefaultThumbnail;
	
	@DatabaseField
	private int classId;
	
	@DatabaseField
	private int noOfLoggedOutQuestion;
	
	@DatabaseField
	private int noOfLogInQuestion;
	
	/**
	 * Stored as an int like hasWorksheet; nothing in this class limits which values it can take.
	 */
	@DatabaseField
	private int hasPracticeQuestion;
	
	@DatabaseField
	private int hasWorksheet;
	
	/**
	 * Kept as one text column; this class never splits or parses it into separate ids.
	 */
	@DatabaseField
	private String taggedChapterIds;	
	
	
	public String getTaggedChapterIds() {
		return taggedChapterIds;
	}

	public void setTaggedChapterIds(String taggedChapterIds) {
		this.taggedChapterIds = taggedChapterIds;
	}

	public String getSloTitle() {
		return sloTitle;
	}

	public void setSloTitle(String sloTitle) {
		this.sloTitle = sloTitle;
	}

	
	
	public int getHasPracticeQuestion() {
		return hasPracticeQuestion;
	}

	public void setHasPracticeQuestion(int hasPracticeQuestion) {
		this.hasPracticeQuestion = hasPracticeQuestion;
	}

	public int getHasWorksheet() {
		return hasWorksheet;
	}

	public void setHasWorksheet(int hasWorksheet) {
		this.hasWorksheet = hasWorksheet;
	}

	public String getSloDefaultThumbnail() {
		return sloDefaultThumbnail;
	}

	public void setSloDefaultThumbnail(String sloDefaultThumbnail) {
		this.sloDefaultThumbnail = sloDefaultThumbnail;
	}

	public int getNoOfLoggedOutQuestion() {
		return noOfLoggedOutQuestion;
	}

	public void setNoOfLoggedOutQuestion(int noOfLoggedOutQuestion) {
		this.noOfLoggedOutQuestion = noOfLoggedOutQuestion;
	}

	public int getNoOfLogInQuestion() {
		return noOfLogInQuestion;
	}

	public void setNoOfLogInQuestion(int noOfLogInQuestion) {
		this.noOfLogInQuestion = noOfLogInQuestion;
	}

	public int getFlow() {
		return flow;
	}

	public void setFlow(int flow) {
		this.flow = flow;
	}

	public int getSloId() {
		return sloId;
	}

	public void setSloId(int sloid) {
		this.sloId = sloid;
	}

	
	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	@Override
	public String toString() {
		// Labels sloId as id, so the generated row id never appears in this output; description
		// and name print as null when unset.
		return "ClassPojo [id = "+sloId+", description = "+description+", name = "+name+"]";
	}
}
